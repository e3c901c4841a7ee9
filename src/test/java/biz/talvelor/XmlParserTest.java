/*
 * Tests XmlParser by recording its handler callbacks as tokens: "[doc" and "doc]" for the
 * document, <name {attributes}> and </name> for elements, and quoted text. One string comparison
 * then checks the whole order of events. It also checks the parser's nearest-neighbour image
 * scaling, and that CountryXmlHandler builds countries and networks in document order.
 */
package biz.talvelor;

import static org.junit.Assert.assertEquals;

import biz.data.model.Country;
import biz.data.model.Network;
import biz.dorroria.CountryXmlHandler;
import biz.dorroria.XmlHandler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class XmlParserTest {
    /** Writes each SAX event as a short token. */
    static final class Recorder implements XmlHandler {
        final StringBuffer events = new StringBuffer();

        public void startDocument() {
            events.append("[doc");
        }

        public void endDocument() {
            events.append("doc]");
        }

        public void startElement(String name, Hashtable attributes) {
            events.append("<").append(name);
            if (!attributes.isEmpty()) {
                // TreeMap sorts the attributes by name, so the token doesn't depend on Hashtable
                // order; id comes before t.
                events.append(" ").append(new java.util.TreeMap(attributes));
            }
            events.append(">");
        }

        public void endElement(String name) {
            events.append("</").append(name).append(">");
        }

        public void text(String text) {
            events.append("'").append(text).append("'");
        }
    }

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start(); // images need the phone's display
    }

    private static DataInputStream stream(String xml) throws Exception {
        // Encoded as UTF-8 and wrapped as the DataInputStream that both parse methods take.
        return new DataInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    private static String parse(String xml) throws Exception {
        Recorder recorder = new Recorder();
        XmlParser.parse(recorder, stream(xml));
        return recorder.events.toString();
    }

    @Test
    public void parseReportsElementsAttributesTextAndSkipsMarkup() throws Exception {
        // The declaration, DOCTYPE and comment give no events. Entities decode, so &apos; gives '
        // and &#65; gives A, in text and in the single-quoted attribute alike. CDATA comes through
        // as the text "<raw>", and the self-closing <c/> gives both a start and an end.
        assertEquals("[doc<a {id=1, t=x'y}>'1 < 2 > & \"'A'<b>'<raw>'</b>'!'<c {k=v}></c></a>doc]",
            parse("<?xml version=\"1.0\"?><!DOCTYPE a><a id=\"1\" t='x&apos;y'>"
                + "1 &lt; 2 &gt; &amp; &quot;&apos;&#65;<b><![CDATA[<raw>]]></b><!-- gone -->!"
                + "<c k=\"v\"/></a>"));
    }

    @Test
    public void parseStopsAtErrors() throws Exception {
        // Malformed input makes parse return without throwing, keeping the events so far and never
        // reporting endDocument. The unclosed </b gives no end tag, &bogus; stops before any text,
        // and an unquoted attribute stops before even <a>.
        assertEquals("[doc<a><b>", parse("<a><b></b"));
        assertEquals("[doc<a>", parse("<a>&bogus;</a>"));
        assertEquals("[doc", parse("<a x=1></a>"));
    }

    @Test
    public void scaleImageGivesAskedSizeNearestNeighbour() {
        // A 4x2 source, black in columns 0–1 and red in columns 2–3.
        Image source = Image.createImage(4, 2);
        Graphics g = source.getGraphics();
        g.setColor(0x000000);
        g.fillRect(0, 0, 4, 2);
        g.setColor(0xff0000);
        g.fillRect(2, 0, 2, 2);
        // Scaled to width 2 and height 3, column 0 must come from the black half and column 1 from
        // the red half in every one of the three rows.
        Image scaled = XmlParser.scaleImage(2, 3, source);
        assertEquals(2, scaled.getWidth());
        assertEquals(3, scaled.getHeight());
        int[] pixels = new int[6];
        // With a scanlength of 2, the rows are packed two pixels apart, so pixels[row*2] is column
        // 0 and pixels[row*2+1] is column 1.
        scaled.getRGB(pixels, 0, 2, 0, 0, 2, 3);
        for (int row = 0; row < 3; row++) {
            // Masking with 0xffffff drops the alpha byte that getRGB includes.
            assertEquals(0x000000, pixels[row * 2] & 0xffffff);
            assertEquals(0xff0000, pixels[row * 2 + 1] & 0xffffff);
        }
    }

    @Test
    public void countriesComeInDocumentOrderWithTheirNetworks() throws Exception {
        // A self-closing network and one with an end tag must both count, and the second country
        // must get only its own network.
        Country[] countries = CountryXmlHandler.parse(stream("<countries>"
            + "<country name=\"South Africa\" code=\"27\"><network name=\"Vodacom\" code=\"01\"/>"
            + "<network name=\"MTN\" code=\"10\"></network></country>"
            + "<country name=\"Namibia\" code=\"264\"><network name=\"MTC\" code=\"01\"/></country>"
            + "</countries>"));
        assertEquals(2, countries.length);
        assertEquals("South Africa", countries[0].getName());
        assertEquals("27", countries[0].getCode());
        Network[] networks = countries[0].getNetworks();
        assertEquals(2, networks.length);
        assertEquals("Vodacom", networks[0].getName());
        assertEquals("10", networks[1].getCode());
        assertEquals("Namibia", countries[1].getName());
        assertEquals("MTC", countries[1].getNetworks()[0].getName());
    }
}
