package solnobex.myxml;

import java.io.IOException;
import java.io.Writer;

/**
 * Reprezentace textoveho uzlu v XML dokumentu.
 */
public class XMLText extends XMLel {

	/** Textovy obsah. */
	private String obsah;

	/** Konstruktor bez parametru. */
	public XMLText() {
		obsah="";
	}

	/**
	 * Konstruktor s parametrem.
	 * @param obsah textovy obsah uzlu.
	 */
	public XMLText(String obsah) {
		this.obsah=obsah;
	}

	/**
	 * Zapise textovy uzel do pozadovaneho proudu, specialni znaky nahradi entitami.
	 * @param writer proud, do ktereho se ma XML zapsat
	 * @throws IOException v pripade problemu s IO
	 */
	@Override
	public void zapis(Writer writer) throws IOException {
		// Each char is escaped on its own, so a surrogate pair passes through unchanged as two
		// writes.
		for (int i=0; i<obsah.length(); i++) {
			switch (obsah.charAt(i)) {
				case '<':
					writer.write("&lt;");
					break;
				case '>':
					writer.write("&gt;");
					break;
				case '&':
					writer.write("&amp;");
					break;
				// Both quote kinds are escaped too, so the output is also usable inside either
				// kind of attribute quotes.
				case '\'':
					writer.write("&apos;");
					break;
				case '"':
					writer.write("&quot;");
					break;
				default:
					writer.write(obsah.charAt(i));
			}
		}
	}

	/**
	 * Pomocna metoda getnoucich, ktera vraci #PCDATA.
	 * @return #PCDATA
	 */
	@Override
	public String vratZnacku() {
		return "#PCDATA";
	}

	/**
	 * Vraci obsah textového uzlu.
	 * @return Vraci obsah textového uzlu.
	 */
	public String vratText() {
		return obsah;
	}

	/**
	 * Pokud textový uzel obsahuje ciselnou hodnotu typu integer (napr. "-256"),
	 * metoda tuto hodnotu vraci.
	 * Jinak vraci nulu. 
	 * @return hodnota typu integer.
	 */
	public int vratInteger() {
		// Any unparsable text, including empty or out-of-range values such as "3000000000", yields
		// 0, indistinguishable from a real "0".
		int i=0;
		try {
			// Surrounding spaces make parseInt fail, so " 5" gives 0.
			i=Integer.parseInt(obsah);
		} catch (NumberFormatException e) {
		}
		return i;
	}

	/**
	 * Pokud textový uzel obsahuje ciselnou hodnotu typu double (napr. "-2.56"),
	 * metoda tuto hodnotu vraci.
	 * Jinak vraci nulu. 
	 * @return hodnota typu double.
	 */
	public double vratDouble() {
		double d=0;
		try {
			// parseDouble trims whitespace and accepts "NaN" and "Infinity"; a null content would
			// throw NullPointerException here, not be caught.
			d=Double.parseDouble(obsah);
		} catch (NumberFormatException e) {
		}
		return d;
	}

	/**
	 * Vraci obsah textoveho uzlu.
	 * @return Vraci obsah textoveho uzlu.
	 */
	@Override
	public String toString() {
		return obsah;
	}

}
