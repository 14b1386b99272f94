/*
 * Builds list rows from names in one of two modes chosen by the constructor. The five-argument
 * show mode takes the subtitle from subtext by position and the show ID from ids by name. It
 * inflates a row with a poster and caches the finished view per name in showViews, so each name's
 * row and its image load are built once. The three-argument mode reuses convertView and only sets
 * the name. isMyShow separately checks the shows database by ID.
 */
package com.talbevel.teevee.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbevel.teevee.R;
import com.talbevel.teevee.domain.Show;
import com.talbevel.teevee.storage.ShowsDatabase;
import com.talbevel.teevee.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class RowAdapter extends ArrayAdapter<String> {

	private Context						context;
	private ArrayList<String>			names;
	private ArrayList<String>			subtext;
	private HashMap<String, String>		ids;
	private Activity					act;
	/**
	 * Returned for every later request of the same name, so rows with equal names share one view,
	 * and later changes to subtext do not reach a view that is already built.
	 */
	private HashMap<String, View>		showViews;		// Hashmap of each Show
															// view by its name
	private ImageUtil					mImageUtil;

	/**
	 * Chooses the getView branch and is set only by a constructor. ids, subtext, showViews and
	 * mImageUtil are set only in show mode.
	 */
	private boolean						isShow				= false;
	
	/**
	 * Groups the lookups for one show row; it is filled once per built view and is not attached to
	 * the view.
	 */
	private static class ViewHolder {
		TextView topTextView;
		TextView bottomTextView;
		ImageView imageView;
		ProgressBar progressBar;
		String name;
		String subtitle;
	}

	// Constructor
	public RowAdapter(Activity context, int textViewResourceId, ArrayList<String> names) {
		super(context, textViewResourceId, names);
		this.context = context;
		this.names = names;
		isShow = false;
		this.act = context;
	}

	public RowAdapter(Activity context, int textViewResourceId, ArrayList<String> names, HashMap<String, String> ids, ArrayList<String> subtext) {
		super(context, textViewResourceId, names);
		this.ids = ids;
		this.isShow = true;
		this.context = context;
		this.names = names;
		this.subtext = subtext;
		this.showViews = new HashMap<String, View>();
		
		mImageUtil = new ImageUtil(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		String name = names.get(position);

		if (isShow) {
			// The cached view is returned before convertView is considered, so show rows are never
			// recycled between names.
			if (showViews.get(names.get(position)) != null)
				return showViews.get(names.get(position));
			
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_normal, null);
			
			ViewHolder holder = new ViewHolder();
	        holder.topTextView = (TextView) v.findViewById(R.id.toptext);
	        holder.bottomTextView = (TextView) v.findViewById(R.id.bottomtext);
	        holder.imageView = (ImageView) v.findViewById(R.id.icon);
	        holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
			
			holder.topTextView.setTextColor(Color.BLACK);
			holder.name = names.get(position);
			// subtext needs an entry at every position names has. ids maps a name to the show ID
			// that names its image file.
			holder.subtitle = subtext.get(position);
			String id = ids.get(holder.name);

			if (name != null) {
				
				holder.topTextView.setText(holder.name);
				holder.bottomTextView.setText(holder.subtitle);

				// icon
				mImageUtil.lazyLoadLocalImage(act,
                        "/data/data/com.talbevel.teevee/databases/" + id + ".jpg",
                        holder.imageView, holder.progressBar, true
                );
			}
            // Stored even when name is null, in which case HashMap keeps it under the null key.
            showViews.put(names.get(position), v);
		} else {
			// Reuse views
			if (v == null) {
				// Name-only rows can be recycled because all of them use one layout and only their
				// text changes.
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_normal_noposter, null);
			}
			if (name != null) {

				TextView tt = (TextView) v.findViewById(R.id.toptext);

				if (tt != null) {
					tt.setText(name);
					tt.setTextColor(Color.BLACK);
				}
			}
		}

		return v;
	}

	/**
	 * Gets the shared database instance, looks up the show by its _id field and closes the helper
	 * before returning whether the show exists.
	 */
	public boolean isMyShow(String id) {
		ShowsDatabase myDbHelper = ShowsDatabase.getInstance(context);
		Show s = myDbHelper.getMyShowByField("_id", id);
		myDbHelper.close();
		return s.exists();
	}
}
