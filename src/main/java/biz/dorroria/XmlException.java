package biz.dorroria;

/**
 * Basic Xml exception, with just a string message.
 *
 */
public final class XmlException extends Exception {
	/**
	 * Carries only a message; no line, column or cause is kept.
	 */
	public XmlException(String message) {
		super(message);
	}
}
