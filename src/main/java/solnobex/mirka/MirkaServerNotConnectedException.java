package solnobex.mirka;

//  Vyjimka - spojeni se serverem Mirky neni navazano

public class MirkaServerNotConnectedException extends Exception {

/**
 * Prazdny konstruktor vyjimky Mirky.
 */
    public MirkaServerNotConnectedException() {
	}

/**
 * Konstruktor vyjimky Mirky.
 */
    public MirkaServerNotConnectedException(String s) {
		// Passes the message on to Exception.
		super(s);
	}
}
