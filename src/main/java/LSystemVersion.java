/*
 * Holds fixed version data and a demo-mode flag; after nastavDemo stores a base URL, url resolves
 * addresses against that base and jarurl resolves them inside demo.jar under it.
 */
import java.net.MalformedURLException;
import java.net.URL;

class LSystemVersion {
	private static boolean applet = false;
	private static URL zaklad = null;

	public static String Verze() {
		return new String("4.0.pre0");
	}

	public static byte numVerze() {
		return 40;
	}

	public static String datumSestaveni() {
		return "2003-02-28";
	}
	
	public static boolean testovaciVerze() {
		return true;
	}
	
	public static boolean demo() {
		return applet;
	}
	
	/**
	 * Sets the base for url and jarurl and switches demo() to true; nothing resets it.
	 */
	static void nastavDemo (URL zaklad) {
		LSystemVersion.zaklad=zaklad;
		applet=true;
	}
	
	public static URL url (String adresa) throws MalformedURLException {
		return new URL(zaklad,adresa);
	}

	public static URL jarurl (String adresa) throws MalformedURLException {

		return new URL(new URL("jar:"+zaklad+"/demo.jar!/"),adresa);
	}

}
