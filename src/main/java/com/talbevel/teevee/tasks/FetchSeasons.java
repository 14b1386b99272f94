/*
 * Downloads a show's episode list on a background thread and turns it into rows for a sectioned
 * list: regular seasons first, then a Specials header with its seasons, then a Movies header with
 * its seasons. run retries fetchEpisodeList, which returns null on any failure, and fills items
 * together with listViewToSeason, which maps each season row's position in items to its Season.
 * The result is reported on the UI thread. On success, empty message 0 goes to the caller's
 * handler, after which getItems and getLVToSeason hold the built data. When the retries run out,
 * the activity is finished and a toast is shown.
 */
package com.talbevel.teevee.tasks;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.talbevel.teevee.R;
import com.talbevel.teevee.communication.EpisodeListDataSet;
import com.talbevel.teevee.communication.EpisodeListHandler;
import com.talbevel.teevee.communication.ShowInfoDataSet;
import com.talbevel.teevee.domain.Links;
import com.talbevel.teevee.domain.Season;
import com.talbevel.teevee.ui.adapter.EntryItem;
import com.talbevel.teevee.ui.adapter.Item;
import com.talbevel.teevee.ui.adapter.SectionItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class FetchSeasons extends Thread {

	/**
	 * Timeouts are in milliseconds, as URLConnection expects.
	 */
	private final int READ_TIMEOUT = 20000;
	private final int CONNECTION_TIMEOUT = 10000;
	/**
	 * Checked before each attempt in run, so 4 permits exactly four downloads before giving up.
	 */
	private final int CONNECTION_RETRIES = 4;

	// 0 = Ok
	// -1 = SocketTimeoutException
	private int error = 0;

	/*
	 * Maps key is the listview position. Data is the actual Season object for
	 * this listview position.
	 */
	HashMap<Integer, Season> listViewToSeason = new HashMap<Integer, Season>();

	// Holds all information about the show.
	ShowInfoDataSet showInfoDataSet;

	// The TVRage ID for current show.
	String showid;

	Activity activity;
	/**
	 * Row models in display order; a row's index here is its key in listViewToSeason, and header
	 * rows have no entry in the map.
	 */
	ArrayList<Item> items = new ArrayList<Item>();
	private Handler handler;

	public FetchSeasons(Activity activity, String showid, Handler handler) {

		this.showid = showid;

		showInfoDataSet = null;
		this.handler = handler;
		this.activity = activity;
	}

	/**
	 * Returns the live map, not a copy; it is complete only once run has posted the success
	 * message, and the same holds for getItems.
	 */
	public HashMap<Integer, Season> getLVToSeason() {
		return listViewToSeason;
	}

	public ArrayList<Item> getItems() {
		return items;
	}

	/**
	 * Downloads the episode-list XML for showid and parses it with EpisodeListHandler; every
	 * listed exception is logged and swallowed, so null is the only failure signal.
	 */
	private EpisodeListDataSet fetchEpisodeList() {
		EpisodeListDataSet set = null;

		Log.i("ViewSeasonsActivity", "FetchEpisodeList: Started");
		// SocketTimeoutException and MalformedURLException extend IOException, so their handlers
		// must come before the IOException handler.
		try {
			// Create a URL we want to load some xml-data from.
			Links links = new Links();
			URL url = new URL(links.getEpisodeListString(showid));

			// Get a SAXParser from the SAXPArserFactory.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The handlers read localName, which SAX fills only when namespace aware.
			spf.setNamespaceAware(true);

			SAXParser sp;
			sp = spf.newSAXParser();

			// Get the XMLReader of the SAXParser we created.
			XMLReader xr;

			xr = sp.getXMLReader();
			// Do not resolve external entities in the downloaded document
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// Parser does not support these features
			}
			// Create a new ContentHandler and apply it to the XML-Reader
			EpisodeListHandler myHandler = new EpisodeListHandler();
			xr.setContentHandler(myHandler);

			// Create a new url-connection
			// We fetch the data as a stream

			URLConnection connection = url.openConnection();
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			Log.i("ViewSeasonsActivity", "Background Task: Will fetch show info.");
			connection.connect();
			Log.i("ViewSeasonsActivity", "Background Task: Fetching finished.");

			// Parse the xml-data from the connection.

			Log.i("ViewSeasonsActivity", "Background Task: Parsing started.");
			InputStream in = connection.getInputStream();
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}
			Log.i("ViewSeasonsActivity", "Background Task: Parsing ended.");

			// Get our data through the EpisodeListHandler.
			set = myHandler.getParsedData();

		} catch (SocketTimeoutException e) {
			Log.e("ViewSeasonsActivity", "SocketTimeoutException: Printing stack trace");
			e.printStackTrace(System.out);
		} catch (MalformedURLException e) {
			Log.e("ViewSeasonsActivity", "MalformedURLException: Printing stack trace");
			e.printStackTrace(System.out);
		} catch (SAXException e) {
			Log.e("ViewSeasonsActivity", "SAXException: Printing stack trace");
			e.printStackTrace(System.out);
		} catch (IOException e) {
			Log.e("ViewSeasonsActivity", "IOException: Printing stack trace");
			e.printStackTrace(System.out);
		} catch (ParserConfigurationException e) {
			Log.e("ViewSeasonsActivity", "ParserConfigurationException: Printing stack trace");
			e.printStackTrace(System.out);
		}
		return set;
	}

	@Override
	public void run() {
		EpisodeListDataSet myDataSet = null;
		Log.i("ViewSeasonsActivity", "Background Task: Started");
		int retries = CONNECTION_RETRIES;
		try {
			// Attempts run at retries 4, 3, 2 and 1; if all return null, the check throws
			// SocketTimeoutException, which is caught below as error -1.
			while (myDataSet == null) {
				if (retries <= 0)
					throw new SocketTimeoutException();
				Log.i("ViewSeasonsActivity", "Fetching episode list.");
				myDataSet = fetchEpisodeList();
				Log.i("ViewSeasonsActivity", "Retries left: " + retries);
				retries--;

			}
			ArrayList<Season> seasons = myDataSet.getSeasons();
			ArrayList<Season> seasonsspecials = myDataSet.getSeasonsSpecials();
			ArrayList<Season> seasonsmovies = myDataSet.getSeasonsMovies();
			Iterator<Season> season_it = seasons.iterator();
			Iterator<Season> specials_it = seasonsspecials.iterator();
			Iterator<Season> movies_it = seasonsmovies.iterator();

			Season temp;
			// Tracks the row position in items, which also holds header rows, so it must advance
			// once for every item added, headers included.
			int index = 0;
			// Regular seasons get no header of their own, so their rows start at position 0.
			if (seasons.size() > 0)
				while (season_it.hasNext()) {
					temp = season_it.next();
					listViewToSeason.put(index++, temp);
					items.add(new EntryItem(activity.getString(R.string.season) + " " + temp.getNumber(), temp
							.getEpisodes().size()
							+ " " + activity.getString(R.string.episodes)));
				}
			if (seasonsspecials.size() > 0) {
				// Skips the position of the Specials header added next, keeping map keys aligned
				// with items. Example: 3 seasons, 2 specials and 1 movie give season rows 0 to 2,
				// header 3, specials 4 and 5, header 6 and movie 7.
				index++;
				items.add(new SectionItem(activity.getString(R.string.specials)));
				while (specials_it.hasNext()) {
					temp = specials_it.next();
					listViewToSeason.put(index++, temp);
					items.add(new EntryItem(activity.getString(R.string.season) + " " + temp.getNumber(), temp
							.getEpisodes().size()
							+ " " + activity.getString(R.string.episodes)));
				}
			}

			if (seasonsmovies.size() > 0) {
				// Same skip, for the Movies header.
				index++;
				items.add(new SectionItem(activity.getString(R.string.movies)));
				while (movies_it.hasNext()) {
					temp = movies_it.next();
					listViewToSeason.put(index++, temp);
					items.add(new EntryItem(activity.getString(R.string.season) + " " + temp.getNumber(), temp
							.getEpisodes().size()
							+ " " + activity.getString(R.string.episodes)));
				}
			}

		} catch (SocketTimeoutException e) {
			// Makes the UI Runnable finish the activity instead of notifying the handler.
			error = -1;

		}

		// Report the result on the UI thread
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Runs on the UI thread, so the handler message and the toast come from the main
				// thread; run sets only 0 or -1.
				switch (error) {
				case 0:
					Log.i("ViewSeasonsActivity", "PostExecute: Ended");
					handler.sendEmptyMessage(0);
					break;
				case -1:
					// With no episode list there is nothing to show, so the activity is closed and
					// a long toast reports the connection failure.
					activity.finish();
					Toast.makeText(activity, activity.getString(R.string.error_connectingtotvrage), Toast.LENGTH_LONG)
							.show();
					break;
				}
			}

		});

	}

}
