/*
 * Turns a list of Item objects into list rows, picking a header layout for SectionItem and an
 * entry layout for EntryItem by asking each item isSection and then casting it. Dated headers are
 * compared with the device's current day, so yesterday, today and tomorrow get a word prefix built
 * from part of the title, and today gets an orange background. Entry rows show a title and
 * subtitle, an optional day-count icon when the adapter was built with wantIcon, and a time field
 * for calendar events. Each getView call inflates a new row, and convertView is returned only when
 * the item at that position is null.
 */
package com.talbevel.teevee.item;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.teevee.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter for listViews.
 */
public class EntryAdapter extends ArrayAdapter<Item> {

    /**
     * The same list handed to the superclass constructor; getView reads items from it by position.
     */
    private ArrayList<Item> items;
    private LayoutInflater vi;
    /**
     * Only the three-argument constructor sets this; while false, no icon is set on entry rows.
     */
    private Boolean wantIcon = false;

    public EntryAdapter(Context context, ArrayList<Item> items) {
        // Resource id 0 is passed because getView inflates its own layouts and never uses a
        // superclass layout.
        super(context, 0, items);
        this.items = items;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public EntryAdapter(Context context, ArrayList<Item> items, boolean wantIcon) {
        super(context, 0, items);
        this.items = items;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.wantIcon = wantIcon;
    }

    /**
     * An item whose isSection is true must be a SectionItem, and any other item must be an
     * EntryItem, because the casts below depend on it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final Item i = items.get(position);
        // A null item leaves v as convertView, which may itself be null.
        if (i != null) {
            if (i.isSection()) {
                final SectionItem si = (SectionItem) i;
                // Inflated without a parent, so the layout's root params are not resolved against
                // the list.
                v = vi.inflate(R.layout.list_item_section, null);

                // Clearing the click handlers and the long-click flag keeps a header row from
                // reacting to taps or long presses.
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);

                TextView sectionView = (TextView) v.findViewById(R.id.list_item_section_text);
                sectionView.setText(si.getTitle());

                // Headers built without a date keep the plain title and the tab color.
                if (si.isDate()) {
                    Date date = new Date();
                    Date tabdate = si.getDate();
                    Date yesterday = new Date(date.getYear(), date.getMonth(), date.getDate() - 1);
                    Date tomorrow = new Date(date.getYear(), date.getMonth(), date.getDate() + 1);
                    // Each check below compares only year, month and day, so a header dated at any
                    // time of that day matches.
                    System.out.println("Comparing "+date.toString() + " with " + si.getDate().toString());
                    // Yesterday and tomorrow are the days before and after today, also across a
                    // month boundary.
                    if (yesterday.getDate()==tabdate.getDate() && yesterday.getMonth()==tabdate.getMonth() && yesterday.getYear()==tabdate.getYear()){ // yesterday
                        sectionView.setBackgroundColor(getContext().getResources().getColor(R.color.tab));
                        // trimDate keeps the text after the title's first comma, so a dated title
                        // must contain one.
                        sectionView.setText(getContext().getString(R.string.yesterday) + "," + trimDate(si.getTitle()));
                    } else if (date.getDate()==tabdate.getDate() && date.getMonth()==tabdate.getMonth() && date.getYear()==tabdate.getYear()) { // today
                        // Only today uses orange; every other dated header falls back to the tab
                        // color.
                        sectionView.setBackgroundColor(Color.rgb(255,165,0));
                        sectionView.setText(getContext().getString(R.string.today) + "," + trimDate(si.getTitle()));
                    } else if (tomorrow.getDate()==tabdate.getDate() && tomorrow.getMonth()==tabdate.getMonth() && tomorrow.getYear()==tabdate.getYear()) { // tomorrow
                        sectionView.setBackgroundColor(getContext().getResources().getColor(R.color.tab));
                        sectionView.setText(getContext().getString(R.string.tomorrow) + "," + trimDate(si.getTitle()));
                    }else
                        sectionView.setBackgroundColor(getContext().getResources().getColor(R.color.tab));
                }else
                    sectionView.setBackgroundColor(getContext().getResources().getColor(R.color.tab));
                // White text applies to every header row, dated or not.
                sectionView.setTextColor(getContext().getResources().getColor(R.color.white));
            } else {
                EntryItem ei = (EntryItem) i;
                // Events use the calendar layout, which holds the extra time view filled in at the
                // end.
                if (ei.isEvent())
                    v = vi.inflate(R.layout.list_item_entry_calendar, null);
                else
                    v = vi.inflate(R.layout.list_item_entry, null);

                TextView title = (TextView) v.findViewById(R.id.list_item_entry_title);
                TextView subtitle = (TextView) v.findViewById(R.id.list_item_entry_summary);
                ImageView image = (ImageView) v.findViewById(R.id.list_item_entry_drawable);


                // The null checks allow a layout that lacks a title or summary view.
                if (title != null) {
                    title.setText(ei.title);
                    title.setTextColor(Color.BLACK);
                }
                if (subtitle != null) {
                    subtitle.setText(ei.subtitle);
                    subtitle.setTextColor(getContext().getResources().getColor(R.color.subtitle));
                }

                // This branch needs the drawable view in the layout; dayDifference defaults to -1
                // for entries built without a day count, which picks the passed icon.
                if (wantIcon) {
                    if (ei.dayDifference < 0) { // negative difference
                        image.setImageResource(R.drawable.simpletv_passed);
                    } else
                    switch ((int)ei.dayDifference) {
                        case 0:
                            image.setImageResource(R.drawable.simpletv_orange);
                            break;
                        case 1:
                            image.setImageResource(R.drawable.simpletv_1day);
                            break;
                        case 2:
                            image.setImageResource(R.drawable.simpletv_2day);
                            break;
                        case 3:
                            image.setImageResource(R.drawable.simpletv_3day);
                            break;
                        case 4:
                            image.setImageResource(R.drawable.simpletv_4day);
                            break;
                        case 5:
                            image.setImageResource(R.drawable.simpletv_5day);
                            break;
                        case 6:
                            image.setImageResource(R.drawable.simpletv_6day);
                            break;
                        case 7:
                            image.setImageResource(R.drawable.simpletv_7day);
                            break;
                        case 8:
                            image.setImageResource(R.drawable.simpletv_8day);
                            break;
                        case 9:
                            image.setImageResource(R.drawable.simpletv_9day);
                            break;
                        default:
                            image.setImageResource(R.drawable.simpletv_more9days);
                            break;
                    }
                }

                // Only the calendar layout has a time view, so this lookup uses the same isEvent
                // check that chose the layout.
                if (ei.isEvent()) { // calendar
                    final TextView time = (TextView) v.findViewById(R.id.list_item_entry_calendar_time);
                    time.setText(ei.time);
                    time.setTextColor(Color.BLACK);
                }
            }
        }
        return v;
    }

    /**
     * Returns the segment between the first and second commas, for example "A,B,C" gives "B"; a
     * string with no comma throws ArrayIndexOutOfBoundsException.
     */
    private String trimDate(String date) {
        return date.split(",")[1];
    }

}
