/*
 * Turns a show info XML document into one ShowInfoDataSet through SAX callbacks. startElement
 * resets the text buffer, characters collects the element's text, and endElement copies that text
 * into the field matching the element name. The data set is replaced each time a Showinfo element
 * starts. getParsedData should therefore be called after parsing ends, and it returns only the
 * last show if the document holds several.
 */
package com.talbevel.teevee.communication;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one ShowInfoDataSet from the show info feed (root element Showinfo).
 */
public class ShowInfoHandler extends DefaultHandler {

    /**
     * Starts as an empty data set, so getParsedData never returns null even when no Showinfo
     * element appears.
     */
    private ShowInfoDataSet myDataSet = new ShowInfoDataSet();

    public ShowInfoHandler() {
        super();
    }

    public ShowInfoDataSet getParsedData() {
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

    /**
     * Holds the text gathered since the last start or end tag.
     */
    private String buffer;

    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes atts) throws SAXException {
        // Clearing here drops whitespace that came between tags, so each field receives only its
        // own element's text.
        buffer = "";
        if (localName.equals("Showinfo")) {
            this.myDataSet = new ShowInfoDataSet();
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, // Element
            // name
            String qName // Namespace-prefixed name
    ) throws SAXException {
        // Element names with no branch below, such as Showinfo itself, fall through without
        // changing the data set.
        if (localName.equals("showid")) {
            this.myDataSet.setShowid(buffer);
        } else if (localName.equals("showname")) {
            this.myDataSet.setName(buffer);
        } else if (localName.equals("showlink")) {
            this.myDataSet.setLink(buffer);
        } else if (localName.equals("image")) {
            this.myDataSet.setImageLink(buffer);
        } else if (localName.equals("origin_country")) {
            this.myDataSet.setCountry(buffer);
        } else if (localName.equals("started")) {
            this.myDataSet.setStarted(buffer);
        } else if (localName.equals("ended")) {
            this.myDataSet.setEnded(buffer);
        } else if (localName.equals("status")) {
            this.myDataSet.setStatus(buffer);
        } else if (localName.equals("runtime")) {
            this.myDataSet.setRuntime(buffer);
        } else if (localName.equals("network")) {
            this.myDataSet.setNetwork(buffer);
        } else if (localName.equals("airtime")) {
            this.myDataSet.setAirtime(buffer);
        } else if (localName.equals("airday")) {
            this.myDataSet.setAirday(buffer);
        } else if (localName.equals("timezone")) {
            this.myDataSet.setTimezone(buffer);
        } else if (localName.equals("summary")) {
            this.myDataSet.setSummary(buffer);
        }
        // The buffer is reset after every end tag so that text following a closed child element is
        // not added to the next field.
        buffer = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // A text node may arrive in several chunks, so they are appended.
        buffer += new String(ch, start, length);
    }

}
