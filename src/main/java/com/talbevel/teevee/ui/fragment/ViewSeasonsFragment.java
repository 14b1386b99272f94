/*
 * Lists a show's seasons and opens the episodes screen for the season tapped. refreshSeasons
 * stores the item list and the position-to-season map and, once a view exists, binds them to the
 * list. onViewCreated replays the stored pair, so seasons delivered before the view appear when it
 * is built. A tap looks up the season by its list position and starts ViewEpisodesActivity with
 * it.
 */
package com.talbevel.teevee.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.talbevel.teevee.R;
import com.talbevel.teevee.communication.ShowInfoDataSet;
import com.talbevel.teevee.domain.Season;
import com.talbevel.teevee.ui.ViewEpisodesActivity;
import com.talbevel.teevee.ui.adapter.EntryAdapter;
import com.talbevel.teevee.ui.adapter.Item;
import com.talbevel.teevee.util.PreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewSeasonsFragment extends BaseTabbedFragment {
    PreferencesManager preferences;

    /**
     * Keys are list positions as the adapter lays out the items; a tap on a position with no entry
     * passes a null "season" extra.
     */
    HashMap<Integer, Season> listViewToSeason = new HashMap<Integer, Season>();
    ArrayList<Item> items = new ArrayList<Item>();

    ShowInfoDataSet showInfoDataSet;

    Handler handler;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.seasons, null);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Seasons that arrived before the view existed are listed now.
        refreshSeasons(items, listViewToSeason);
    }

    @Override
    public void fillMenuActions(Menu menu) {
        // Do nothing
    }
    
    public void refreshSeasons(ArrayList<Item> items, HashMap<Integer, Season> listViewToSeason) {
        this.items = items;
        this.listViewToSeason = listViewToSeason;
        
        // Without a view the data is only stored. Each call with a view builds a new adapter and
        // click listener, replacing the previous ones.
        if (getView() != null) {
            ListView lv = (ListView) getView().findViewById(R.id.seasons);
    
            final EntryAdapter adapter = new EntryAdapter(getSherlockActivity(), items);
           
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position,
                        long id) {
                    showEpisodes(position);
                }
            });
        }
    }
    
    public void showEpisodes(int position) {
        Intent intent = new Intent(getSherlockActivity(), ViewEpisodesActivity.class);

        Season s = listViewToSeason.get(position);
        intent.putExtra("season", s);
        
        startActivity(intent);
        
        // Called right after startActivity so the fade applies to the activity just started.
        mAnimationUtil.doActivityTransitionAnimation();
    }
}
