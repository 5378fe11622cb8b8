/*
 * Parses XML text with XMLDokument, walks its elements and attributes, then writes it with zapis
 * and parses the output again to check that tags, attributes and text are kept. It also covers
 * CRLF input, an added empty element with an attribute, and XMLException on malformed input.
 */
package solnobex.myxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;

import org.junit.Test;

public class XMLDokumentTest {
	private static final String TEXT =
			"<doc version=\"2\">\n<item id='a'>x &lt; y &amp; &#65;</item>\n<empty/>\n<item id=\"b\">two</item>\n</doc>";

	/**
	 * Joins each child's tag followed by a space, so the doc element gives "item empty item ".
	 */
	private static String tags(XMLElement element) {
		String result = "";
		for (Enumeration e = element.vratElementy(); e.hasMoreElements();)
			result += ((XMLel) e.nextElement()).vratZnacku() + " ";
		return result;
	}

	@Test
	public void parsesElementsAttributesAndText() throws Exception {
		XMLDokument xml = new XMLDokument(new StringReader(TEXT));
		XMLElement doc = (XMLElement) xml.vratElement("doc");
		assertEquals("2", doc.vratAtribut("version"));
		assertEquals("item empty item ", tags(doc));
		XMLElement first = (XMLElement) doc.vratElementy().nextElement();
		assertEquals("a", first.vratAtribut("id"));
		// References in the text are decoded: &lt; becomes <, &amp; becomes &, and &#65; becomes
		// A.
		assertEquals("x < y & A", first.vratText());
		// Of the two item children, this returns the text of the second one, two.
		assertEquals("two", doc.vratText("item"));
		assertTrue(doc.vratElement("empty") instanceof XMLEmptyElement);

		StringWriter out = new StringWriter();
		xml.zapis(out);
		XMLElement again = (XMLElement) new XMLDokument(new StringReader(out.toString())).vratElement("doc");
		assertEquals(tags(doc), tags(again));
		assertEquals("x < y & A", ((XMLElement) again.vratElementy().nextElement()).vratText());
	}

	@Test
	public void crlfAndEmptyElementWithAttributes() throws Exception {
		XMLDokument xml = new XMLDokument(new StringReader("<doc>\r\n<t>x</t>\r\n</doc>\r\n"));
		XMLElement doc = (XMLElement) xml.vratElement("doc");
		XMLEmptyElement e = new XMLEmptyElement("e");
		e.pridejAtribut("a", 1);
		doc.pridejElement(e);
		StringWriter out = new StringWriter();
		xml.zapis(out);
		XMLElement again = (XMLElement) new XMLDokument(new StringReader(out.toString())).vratElement("doc");
		assertEquals("t e ", tags(again));
		assertEquals("x", again.vratText("t"));
		assertEquals("1", ((XMLElement) again.vratElement("e")).vratAtribut("a"));
	}

	@Test
	public void malformedDocumentsThrow() throws Exception {
		// Both a mismatched end tag and the &nbsp; entity must make the constructor throw
		// XMLException.
		for (String text : new String[] { "<a><b></a>", "<a>&nbsp;</a>" }) {
			try {
				new XMLDokument(new StringReader(text));
				fail(text);
			} catch (XMLException e) {
			}
		}
	}
}
