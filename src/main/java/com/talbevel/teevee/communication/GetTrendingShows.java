/*
 * Background thread that downloads the trending-shows JSON array, turns each element into a
 * TrendingShow, and then notifies the Handler passed to the constructor. The caller starts the
 * thread and, once message 0 arrives, reads errorOccurred and getTrendingShows. Any exception
 * during fetching or parsing sets the error flag and ends the loop. The message is still sent, and
 * shows built before the failure stay in the list.
 */
package com.talbevel.teevee.communication;

import android.os.Handler;

import com.talbevel.teevee.domain.TrendingShow;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTrendingShows extends Thread {

    private static final String TAG = GetTrendingShows.class.getName();
    private static final String TRAKT_API_KEY = "YOUR_TRAKT_API_KEY";
    /**
     * The API key is appended as the last path segment of the request URL.
     */
    private static final String TRAKT_TRENDING_URL = "http://api.trakt.tv/shows/trending.json/" + TRAKT_API_KEY;

    /**
     * Built up by run and empty at first, so a failed fetch leaves an empty list.
     */
    private ArrayList<TrendingShow> mTrendingShows;
    private boolean errorOccurred;
    private Handler handler;

    public boolean errorOccurred() {
        return this.errorOccurred;
    }

    public GetTrendingShows(Handler handler) {
        this.handler = handler;
        mTrendingShows = new ArrayList<>();
    }

    @Override
    public void run() {

        try {

            // fetch content from the feed
            String data = new URLReader().fetchContent(TRAKT_TRENDING_URL);

            // convert data to json array
            JSONArray jsonArray = new JSONArray(data);

            // construct trending shows
            for (int i = 0; i < jsonArray.length(); i++) {

                // Each getter throws JSONException when its key is absent, so one incomplete entry
                // stops the loop. For example, if the third object lacks ratings, the first two
                // shows are kept and errorOccurred becomes true.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String title = jsonObject.getString("title");
                int year = jsonObject.getInt("year");
                String url = jsonObject.getString("url");
                long firstAired = jsonObject.getLong("first_aired");
                String country = jsonObject.getString("country");
                String overview = jsonObject.getString("overview");
                int runtime = jsonObject.getInt("runtime");
                String network = jsonObject.getString("network");
                String airDay = jsonObject.getString("air_day");
                String airTime = jsonObject.getString("air_time");
                String certification = jsonObject.getString("certification");
                String imdbId = jsonObject.getString("imdb_id");
                String tvdbId = jsonObject.getString("tvdb_id");
                String tvrageId = jsonObject.getString("tvrage_id");

                // images
                String poster = jsonObject.getJSONObject("images").getString("poster");
                String fanart = jsonObject.getJSONObject("images").getString("fanart");
                String banner = jsonObject.getJSONObject("images").getString("banner");

                int watchers = jsonObject.getInt("watchers");

                // ratings
                int percentage = jsonObject.getJSONObject("ratings").getInt("percentage");
                int votes = jsonObject.getJSONObject("ratings").getInt("votes");
                int loved = jsonObject.getJSONObject("ratings").getInt("loved");
                int hated = jsonObject.getJSONObject("ratings").getInt("hated");

                // genres
                JSONArray genresJsonArray = jsonObject.getJSONArray("genres");
                // A show with an empty genres array gets an empty list.
                ArrayList<String> genres = new ArrayList<>();
                for (int j = 0; j < genresJsonArray.length(); j++) {
                    genres.add(genresJsonArray.getString(j));
                }

                // trending show
                TrendingShow trendingShow = new TrendingShow(title, year, url, firstAired, country,
                        overview, runtime, network, airDay, airTime, certification,
                        imdbId, tvdbId, tvrageId, poster, fanart, banner, watchers, percentage,
                        votes, loved, hated, genres);

                mTrendingShows.add(trendingShow);

            }

        } catch (MalformedURLException e) {
            // All three catches set the same flag, so the caller cannot tell which step failed.
            this.errorOccurred = true;
        } catch (JSONException e) {
            this.errorOccurred = true;
        } catch (Exception e) {
            this.errorOccurred = true;
        }

        // send empty message
        this.handler.sendEmptyMessage(0);

    }

    /**
     * Returns the list this thread fills, so it should be read after message 0 arrives. An earlier
     * read may see it only partly built.
     */
    public ArrayList<TrendingShow> getTrendingShows() {
        return mTrendingShows;
    }

}
