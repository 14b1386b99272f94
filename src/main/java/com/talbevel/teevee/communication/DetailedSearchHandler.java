/*
 * SAX handler that builds a DetailedSearchDataSet for each show element and collects them in
 * document order for getParsedData. A show start tag replaces the working record, and each
 * recognized end tag copies the collected text into one of its fields. The show end tag appends
 * the finished record. The _country field carries the country attribute from a network or aka
 * start tag to that element's end tag.
 */
package com.talbevel.teevee.communication;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DetailedSearchHandler extends DefaultHandler {

    private ArrayList<DetailedSearchDataSet> completeDataSet = new ArrayList<>();
    /**
     * Created up front, so end tags seen before the first show write into a throwaway record
     * instead of failing on null.
     */
    private DetailedSearchDataSet myDataSet = new DetailedSearchDataSet();
    private String _country;

    public DetailedSearchHandler() {
        super();
    }

    public ArrayList<DetailedSearchDataSet> getParsedData() {
        return this.completeDataSet;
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
            this.myDataSet = new DetailedSearchDataSet();
        } else if (localName.equals("network")) {
            // The attribute is held until the end tag, because the element's text only arrives
            // later and is stored together with it.
            this._country = atts.getValue("country");
        } else if (localName.equals("aka")) {
            this._country = atts.getValue("country");
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, // Element
            // name
            String qName // Namespace-prefixed name
    ) throws SAXException {
        if (localName.equals("show")) {
            // The next show start tag replaces myDataSet with a new object, so this record stays
            // as it is in the list.
            this.completeDataSet.add(this.myDataSet);

        } else if (localName.equals("showid")) {
            this.myDataSet.setShowid(buffer);
        } else if (localName.equals("name")) {
            this.myDataSet.setName(buffer);
        } else if (localName.equals("link")) {
            this.myDataSet.setLink(buffer);
        } else if (localName.equals("country")) {
            this.myDataSet.setCountry(buffer);
        } else if (localName.equals("started")) {
            this.myDataSet.setStarted(buffer);
        } else if (localName.equals("ended")) {
            this.myDataSet.setEnded(buffer);
        } else if (localName.equals("seasons")) {
            this.myDataSet.setSeasons(buffer);
        } else if (localName.equals("status")) {
            this.myDataSet.setStatus(buffer);
        } else if (localName.equals("runtime")) {
            this.myDataSet.setRuntime(buffer);
        } else if (localName.equals("classification")) {
            this.myDataSet.setClassification(buffer);
        } else if (localName.equals("genre")) {
            this.myDataSet.addToGenres(buffer);
        } else if (localName.equals("network")) {
            this.myDataSet.setNetwork(buffer);
            // For <network country="US">NBC</network>, this stores network "NBC" and network
            // country "US".
            this.myDataSet.setNetworkCountry(this._country);
        } else if (localName.equals("airtime")) {
            this.myDataSet.setAirtime(buffer);
        } else if (localName.equals("airday")) {
            this.myDataSet.setAirday(buffer);
        } else if (localName.equals("aka")) {
            this.myDataSet.addToAka(this._country, buffer);
        }
        // Cleared after every end tag, so the attribute survives only from a network or aka start
        // tag to its own end tag. The country element's text goes to setCountry and never passes
        // through this field.
        this._country = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        buffer += new String(ch, start, length);
    }

}
