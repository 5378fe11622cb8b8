/*
 * Scans short texts with Lex until TEOF and compares each token, plus getID or getLastNumber for
 * identifiers, strings, macros and numbers, with an expected list. It also checks the error
 * message written to the PrintWriter and that an unclosed string ends the scan.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.Test;

public class LexTest {
	private final ResourceBundle bundle = ResourceBundle.getBundle("Zpravy");

	@Test
	public void scansTokens() {
		Lex lex = new Lex("subfractal let rewriting x1 = 12 * 1.5E-3; % note\n"
				+ "\"a\\\"b\\n\" #macro `0041 ** .+ :: :+ <= <> ><", null, bundle);
		List<Object> seen = new ArrayList<Object>();
		for (int token = lex.Parse(); token != Lex.TEOF; token = lex.Parse()) {
			seen.add(token);
			if (token == Lex.TID || token == Lex.TString || token == Lex.TMacro)
				seen.add(lex.getID());
			if (token == Lex.TNumber)
				seen.add(lex.getLastNumber());
		}
		// Integers come back as Long (12L) and decimals as Double (1.5E-3); assertArrayEquals
		// compares with equals, so the boxed types must match exactly.
		assertArrayEquals(new Object[] { Lex.TTsubfractal, Lex.TTlet, Lex.TTrewriting, Lex.TID, "x1",
				Lex.TRovno, Lex.TNumber, 12L, Lex.THvezdicka, Lex.TNumber, 1.5E-3, Lex.TStrednik,
				Lex.TString, "a\"b\n", Lex.TMacro, "macro", Lex.TID, "A", Lex.TDveHvezdicky, Lex.TTcPlus,
				Lex.TCtyrtecka, Lex.TInkrement, Lex.TMensiRovno, Lex.TRuzno, Lex.TKrizek }, seen.toArray());
		assertEquals(Lex.TEOF, lex.Parse());
	}

	@Test
	public void badEscapeIsReported() {
		StringWriter out = new StringWriter();
		Lex lex = new Lex("a\nb `00G1", new PrintWriter(out, true), bundle);
		while (lex.Parse() != Lex.TEOF)
			;
		assertTrue(lex.MaChyby());
		// The message is LINE, the line number 2, BADUNICODE, then that line's text up to the bad
		// digit G, followed by <---.
		assertEquals(bundle.getString("LINE") + "2: " + bundle.getString("BADUNICODE") + "\n  b `00G<---",
				out.toString().trim());

		Lex quiet = new Lex("`00G1", null, bundle);
		while (quiet.Parse() != Lex.TEOF)
			;
		// With a null writer the same bad escape leaves MaChyby false.
		assertFalse(quiet.MaChyby());
	}

	/**
	 * The timeout turns a scan that never ends on the unclosed string into a failure instead of a
	 * hang.
	 */
	@Test(timeout = 5000)
	public void unclosedStringEndsTheScan() {
		Lex lex = new Lex("a \"open", null, bundle);
		assertEquals(Lex.TID, lex.Parse());
		assertEquals(Lex.TError, lex.Parse());
		assertEquals(Lex.TEOF, lex.Parse());
	}
}
