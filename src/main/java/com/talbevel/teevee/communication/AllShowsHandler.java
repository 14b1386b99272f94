/*
 * SAX callback handler that turns a list of countries, each containing show elements, into Show
 * objects. A country start tag records its name attribute, and a show start tag creates a new
 * Show. The showid, showname and showlink end tags copy the collected text into that Show. The
 * show end tag stamps the current country on it and appends it to the list returned by
 * getParsedData.
 */
package com.talbevel.teevee.communication;

import com.talbevel.teevee.domain.Show;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AllShowsHandler extends DefaultHandler {

    private ArrayList<Show> completeDataSet = new ArrayList<>();
    private Show _show;
    private String _country;

    public AllShowsHandler() {
        super();
    }

    public ArrayList<Show> getParsedData() {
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

    /**
     * Text gathered by characters since the last tag. It is cleared at every start and end tag, so
     * each setter receives only the text of a leaf element.
     */
    private String buffer;

    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes atts) throws SAXException {
        buffer = "";
        if (localName.equals("country")) {
            this._country = atts.getValue("name");
        } else if (localName.equals("show")) {
            this._show = new Show();
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, // Element
            // name
            String qName // Namespace-prefixed name
    ) throws SAXException {
        if (localName.equals("show")) {
            this._show.setCountry(this._country);
            this.completeDataSet.add(this._show);
        } else if (localName.equals("showid")) {
            this._show.setId(buffer);
        } else if (localName.equals("showname")) {
            this._show.setName(buffer);
        } else if (localName.equals("showlink")) {
            this._show.setLink(buffer);
        }
        buffer = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        buffer += new String(ch, start, length);
    }

}
