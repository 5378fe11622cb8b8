/*
 * Keeps a board's rights and entries in a gzip-compressed file. The constructor reads the name
 * "Mirka", a version byte, a count and list of user rights as short values, then a count and list
 * of key/value pairs. If the file is missing or unreadable, it sets the default rights for one
 * user instead. Each change only sets zmeneno, and synchronizace writes the whole board back in
 * the same layout. zavri saves and then drops both maps, and remove then deletes the file and
 * unregisters the board from mnbs.
 */
package solnobex.mirka;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import solnobex.dtype.DType;

class MirkaFile extends MirkaLocal {

	private File soubor;

	MirkaFile(MNBS m, DType a, File soubor, String uzivatel) {
		// Every rights string here is turned into rights only through init, so its letters are
		// passed on as they stand.
		this(m,a,soubor,uzivatel,"RIWONCLAE");
	}
	
	
	MirkaFile(MNBS m, DType a, File soubor) {
		this(m, a, soubor, "EVERYONE", "RIWONCLAE");
	}
	
	MirkaFile(MNBS m, DType a, File soubor, String uzivatel, String prava) {
		super(m, a);
		this.soubor = soubor;
		if (soubor.exists() && soubor.canRead()) {
			FileInputStream fis = null;
			try { // Skus nacist soubor z disku
				fis = new FileInputStream(soubor);
				DataInputStream dis = new DataInputStream(
						new GZIPInputStream(fis));
				String id = dis.readUTF();
				byte verze = dis.readByte();
				if (!id.equals("Mirka") || verze != MirkaVersion.version)
					throw new IOException(); // Spatny identifikator, byt
												 // muze byt posilen jako prvni,
												 // pro kontrolu, jestli to vubec
												 // je nastenka Mirky. A verze
												 // kvuli kompatibilite.
				int pr = dis.readInt();
				// Soubor, cteni prava
				for (int i = 0; i < pr; i++) {
					String u = dis.readUTF();
					short p = dis.readShort();
					this.prava.put(u,new Short(p));
				}
				int ks = dis.readInt();
				// Soubor, cteni kes
				for (int i = 0; i < ks; i++) {
					// Each key is read before its value, matching the order in which synchronizace
					// saves them with Uloz.
					DType k = DType.Nacti(dis);
					DType v = DType.Nacti(dis);
					nastenka.put(k, v);
				}
				dis.close();
			} catch (IOException e) {
				try { if (fis != null) fis.close(); } catch (IOException e2) {}
				// Nacist neslo
				// Tedy takova nastenka jeste neexistuje, jdu na nastaveni po defaultu
				init(uzivatel, prava);
			}
		} else {
			// Tato nastenka jeste neni ulozena
			// Zacinam s prazdnymi hodnotami a nastavuji defaultni prava
			init(uzivatel,prava);
		}
	}

	void create(String uzivatel, DType param) throws MirkaAccessException {
		if (!muzeN(uzivatel)){
			throw new MirkaAccessException();
		}
		oznacOperaci();
		if (param.isNull()){
			throw new MirkaAccessException();
		}
		DType a = createChildAddress(param);
		System.out.println("Chci vytvorit nastenku "+a+".");
		// A string or double parameter names the file, so "ab" gives the prefix "Mirkaab", while
		// any other type gives "Mirka".
		String tmp = "Mirka";
		if (param.isStringBool() || param.isDoubleBool())
			tmp = param.toString();
		if (tmp.length() < 3) // createTempFile chce aspon tri znaky
			tmp = "Mirka" + tmp;
		// An existing board at the child address makes this return quietly, with no file created
		// and no error.
		Mirka child = mnbs.vratNastenku(a);
		if (child != null){
			// Nastenka jiz existuje
			return;
		}
		try {
			if (this.soubor.getParentFile() != null)
				this.soubor.getParentFile().mkdirs();
			// A null parent directory makes createTempFile use the system temporary directory.
			File soubor = File.createTempFile(tmp, ".mrk", this.soubor.getParentFile());
			System.out.println("Nastenka bude v souboru "+soubor+".");
			// The child starts with the default rights for the creating user, and its descriptor
			// tags it "FILE" with its file path.
			Mirka n = new MirkaFile(mnbs, a, soubor, uzivatel);
			DType d = new DType(2);
			d.setElementAt(new DType("FILE"), 0);
			d.setElementAt(new DType(soubor.toString()), 1);
			mnbs.create(n, a, d);
		} catch (IOException e) {
			throw new MirkaAccessException("Nelze vytvorit soubor nastenky.");
		}
	}

	void remove(String uzivatel) throws MirkaAccessException {
		if (!muzeE(uzivatel)){
			throw new MirkaAccessException();
		}
		// Pending changes are flushed and the maps cleared before the file is deleted and the
		// address freed.
		zavri();
		soubor.delete();
		mnbs.remove(adresa);
	}	

	synchronized void synchronizace() {
		if (!zmeneno)
			return;
		FileOutputStream fos = null;
		try {
			File par = soubor.getParentFile();
			if (par != null)
				par.mkdirs();
			fos = new FileOutputStream(soubor);
			DataOutputStream dos = new DataOutputStream(
					new GZIPOutputStream(fos));
			dos.writeUTF("Mirka"); // Jak se jmenuji
			dos.writeByte(MirkaVersion.version); // Version
			int pr = prava.size();
			int ks = nastenka.size();
			// Each count is written before its section so the constructor knows how many records
			// to read.
			dos.writeInt(pr);
			for (Enumeration en = prava.keys(); en.hasMoreElements();) {
				String u = (String) en.nextElement();
				short p = ((Short) prava.get(u)).shortValue();
				dos.writeUTF(u);
				dos.writeShort(p);
			}
			dos.writeInt(ks);
			for (Enumeration en = nastenka.keys(); en.hasMoreElements();) {
				DType k = (DType) en.nextElement();
				DType v = (DType) nastenka.get(k);
				k.Uloz(dos);
				v.Uloz(dos);
			}
			dos.close();
			// Cleared only after a full write, so a failed write is tried again.
			zmeneno = false;
		} catch (IOException ioe) {
			try { if (fos != null) fos.close(); } catch (IOException e2) {}
		}
	}

	synchronized void zavri() {
		synchronizace();
		// After this call the board holds no maps, so it must not serve further operations.
		nastenka = null;
		prava = null;
	}

}
