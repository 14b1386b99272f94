/*
 * SAX handler that turns an episode list document into an EpisodeListDataSet. Regular episodes sit
 * inside a Season element numbered by its no attribute; each episode joins that Season at its end
 * tag, and the Season joins the regular list at its own end tag. Inside a Special or Movie block,
 * a lowercase season element in each episode creates a fresh Season, and its text numbers both the
 * Season and the Episode. The episode end tag then files that one-episode Season as a special or
 * movie. Tag names match case-sensitively, which is what tells Season from season.
 */
package com.talbevel.teevee.communication;

import android.util.Log;

import com.talbevel.teevee.domain.Episode;
import com.talbevel.teevee.domain.Season;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EpisodeListHandler extends DefaultHandler {

    private EpisodeListDataSet myDataSet = new EpisodeListDataSet();
    /**
     * Set between the Special or Movie start and end tags, these flags decide where an episode's
     * Season goes when the episode ends.
     */
    private boolean in_special;
    private boolean in_movie;
    private Season _season;
    private Episode _episode;

    public EpisodeListHandler() {
        super();
    }

    public EpisodeListDataSet getParsedData() {
        return this.myDataSet;
    }

    @Override
    public void startDocument() throws SAXException {
        // Nothing to do
    }

    @Override
    public void endDocument() throws SAXException {
        // Nothing to do
    }

    String buffer;

    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes atts) throws SAXException {
        buffer = "";

        if (localName.equals("Show")) {
            this.myDataSet = new EpisodeListDataSet();

        } else if (localName.equals("Season")) {
            this._season = new Season();
            this._season.setNumber(atts.getValue("no"));
        } else if (localName.equals("episode")) {
            this._episode = new Episode();
            // Takes the name already read from the name element, so the show name is null for
            // episodes that come before that element.
            this._episode.setShowName(this.myDataSet.getName());
            // Inside a Season block the number comes from its no attribute. When no Season is
            // open, the number is set later from the season element.
            if (this._season != null) {
                this._episode.setSeason(this._season.getNumber());
            }
        } else if (localName.equals("season")) {
            this._season = new Season();
            this._season.setShow(this.myDataSet.getName());
        } else if (localName.equals("Special")) {
            this.in_special = true;
        } else if (localName.equals("Movie")) {
            this.in_movie = true;
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, // Element
            // name
            String qName // Namespace-prefixed name
    ) throws SAXException {
        if (localName.equals("name")) {
            this.myDataSet.setName(buffer);
        } else if (localName.equals("totalseasons")) {
            this.myDataSet.setTotalSeasons(buffer);
        } else if (localName.equals("epnum")) {
            this._episode.setNumber(buffer);
        } else if (localName.equals("seasonnum")) {
            this._episode.setNumberInSeason(buffer);
        } else if (localName.equals("prodnum")) {
            this._episode.setProdNum(buffer);
        } else if (localName.equals("airdate")) {
            // SimpleDateFormat is lenient by default, so 2010-02-30 parses as 2 March 2010.
            // Unparseable text is logged and leaves the episode with a null airdate.
            DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = dfm.parse(buffer);
            } catch (ParseException e) {
                Log.i("XML", "Error parsing date " + buffer);
                e.printStackTrace();
            }
            this._episode.setAirdate(date);
        } else if (localName.equals("link")) {
            this._episode.setLink(buffer);
        } else if (localName.equals("title")) {
            this._episode.setTitle(buffer);

        } else if (localName.equals("summary")) {
            this._episode.setSummary(buffer);
        } else if (localName.equals("rating")) {
            this._episode.setRating(buffer);
        } else if (localName.equals("screencap")) {
            this._episode.setScreencapLink(buffer);
        } else if (localName.equals("Season")) {
            this.myDataSet.addToSeasons(this._season);
            this._season = null;
        } else if (localName.equals("episode")) {
            this._season.addToEpisodes(this._episode);
            this._episode = null;
            // A Season from a regular block stays open for more episodes. One made by a season
            // element holds just this episode and is filed and cleared here.
            if (this.in_special) {
                this.myDataSet.addToSeasonsSpecial(this._season);
                this._season = null;
            } else if (this.in_movie) {
                this.myDataSet.addToSeasonsMovies(this._season);
                this._season = null;
            }
        } else if (localName.equals("Special")) {
            this.in_special = false;
        } else if (localName.equals("Movie")) {
            this.in_movie = false;
        } else if (localName.equals("season")) {
            this._season.setNumber(buffer);
            this._episode.setSeason(buffer);
        }
        buffer = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        buffer += new String(ch, start, length);
    }

}
