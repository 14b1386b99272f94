package com.talbevel.teevee.tasks;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.talbevel.teevee.R;
import com.talbevel.teevee.communication.ShowInfoDataSet;
import com.talbevel.teevee.communication.ShowInfoHandler;
import com.talbevel.teevee.domain.Links;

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

/**
 * Background thread that downloads a show's info into showInfoDataSet and reports on the UI
 * thread: handler message 0 on success, a toast on failure.
 */
public class FetchShowInfo extends Thread {

	private final int READ_TIMEOUT = 20000;
	private final int CONNECTION_TIMEOUT = 10000;
	private final int CONNECTION_RETRIES = 4;

	// 0 = Ok
	// -1 = SocketTimeoutException
	private int error = 0;

	// Holds all information about the show.
	ShowInfoDataSet showInfoDataSet;

	// The TVRage ID for current show.
	String showid;

	Activity activity;
	private Handler handler;

	public FetchShowInfo(Activity activity, String showid, Handler handler) {

		this.showid = showid;

		this.handler = handler;
		this.activity = activity;
	}

	/**
	 * Null until run() succeeds, and stays null after a failed run.
	 */
	public ShowInfoDataSet  getShowInfoDataSet(){
		return showInfoDataSet;
	}
	
	/**
	 * Returns null on any connection, URL or parse failure; run() treats null as a reason to
	 * retry.
	 */
	private ShowInfoDataSet fetchShowInfo() {
		ShowInfoDataSet set = null;
		Log.i("FetchShowInfo", "FetchShowInfo: Started");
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
				// If the first feature is rejected the second is not tried; parsing then goes on
				// with the parser's defaults.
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
			// Timeouts are in milliseconds; the read timeout limits each blocking read, not the
			// whole download.
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			Log.i("FetchShowInfo", "Background Task: Will fetch show info.");
			connection.connect();
			Log.i("FetchShowInfo", "Background Task: Fetching finished.");

			// Parse the xml-data from the connection.

			Log.i("FetchShowInfo", "Background Task: Parsing started.");
			InputStream in = connection.getInputStream();
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}
			Log.i("FetchShowInfo", "Background Task: Parsing ended.");

			// Get our data through the ShowInfoHandler.
			set = myHandler.getParsedData();

		} catch (SocketTimeoutException e) {
			Log.e("FetchShowInfo", "SocketTimeoutException: Printing stack trace");
			e.printStackTrace(System.out);
		} catch (MalformedURLException e) {
			Log.e("FetchShowInfo", "MalformedURLException: Printing stack trace");
			e.printStackTrace(System.out);
		} catch (SAXException e) {
			Log.e("FetchShowInfo", "SAXException: Printing stack trace");
			e.printStackTrace(System.out);
		} catch (IOException e) {
			Log.e("FetchShowInfo", "IOException: Printing stack trace");
			e.printStackTrace(System.out);
		} catch (ParserConfigurationException e) {
			Log.e("FetchShowInfo", "ParserConfigurationException: Printing stack trace");
			e.printStackTrace(System.out);
		}
		return set;
	}

	@Override
	public void run() {	
		Log.i("FetchShowInfo", "Background Task: Started");
		int retries = CONNECTION_RETRIES;
		try {
			// Loops on the field itself, so at most CONNECTION_RETRIES (4) attempts, and a run on
			// an instance that already holds data makes no request.
			while (showInfoDataSet == null) {
				if (retries <= 0)
					throw new SocketTimeoutException();
				Log.i("FetchShowInfo", "Fetching show info.");
				showInfoDataSet = fetchShowInfo();
				Log.i("FetchShowInfo", "Retries left: " + retries);
				retries--;

			}
		} catch (SocketTimeoutException e) {
			error = -1;

		}

		// Report the result on the UI thread
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// On failure the handler gets no message, so the caller only ever hears of
				// success.
				switch (error) {
				case 0:
					Log.i("FetchShowInfo", "PostExecute: Ended");
					handler.sendEmptyMessage(0);
					break;
				case -1:
					Toast.makeText(activity, activity.getString(R.string.error_connectingtotvrage), Toast.LENGTH_LONG)
							.show();
					break;
				}
			}

		});

	}

}
