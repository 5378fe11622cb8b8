/*
 * Keeps program settings in a Properties table layered over built-in defaults. The constructor
 * loads fraktalovac.cfg from the working directory, and uloz writes the settings back to that
 * file. Keys missing from the file fall back to the defaults, and getProperty returns "UNDEFINED"
 * for keys found in neither. main prints four settings and saves them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;


class Nastaveni {
	private Properties vl;
	private Properties impl=new Properties();

	Nastaveni() {
		impl.put("Language","cs");
		impl.put("Country","CZ");
		impl.put("Size","12");
		impl.put("Format","UTF-8-java");
		impl.put("Font","Courier");
		impl.put("User","guest");
		impl.put("Password","");
		impl.put("LocalMNBS",""+"mirka"+File.separator+"mnbs.mrk");
		// impl acts as the defaults table, so entries loaded into vl override it key by key.
		vl=new Properties(impl);
		nahraj();
	}

	void uloz() {
		try {
			DataOutputStream out=new DataOutputStream(new FileOutputStream(new File("fraktalovac.cfg")));
			// Only entries held in vl itself are written; keys that fall back to impl are left out
			// of the file.
			vl.save(out,"Fraktalovac "+LSystemVersion.Verze());
			out.close();
		}
		catch (IOException e) {
			System.out.println("Nejde to ulozit.");
		}
	}

	void nahraj() {
		try {
			DataInputStream in=new DataInputStream(new FileInputStream(new File("fraktalovac.cfg")));
			vl.load(in);
			in.close();
		}
		catch (IOException e) {
			// A missing or unreadable file is ignored, and the defaults stay in effect.
			;
		}
	}

	void ukaz() {
		System.out.println("Language="+vl.getProperty("Language"));
		System.out.println("Country="+vl.getProperty("Country"));
		System.out.println("Size="+vl.getProperty("Size"));
		System.out.println("Format="+vl.getProperty("Format"));
	}

	String getProperty(String key) {
		return vl.getProperty(key,"UNDEFINED");
	}

	void setProperty(String key,String value) {
		vl.put(key,value);
	}
	
	public static final void main (String [] x) {
		Nastaveni n=new Nastaveni();
		n.ukaz();
		n.uloz();
	}
}
