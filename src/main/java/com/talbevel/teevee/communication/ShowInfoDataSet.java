/*
 * Mutable holder for one show's details as text, filled field by field by ShowInfoHandler while it
 * parses and read afterwards through the getters. No value is converted or checked: dates, runtime
 * and airtime keep the feed's own formatting. Any field whose element never closed in the parsed
 * document stays null.
 */
package com.talbevel.teevee.communication;

/**
 * One show's info from the show info feed, kept as raw strings exactly as parsed.
 */
public class ShowInfoDataSet {

    private String _showid;
    /**
     * Set from the feed's showname element.
     */
    private String _name;
    private String _link;
    /**
     * Set from the feed's image element; the handler stores the text even when it is empty.
     */
    private String _imagelink;
    /**
     * Set from the feed's origin_country element.
     */
    private String _country;
    private String _started;
    private String _ended;
    private String _status;
    /**
     * Stays text and is never parsed here, so a caller converting it to a number must expect null
     * or non-numeric text.
     */
    private String _runtime;
    private String _network;
    private String _airtime;
    private String _airday;
    private String _timezone;
    private String _summary;

    /**
     * Constructor
     */
    public ShowInfoDataSet() {

    }

    /**
     * Accessors
     */
    public String getShowid() {
        // Getters return the stored reference as is, which is null for any element the parser
        // never closed.
        return this._showid;
    }

    public String getName() {
        return this._name;
    }

    public String getLink() {
        return this._link;
    }

    public String getImageLink() {
        return this._imagelink;
    }

    public String getCountry() {
        return this._country;
    }

    public String getStarted() {
        return this._started;
    }

    public String getEnded() {
        return this._ended;
    }

    public String getStatus() {
        return this._status;
    }

    public String getRuntime() {
        return this._runtime;
    }

    public String getNetwork() {
        return this._network;
    }

    public String getAirtime() {
        return this._airtime;
    }

    public String getAirday() {
        return this._airday;
    }

    public String getTimezone() {
        return this._timezone;
    }

    public String getSummary() {
        return this._summary;
    }

    /**
     * Mutators
     */
    public void setShowid(String _showid) {
        // Setters accept any value, including null, without checks.
        this._showid = _showid;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public void setLink(String _link) {
        this._link = _link;
    }

    /**
     * Set to null by AddToMyShowsTask when the picture could not be fetched.
     */
    public void setImageLink(String _imagelink) {
        // Overwrites any earlier value, so calling it with null clears the picture address.
        this._imagelink = _imagelink;
    }

    public void setCountry(String _country) {
        this._country = _country;
    }

    public void setStarted(String _started) {
        this._started = _started;
    }

    public void setEnded(String _ended) {
        this._ended = _ended;
    }

    public void setStatus(String _status) {
        this._status = _status;
    }

    public void setRuntime(String _runtime) {
        this._runtime = _runtime;
    }

    public void setNetwork(String _network) {
        this._network = _network;
    }

    public void setAirtime(String _airtime) {
        this._airtime = _airtime;
    }

    public void setAirday(String _airday) {
        this._airday = _airday;
    }

    public void setTimezone(String _timezone) {
        this._timezone = _timezone;
    }

    public void setSummary(String _summary) {
        this._summary = _summary;
    }
}
