/*
 * Header for a list section; only the constructor taking a Date sets isDate, which makes
 * EntryAdapter compare that date with today.
 */
package com.talbevel.teevee.item;

import java.util.Date;

public class SectionItem implements Item {

    private final String title;
    /**
     * Stays null for title-only headers.
     */
    private Date date;
    private boolean isDate= false;

    public SectionItem(String title) {
        this.title = title;
    }

    public SectionItem(String title, Date date) {
        this.title = title;
        this.date = date;
        this.isDate = true;
    }

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }

    public boolean isDate() {
        return isDate;
    }

    public boolean isSection() {
        return true;
    }

}
