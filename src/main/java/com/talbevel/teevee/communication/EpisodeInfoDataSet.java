/*
 * Holds what EpisodeInfoHandler extracts for a single show: general show details, the most
 * recently aired episode and the next episode. All values are kept as raw element text. Several
 * getters are named differently from their setters: setName pairs with getShowName, setLink with
 * getShowLink, setShowAirtime with getShowAirtime and setShowSummary with getShowSummary.
 */
package com.talbevel.teevee.communication;

import java.util.ArrayList;

public class EpisodeInfoDataSet {

    // Show Info
    private String _showid;
    /**
     * The handler sets _showid from the id attribute of the show start tag, while the fields below
     * come from element text.
     */
    private String _name;
    private String _link;
    private String _country;
    private String _started;
    private String _ended;
    private String _status;
    private String _runtime;
    private String _classification;
    /**
     * Filled one genre at a time through addToGenres in document order, and getGenres hands out
     * this same list.
     */
    private ArrayList<String> _genres = new ArrayList<>();
    private String _airtime;
    /**
     * Show-level summary, kept apart from _episodesummary. The handler picks between the two by
     * whether an episode element is open.
     */
    private String _summary;

    // latest episode
    private String _latestepisodenumber;
    /**
     * The latest episode has only a number, title and airdate, with no URL or summary.
     */
    private String _latestepisodetitle;
    private String _latestepisodeairdate;

    // next-episode
    private String _episodenumber;
    private String _episodetitle;
    private String _episodeairdate;
    /**
     * URL and summary exist only for the next episode.
     */
    private String _episodeurl;
    private String _episodesummary;

    /**
     * Constructor
     * */
    public EpisodeInfoDataSet() {

    }

    /**
     * Accessors
     * */
    // Show Info
    public String getShowid(){
        return this._showid;
    }

    public String getShowName(){
        return this._name;
    }

    public String getShowLink(){
        return this._link;
    }

    public String getCountry(){
        return this._country;
    }

    public String getStarted(){
        return this._started;
    }

    public String getEnded(){
        return this._ended;
    }

    public String getStatus(){
        return this._status;
    }

    public String getRuntime(){
        return this._runtime;
    }

    public String getClassification(){
        return this._classification;
    }

    public ArrayList<String> getGenres(){
        return this._genres;
    }

    public String getShowSummary(){
        return this._summary;
    }

    public String getShowAirtime(){
        return this._airtime;
    }

    // next episode
    public String getEpisodeNumber(){
        return this._episodenumber;
    }

    public String getEpisodeTitle(){
        return this._episodetitle;
    }

    public String getEpisodeAirdate(){
        return this._episodeairdate;
    }

    public String getEpisodeURL(){
        return this._episodeurl;
    }

    public String getEpisodeSummary(){
        return this._episodesummary;
    }

    // latest episode
    public String getLatestEpisodeNumber(){
        return this._latestepisodenumber;
    }

    public String getLatestEpisodeTitle(){
        return this._latestepisodetitle;
    }

    public String getLatestEpisodeAirdate(){
        return this._latestepisodeairdate;
    }

    /**
     * Mutators
     * */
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

    public void setShowSummary(String _sum) {
        this._summary = _sum;
    }

    public void setShowAirtime(String _airtime) {
        this._airtime = _airtime;
    }

    // next episode
    public void setEpisodeNumber(String _episodenumber) {
        // Next-episode values stay null when the document has no episode element.
        this._episodenumber = _episodenumber;
    }

    public void setEpisodeTitle(String _episodetitle) {
        this._episodetitle = _episodetitle;
    }

    public void setEpisodeAirdate(String _episodeairdate) {
        this._episodeairdate = _episodeairdate;
    }

    public void setEpisodeURL(String _episodeurl) {
        this._episodeurl = _episodeurl;
    }

    public void setEpisodeSummary(String _episodesummary) {
        this._episodesummary = _episodesummary;
    }

    // latest episode
    public void setLatestEpisodeNumber(String _lepisodenumber) {
        // Latest-episode values stay null when the document has no latestepisode element.
        this._latestepisodenumber = _lepisodenumber;
    }

    public void setLatestEpisodeTitle(String _lepisodetitle) {
        this._latestepisodetitle = _lepisodetitle;
    }

    public void setLatestEpisodeAirdate(String _lepisodeairdate) {
        this._latestepisodeairdate = _lepisodeairdate;
    }
    
}
