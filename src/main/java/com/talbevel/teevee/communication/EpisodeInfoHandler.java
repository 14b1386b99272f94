/*
 * SAX handler that reads one show's info document into a single EpisodeInfoDataSet. The show start
 * tag creates the record and takes the id from its attribute, and end tags copy the collected text
 * into fields. The flags in_episode and in_latestepisode remember which block is open. Shared tag
 * names such as number, title, airdate and summary use them to land on the next episode, the
 * latest episode or the show.
 */
package com.talbevel.teevee.communication;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EpisodeInfoHandler extends DefaultHandler {

    /**
     * Null until a show start tag is seen, so getParsedData returns null for a document without
     * one. Every field end tag must come after that start tag.
     */
    private EpisodeInfoDataSet myDataSet;
    private boolean in_latestepisode;
    private boolean in_episode;

    public EpisodeInfoHandler() {
        super();
    }

    public EpisodeInfoDataSet getParsedData() {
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

    private String buffer;

    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes atts) throws SAXException {
        buffer = "";
        if (localName.equals("show")) {
            // A second show element would replace the record, so only the last show in the
            // document is returned.
            this.myDataSet = new EpisodeInfoDataSet();
            this.myDataSet.setShowid(atts.getValue("id"));
        } else if (localName.equals("latestepisode")) {
            this.in_latestepisode = true;
        } else if (localName.equals("episode")) {
            this.in_episode = true;
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, // Element
            // name
            String qName // Namespace-prefixed name
    ) throws SAXException {
        if (localName.equals("name")) {
            this.myDataSet.setName(buffer);
        } else if (localName.equals("link")) {
            this.myDataSet.setLink(buffer);
        } else if (localName.equals("country")) {
            this.myDataSet.setCountry(buffer);
        } else if (localName.equals("started")) {
            this.myDataSet.setStarted(buffer);
        } else if (localName.equals("ended")) {
            this.myDataSet.setEnded(buffer);
        } else if (localName.equals("summary")) {
            // Only in_episode is checked here, so a summary inside latestepisode is stored as the
            // show's summary.
            if (this.in_episode) {
                this.myDataSet.setEpisodeSummary(buffer);
            } else {
                this.myDataSet.setShowSummary(buffer);
            }
        } else if (localName.equals("status")) {
            this.myDataSet.setStatus(buffer);
        } else if (localName.equals("classification")) {
            this.myDataSet.setClassification(buffer);
        } else if (localName.equals("genres")) {
            // The container is ignored because each genre child has already added its text.
            ; // Do nothing
        } else if (localName.equals("genre")) {
            this.myDataSet.addToGenres(buffer);
        } else if (localName.equals("airtime")) {
            this.myDataSet.setShowAirtime(buffer);
        } else if (localName.equals("runtime")) {
            this.myDataSet.setRuntime(buffer);


        // episode
        } else if (localName.equals("episode")) {
            this.in_episode = false;
        } else if (localName.equals("number")) {
            // in_episode is tested first, so if both flags were set the next episode would win,
            // and with neither set the value is dropped. For example,
            // <latestepisode><number>5</number></latestepisode> calls setLatestEpisodeNumber("5").
            if (this.in_episode) {
                this.myDataSet.setEpisodeNumber(buffer);
            } else if (this.in_latestepisode) {
                this.myDataSet.setLatestEpisodeNumber(buffer);
            }
        } else if (localName.equals("title")) {
            if (this.in_episode) {
                this.myDataSet.setEpisodeTitle(buffer);
            } else if (this.in_latestepisode) {
                this.myDataSet.setLatestEpisodeTitle(buffer);
            }
        } else if (localName.equals("airdate")) {
            if (this.in_episode) {
                this.myDataSet.setEpisodeAirdate(buffer);
            } else if (this.in_latestepisode) {
                this.myDataSet.setLatestEpisodeAirdate(buffer);
            }
        } else if (localName.equals("url")) {
            if (this.in_episode) {
                this.myDataSet.setEpisodeURL(buffer);
            }
        // Reset flags
        } else if (localName.equals("latestepisode")) {
            this.in_latestepisode = false;
        }
        buffer = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        buffer += new String(ch, start, length);
    }

}
