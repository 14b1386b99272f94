/*
 * Adds one show to the local my-shows list on a background thread. It downloads and parses the
 * show's XML record, downloads the show's picture, writes the picture as a JPEG file, inserts the
 * record into ShowsDatabase and sets the changed flag in PreferencesManager. run drives these
 * steps in that order. fetchShowInfo and fetchImage signal failure only by returning null, and run
 * retries each in a bounded loop. Outcomes are folded into the error field, which a Runnable
 * posted to the UI thread reads to show a toast and, on success, to send empty message 0 to the
 * caller's handler.
 */
package com.talbevel.teevee.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.talbevel.teevee.R;
import com.talbevel.teevee.communication.ShowInfoDataSet;
import com.talbevel.teevee.communication.ShowInfoHandler;
import com.talbevel.teevee.domain.Links;
import com.talbevel.teevee.storage.ShowsDatabase;
import com.talbevel.teevee.util.PreferencesManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AddToMyShowsTask extends Thread  {




	ShowInfoDataSet myDataSet;

	PreferencesManager preferences;

	private Activity mActivity;
	/**
	 * Outcome read by the UI-thread Runnable at the end of run: 0 means the show was added, -1 a
	 * file or other I/O failure, and -2 that the show info could not be fetched within the retry
	 * limit.
	 */
	private int error = 0;
	/**
	 * Timeouts are in milliseconds, as URLConnection expects; the picture request gets a shorter
	 * read timeout than the XML request.
	 */
	private final int READ_TIMEOUT = 20000;
	private final int CONNECTION_TIMEOUT = 10000;

	private final int PICTURE_READ_TIMEOUT = 15000;
	private final int PICTURE_CONNECTION_TIMEOUT = 10000;

	/**
	 * Bounds both retry loops in run; each loop checks the count before an attempt, so 4 allows
	 * exactly four attempts.
	 */
	private final int CONNECTION_RETRIES = 4;
	/**
	 * Shared by every fetchImage call on this task and never reset, so the recursive retries
	 * inside fetchImage total at most four over the whole run, not four per outer attempt.
	 */
	int imageRetries = CONNECTION_RETRIES;
	
	// Show ID from TVRage
	String showId;

	private Handler handler;
	
	public AddToMyShowsTask(Activity mActivity, String showId, Handler handler) {

		this.mActivity = mActivity;
		this.showId = showId;
		this.handler = handler;
		preferences = new PreferencesManager(mActivity);

	}

	/**
	 * Every exception below is logged and swallowed, so a null return is the only failure signal
	 * run gets, and run retries on it.
	 */
	private ShowInfoDataSet fetchShowInfo(String showid) {
		ShowInfoDataSet set = null;
		Log.i("AllShowsActivity", "FetchShowInfo: Started");
		// SocketTimeoutException and MalformedURLException are subclasses of IOException, so their
		// handlers must stay ahead of the IOException handler to compile.
		try {
			// Create a URL we want to load some xml-data from.
			Links links = new Links();
			URL url = new URL(links.getShowInfoLink(showid));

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
				// Disabling external entities stops the parser from loading other resources named
				// in the downloaded XML; a parser that lacks these features throws, and the
				// request goes on without them.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// Parser does not support these features
			}
			// Create a new ContentHandler and apply it to the XML-Reader
			ShowInfoHandler myHandler = new ShowInfoHandler();
			xr.setContentHandler(myHandler);

			// Create a new url-connection
			// We fetch the data as a stream

			URLConnection connection = url.openConnection();
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			Log.i("AllShowsActivity", "Background Task: Will fetch show info.");
			connection.connect();
			Log.i("AllShowsActivity", "Background Task: Fetching finished.");

			// Parse the xml-data from the connection.

			Log.i("AllShowsActivity", "Background Task: Parsing started.");
			// The stream is closed in finally, so a parse error does not leave it open.
			InputStream in = connection.getInputStream();
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}
			Log.i("AllShowsActivity", "Background Task: Parsing ended.");

			// Get our data through the ShowInfoHandler.
			set = myHandler.getParsedData();

		} catch (SocketTimeoutException e) {
			Log.e("AllShowsActivity", "SocketTimeoutException: Printing stack trace");
			e.printStackTrace(System.out);
		} catch (MalformedURLException e) {
			Log.e("AllShowsActivity", "MalformedURLException: Printing stack trace");
			e.printStackTrace(System.out);
		} catch (SAXException e) {
			Log.e("AllShowsActivity", "SAXException: Printing stack trace");
			e.printStackTrace(System.out);
		} catch (IOException e) {
			Log.e("AllShowsActivity", "IOException: Printing stack trace");
			e.printStackTrace(System.out);
		} catch (ParserConfigurationException e) {
			Log.e("AllShowsActivity", "ParserConfigurationException: Printing stack trace");
			e.printStackTrace(System.out);
		}
		
		
		

		return set;

	}

	/**
	 * A null from decodeStream for undecodable data is returned without retrying here and is left
	 * to run's outer loop; only an exception triggers the recursive retry, and once imageRetries
	 * is spent the method returns null.
	 */
	private Bitmap fetchImage(String link) {
		Bitmap bitmap = null;
		try {
			URL pictureurl = new URL(link);
			URLConnection connection = pictureurl.openConnection();
			connection.setReadTimeout(PICTURE_READ_TIMEOUT);
			connection.setConnectTimeout(PICTURE_CONNECTION_TIMEOUT);
			InputStream in = connection.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}

		} catch (Exception e) {
			if (imageRetries > 0) {
				imageRetries--;
				bitmap = fetchImage(link);
			}

		}

		return bitmap;
	}

	@Override
	public void run() {
		
		// Obtained before the try so that the finally block can close it on every path.
		final ShowsDatabase myDbHelper = ShowsDatabase.getInstance(mActivity);

		try {


			// FileNotFoundException and SocketTimeoutException extend IOException, so they are
			// caught first to get their own error codes; the SocketTimeoutException thrown by the
			// retry loop becomes -2.
			try {
				myDataSet = null;
				// Attempts run at retries 4, 3, 2 and 1; if all four return null, the next check
				// throws.
				int retries = CONNECTION_RETRIES;
				while (myDataSet == null) {
					if (retries <= 0)
						throw new SocketTimeoutException();
					Log.i("AllShowsActivity", "Fetching show info.");
					myDataSet = fetchShowInfo(showId);
					Log.i("AllShowsActivity", "Retries left: " + retries);
					retries--;

				}

				// Now get the picture
				Bitmap bitmap = null;
				retries = CONNECTION_RETRIES;
				// Skipped when the show has no image link; after four null results the link is
				// cleared, so the database row stores no link for a picture that was never saved.
				while (bitmap == null && myDataSet.getImageLink() != null) {
					if (retries <= 0) {
						// No picture was found.
						// Set null link
						myDataSet.setImageLink(null);
						break;
					}

					Log.i("SearchShowsActivity", "Fetching picture");
					bitmap = fetchImage(myDataSet.getImageLink());

					Log.i("SearchShowsActivity", "Retries left: " + retries);
					retries--;

				}

				// Save image on storage
				FileOutputStream out = new FileOutputStream("/data/data/com.talbevel.teevee/databases/" + showId
						+ ".jpg");
				// The output file is opened before this check, so an empty file named after the
				// show id is still created when no bitmap was obtained; 100 is the highest JPEG
				// quality.
				if (bitmap != null)
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();

				// Now update DB
				Log.i("AllShowsActivity", "Adding " + myDataSet.getName() + " with ID " + showId + " to MyShows.");
				myDbHelper.addToMyShows(showId, myDataSet.getName(), myDataSet.getCountry(), myDataSet.getImageLink(),
						myDataSet.getLink(), myDataSet.getRuntime(), myDataSet.getAirtime(), myDataSet.getAirday(),
						myDataSet.getTimezone(), myDataSet.getNetwork());
				// Set only after the insert call returns without throwing.
				preferences.setMyShowsChanged(true);

			} catch (FileNotFoundException e) {

				Log.e("AllShowsActivity", "FileNotFoundException: Printing stack trace");
				e.printStackTrace(System.out);
				error = -1;

			} catch (SocketTimeoutException e) {
				Log.e("AllShowsActivity", "SocketTimeoutException: Printing stack trace");
				e.printStackTrace(System.out);
				error = -2;
			} catch (IOException e) {
				Log.e("AllShowsActivity", "IOException: Printing stack trace");
				e.printStackTrace(System.out);
				error = -1;
			}


		} finally {
			myDbHelper.close();

		}

		// Report the result on the UI thread
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Only codes 0 and -2 give feedback; with -1 nothing is shown and the handler gets
				// no message.
				switch (error) {
		
				case 0:
					// myDataSet is non-null here, because error stays 0 only when the fetch loop
					// ended with a result.
					Toast.makeText(mActivity, myDataSet.getName() + " " + mActivity.getString(R.string.addedtomyshows), Toast.LENGTH_SHORT)
						.show();
					handler.sendEmptyMessage(0);
					break;
				case -2:
					Toast.makeText(mActivity, mActivity.getString(R.string.error_connectingtotvrage),
							Toast.LENGTH_SHORT).show();
					break;
				}
				
					
			}

			
		});
			
	}
}
