/*
 * Shows the followed shows as a grid of tiles, each with a name and a logo loaded from local
 * storage, and shows an empty-state layout when there are none. onResume reloads the list from
 * ShowsDatabase, sets a new ImageAdapter on the grid and then sets which view is visible. The
 * public notifyDataSetChanged reloads the list and refreshes the grid, and AddShowDialog is given
 * this fragment. ImageAdapter reads myshows directly and caches one tile view per position.
 * Tapping a tile opens show info for that show's id when a network is available.
 */
package com.talbevel.teevee.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talbevel.teevee.R;
import com.talbevel.teevee.domain.Show;
import com.talbevel.teevee.storage.ShowsDatabase;
import com.talbevel.teevee.ui.ShowInfoActivity;
import com.talbevel.teevee.util.AddShowDialog;
import com.talbevel.teevee.util.PreferencesManager;
import com.talbevel.teevee.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MyShowsFragment extends BaseTabbedFragment {

	/**
	 * When the tile cache holds more than this many views, it is emptied before the next insert.
	 */
	public static final int MAX_VIEWS_IN_CACHE = 30;

	PreferencesManager preferences;
	ShowsDatabase myDbHelper;
	/**
	 * Read directly by ImageAdapter's getCount and getView, so after it is replaced the adapter
	 * must be notified.
	 */
	ArrayList<Show> myshows;
	public ArrayList<String> imageNames = new ArrayList<String>();
	SherlockFragmentActivity mActivity;

	@Override
	public View  onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.myshows, null);		    
		
		TextView tv_baloon = (TextView) layout.findViewById(R.id.tv_baloon);
		tv_baloon.setTypeface(mApplication.getFontRobotoLight());
		
		return layout;
	   }

    @Override
    public void onResume(){
    	super.onResume();

      mActivity = getSherlockActivity();

      // prepare language
      Util.loadUILanguage(mActivity);

      preferences = new PreferencesManager(mActivity);
      myDbHelper = ShowsDatabase.getInstance(mActivity);

      myshows = myDbHelper.getMyShows();

      // Sets a fresh adapter on every resume, so the tile cache starts empty each time.
      createGridView();
  	  setVisibilities();
      
    }

  private void setVisibilities() {
    LinearLayout ll_no_shows = (LinearLayout) getView().findViewById(R.id.ll_no_shows);
    GridView gridView        = (GridView) getView().findViewById(R.id.gridview);

    if(myshows.size() == 0){
        ll_no_shows.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.INVISIBLE);
      }else{
        ll_no_shows.setVisibility(View.INVISIBLE);
        gridView.setVisibility(View.VISIBLE);
      }
  }

  private void createGridView() {
    GridView gridView = (GridView) getView().findViewById(R.id.gridview);
    gridView.setAdapter(new ImageAdapter(getSherlockActivity()));

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        showSeasons(position);
      }
    });
  }

  public void notifyDataSetChanged(){
    myDbHelper          = ShowsDatabase.getInstance(getSherlockActivity());
    myshows             = myDbHelper.getMyShows();
    // The database is closed right after reading the list.
    myDbHelper.close();
    GridView gridView   = (GridView) getView().findViewById(R.id.gridview);
    ((BaseAdapter)gridView.getAdapter()).notifyDataSetChanged();
    setVisibilities();
  }

  public class ImageAdapter extends BaseAdapter {
    /**
     * Maps grid position to the tile built for it. convertView is not reused, so each position
     * keeps its own view.
     */
    private HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
    private ArrayList<Integer> availableColors = new ArrayList<Integer>();
    private Context context;

    public ImageAdapter(Context c) {
      context = c;
      resetAvailableColors();
    }

    public int getCount() {
      return myshows.size();
    }

    /**
     * Returns the position itself instead of a Show.
     */
    public Object getItem(int position) {
      return position;
    }

    public long getItemId(int position) {
      return position;
    }

    @Override
	public void notifyDataSetChanged() {
      super.notifyDataSetChanged();
      hashMap.clear();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
      View itemView;
      // Builds a tile only when none is cached for this position.
      if(hashMap.get(position) == null) {
        LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView        = inflater.inflate(R.layout.grid_show, null);
        ImageView imageView = (ImageView)itemView.findViewById(R.id.show_logo);
        TextView showTitle = (TextView)itemView.findViewById(R.id.tv_show_name);
        ProgressBar pb = (ProgressBar)itemView.findViewById(R.id.progressBar);
        showTitle.setText(myshows.get(position).getName());
        showTitle.setTypeface(mApplication.getFontChampagneAndLimousines());
        // The logo file is named after the show id in the app's databases directory, and it loads
        // lazily while the progress bar shows.
        mImageUtil.lazyLoadLocalImage(getSherlockActivity(), "/data/data/com.talbevel.teevee/databases/"+myshows.get(position).getId() + ".jpg", imageView, pb, false);
        
        // The check comes before the put, so the cache peaks at 31 views. With 31 cached views, a
        // new position clears them all and leaves one.
        if(hashMap.size() > MAX_VIEWS_IN_CACHE){
          // we don't need all of the shows at the same time
          hashMap.clear();
        }
        hashMap.put(position, itemView);
      }

      return hashMap.get(position);
    }

    /**
     * Appends the ten background colours each time it is called.
     */
    public void resetAvailableColors(){
      availableColors.add(getSherlockActivity().getResources().getColor(R.color.myshows_bg1));
      availableColors.add(getSherlockActivity().getResources().getColor(R.color.myshows_bg2));
      availableColors.add(getSherlockActivity().getResources().getColor(R.color.myshows_bg3));
      availableColors.add(getSherlockActivity().getResources().getColor(R.color.myshows_bg4));
      availableColors.add(getSherlockActivity().getResources().getColor(R.color.myshows_bg5));
      availableColors.add(getSherlockActivity().getResources().getColor(R.color.myshows_bg6));
      availableColors.add(getSherlockActivity().getResources().getColor(R.color.myshows_bg7));
      availableColors.add(getSherlockActivity().getResources().getColor(R.color.myshows_bg8));
      availableColors.add(getSherlockActivity().getResources().getColor(R.color.myshows_bg9));
      availableColors.add(getSherlockActivity().getResources().getColor(R.color.myshows_bg10));
    }
  }


  @Override
  public void onPause(){
    super.onPause();
    // Closes the database that onResume opened.
    myDbHelper.close();
  }

    public void showSeasons(int position) {
    	// show only if there is a network
    	if(Util.hasInternet(mActivity, true)){
	    	Intent intent = new Intent(getSherlockActivity(), ShowInfoActivity.class);
	        // The show is passed by id under the key "showid".
	        intent.putExtra("showid", myshows.get(position).getId());
	        startActivity(intent);
	        mAnimationUtil.doActivityTransitionAnimation();
    	}
    }

    @Override
	public void fillMenuActions(Menu menu) {
		menu.add(R.string.addshow)
        .setIcon(R.drawable.actionbar_add)
        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        	
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The dialog gets this fragment so it can refer back to it.
				AddShowDialog dialog = new AddShowDialog(getSherlockActivity(), MyShowsFragment.this);
	            dialog.show();
	            return true;
			}
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
}
