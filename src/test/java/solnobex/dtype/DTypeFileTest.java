/*
 * Saves DType values with DTypeFile to temporary files and loads them with a fresh instance, so
 * the file suffix alone picks the format. It also checks the Intel streams for little-endian
 * values and for EOFException on a short read.
 */
package solnobex.dtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DTypeFileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DType roundTrip(String name, DType value) throws Exception {
		File file = folder.newFile(name);
		new DTypeFile().save(file, value);
		return new DTypeFile().load(file);
	}

	@Test
	public void matrixInEveryFormat() throws Exception {
		DType matrix = DTypeParser.parseDType("{{1, 2, 3}, {4, 5, 6}}");
		for (String name : new String[] { "m.xml", "m.mat", "m.csv", "m.bin" }) {
			DType back = roundTrip(name, matrix);
			// Adding 0.0 turns each element into a double, so formats that give numbers back as
			// doubles and formats that keep longs print the same {{1.0, ...}} text.
			assertEquals(name, "{{1.0, 2.0, 3.0}, {4.0, 5.0, 6.0}}", DType.add(back, new DType(0.0)).toString());
		}
	}

	@Test
	public void mixedListInXmlAndBinary() throws Exception {
		DType list = DTypeParser.parseDType("{\"a b\", 2.5, 7, null}");
		assertEquals(list.stringValue(), roundTrip("l.xml", list).stringValue());
		assertEquals(list.stringValue(), roundTrip("l.gz", list).stringValue());
	}

	@Test
	public void intelStreamsAreLittleEndian() throws Exception {
		IntelDataOutputStream.main(new String[0]);
		IntelDataInputStream in = new IntelDataInputStream(new FileInputStream("pokusj.dat"));
		assertEquals(-1, in.readByte());
		assertEquals(17, in.readShort());
		assertEquals(-1430532899, in.readInt());
		assertEquals(128f, in.readFloat(), 0);
		assertEquals(128.0, in.readDouble(), 0);
		in.close();
		try {
			// Two bytes are too few for a four-byte int, so readInt has to throw EOFException.
			new IntelDataInputStream(new ByteArrayInputStream(new byte[] { 1, 2 })).readInt();
			fail("short read");
		} catch (EOFException e) {
		}
	}
}
