/*
 * Plain holder for one show's detailed search record. DetailedSearchHandler fills it field by
 * field as end tags arrive, and callers read it back through the getters. Every scalar is kept as
 * the raw element text, so values such as seasons, runtime, started and ended stay unparsed
 * strings.
 */
package com.talbevel.teevee.communication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DetailedSearchDataSet {

    private String _showid;
    private String _name;
    private String _link;
    private String _country;
    private String _started;
    private String _ended;
    private String _seasons;
    private String _status;
    private String _runtime;
    private String _classification;
    /**
     * Grows by one entry per genre element, in document order, and keeps duplicates.
     */
    private ArrayList<String> _genres = new ArrayList<>();
    private String _network;
    /**
     * Country attribute of the network element, held apart from the show's own _country.
     */
    private String _networkcountry;
    private String _airtime;
    private String _airday;
    /**
     * Alternate titles keyed by country. Adding ("FR", "A") and then ("FR", "B") leaves only "B",
     * because a later aka for the same country replaces the earlier one.
     */
    private HashMap<String, String> _akas = new HashMap<>();


    /**
     * Constructor
     */
    public DetailedSearchDataSet() {

    }

    /**
     * Accessors
     */
    public String getShowid() {
        return this._showid;
    }

    public String getName() {
        return this._name;
    }

    public String getLink() {
        return this._link;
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

    public String getSeasons() {
        return this._seasons;
    }

    public String getStatus() {
        return this._status;
    }

    public String getRuntime() {
        return this._runtime;
    }

    public String getClassification() {
        return this._classification;
    }

    /**
     * Returns the list held by this object itself, so a caller that modifies it changes this
     * record.
     */
    public ArrayList<String> getGenres() {
        return this._genres;
    }

    public String getNetwork() {
        return this._network;
    }

    public String getNetworkCountry() {
        return this._networkcountry;
    }

    public String getAirtime() {
        return this._airtime;
    }

    public String getAirday() {
        return this._airday;
    }

    /**
     * Exposes the same HashMap through the Map interface, so changes made through it show up here.
     */
    public Map<String, String> getAkas() {
        return this._akas;
    }

    /**
     * Mutators
     */
    public void setShowid(String _showid) {
        this._showid = _showid;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public void setLink(String _link) {
        this._link = _link;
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

    public void setSeasons(String _seasons) {
        this._seasons = _seasons;
    }

    public void setStatus(String _status) {
        this._status = _status;
    }

    public void setRuntime(String _runtime) {
        this._runtime = _runtime;
    }

    public void setClassification(String _classification) {
        this._classification = _classification;
    }

    public void addToGenres(String _genre) {
        this._genres.add(_genre);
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

    /**
     * HashMap.put overwrites an existing key and also accepts a null country as a key.
     */
    public void addToAka(String country, String aka) {
        this._akas.put(country, aka);
    }

    public void setNetworkCountry(String _networkcountry) {
        this._networkcountry = _networkcountry;
    }

}
