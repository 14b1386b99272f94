package com.talbevel.teevee.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.teevee.R;
import com.talbevel.teevee.TeeVeeApplication;
import com.talbevel.teevee.communication.DetailedSearchDataSet;
import com.talbevel.teevee.communication.DetailedSearchHandler;
import com.talbevel.teevee.domain.Links;
import com.talbevel.teevee.domain.Show;
import com.talbevel.teevee.ui.adapter.ShowAdapter;
import com.talbevel.teevee.ui.fragment.MyShowsFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Dialog that searches shows by name and lists the results. A successful search tells
 * myShowsFragment to refresh its data.
 */
public class AddShowDialog extends Dialog {
    Activity ctx;
    
    private Button searchButton;
    private EditText nameSearch;
    private ImageButton nameClearButton;

    PreferencesManager preferences;
    ArrayList<Show> shows = new ArrayList<Show>();

    MyShowsFragment myShowsFragment;
    
    private TeeVeeApplication mApplication;
    
    /**
     * Determines how many milliseconds the application will wait while exchanging data
     * with the server. (Used in the doInBackground method in the Async class)
     */
    private final int READ_TIMEOUT = 20000;

    /**
     * Determines how many milliseconds the application will wait until establishing
     * the connection with the server. (Used in the doInBackground method in the Async
     * class)
     */
    private final int CONNECTION_TIMEOUT = 10000;
    
    public AddShowDialog(Activity context, MyShowsFragment myShowsFragment) {
        super(context);
        this.ctx = context;
        this.myShowsFragment = myShowsFragment; 
        this.mApplication = (TeeVeeApplication) context.getApplication();
        
        // StrictMode exists only from API level 9, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    
        final InputMethodManager imm = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open as the dialog appears; the result handler hides it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.searchshows);
        
            preferences = new PreferencesManager(context);
    
            Log.i("SearchShowsActivity", "Activity Started.");
    
            // Get UI language
            Util.loadUILanguage(ctx);
            
            setContentView(R.layout.searchshows);
    
            searchButton = (Button) findViewById(R.id.search);
            nameSearch = (EditText) findViewById(R.id.nameToSearch);
            nameClearButton = (ImageButton) findViewById(R.id.name_clear);
    
