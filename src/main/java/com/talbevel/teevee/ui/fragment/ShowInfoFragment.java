/*
 * Shows one show's details by writing the stored ShowInfoDataSet into the inflated layout's text
 * views through refreshListView. The data can arrive before or after the view exists.
 * setShowInfoDataset stores it and draws it at once if a view is present, and onViewCreated draws
 * any data stored earlier, so either order of calls ends with the data on screen. Each draw also
 * sets fonts and text colors and replaces the hosting activity's title with the show's name.
 */
package com.talbevel.teevee.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.talbevel.teevee.R;
import com.talbevel.teevee.communication.ShowInfoDataSet;

public class ShowInfoFragment extends BaseTabbedFragment {
    /**
     * The last data set handed in, or null until setShowInfoDataset is first called; onViewCreated
     * checks it for that reason before drawing.
     */
    ShowInfoDataSet showInfoDataSet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's top-level layout_ attributes are not resolved
        // against the container.
        View layout = inflater.inflate(R.layout.fragment_showinfo, null);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A data set that arrived before the view existed is shown now.
        if (showInfoDataSet != null) {
            refreshListView();
        }
    }
    
    /**
     * Allows setting a new dataset while the view is shown
     * @param showInfoDataset The information about the show
     */
    public void setShowInfoDataset(ShowInfoDataSet showInfoDataset) {
        showInfoDataSet = showInfoDataset;
        // The data set is stored even when no view exists yet; in that case refreshListView does
        // nothing and onViewCreated shows it.
        refreshListView();
    }
    
    @Override
    public void fillMenuActions(Menu menu) {
        // Do nothing
    }
    
    @SuppressWarnings("deprecation")
    private void refreshListView() {
        // With no view every findViewById lookup would fail, so the call does nothing and the
        // stored data waits for onViewCreated.
        if (getView() != null) {
            TextView t1 = (TextView) getView().findViewById(R.id.textView1);
            TextView t2 = (TextView) getView().findViewById(R.id.textView2);
            TextView t3 = (TextView) getView().findViewById(R.id.textView3);
    
            TextView t5 = (TextView) getView().findViewById(R.id.textView5);
            TextView t6 = (TextView) getView().findViewById(R.id.textView6);
            TextView t7 = (TextView) getView().findViewById(R.id.textView7);
            TextView t8 = (TextView) getView().findViewById(R.id.textView8);
    
            TextView started = (TextView) getView().findViewById(R.id.started);
            TextView ended = (TextView) getView().findViewById(R.id.ended);
            TextView status = (TextView) getView().findViewById(R.id.status);
            TextView runtime = (TextView) getView().findViewById(R.id.runtime);
            TextView network = (TextView) getView().findViewById(R.id.network);
            TextView airtime = (TextView) getView().findViewById(R.id.airtime);
            TextView airday = (TextView) getView().findViewById(R.id.airday);
    
            TextView summary = (TextView) getView().findViewById(R.id.tv_summary);
            // The summary is shown only when it has text. Null or "" sets it to GONE, so it takes
            // no space. Both branches set visibility because a later data set may differ from the
            // one drawn before.
            if (showInfoDataSet.getSummary() != null
                    && !showInfoDataSet.getSummary().equals("")) {
                summary.setText(showInfoDataSet.getSummary());
                summary.setVisibility(View.VISIBLE);
                summary.setTypeface(mApplication.getFontRobotoLight());
            } else {
                getView().findViewById(R.id.tv_summary).setVisibility(View.GONE);
            }
            
            // All text is black; the numbered views get the regular font and the named value views
            // below get the light font.
            t1.setTextColor(Color.BLACK);
            t2.setTextColor(Color.BLACK);
            t3.setTextColor(Color.BLACK);
            t5.setTextColor(Color.BLACK);
            t6.setTextColor(Color.BLACK);
            t7.setTextColor(Color.BLACK);
            t8.setTextColor(Color.BLACK);
            t1.setTypeface(mApplication.getFontRobotoRegular());
            t2.setTypeface(mApplication.getFontRobotoRegular());
            t3.setTypeface(mApplication.getFontRobotoRegular());
            t5.setTypeface(mApplication.getFontRobotoRegular());
            t6.setTypeface(mApplication.getFontRobotoRegular());
            t7.setTypeface(mApplication.getFontRobotoRegular());
            t8.setTypeface(mApplication.getFontRobotoRegular());
    
            started.setTypeface(mApplication.getFontRobotoLight());
            ended.setTypeface(mApplication.getFontRobotoLight());
            status.setTypeface(mApplication.getFontRobotoLight());
            runtime.setTypeface(mApplication.getFontRobotoLight());
            network.setTypeface(mApplication.getFontRobotoLight());
            airtime.setTypeface(mApplication.getFontRobotoLight());
            airday.setTypeface(mApplication.getFontRobotoLight());
    
            started.setTextColor(Color.BLACK);
            ended.setTextColor(Color.BLACK);
            status.setTextColor(Color.BLACK);
            runtime.setTextColor(Color.BLACK);
            network.setTextColor(Color.BLACK);
            airtime.setTextColor(Color.BLACK);
            airday.setTextColor(Color.BLACK);
    
            started.setText(showInfoDataSet.getStarted());
            // An empty end value shows as "-" instead of a blank field; any other value is shown
            // as it is.
            if ("".equals(showInfoDataSet.getEnded())) {
                ended.setText("-");
            } else {
                ended.setText(showInfoDataSet.getEnded());
            }
            status.setText(showInfoDataSet.getStatus());
            // The runtime gets a space and the minutes string appended, so runtime "30" shows as
            // "30 " followed by that string.
            runtime.setText(showInfoDataSet.getRuntime() + " "
                    + getString(R.string.minutes));
            network.setText(showInfoDataSet.getNetwork());
            // The air time is followed by the time zone in parentheses: airtime "20:00" with
            // timezone "EST" becomes "20:00 (EST)".
            airtime.setText(showInfoDataSet.getAirtime() + " ("
                    + showInfoDataSet.getTimezone() + ")");
            airday.setText(showInfoDataSet.getAirday());
    
            // The hosting activity's title is replaced by the show name on every redraw, not only
            // the first.
            getActivity().setTitle(showInfoDataSet.getName());
        }    
    }
}
