package solnobex.dtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DTypeParserTest {
	@Test
	public void parsesNestedValues() {
		DType d = DTypeParser.parseDType("{12, -1.5E2, \"a \\\"b\\\"\\n\", word, % comment\n null, {3E-1, 4}}");
		assertEquals(6, d.size());
		assertTrue(d.getElementAt(0).isLongBool());
		assertEquals(-150.0, d.getElementAt(1).doubleValue(), 0);
		assertEquals("a \"b\"\n", d.getElementAt(2).toString());
		assertEquals("word", d.getElementAt(3).toString());
		assertTrue(d.getElementAt(4).isNull());
		assertEquals("{0.3, 4}", d.getElementAt(5).toString());
		// Braces holding only a space give a list of size 0.
		assertEquals(0, DTypeParser.parseDType("{ }").size());
	}

	@Test
	public void malformedInputThrows() {
		for (String text : new String[] { "\"x", "1E", "{1, 2" }) {
			try {
				DTypeParser.parseDType(text);
				fail(text);
			} catch (MalformedDTypeException e) {
				assertEquals(1, e.vratCisloRadku());
			}
		}
	}
}