            nameSearch.setTypeface(mApplication.getFontRobotoLight());
            searchButton.setTypeface(mApplication.getFontRobotoLight());
            
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only search when there is internet connectivity
                    if (Util.hasInternet(ctx,true)) {
                        // A name of only spaces counts as no name.
                        if (nameSearch.getText().toString().trim().length() == 0) {
                            // If there is no name inserted in the search box
                            Log.i("SearchShowsActivity", "No name was inserted in the search box.");
                            Toast.makeText(v.getContext(), "Please insert a name",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The progress bar shows and old results hide until the search
                            // ends.
                            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                            findViewById(R.id.searchResults).setVisibility(View.INVISIBLE);
    
                            // Trimmed first so no leading or trailing "+" appears; the search
                            // encodes the rest, so "the office" becomes "the+office".
                            new search(nameSearch.getEditableText().toString().trim()).execute();
    
                            Log.i("SearchShowsActivity", "User has internet connectivity.");
                        }
                    }
                }
            });
    
            // The keyboard's search action goes through the same checks as a button tap.
            nameSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                        KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchButton.performClick();
                        handled = true;
                    }
                    return handled;
                }
            });
    
            nameSearch.addTextChangedListener(new TextWatcher() {
    
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear button is visible only while there is text.
                    if (s.length() == 0)
                        nameClearButton.setVisibility(ImageButton.INVISIBLE);
                    else
                        nameClearButton.setVisibility(ImageButton.VISIBLE);
                }
    
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
    
                }
    
                @Override
                public void afterTextChanged(Editable s) {
    
                }
            });
    
            nameClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nameSearch.setText("");
                    // The keyboard is reopened after clearing so typing can continue.
                    InputMethodManager inputMethodManager = (InputMethodManager) context
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(nameSearch, InputMethodManager.SHOW_FORCED);
                }
            });
    }

    /**
     * Created without a Looper argument, so it runs on the thread that built the dialog and may
     * touch views. Only message 0 is sent, from onPostExecute.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ListView lv = (ListView) findViewById(R.id.searchResults);

            findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            lv.setVisibility(View.VISIBLE);
            
            // The adapter wraps the shows list that the finished search handed over.
            lv.setAdapter(new ShowAdapter(ctx, android.R.layout.simple_list_item_1,
                    shows, ShowAdapter.REGULAR_SHOW));

            // Hide the keyboard once the results are shown
            InputMethodManager imm = (InputMethodManager) ctx
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameSearch.getWindowToken(), 0);
            
            myShowsFragment.notifyDataSetChanged();
        }
    };
    
    
    /**
     * The search function. Receives the shows from TVRage as an XML and parses them.
     * 
     */
    private class search extends AsyncTask<String, Void, Void> {

        // Error is used to keep the type of the error that occured.
        // 0 = No error
        // -1 = SocketTimeoutException
        // -2 = MalformedURLException
        // -3 = SAXException
        // -4 = IOException
        // -5 = ParserConfigurationException
        private int error = 0;

        /**
         * Holds the trimmed name, URL-encoded when the link is built; execute() is called with no
         * params, so doInBackground ignores them.
         */
        String name;

        /**
         * This search's results, filled on the background thread and handed to the dialog's
         * list on the main thread once the search succeeded.
         */
        ArrayList<Show> found = new ArrayList<Show>();

        public search(String name) {
            super();

            this.name = name;
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                // Results go to this search's own list, so the list shown is never changed from
                // here. Any exception happens before the copy loop.
                Links links = new Links();
                URL url;

                url = new URL(links.getFullSearchLink(URLEncoder.encode(name, "UTF-8")));

                Log.i("SearchShowsActivity", "Will fetch show information from "
                        + url.toString());

                SAXParserFactory spf = SAXParserFactory.newInstance();
                // The handlers read localName, which SAX fills only when namespace aware.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                try {
                    // Turns off external entity resolution so the XML response cannot pull in
                    // outside content. A parser without these features throws SAXException, which
                    // is ignored, and parsing continues with its defaults.
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException e) {
                    // Parser can't turn off external entities
                }
                DetailedSearchHandler myHandler = new DetailedSearchHandler();
                xr.setContentHandler(myHandler);

                URLConnection connection = url.openConnection();

                // Timeouts are in milliseconds: 10 s to connect and 20 s between reads. Expiry
                // throws SocketTimeoutException, which becomes error -1.
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);

                Log.i("SearchShowsActivity", "Background Task: Will fetch show info.");

                connection.connect();

                Log.i("SearchShowsActivity", "Background Task: Fetching finished.");

                Log.i("SearchShowsActivity", "Background Task: Parsing started.");
                // Parsing reads straight from the connection stream, so the read timeout also
                // applies while parsing.
                InputStream in = connection.getInputStream();
                try {
                    xr.parse(new InputSource(in));
                } finally {
                    in.close();
                }
                Log.i("SearchShowsActivity", "Background Task: Parsing ended.");

                ArrayList<DetailedSearchDataSet> myDataSet = myHandler.getParsedData();
                Iterator<DetailedSearchDataSet> it = myDataSet.iterator();

                Log.i("SearchShowsActivity", "Fetched information about "
                        + myDataSet.size() + " show(s)");

                // Only id, name, country and link are copied from each result.
                while (it.hasNext()) {
                    DetailedSearchDataSet temp = it.next();

                    Show show = new Show();
                    show.setId(temp.getShowid());
                    show.setName(temp.getName());
                    show.setCountry(temp.getCountry());
                    show.setLink(temp.getLink());

                    found.add(show);

                    Log.i("SearchShowsActivity",
                            "\t" + show.getName() + " | ID " + show.getId());
                }

            } catch (SocketTimeoutException e) {
                // SocketTimeoutException and MalformedURLException are subclasses of IOException,
                // so their catches must stay before it; reordered, the compiler rejects the later
                // catches as unreachable.
                Log.e("SearchShowsActivity", "SocketTimeoutException: Printing stack trace");
                e.printStackTrace(System.out);

                error = -1;
            } catch (MalformedURLException e) {
                Log.e("SearchShowsActivity", "MalformedURLException: Printing stack trace");
                e.printStackTrace(System.out);

                error = -2;
            } catch (SAXException e) {
                Log.e("SearchShowsActivity", "SAXException: Printing stack trace");
                e.printStackTrace(System.out);

                error = -3;
            } catch (IOException e) {
                Log.e("SearchShowsActivity", "IOException: Printing stack trace");
                e.printStackTrace(System.out);

                error = -4;
            } catch (ParserConfigurationException e) {
                Log.e("SearchShowsActivity", "ParserConfigurationException: Printing stack trace");
                e.printStackTrace(System.out);

                error = -5;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            // Runs on the main thread. Every outcome ends the search: the progress bar hides and
            // the results list shows again. Only error 0 updates the list; -2 and -5 show no
            // message.
            findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            findViewById(R.id.searchResults).setVisibility(View.VISIBLE);
            switch (error) {
                case 0:
                    shows = found;
                    handler.sendEmptyMessage(0);
                    break;
                // A timeout and a general IO failure show the same connection message.
                case -1:
                    Toast.makeText(ctx,
                            ctx.getString(R.string.error_connectingtotvrage),
                            Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    // MalformedURLException
                    break;
                case -3:
                    Toast.makeText(ctx,
                            ctx.getString(R.string.error_parsingdatafromtvrage),
                            Toast.LENGTH_SHORT).show();
                    break;
                case -4:
                    Toast.makeText(ctx,
                            ctx.getString(R.string.error_connectingtotvrage),
                            Toast.LENGTH_SHORT).show();
                    // IOException
                    break;
                case -5:
                    // ParserConfigurationException
                    break;
                default:
                    break;
            }
        }
    }
}
