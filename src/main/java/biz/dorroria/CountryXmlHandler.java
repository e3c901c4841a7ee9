/*
 * Builds an array of countries, each with its networks, from a country XML stream by reacting to
 * parser callbacks. The static parse method resets a single shared handler, lets XmlParser drive
 * startElement and endElement, and then returns the collected array. A country is created when its
 * tag opens and appended only when its tag closes. A network is attached to the open country when
 * the network tag closes.
 */
package biz.dorroria;

import biz.data.model.Country;
import biz.data.model.Network;
import biz.talvelor.XmlParser;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class CountryXmlHandler implements XmlHandler {
    
    private Country[] countries;
    private Country currentCountry;
    private Network currentNetwork;
    /**
     * True only between a network's start and end tags; it decides whether attributes go to the
     * network or to the country.
     */
    private boolean inNetwork = false;
    
    
    public final void startDocument() {
        System.out.println("  start document");
    }
    public final void endDocument() {
        System.out.println("  end document");
    }
    
    public final void startElement(String name, Hashtable attributes) {
        System.out.println("    start elem: " + name);        
        if (name.equals("country")) {
            currentCountry = new Country();
        }
        if (name.equals("network")) {
            currentNetwork = new Network();
            inNetwork = true;
        }
        // Only the name and code attributes are used, and any others are ignored.
        Enumeration e = attributes.keys();
        while (e.hasMoreElements()) {
            String attr = (String)e.nextElement(); 
            String value = (String)attributes.get(attr);
            if (inNetwork) {
                if (attr.equals("name")) {
                    currentNetwork.setName(value);
                }
                if (attr.equals("code")) {
                    currentNetwork.setCode(value);
                }                
            }
            else {
                if (attr.equals("name")) {
                    currentCountry.setName(value);
                }
                if (attr.equals("code")) {
                    currentCountry.setCode(value);
                }
            }              
        }                
    }
    
    public final void endElement(String name) {

        if (name.equals("country")) {
            // The array grows by one for each closed country. For example, the third country
            // copies two entries and is stored at index 2.
            Country[] newArray = new Country[countries.length+1];
            for (int i = 0; i < countries.length; i++) {
                newArray[i] = countries[i];
            }
            newArray[countries.length] = currentCountry;
            countries = newArray;
        }
        if (name.equals("network")) {
            currentCountry.addNetwork(currentNetwork);            
            inNetwork = false;
        }
    }
    
    public final void text(String text) {
        System.out.println("        text: " + text);
    }
    
    // Singelton
    private static CountryXmlHandler instance = new CountryXmlHandler();
    public static Country[] parse(DataInputStream countryXmlInputStream) {
        // This reset is needed because the single instance keeps the last result. XmlParser.parse
        // catches and prints its own errors, so the countries closed before an error are still
        // returned.
        instance.countries = new Country[0];
        XmlParser.parse(instance, countryXmlInputStream);        
        return instance.countries;
    }
}
