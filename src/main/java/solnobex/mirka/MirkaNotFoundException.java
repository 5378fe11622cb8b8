package solnobex.mirka;

//  Vyjimka - nastenka nebyla nalezena

public class MirkaNotFoundException extends Exception {

/**
 * Prazdny konstruktor vyjimky Mirky.
 */
    public MirkaNotFoundException() {
	}

/**
 * Konstruktor vyjimky Mirky.
 */
    public MirkaNotFoundException(String s) {
		// Passes the message on to Exception.
		super(s);
	}
}
