/*
 * Holds one list entry's texts. The two-argument constructor makes a plain entry with empty
 * network and time and a dayDifference of -1. The five-argument constructor makes a calendar event
 * with a day count. EntryAdapter reads the public fields directly.
 */
package com.talbevel.teevee.item;

/**
 * Entries for listViews.
 */
public class EntryItem implements Item {

    public final String title;
    public final String subtitle;
    public final String network;
    public final String time;
    public long dayDifference = -1;
    public boolean isEvent = false;

    public EntryItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        this.network = "";
        this.time = "";
    }

    public EntryItem(String title, String subtitle, long dayDifference, String network, String time) {
        this.title = title;
        this.subtitle = subtitle;
        this.dayDifference=dayDifference;
        this.network = network;
        this.time = time;
        this.isEvent = true;
    }

    public boolean isSection() {
        return false;
    }

    public boolean isEvent() {
        return this.isEvent;
    }

}
