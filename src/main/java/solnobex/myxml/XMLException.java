package solnobex.myxml;

/**
 * Vyjimka, ktera je hlasena parserem v pripade narazeni na chybu v dokumentu.
 */
public class XMLException extends Exception {

	/**
	 * Used when the parser meets an error in the document.
	 */
	public XMLException() {
		super();
	}

	public XMLException(String s) {
		super(s);
	}

}
