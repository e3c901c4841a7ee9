package biz.dorroria;

import java.util.Hashtable;

/**
 * XmlHandler is a simple interface for handling SAX style events from the Xml parsing
 * code.
 * 
 */
public interface XmlHandler {
	/**
	 * Called when an opening tag is found.
	 * @param name the name of the element, e.g. &lt;type&gt; would be called with "type"
	 * @param attributes a Hashtable of all the name=value pairse found inthe tag. Can be empty but
	 * never null.
	 */
	public void startElement(String name,Hashtable attributes);
	/**
	 * Called when a closing tag is found.
	 * @param name the name of the element, e.g. &lt;/type&gt; would be called with "type"
	 */
	public void endElement(String name);
	
	/**
	 *  Called when the document parsing is starting. Mainly useful if you need to clear
	 * your class variables and get set for processing.
	 */
	public void startDocument();

	/**
	 * Called when the document has been parsed to the end.
	 */
	public void endDocument();
	
	/**
	 * Called when body text is within the Xml.
	 * @param text the string value that was found, with some whitespace having been cleaned up
	 * by the parser, and all entities ( &lt;, &gt;, &amp;, &quot;, &#65;, etc.) having
	 * already been expanded. 
	 */
	public void text(String text);
}
