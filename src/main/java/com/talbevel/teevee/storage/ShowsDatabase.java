package com.talbevel.teevee.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talbevel.teevee.domain.Bean;
import com.talbevel.teevee.domain.Episode;
import com.talbevel.teevee.domain.Show;
import com.talbevel.teevee.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShowsDatabase {
    /* Database attributes */

    private static final String DATABASE_NAME = "database";
    /**
     * Raising this value runs onUpgrade on existing databases, so each new version needs its own
     * branch there.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String TAG = ShowsDatabase.class.getSimpleName();

    /* Database helper */
    private final DatabaseHelper mDatabaseHelper;

    /* Database */
    private final SQLiteDatabase mDb;

    /* Singleton instance */
    private static ShowsDatabase showsDatabaseInstance = null;

    /* A counter to control established connections */
    private static int establishedConnections = 0;

    /**
     * Shared counter of open handles. getInstance adds one and close subtracts one.
     */
    private static synchronized void changeEstablishedConnections(int change) {
        establishedConnections += change;
    }

    /**
     * Gets the singleton instance. If this instance is not up, the singleton instance will create one.
     *
     * @param context The Context within which to work
     * @return A synch connection to the database
     */
    public static synchronized ShowsDatabase getInstance(Context context) {
        // Every call counts as a connection, even when the existing instance is returned. Each
        // call must therefore be matched by exactly one close().
        changeEstablishedConnections(1);

        if (showsDatabaseInstance == null) {
            showsDatabaseInstance = new ShowsDatabase(context);
        }

        return showsDatabaseInstance;
    }

    /**
     * Constructor should be private to prevent direct instantiation.
     * Make call to static method "getInstance()" instead.
     */
    private ShowsDatabase(Context ctx) {
        mDatabaseHelper = new DatabaseHelper(ctx);
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    /**
     * Closes the connection to the db. The singleton instance will be destroyed when all connections are closed.
     */
    public void close() {
        // Takes the class lock that getInstance holds, so no caller gets this instance while it
        // closes.
        synchronized (ShowsDatabase.class) {
            changeEstablishedConnections(-1);

            // The database is closed only when the last handle is released. A later getInstance
            // then builds a new instance.
            if (establishedConnections == 0) {
                showsDatabaseInstance = null;

                mDb.close();
                mDatabaseHelper.close();
            }
        }
    }

    /**
     * Builds a Show object from the raw cursor
     *
     * @return Show object with the specified data
     */
    public Show fillShow(Cursor c) {
        Show show = new Show();

        show.setId(c.getString(c.getColumnIndex("_id")));
        show.setName(c.getString(c.getColumnIndex("name")));
        show.setCountry(c.getString(c.getColumnIndex("country")));
        show.setImage(c.getString(c.getColumnIndex("image")));
        show.setLink(c.getString(c.getColumnIndex("link")));
        show.setRuntime(c.getString(c.getColumnIndex("runtime")));
        show.setAirtime(c.getString(c.getColumnIndex("airtime")));
        show.setAirday(c.getString(c.getColumnIndex("airday")));
        show.setNetwork(c.getString(c.getColumnIndex("network")));
        show.setTimezone(c.getString(c.getColumnIndex("timezone")));

        return show;
    }

    /**
     * Builds a Episode object from the raw cursor
     *
     * @return Episode object with the specified data
     */
    public Episode fillEpisode(Cursor c) {
        Episode e = new Episode();

        e.setLink(c.getString(c.getColumnIndex("link")));
        e.setNumber(c.getString(c.getColumnIndex("number")));
        e.setNumberInSeason(c.getString(c.getColumnIndex("numberinseason")));
        e.setProdNum(c.getString(c.getColumnIndex("prodnum")));
        e.setRating(c.getString(c.getColumnIndex("rating")));
        e.setScreencapLink(c.getString(c.getColumnIndex("screencap")));
        e.setSeason(c.getString(c.getColumnIndex("season")));
        e.setShowName(c.getString(c.getColumnIndex("showname")));
        e.setSummary(c.getString(c.getColumnIndex("summary")));
        e.setTitle(c.getString(c.getColumnIndex("title")));
        e.setShowID(c.getString(c.getColumnIndex("showid")));

        // airdate is stored as text in dd-MM-yyyy form, e.g. "05-01-2015". If parsing fails, the
        // stack trace is printed and the episode's airdate is left unset.
        String airdate = c.getString(c.getColumnIndex("airdate"));
        try {
            DateFormat dfm = new SimpleDateFormat("dd-MM-yyyy");
            Date d = dfm.parse(airdate);
            e.setAirdate(d);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }


        return e;
    }

    /**
     * Retrieves the list of all myShows.
     *
     * @return List of Show objects
     */
    public ArrayList<Show> getMyShows() {
        ArrayList<Show> myShows = new ArrayList<Show>();
        Cursor c = mDb.rawQuery("SELECT * FROM myshows ORDER BY name", null);
        while (c.moveToNext()) {
            myShows.add(fillShow(c));
        }
        c.close();

        return myShows;
    }

    /**
     * Retrieves a Show object based on the value passed in.
     *
     * @param field The table field to search for the value
     * @param value The value to locate
     * @return first Show object with the specified field/value combination
     */
    public Show getMyShowByField(String field, String value) {
        Show show = new Show();
        // Only value is bound as a parameter. field is inserted into the SQL text and must be a
        // column of myshows. When no row matches, an empty Show is returned.
        Cursor c = mDb.rawQuery("SELECT * FROM myshows WHERE " + field + "=?", new String[]{value});
        if (c.getCount() > 0) {
            c.moveToFirst();
            show = fillShow(c);
        }
        c.close();

        return show;
    }

    /**
     * Adds the given Show to the myshows table.
     *
     * @param id The id of the show to add
     */
    public void addToMyShows(String id, String name, String country, String image, String link, String runtime, String
            airtime, String airday, String timezone, String network) {

        // INSERT OR REPLACE with the same _id overwrites the earlier row instead of failing.
        mDb.execSQL("INSERT OR REPLACE INTO myshows(_id, name, country, image, link, runtime, airtime, airday, timezone, network) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{id, name, country, image, link, runtime, airtime, airday, timezone, network});
    }

    /**
     * Adds the given Episode to the myepisodes table.
     *
     * @param number The number of the episode to add
     */
    public void addEpisode(String number, String numberinseason, String prodnum, String airdate, String link, String title, String summary, String rating, String screencap, String showname, String season, String airtime, String
            showid) {

        try {
            // _id is the concatenation showid + number, e.g. showid "12" and number "3" give 123.
            // episodeInCalendar, addEpisodeToCalendar and getEpisodesIds build the same key.
            mDb.execSQL("INSERT OR REPLACE INTO myepisodes(_id, number, numberinseason, prodnum, airdate, link, title, summary, rating, screencap, showname, season, showid) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{showid + number, number, numberinseason, prodnum, airdate, link, title, summary, rating, screencap, showname, season, showid});
        } catch (SQLException e) { // Recreate the table if the insert fails, then insert again
            // On any insert failure the whole myepisodes table is wiped and recreated, so every
            // stored episode is lost before the retry. A second failure propagates to the caller.
            mDb.execSQL("DELETE FROM myepisodes");
            mDb.execSQL("DROP TABLE myepisodes");
            mDb.execSQL("CREATE TABLE myepisodes (_id INTEGER PRIMARY KEY, number TEXT, numberinseason TEXT, prodnum TEXT, airdate TEXT, link TEXT, title TEXT, summary TEXT, rating TEXT, screencap TEXT, showname TEXT, season TEXT, showid TEXT)");
            mDb.execSQL("INSERT OR REPLACE INTO myepisodes(_id, number, numberinseason, prodnum, airdate, link, title, summary, rating, screencap, showname, season, showid) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{showid + number, number, numberinseason, prodnum, airdate, link, title, summary, rating, screencap, showname, season, showid});
        }
    }

    /**
     * Retrieves the list of all episodes.
     *
     * @return List of episodes objects
     */
    public ArrayList<Episode> getEpisodes() {
        ArrayList<Episode> episodes = new ArrayList<Episode>();
        Cursor c = mDb.rawQuery("SELECT * FROM myepisodes", null);
        while (c.moveToNext()) {
            episodes.add(fillEpisode(c));
        }
        c.close();

        return episodes;
    }

    /**
     * Removes a given show.
     *
     * @param showid The showId.
     */
    public void removeFromMyShows(String showid) {
        // Removes the show and its episodes. Rows in showsincalendar are left as they are.
        mDb.execSQL("DELETE FROM myshows WHERE _id=?", new Object[]{showid});
        mDb.execSQL("DELETE FROM myepisodes WHERE showid=?", new Object[]{showid});
    }

    /**
     * clear episodes table.
     */
    public void clearEpisodes() {
        // Only episodes are removed. showsincalendar keeps its rows.
        mDb.execSQL("DELETE FROM myepisodes");
    }

    /**
     * clear showsincalendar table.
     */
    public void clearShowsInCalendar() {
        mDb.execSQL("DELETE FROM showsincalendar");
    }

    /**
     * @param e The episode to check
     * @return true if we added this episode to the calendar
     */
    public boolean episodeInCalendar(Episode e) {
        // The lookup key is showid + number, which matches the key written by
        // addEpisodeToCalendar.
        Cursor c = mDb.rawQuery("SELECT * FROM showsincalendar WHERE _id=?", new String[]{e.getShowID() + e.getNumber()});
        boolean contains = false;
        if (c.getCount() != 0)
            contains = true;
        c.close();

        return contains;
    }

    /**
     * @return list of showids in calendar
     */
    public ArrayList<Bean.ShowInCalendar> getShowsInCalendar() {
        ArrayList<Bean.ShowInCalendar> shows = new ArrayList<Bean.ShowInCalendar>();
        Cursor c = mDb.rawQuery("SELECT * FROM showsincalendar", null);
        while (c.moveToNext()) {
            final Bean.ShowInCalendar sic = new Bean.ShowInCalendar();
            sic.episodeId = c.getString(c.getColumnIndex("_id"));
            sic.calendarId = c.getString(c.getColumnIndex("calendarId"));
            shows.add(sic);
        }
        c.close();

        return shows;
    }

    /**
     * adds event to database
     *
     * @param id        the event id
     * @param showid    the showid
     * @param episodeid the episodeid
     */
    public void addEpisodeToCalendar(String id, String showid, String episodeid) {
        // An id of "0" is never recorded. Otherwise the episode key showid + episodeid maps to
        // calendar id `id`.
        if (!id.equals("0"))
            mDb.execSQL("INSERT OR REPLACE INTO showsincalendar(_id, calendarId) values (?, ?)", new Object[]{showid + episodeid, id});
    }

    /**
     * @return List of episode ids
     */
    public ArrayList<String> getEpisodesIds() {
        ArrayList<String> episodesIds = new ArrayList<String>();
        Cursor c = mDb.rawQuery("SELECT showid, number FROM myepisodes", null);
        while (c.moveToNext()) {
            // Produces the same showid + number string used as the episode _id.
            episodesIds.add(c.getString(c.getColumnIndex("showid")) + c.getString(c.getColumnIndex("number")));
        }
        c.close();

        return episodesIds;
    }

    /**
     * Database Helper
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        private Context mContext;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            try {
                // If creation fails, the table is dropped and recreated empty.
                db.execSQL("CREATE TABLE myepisodes (_id INTEGER PRIMARY KEY, number TEXT, numberinseason TEXT, prodnum TEXT, airdate TEXT, link TEXT, title TEXT, summary TEXT, rating TEXT, screencap TEXT, showname TEXT, season TEXT, showid TEXT)");
            } catch (SQLException e) { // Recreate the table if it cannot be created
                db.execSQL("DELETE FROM myepisodes");
                db.execSQL("DROP TABLE myepisodes");
                db.execSQL("CREATE TABLE myepisodes (_id INTEGER PRIMARY KEY, number TEXT, numberinseason TEXT, prodnum TEXT, airdate TEXT, link TEXT, title TEXT, summary TEXT, rating TEXT, screencap TEXT, showname TEXT, season TEXT, showid TEXT)");
            }

            try {
                db.execSQL("CREATE TABLE myshows (_id INTEGER PRIMARY KEY, name TEXT, country TEXT, image TEXT, link TEXT, runtime TEXT, airtime TEXT, airday TEXT, timezone TEXT, network TEXT)");
            } catch (SQLException e) {
                db.execSQL("DELETE FROM myshows");
                db.execSQL("DROP TABLE myshows");
                db.execSQL("CREATE TABLE myshows (_id INTEGER PRIMARY KEY, name TEXT, country TEXT, image TEXT, link TEXT, runtime TEXT, airtime TEXT, airday TEXT, timezone TEXT, network TEXT)");
            }

            try {
                // If this table already exists, its calendar events are removed and the table is
                // rebuilt.
                db.execSQL("CREATE TABLE showsincalendar(_id INTEGER UNIQUE PRIMARY KEY, calendarId STRING)");
            } catch (SQLException e) { // The table already exists: delete the old events and recreate the table
                deleteOldEventsAndUpdateShowsInCalendarToVersion3(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Branches are cumulative, so a version 1 database runs both the step below and the
            // version 3 step.
            if (oldVersion < 2) {
                //Updates for the 'myepisodes' table.
                ArrayList<Episode> es = new ArrayList<Episode>();
                // Rows are read into memory before the drop, because they are rewritten into the
                // recreated table.
                Cursor c = db.rawQuery("SELECT * FROM myepisodes", null);
                while (c.moveToNext()) {
                    es.add(fillEpisode(c));
                }
                c.close();

                db.execSQL("DROP TABLE myepisodes");
                db.execSQL("CREATE TABLE myepisodes (_id INTEGER PRIMARY KEY, number TEXT, numberinseason TEXT, prodnum TEXT, airdate TEXT, link TEXT, title TEXT, summary TEXT, rating TEXT, screencap TEXT, showname TEXT, season TEXT, showid TEXT)");
                for (Episode e : es) {
                    // Date stores years since 1900 and zero-based months. For example, 5 January
                    // 2015 is written as "5-1-2015" without zero padding, which the dd-MM-yyyy
                    // pattern in fillEpisode still parses. An episode whose airdate never parsed
                    // is left out; the next update fetches it again.
                    if (e.getAirdate() == null)
                        continue;
                    final int year = e.getAirdate().getYear() + 1900;
                    final int month = e.getAirdate().getMonth() + 1;
                    String airdate = e.getAirdate().getDate() + "-" + month + "-" + year;

                    db.execSQL("INSERT OR REPLACE INTO myepisodes(_id, number, numberinseason, prodnum, airdate, link, title, summary, rating, screencap, showname, season, showid) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            new Object[]{e.getShowID() + e.getNumber(), e.getNumber(), e.getNumberInSeason(), e.getProdNum(), airdate, e.getLink(), e.getTitle(), e.getSummary(), e.getRating(), e.getScreencapLink(), e.getShowName(), e.getSeason(), e.getShowID()});
                }
            }

            if (oldVersion < 3)
                deleteOldEventsAndUpdateShowsInCalendarToVersion3(db);
        }

        private void deleteOldEventsAndUpdateShowsInCalendarToVersion3(SQLiteDatabase db) {
            // Ids are collected before the table is dropped, because the calendar entries must be
            // removed from the stored rows.
            Cursor c = db.rawQuery("SELECT * FROM showsincalendar", null);
            ArrayList<String> shows = new ArrayList<String>();
            while (c.moveToNext()) {
                shows.add(c.getString(c.getColumnIndex("_id")));
            }
            c.close();

            for (final String s : shows) { //We need to delete all the showsincalendar events
                System.out.println("Will delete event with id "+s);
                // Each _id is parsed as a long and passed to the calendar removal.
                Util.removeFromCalendar(mContext, Long.parseLong(s));
            }

            // The table is emptied, dropped and recreated with the version 3 schema, so no
            // calendar links survive.
            db.execSQL("DELETE FROM showsincalendar");
            db.execSQL("DROP TABLE showsincalendar");
            db.execSQL("CREATE TABLE showsincalendar(_id INTEGER UNIQUE PRIMARY KEY, calendarId STRING)");
        }
    }
}
