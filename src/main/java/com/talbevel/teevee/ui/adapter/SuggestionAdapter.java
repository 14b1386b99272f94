/*
 * Renders suggested shows by mapping each list position to a show id and that id to a Suggestion
 * holding its name, rating, genres, poster and source show. The constructor fixes one of two row
 * layouts per show id, and getView fills the chosen layout. When the suggestion has a source,
 * getView adds a source line whose name it reads from ShowsDatabase.
 */
package com.talbevel.teevee.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.teevee.R;
import com.talbevel.teevee.domain.Show;
import com.talbevel.teevee.domain.Suggestion;
import com.talbevel.teevee.storage.ShowsDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class SuggestionAdapter extends ArrayAdapter<String> {

	private Context context;
	private ArrayList<String> names;
	private HashMap<String, Suggestion> suggestions;
	private HashMap<String, Integer> imagePosition = new HashMap<String, Integer>();
	private HashMap<Integer, String> listviewToId;

	public SuggestionAdapter(Context c, int textViewResourceId,
			HashMap<Integer, String> idToListview, ArrayList<String> list,
			HashMap<String, Suggestion> suggests) {
		super(c, textViewResourceId, list);
		context = c;
		names = list;
		suggestions = suggests;
		listviewToId = idToListview;
		// Layouts alternate by index in the map's values collection. A HashMap does not tie that
		// order to its integer keys, so the alternation follows iteration order, not list
		// position.
		ArrayList<String> shows = new ArrayList<String>(idToListview.values());
		for (int i = 0; i < shows.size(); i++) {
			if (i % 2 == 0) {
				imagePosition.put(shows.get(i), R.layout.row_suggestion);
			} else {
				imagePosition.put(shows.get(i), R.layout.row_suggestion2);
			}
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v;

		String showId = listviewToId.get(position);
		Suggestion s = suggestions.get(showId);
		String sourceName = null;
		// A source of "0" means the suggestion has no source show, which leaves sourceName null so
		// no source line is set.
		if (!s.getSource().equals("0")) {
			ShowsDatabase db = ShowsDatabase.getInstance(context);
			Show c = db.getMyShowByField("_id", s.getSource());
			db.close();
			sourceName = c.getName();
		}
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(imagePosition.get(showId), null);
		if (s != null) {
			TextView tt = v.findViewById(R.id.toptext);
			if (tt != null) {
				tt.setText(s.getName());
				tt.setTextColor(Color.BLACK);
			}
			TextView bt = v.findViewById(R.id.bottomtext);
			if (bt != null) {
				bt.setText("IMDB Rating: " + s.getRating() + "\n"
						+ "Genres: " + s.getGenres());
			}
			TextView source = v.findViewById(R.id.source);
			if (source != null && sourceName != null) {
				source.setText("Because you watch:\n" + sourceName);
			}
		}
		ImageView iv = v.findViewById(R.id.icon);
		Bitmap bitmap = s.getPosterBitmap();
		// Without a poster bitmap, the row shows the icon drawable instead.
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else {
			iv.setImageResource(R.drawable.icon);
		}
		return v;
	}

}
