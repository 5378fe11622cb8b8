/*
 * Tests DType operators on values built directly or parsed with DTypeParser: type-keeping
 * arithmetic, null results, element-wise list work, comparisons and logic giving 1 or 0,
 * selection, ordering, conversions, and a binary round trip through Uloz and Nacti.
 */
package solnobex.dtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class DTypeTest {
	private static DType v(String text) {
		return DTypeParser.parseDType(text);
	}

	@Test
	public void arithmeticKeepsTypes() {
		DType sum = DType.add(new DType(24L), new DType(12L));
		assertTrue(sum.isLongBool());
		assertEquals(36L, sum.longValue());
		assertTrue(DType.add(new DType(1L), new DType(0.5)).isDoubleBool());
		assertEquals("7", DType.add(new DType(), new DType(7L)).toString());
		assertTrue(DType.mul(new DType(), new DType(7L)).isNull());
		// Lists of unequal length pair their elements only up to the shorter one: {1, 2, 3} plus
		// {10, 20} gives 11 and 22, and the 3 is dropped.
		assertEquals("{11, 22}", DType.add(v("{1, 2, 3}"), v("{10, 20}")).toString());
		assertEquals("1a", DType.add(new DType(1L), new DType("a")).toString());
		assertTrue(DType.intDiv(new DType(7L), new DType(0L)).isNull());
		assertTrue(DType.mod(new DType(7L), new DType(0L)).isNull());
		// The result -1 rather than 2 shows that the remainder takes the sign of the dividend, -7.
		assertEquals(-1L, DType.mod(new DType(-7L), new DType(3L)).longValue());
		assertEquals("ababab", DType.pow(new DType("ab"), new DType(3L)).toString());
		assertEquals(1024L, DType.pow(new DType(2L), new DType(10L)).longValue());
		// Matrix product: 1*5+2*7=19, 1*6+2*8=22, 3*5+4*7=43 and 3*6+4*8=50, printed as doubles.
		assertEquals("{{19.0, 22.0}, {43.0, 50.0}}", DType.scalarMul(v("{{1,2},{3,4}}"), v("{{5,6},{7,8}}")).toString());
	}

	@Test
	public void roundMaxMin() {
		assertEquals(3.14, DType.round(new DType(3.14159), new DType(2L)).doubleValue(), 1e-9);
		// A scalar is applied to each element: max(1,2)=2, max(5,2)=5, max(3,2)=3.
		assertEquals("{2, 5, 3}", DType.max(v("{1, 5, 3}"), new DType(2L)).toString());
		assertEquals("{1, 2, 2}", DType.min(v("{1, 5, 3}"), new DType(2L)).toString());
	}

	@Test
	public void comparisonAndLogicGiveOneOrZero() {
		assertEquals(1L, DType.lt(new DType(1L), new DType(1.5)).longValue());
		assertEquals(0L, DType.ge(new DType("a"), new DType("b")).longValue());
		assertEquals(1L, DType.eq(new DType(2L), new DType(2.0)).longValue());
		assertTrue(DType.lt(new DType(1L), new DType("a")).isNull());
		assertEquals(1L, DType.or(new DType("x"), new DType(0L)).longValue());
		assertEquals(0L, DType.and(new DType(1L), new DType()).longValue());
	}

	@Test
	public void selectHeadTailOrder() {
		// Indexes count from 0 and an index out of range adds nothing: in abcd, 1 is b, 3 is d,
		// and 9 is skipped.
		assertEquals("bd", new DType("abcd").select(v("{1, 3, 9}")).toString());
		DType pairs = v("{{\"x\", 1}, {\"y\", 2, 3}}");
		assertEquals("1", pairs.select(new DType("x")).toString());
		assertEquals("{2, 3}", pairs.select(new DType("y")).toString());
		assertEquals("1", v("{1, 2, 3}").head().toString());
		assertEquals("{2, 3}", v("{1, 2, 3}").tail().toString());
		assertTrue(v("{1}").tail().isNull());
		// Expected order: null first, then numbers by value whatever their type, then strings,
		// then lists, with {1} before {1, 0}.
		assertEquals("{null, 1.5, 3, \"a\", \"b\", {1}, {1, 0}}",
				v("{3, \"b\", {1, 0}, null, {1}, 1.5, \"a\"}").order().stringValue());
	}

	@Test
	public void numberAndStringConversions() {
		assertEquals(31L, new DType("0x1F").number().longValue());
		assertTrue(new DType("2.5").number().isDoubleBool());
		assertTrue(new DType("abc").number().isNull());
		assertEquals("{\"1\", \"NULL\"}", v("{1, null}").string().stringValue());
	}

	@Test
	public void ulozThenNacti() throws Exception {
		DType value = v("{1, 2.5, \"a b\", {3E2, null}}");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		value.Uloz(new DataOutputStream(bytes));
		DType back = DType.Nacti(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(value.stringValue(), back.stringValue());
		assertTrue(back.getElementAt(0).isLongBool());
	}
}
