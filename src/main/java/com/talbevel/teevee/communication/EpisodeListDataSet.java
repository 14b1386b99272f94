/*
 * Result of EpisodeListHandler, made of the show name, the total season count as raw text, and
 * three Season lists for regular seasons, specials and movies. The handler files each special or
 * movie episode in its own Season, so those two lists hold one Season per episode. The getters
 * return the lists held here.
 */
package com.talbevel.teevee.communication;

import com.talbevel.teevee.domain.Season;

import java.util.ArrayList;

public class EpisodeListDataSet {

    // Episodes List
    private String _name;
    /**
     * Kept as element text and not compared with the size of _seasons.
     */
    private String _totalseasons;
    private ArrayList<Season> _seasons = new ArrayList<>();
    private ArrayList<Season> _seasonsspecials = new ArrayList<>();
    private ArrayList<Season> _seasonsmovies = new ArrayList<>();

    /**
     * Constructor
     */
    public EpisodeListDataSet() {

    }

    /**
     * Accessors
     */
    // Episode List
    public String getName() {
        return this._name;
    }

    public String getTotalSeasons() {
        return this._totalseasons;
    }

    public ArrayList<Season> getSeasons() {
        return this._seasons;
    }

    public ArrayList<Season> getSeasonsSpecials() {
        return this._seasonsspecials;
    }

    public ArrayList<Season> getSeasonsMovies() {
        return this._seasonsmovies;
    }

    /**
     * Mutators
     */
    public void setName(String _name) {
        this._name = _name;
    }

    public void setTotalSeasons(String _totalseasons) {
        this._totalseasons = _totalseasons;
    }

    public void addToSeasons(Season _season) {
        this._seasons.add(_season);
    }

    public void addToSeasonsSpecial(Season _season) {
        this._seasonsspecials.add(_season);
    }

    public void addToSeasonsMovies(Season _season) {
        this._seasonsmovies.add(_season);
    }

}
