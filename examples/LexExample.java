import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * LexExample FILE: scans FILE (UTF-8) and prints one line a token, its code and, for identifiers,
 * strings, macros and numbers, the text or number read. Exits with 1 when the scanner reported an
 * error.
 */
public class LexExample {
	public static void main(String[] args) throws Exception {
		String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		Nastaveni n = new Nastaveni();
		// Language and Country from the settings pick the Zpravy bundle that the scanner's
		// messages come from.
		Locale locale = new Locale(n.getProperty("Language"), n.getProperty("Country"));
		ResourceBundle bundle = ResourceBundle.getBundle("Zpravy", locale);
		Lex lex = new Lex(text, new PrintWriter(System.err, true), bundle);
		// Parse gives one token code a call; TEOF ends the loop and is not printed.
		for (int token = lex.Parse(); token != Lex.TEOF; token = lex.Parse()) {
			if (token == Lex.TID || token == Lex.TString || token == Lex.TMacro)
				System.out.println(token + " " + lex.getID());
			else if (token == Lex.TNumber)
				System.out.println(token + " " + lex.getLastNumber());
			else
				System.out.println(token);
		}
		// MaChyby is read after the loop, so an error anywhere in FILE counts, not only in the
		// last token.
		if (lex.MaChyby())
			System.exit(1);
	}
}
