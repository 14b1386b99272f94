package com.talbevel.teevee.util;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talbevel.teevee.R;
import com.talbevel.teevee.broadcast.BackgroundUpdateBroadcastReceiver;
import com.talbevel.teevee.communication.EpisodeInfoDataSet;
import com.talbevel.teevee.communication.EpisodeInfoHandler;
import com.talbevel.teevee.communication.EpisodeListDataSet;
import com.talbevel.teevee.communication.EpisodeListHandler;
import com.talbevel.teevee.domain.Episode;
import com.talbevel.teevee.domain.Links;
import com.talbevel.teevee.domain.Season;
import com.talbevel.teevee.domain.Show;
import com.talbevel.teevee.storage.ShowsDatabase;
import com.talbevel.teevee.ui.TeeVeeActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class UpdateManager {
	private final String TAG = UpdateManager.class.getSimpleName();
	/**
	 * setUpBackgroundUpdate and cancelBackgroundUpdate must build the same intent with this
	 * request code, or cancel() will not find the alarm.
	 */
	private final int BROADCAST_INTENT_REQ_CODE = 5140839;
	private final int CONNECTION_RETRIES = 5;
	/**
	 * Read and connect timeouts are in milliseconds.
	 */
	private final int READ_TIMEOUT = 30000;
	private final int CONNECTION_TIMEOUT = 10000;

	private PreferencesManager preferences = null;
	private boolean showProgressNotification;
	private SherlockFragmentActivity mActivity;
	private Handler mHandler;
	private Context mContext = null;
	private static boolean isUpdateRunning = false;
	private ArrayList<String> episodeIds;

	public UpdateManager(Context context) {
	    mContext = context;
		preferences = new PreferencesManager(context);
		// In this mode there is no activity or handler. Each use of mActivity's progress bar and
		// of mHandler is guarded by showProgressNotification.
		showProgressNotification = false;
	}

	public UpdateManager(SherlockFragmentActivity activity, Handler handler) {
		this(activity);
		showProgressNotification = true;
		mActivity = activity;
		mHandler = handler;
	}

	public void start() {
        if (!isUpdateRunning) {
            // isUpdateRunning is static, so every UpdateManager shares it and a second start()
            // returns without starting another thread while a run is still going. The thread
            // clears it at the end of run().
            isUpdateRunning = true;
            new GetCalendarShows().start();
        }
	}

	public void setUpBackgroundUpdate() {
		Intent intent = new Intent(mContext,
				BackgroundUpdateBroadcastReceiver.class);
		final PendingIntent sender = PendingIntent.getBroadcast(mContext,
				BROADCAST_INTENT_REQ_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		final Calendar cal = Calendar.getInstance();
		// The first background update fires one minute from now.
		cal.add(Calendar.MINUTE, 1);

		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		// Any alarm already set with this PendingIntent is dropped before the new schedule is set.
		am.cancel(sender);
		// RTC does not wake the device. The interval comes from preferences in milliseconds.
		am.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(),
				preferences.getUpdateInterval(), sender);
	}

	public void cancelBackgroundUpdate() {
		Intent intent = new Intent(mContext,
				BackgroundUpdateBroadcastReceiver.class);
		final PendingIntent sender = PendingIntent.getBroadcast(mContext,
				BROADCAST_INTENT_REQ_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * Fetches the episode list of a series.
	 * 
	 * @param showID
	 *            The series id to fetch episodes for.
	 * @return EpisodeListDataSet, or null if fetching or parsing failed
	 * @throws IOException
	 */
	private EpisodeListDataSet fetchShowEpisodes(String showID)
			throws IOException {
		EpisodeListDataSet set = null;
		try {
			Links links = new Links();
			URL url = new URL(links.getEpisodeListString(showID));

			/* Get a SAXParser from the SAXParserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The handlers read localName, which SAX fills only when namespace aware.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/* Do not resolve external entities in the downloaded XML. */
			try {
				// If the parser rejects these features, parsing still goes ahead.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException unsupported) {
				// The parser does not support these features.
			}
			/* Create a new ContentHandler and apply it to the XML-Reader */
			EpisodeListHandler myHandler = new EpisodeListHandler();
			xr.setContentHandler(myHandler);

		    URLConnection connection = url.openConnection();
		    connection.setReadTimeout(READ_TIMEOUT);
		    connection.setConnectTimeout(CONNECTION_TIMEOUT);
		    connection.connect();
			
			/* Parse the results */

			InputStream in = connection.getInputStream();
			InputSource source = new InputSource(in);

			try {
				xr.parse(source);
			} finally {
				in.close();
			}

			/*
			 * The handler now provides the parsed data to us.
			 */
			set = myHandler.getParsedData();
		} catch (SocketTimeoutException e) {

		} catch (IOException e) {

		} catch (SAXException e) {
			e.printStackTrace(System.out);
		} catch (ParserConfigurationException e) {
			// do nothing
		}
		// Every fetch or parse failure ends here as null. The callers loop on null to retry.
		return set;
	}

	/**
	 * Convert the valid date to the user timezone.
	 * 
	 * @param e The episode to convert the date on.
	 * @param d The date to convert.
	 * @return The converted date.
	 * @throws ParseException 
	 */
	public Date convertDateToUserTimezone(Episode e, Date d)
			throws ParseException {

		ShowsDatabase myDbHelper = ShowsDatabase.getInstance(mContext);

		Show s = myDbHelper.getMyShowByField("name",
				e.getShowName());

		// The show row has already been read, so closing before using s is fine.
		myDbHelper.close();

		try {
			String airtime = s.getAirtime();

			DateFormat formatter = new SimpleDateFormat("HH:mm");

			Date date = formatter.parse(airtime);

			// The time of day is replaced by the show's "HH:mm" airtime. For example, "21:30" sets
			// hours to 21 and minutes to 30, while the date and seconds are kept.
			d.setMinutes(date.getMinutes());
			d.setHours(date.getHours());

			TimeZone timezone = TimeZone.getTimeZone(s.getTimezone());
			Calendar episodeCal = new GregorianCalendar(timezone);

			TimeZone userTimezone = TimeZone.getTimeZone(preferences
					.getTimezone());

			Calendar episodeCalUser = new GregorianCalendar(userTimezone);

			episodeCal.setTimeInMillis(d.getTime());
			episodeCalUser.setTimeInMillis(d.getTime());

			// This moves the instant back by the gap between the show's and the user's UTC
			// offsets. For example, a show in New York (-5) and a user in Los Angeles (-8) give
			// -(-5 - -8) = -3 hours, so 21:00 read in the user's zone becomes 18:00 there.
			episodeCal.add(Calendar.MILLISECOND,
					-(episodeCal.get(Calendar.ZONE_OFFSET) + episodeCal.get(Calendar.DST_OFFSET)
							- episodeCalUser.get(Calendar.ZONE_OFFSET) - episodeCalUser.get(Calendar.DST_OFFSET)));

			// A missing show or airtime throws NullPointerException, which leaves d with only the
			// steps already applied.
			d = episodeCal.getTime();
		} catch (NullPointerException npe) {
			/*
			 * The show or its airtime is missing; the date is returned
			 * unchanged.
			 */
		}
		return d;
	}

	/**
	 * Fetches episode info.
	 * 
	 * @param e
	 *            The episode to fetch info for.
	 * @return EpisodeInfoDataSet, or null if fetching or parsing failed
	 */
	private EpisodeInfoDataSet fetchEpisodeInfo(Episode e) {
		EpisodeInfoDataSet set = null;
		try {
			Links links = new Links();
			URL url = new URL(links.getEpisodeInfoLink(e.getShowID(),
					e.getSeason(), e.getNumberInSeason()));
			/* Get a SAXParser from the SAXParserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The handlers read localName, which SAX fills only when namespace aware.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/* Do not resolve external entities in the downloaded XML. */
			try {
				// If the parser rejects these features, parsing still goes ahead.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException unsupported) {
				// The parser does not support these features.
			}
			/* Create a new ContentHandler and apply it to the XML-Reader */
			EpisodeInfoHandler myHandler = new EpisodeInfoHandler();
			xr.setContentHandler(myHandler);

		    URLConnection connection = url.openConnection();
		    connection.setReadTimeout(READ_TIMEOUT);
		    connection.setConnectTimeout(CONNECTION_TIMEOUT);
		    connection.connect();
			/* Parse the results */
			InputStream in = connection.getInputStream();
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}

			/*
			 * The handler now provides the parsed data to us.
			 */
			set = myHandler.getParsedData();
		} catch (SocketTimeoutException ex) {

		} catch (IOException ex) {

		} catch (SAXException ex) {

		} catch (ParserConfigurationException ex) {

		}
		return set;
	}

	/**
	 * Converts the day filter selected in the settings to a int number.
	 * 
	 * @return int
	 */
	private int getDayFilter() {
		// Any unrecognized filter value falls back to 0 days.
		int i = 0;
		String dayFilter = preferences.getDayFilter();

		if (dayFilter.equals("0Days")) {
			i = 0;
		} else if (dayFilter.equals("3Days")) {
			i = 3;
		} else if (dayFilter.equals("7Days")) {
			i = 7;
		} else if (dayFilter.equals("14Days")) {
			i = 14;
		} else if (dayFilter.equals("30Days")) {
			i = 30;
		} else if (dayFilter.equals("90Days")) {
			i = 90;
		} else if (dayFilter.equals("365Days")) {
			i = 365;
		}
		return i;
	}

	/**
	 * Adds episode to the local database.
	 * 
	 * @param e
	 *            The episode to add.
	 */
	void addEpisodeToDB(Episode e) {
		// Date years count from 1900 and months from 0. The stored form is "d-M-yyyy" without
		// padding, e.g. "5-3-2013".
		int year = e.getAirdate().getYear() + 1900;
		int month = e.getAirdate().getMonth() + 1;

		String airdate = e.getAirdate().getDate() + "-" + month
				+ "-" + year;

		ShowsDatabase myDbHelper = ShowsDatabase.getInstance(mContext);

		myDbHelper.addEpisode(e.getNumber(), e.getNumberInSeason(),
				e.getProdNum(), airdate, e.getLink(), e.getTitle(),
				e.getSummary(), e.getRating(), e.getScreencapLink(),
				e.getShowName(), e.getSeason(), e.getAirtime(), e.getShowID());
		myDbHelper.close();
	}

	/**
	 * Adds episode to the calendar if the user requested this via the settings.
	 * 
	 * @param e
	 *            The episode to add to the calendar.
	 */
	void addEpisodeToCalendar(Episode e) {
		if (preferences.getSyncWithCalendar() == true) {
			ShowsDatabase myDbHelper = ShowsDatabase.getInstance(mContext);

			try {
				Show tmpShow = myDbHelper
						.getMyShowByField("name",
								e.getShowName());
				Calendar cal = Calendar.getInstance();
				cal.setTime(e.getAirdate());
				Integer runtime;
				try {
					// A non-numeric runtime gives a zero-length calendar event. A missing show
					// throws and is swallowed below, so no event is added.
					runtime = Integer.valueOf(tmpShow.getRuntime());
				} catch (NumberFormatException nfe) {
					runtime = 0;
				}
				cal.add(Calendar.MINUTE, runtime);
				Date end = cal.getTime();
				// Event title format is "Show: Title | 3x7", meaning season x number in season.
				long id = Util.addToCalendar(mContext, e.getShowName() + ": "
						+ e.getTitle() + " | " + e.getSeason() + "x"
						+ e.getNumberInSeason(), e.getAirdate().getTime(),
						end.getTime());
				// Storing the calendar event id lets episodeInCalendar skip this episode on later
				// runs.
				myDbHelper.addEpisodeToCalendar(Long.toString(id),
						e.getShowID(), e.getNumber());
			} catch (Exception ex) {

			} finally {
				// Runs even when the lookup or calendar insert throws.
				myDbHelper.close();
			}
		}
	}

    void setCalendarUpdateDate() {
        Date today = new Date();
        int year = today.getYear() + 1900;
        int month = today.getMonth() + 1;

        // Same unpadded "d-M-yyyy" form as stored airdates.
        String last_update = today.getDate() + "-" + month + "-"
                + year;
        preferences.setLastUpdateDate(last_update);
    }

	/**
	 * GetCalendarShows. A thread that does all the work behind the scenes. It
	 * fetches data from the web service and updates the local database.
	 */
	private class GetCalendarShows extends Thread {
		private static final int NOTIFICATION_ID_CALENDAR_UPDATE = 5564;
		private int error = 0;
		private NotificationManager mNotifyManager;
		private ArrayList<String> showsNotUpdated = new ArrayList<String>();
		private ArrayList<Episode> episodesNotUpdated = new ArrayList<Episode>();

		public void run() {
			ShowsDatabase myDbHelper = ShowsDatabase.getInstance(mContext);

			// This snapshot is taken before any new episodes are added, so it marks which episodes
			// were already known at the start of this run.
			episodeIds = myDbHelper.getEpisodesIds();

				try {
					mNotifyManager = (NotificationManager) mContext
							.getSystemService(Context.NOTIFICATION_SERVICE);

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
							mContext);
					mBuilder.setContentTitle(
							mContext.getString(R.string.notification_updating_episodes))
							.setContentText(
									mContext.getString(R.string.notification_starting))
							.setSmallIcon(R.drawable.icon);

			        Intent notificationIntent = new Intent(mContext, TeeVeeActivity.class);
			        // Request code 0 with no flags returns any existing matching PendingIntent
			        // unchanged.
			        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

			        mBuilder.setContentIntent(contentIntent);

					ArrayList<Show> myshows = myDbHelper.getMyShows();
					// The bar maximum is the number of shows. With no shows, the loop below is
					// skipped and the run goes straight to completion.
					mBuilder.setProgress(myshows.size(), 0, false);

					if (showProgressNotification) {
						// Issues the notification
						mNotifyManager.notify(NOTIFICATION_ID_CALENDAR_UPDATE,
								mBuilder.build());
					}
					if (myshows.size() > 0) {
						int i = 0;

						ArrayList<Episode> allEpisodes = new ArrayList<Episode>();
						EpisodeListDataSet currentShow;
						String currentShowName;

						for (Show s : myshows) {
							int newestSeason = 0;

							currentShow = null;
							// A show gets up to CONNECTION_RETRIES fetch attempts, because each
							// failure returns null. After that it is listed in showsNotUpdated and
							// skipped.
							int retries = CONNECTION_RETRIES;

							boolean skipShow = false;
							while (currentShow == null) {
								if (retries <= 0) {
									showsNotUpdated.add(s.getName());
									skipShow = true;
									break;
								}
								currentShow = fetchShowEpisodes(s.getId());
								--retries;
							} // while

							if (skipShow == true)
								continue;

							currentShowName = currentShow.getName();

							if (showProgressNotification) {
								mBuilder.setContentText(
										String.format(
												mContext.getString(R.string.notification_getting_shows_for),
												currentShowName))
										.setProgress(myshows.size(), i++, false);

								// Updates the progress notification.
								mNotifyManager.notify(
										NOTIFICATION_ID_CALENDAR_UPDATE,
										mBuilder.build());

								// setSupportProgress takes 0..10000. The division runs first, so 3
								// shows give 3333 per step and end at 9999. i was already
								// incremented by the setProgress call above, so the first show
								// reports one step.
								final int progress = (Window.PROGRESS_END / myshows.size())
										* i;
								mActivity.runOnUiThread(new Runnable() {
									public void run() {
										mActivity.setSupportProgress(progress);
									}
								});
							}
							ArrayList<Season> currentShowSeason = currentShow
									.getSeasons();

							// Only the last season in the list is used. Its 1-based position
							// becomes the season number written onto each episode.
							if (currentShowSeason.size() > 0) {
								newestSeason = currentShowSeason.size();

								ArrayList<Episode> currentSeasonEpisodes = currentShowSeason.get(
										newestSeason - 1).getEpisodes();

								for (Episode e : currentSeasonEpisodes) {
									e.setShowName(currentShowName);
									e.setShowID(s.getId());
									e.setSeason(Integer.toString(newestSeason));
									allEpisodes.add(e);
								} // for
							}
						} // for
						i = 0;

						Date currentDate = new Date();

						Calendar cal = Calendar.getInstance();
						cal.setTime(currentDate);
						// The window starts dayFilter + 1 days before now. For example, a 7-day
						// filter gives a cutoff 8 days back.
						cal.add(Calendar.DAY_OF_MONTH, -1 * getDayFilter() - 1);
						currentDate = cal.getTime();

						for (Episode e : allEpisodes) {
							++i;
							if (showProgressNotification) {
								mBuilder.setContentTitle(
										mContext.getString(R.string.notification_updating_calendar))
										.setContentText(
										        mContext.getString(R.string.notification_adding_episodes_to_calendar))
										.setProgress(allEpisodes.size(), i,
												false);

								// Updates the progress notification.
								mNotifyManager.notify(
										NOTIFICATION_ID_CALENDAR_UPDATE,
										mBuilder.build());

								// Same scaling as the show loop, with the episode count as the
								// divisor.
								final int progress = (Window.PROGRESS_END / allEpisodes
										.size() * i);
								mActivity.runOnUiThread(new Runnable() {
									public void run() {
										mActivity.setSupportProgress(progress);
									}
								});
							}
							// An episode is kept if it airs after the cutoff, or on the same
							// calendar day as the cutoff even at an earlier time.
							if (e.getAirdate().after(currentDate)
									|| (e.getAirdate().getDate() == currentDate
											.getDate()
											&& e.getAirdate().getMonth() == currentDate
													.getMonth() && e
											.getAirdate().getYear() == currentDate
											.getYear())) {
								// display a notification for the new episodes
								// that occur in the future
								if (showProgressNotification == false) {
									if (preferences
											.getNotifyScheduledEpisodes() == true) {
										// Keys in episodeIds are the show id joined to the episode
										// number. Only episodes not already stored trigger a
										// notification.
										if (!episodeIds.contains(e.getShowID()
												+ e.getNumber())) {
											ImageUtil imageUtil = new ImageUtil(
													mContext);
											// The show image is read from this fixed app path,
											// named by show id.
											String image = "/data/data/com.talbevel.teevee/databases/"
													+ e.getShowID() + ".jpg";
											Bitmap bitmap = imageUtil
													.getLocalBitmap(image, true);

											Intent intent = new Intent();
											intent.setClass(mContext,
													TeeVeeActivity.class);
											PendingIntent pendingIntent = PendingIntent
													.getActivity(
															mContext,
															0,
															intent,
															PendingIntent.FLAG_UPDATE_CURRENT);

											NotificationCompat.Builder mBuilder2 = new NotificationCompat.Builder(
													mContext);
											mBuilder2
													.setContentTitle(
															e.getShowName())
													.setContentText(
															mContext.getString(R.string.notification_new_episode_scheduled))
													.setAutoCancel(true)
													.setContentIntent(
															pendingIntent)
													.setSmallIcon(
															R.drawable.icon)
													.setLargeIcon(bitmap);

											// There is one notification id per show, 5564 plus the
											// numeric show id. A later episode of the same show
											// replaces the earlier notification.
											mNotifyManager.notify(
													NOTIFICATION_ID_CALENDAR_UPDATE
															+ Integer
																	.parseInt(e.getShowID()),
													mBuilder2.build());
										}
									}
								}
								EpisodeInfoDataSet ei = null;
								// Same retry rule per episode. Episodes that fail every attempt go
								// to episodesNotUpdated and are not stored.
								int retries = CONNECTION_RETRIES;
								boolean skipEpisode = false;
								while (ei == null) {
									if (retries <= 0) {
										episodesNotUpdated.add(e);
										skipEpisode = true;
										break;
									}
									ei = fetchEpisodeInfo(e);
									--retries;
								}

								if (skipEpisode == true)
									continue;

								// The airtime comes from the episode info fetch before the episode
								// is stored.
								e.setAirtime(ei.getShowAirtime());
								addEpisodeToDB(e);
							}
						}

					}
					if (showProgressNotification) {
						mBuilder.setContentTitle(
								mContext.getString(R.string.notification_update_completed))
								.setContentText(
								        mContext.getString(R.string.notification_update_completed_message))
								.setProgress(0, 0, false).setAutoCancel(true);

						// Shows the completed notification.
						mNotifyManager.notify(NOTIFICATION_ID_CALENDAR_UPDATE,
								mBuilder.build());
					}
					// These change flags are cleared only when the block above completes without
					// an exception.
					preferences.setMyShowsChanged(false);
					preferences.setDayFilterChanged(false);
					preferences.setSyncChanged(false);
					preferences.setTimezoneChanged(false);
				} catch (SocketTimeoutException ste) {
					error = -2;
				} catch (IOException e) {
					error = -3;
				}

			// Calendar sync runs over every stored episode, even after a fetch error. Episodes
			// already recorded in the calendar are skipped.
			for (Episode e : myDbHelper.getEpisodes()) {
				if (!myDbHelper.episodeInCalendar(e)) {
					try {
						Date date = convertDateToUserTimezone(e,
								e.getAirdate());
						// update after converting the date
						e.setAirdate(date);
						addEpisodeToCalendar(e);
					} catch (ParseException e1) {
					}
				}
			}

			if (showProgressNotification) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						mActivity.invalidateOptionsMenu();

						// Hide the progress bar.
						mActivity.setProgressBarVisibility(false);
					}
				});
			}

			// Only a run without error records the last update time and date.
			switch (error) {
			case 0:
				preferences.setLastUpdate(System.currentTimeMillis());
				setCalendarUpdateDate();

				if (showProgressNotification) {
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							// Message 0 tells the handler the update finished.
							mHandler.sendEmptyMessage(0);

							if ((showsNotUpdated.size() > 0 || episodesNotUpdated
									.size() > 0)) {
								AlertDialog.Builder ad = new AlertDialog.Builder(
										mActivity);
								ad.setIcon(R.drawable.icon);
								ad.setTitle(mContext
										.getString(R.string.warning));

								ScrollView sv = new ScrollView(mActivity);

								TextView input = new TextView(mActivity);
								sv.addView(input);
								input.setPadding(10, 10, 10, 10);
								// Allow scrolling on the TextView
								input.setMovementMethod(new ScrollingMovementMethod());
								// Set up the OK button to dismiss the dialog
								ad.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int arg1) {
												return;
											}
										});
								// Allow the user to cancel the dialog.
								ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(
											DialogInterface dialog) {
										return;
									}
								});

								// The text lists failed shows first, then failed episodes as "Show
								// s3e7", each entry on its own tab-indented line.
								String buffer = "";

								if (showsNotUpdated.size() > 0) {
									buffer = mContext
											.getString(R.string.seriesnotupdatedtitle)
											+ "\n\t";
									for (String s : showsNotUpdated) {
										buffer += s + "\n\t";
									}
								}
								if (episodesNotUpdated.size() > 0) {
									// With no failed shows, the episode heading opens the text
									// without the blank-line separator.
									if (buffer.equals("")) {
										// no series have been added
										buffer = mContext
												.getString(R.string.episodesnotupdatedtitle)
												+ "\n\t";
									} else {
										buffer += "\n\n"
												+ mContext
														.getString(R.string.episodesnotupdatedtitle)
												+ "\n\t";
									}
									for (Episode e : episodesNotUpdated) {
										buffer += e.getShowName() + " s"
												+ e.getSeason() + "e"
												+ e.getNumberInSeason() + "\n\t";
									}
								}

								input.setText(buffer);
								ad.setView(sv);
								ad.show();
							}
						}
					});
				}
				break;
			default:
			      break;
			}// switch

			myDbHelper.close();
			// This is reset only here, at the normal end of run(). An exception thrown earlier
			// would leave it set.
			isUpdateRunning = false;
            Log.i(TAG, "Update ended.");
		} // run
	} // GetCalendarShows
} // class
