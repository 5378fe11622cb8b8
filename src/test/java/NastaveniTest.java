/*
 * Checks Nastaveni with a fraktalovac.cfg in the working folder: a value in the file wins over a
 * default, an unknown key gives UNDEFINED, and a value saved with uloz is read by a new instance;
 * the file is deleted after each test.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;

public class NastaveniTest {
	private final File cfg = new File("fraktalovac.cfg");

	@After
	public void removeFile() {
		cfg.delete();
	}

	@Test
	public void fileWinsOverDefaults() throws Exception {
		FileWriter w = new FileWriter(cfg);
		w.write("Language=en\n");
		w.close();
		Nastaveni n = new Nastaveni();
		assertEquals("en", n.getProperty("Language"));
		assertEquals("guest", n.getProperty("User"));
		assertEquals("UNDEFINED", n.getProperty("Nothing"));
	}

	@Test
	public void savedValueIsReadBack() {
		Nastaveni n = new Nastaveni();
		n.setProperty("Size", "16");
		n.uloz();
		assertEquals("16", new Nastaveni().getProperty("Size"));
	}
}
