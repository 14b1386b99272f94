// Stand-in for the device's calendar provider (authority com.android.calendar, CalendarContract):
// two calendars, and the events and reminders the app inserts, kept in memory.
package com.talbevel.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Put in place with Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar").
 *
 * Supports what the app does: query calendars (_id, name, calendar_displayName), insert events
 * (returns content://com.android.calendar/events/<id>), insert reminders, delete events/<id>
 * (with its reminders). Events and reminders can be queried too, all rows or one by id, or with a
 * single "column=?" selection, so tests can check them.
 */
public class CalendarProviderStub extends ContentProvider {

	public static final String AUTHORITY = CalendarContract.AUTHORITY;

	private static final String ID = BaseColumns._ID;

	private static final int CALENDARS = 1;
	private static final int CALENDAR_ID = 2;
	private static final int EVENTS = 3;
	private static final int EVENT_ID = 4;
	private static final int REMINDERS = 5;
	private static final int REMINDER_ID = 6;

	private static final String[] CALENDAR_COLUMNS = {
		CalendarContract.Calendars._ID,
		CalendarContract.Calendars.NAME,
		CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
	};

	private static final String[] EVENT_COLUMNS = {
		CalendarContract.Events._ID,
		CalendarContract.Events.CALENDAR_ID,
		CalendarContract.Events.TITLE,
		CalendarContract.Events.DTSTART,
		CalendarContract.Events.DTEND,
		CalendarContract.Events.HAS_ALARM,
		CalendarContract.Events.EVENT_TIMEZONE
	};

	private static final String[] REMINDER_COLUMNS = {
		CalendarContract.Reminders._ID,
		CalendarContract.Reminders.EVENT_ID,
		CalendarContract.Reminders.METHOD,
		CalendarContract.Reminders.MINUTES
	};

	private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	// Rows are column -> value maps, in insertion order
	private final List<Map<String, Object>> mCalendars = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> mEvents = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> mReminders = new ArrayList<Map<String, Object>>();
	private long mNextEventId = 1;
	private long mNextReminderId = 1;

	public CalendarProviderStub() {
		mMatcher.addURI(AUTHORITY, "calendars", CALENDARS);
		mMatcher.addURI(AUTHORITY, "calendars/#", CALENDAR_ID);
		mMatcher.addURI(AUTHORITY, "events", EVENTS);
		mMatcher.addURI(AUTHORITY, "events/#", EVENT_ID);
		mMatcher.addURI(AUTHORITY, "reminders", REMINDERS);
		mMatcher.addURI(AUTHORITY, "reminders/#", REMINDER_ID);
	}

	@Override
	public boolean onCreate() {
		mCalendars.add(calendar(1, "Personal"));
		mCalendars.add(calendar(2, "TV shows"));
		return true;
	}

	private static Map<String, Object> calendar(long id, String name) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put(ID, id);
		row.put(CalendarContract.Calendars.NAME, name);
		row.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
		return row;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		List<Map<String, Object>> rows;
		String[] columns;
		switch (mMatcher.match(uri)) {
		case CALENDARS:
		case CALENDAR_ID:
			rows = mCalendars;
			columns = CALENDAR_COLUMNS;
			break;
		case EVENTS:
		case EVENT_ID:
			rows = mEvents;
			columns = EVENT_COLUMNS;
			break;
		case REMINDERS:
		case REMINDER_ID:
			rows = mReminders;
			columns = REMINDER_COLUMNS;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (projection == null) {
			projection = columns;
		}
		for (String column : projection) {
			if (!Arrays.asList(columns).contains(column)) {
				throw new IllegalArgumentException("No such column " + column + " in " + uri);
			}
		}

		// Optional filters: an id in the URI, and one "column=?" selection
		String idFilter = isSingleRow(uri) ? uri.getLastPathSegment() : null;
		String selColumn = null;
		String selValue = null;
		if (selection != null) {
			String[] parts = selection.split("=");
			if (parts.length != 2 || !parts[1].trim().equals("?")
					|| selectionArgs == null || selectionArgs.length != 1) {
				throw new IllegalArgumentException("Only a single \"column=?\" selection is supported: " + selection);
			}
			selColumn = parts[0].trim();
			selValue = selectionArgs[0];
		}

		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> row : rows) {
			if (idFilter != null && !idFilter.equals(String.valueOf(row.get(ID)))) {
				continue;
			}
			if (selColumn != null && !String.valueOf(selValue).equals(String.valueOf(row.get(selColumn)))) {
				continue;
			}
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	private boolean isSingleRow(Uri uri) {
		int match = mMatcher.match(uri);
		return match == CALENDAR_ID || match == EVENT_ID || match == REMINDER_ID;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		switch (mMatcher.match(uri)) {
		case EVENTS: {
			Long calendarId = values.getAsLong(CalendarContract.Events.CALENDAR_ID);
			if (calendarId == null || findById(mCalendars, calendarId) == null) {
				throw new IllegalArgumentException("Event needs an existing " + CalendarContract.Events.CALENDAR_ID);
			}
			if (values.getAsLong(CalendarContract.Events.DTSTART) == null) {
				throw new IllegalArgumentException("Event needs " + CalendarContract.Events.DTSTART);
			}
			if (values.getAsString(CalendarContract.Events.EVENT_TIMEZONE) == null) {
				throw new IllegalArgumentException("Event needs " + CalendarContract.Events.EVENT_TIMEZONE);
			}
			long id = mNextEventId++;
			mEvents.add(row(id, values, EVENT_COLUMNS));
			return ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
		}
		case REMINDERS: {
			Long eventId = values.getAsLong(CalendarContract.Reminders.EVENT_ID);
			if (eventId == null || findById(mEvents, eventId) == null) {
				throw new IllegalArgumentException("Reminder needs an existing " + CalendarContract.Reminders.EVENT_ID);
			}
			long id = mNextReminderId++;
			mReminders.add(row(id, values, REMINDER_COLUMNS));
			return ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, id);
		}
		default:
			throw new IllegalArgumentException("Insert not supported on " + uri);
		}
	}

	// Copies the known columns, booleans stored as 1/0 as a database would
	private static Map<String, Object> row(long id, ContentValues values, String[] columns) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put(ID, id);
		for (String column : columns) {
			if (column.equals(ID) || !values.containsKey(column)) {
				continue;
			}
			Object value = values.get(column);
			if (value instanceof Boolean) {
				value = ((Boolean) value) ? 1 : 0;
			}
			row.put(column, value);
		}
		return row;
	}

	private static Map<String, Object> findById(List<Map<String, Object>> rows, long id) {
		for (Map<String, Object> row : rows) {
			if (((Long) row.get(ID)) == id) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Deletes one event by id (content://com.android.calendar/events/<id>) with its reminders.
	 * An id that is not there deletes nothing.
	 */
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		if (mMatcher.match(uri) != EVENT_ID) {
			throw new IllegalArgumentException("Delete not supported on " + uri);
		}
		long id = ContentUris.parseId(uri);
		Map<String, Object> event = findById(mEvents, id);
		if (event == null) {
			return 0;
		}
		mEvents.remove(event);
		Iterator<Map<String, Object>> it = mReminders.iterator();
		while (it.hasNext()) {
			Object eventId = it.next().get(CalendarContract.Reminders.EVENT_ID);
			if (eventId != null && Long.parseLong(eventId.toString()) == id) {
				it.remove();
			}
		}
		return 1;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Update not supported on " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
