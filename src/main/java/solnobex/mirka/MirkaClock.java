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

/**
 * Board whose values are alarm times in milliseconds; an entry can be taken by in only once its
 * time has passed, and rd, rdq, out, outq, wrq and copy always refuse access.
 */
class MirkaClock extends MirkaNormal {

	private File soubor;

	MirkaClock(MNBS m, DType a, File soubor, String uzivatel, String prava) {
		super(m, a);
		// The key "time" is seeded with 0, but in answers it with the current clock and wr refuses
		// it, so that entry never fires as an alarm.
		nastenka.put(new DType("time"),new Long(0));
		this.soubor = soubor;
		if (soubor != null && soubor.exists() && soubor.canRead()) {
			FileInputStream fis = null;
			try { // Skus nacist soubor z disku
				fis = new FileInputStream(soubor);
				DataInputStream dis = new DataInputStream(
						new GZIPInputStream(fis));
				String id = dis.readUTF();
				byte verze = dis.readByte();
				// File layout is a GZIP stream holding the name "Mirka", version byte 3, the
				// rights count with name and short pairs, then the entry count with key and value
				// DType pairs; any other name or version falls back to the default rights.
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
					DType k = DType.Nacti(dis);
					DType v = DType.Nacti(dis);
					// Values are stored as DType but kept in memory as Long, so they must convert
					// with longValue.
					nastenka.put(k, new Long(v.longValue()));
				}
				dis.close();
			} catch (IOException e) {
				try { if (fis != null) fis.close(); } catch (IOException e2) {}
				// Nacist neslo
				// Tedy takova nastenka jeste neexistuje, jdu na nastaveni po defaultu
				this.prava.put(uzivatel,new Short(prevedNaPrava(prava)));
			}
		} else {
			// Tato nastenka jeste neni ulozena
			// Zacinam s prazdnymi hodnotami a nastavuji defaultni prava
			this.prava.put(uzivatel,new Short(prevedNaPrava(prava)));
		}
	}

	MirkaClock(MNBS m, DType a, File soubor, String uzivatel) {
		// Default rights "IWNELA" leave out R, O, C and Q, matching the operations this board
		// always refuses.
		this(m, a, soubor, uzivatel, "IWNELA");
	}

	MirkaClock(MNBS m, DType a, File soubor) {
		this(m, a, soubor, "EVERYONE", "IWNELA");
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
		String tmp = "Mirka";
		if (param.isStringBool() || param.isDoubleBool())
			tmp = param.toString();
		if (tmp.length() < 3) // createTempFile chce aspon tri znaky
			tmp = "Mirka" + tmp;
		Mirka child = mnbs.vratNastenku(a);
		if (child != null){
			// Nastenka jiz existuje
			return;
		}
		try {
			// The child file goes into the same directory as this board's file, or into the
			// temporary directory when this board has no file.
			File adresar = (this.soubor != null) ? this.soubor.getParentFile() : null;
			if (adresar != null)
				adresar.mkdirs();
			File soubor = File.createTempFile(tmp, ".mrk", adresar);
			System.out.println("Nastenka bude v souboru "+soubor+".");
			// The child is a clock board too, with the default clock rights, and its descriptor is
			// tagged "CLOCK".
			Mirka n = new MirkaClock(mnbs, a, soubor, uzivatel);
			DType d = new DType(2);
			d.setElementAt(new DType("CLOCK"), 0);
			d.setElementAt(new DType(soubor.toString()), 1);
			// The pair of kind tag and file path is handed to mnbs along with the new board.
			mnbs.create(n, a, d);
		} catch (IOException e) {
			throw new MirkaAccessException("Nelze vytvorit soubor nastenky.");
		}
	}

	void remove(String uzivatel) throws MirkaAccessException {
		if (!muzeE(uzivatel)){
			throw new MirkaAccessException();
		}
		zavri();
		if (soubor != null){
			soubor.delete();
		}
		mnbs.remove(adresa);
	}

	synchronized void synchronizace() {
		if (!zmeneno)
			return;

		if (soubor == null)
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
				DType v = new DType(((Long)nastenka.get(k)).longValue());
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
		nastenka = null;
		prava = null;
	}

	DType in(String uzivatel, DType param) throws MirkaAccessException {
		if (!muzeI(uzivatel)){
			throw new MirkaAccessException();
		}
		oznacOperaci();
		// Every in marks the board as changed, even a read of "time" or a miss, so the next
		// synchronizace rewrites the file.
		zmeneno = true;
		final DType time = new DType("time");
		if (param.equals(time)){
			return new DType(System.currentTimeMillis());
		}
		DType d;
		if (nastenka.containsKey(param)){
			long budik = ((Long)nastenka.get(param)).longValue();
			System.out.println("\n budik = "+budik);
			// An alarm fires once its time is at or before now; it returns the current time and is
			// removed, so a second in gets an empty DType until wr sets it again.
			if (budik <= System.currentTimeMillis()){
				d = new DType(System.currentTimeMillis());
				nastenka.remove(param);
			}else{
				d = new DType();
			}
		}else{
			d = new DType();
		}
		return d;
	}

	DType rd(String uzivatel, DType param) throws MirkaAccessException {
		throw new MirkaAccessException();
	}

	DType rdq(String uzivatel, DType param) throws MirkaAccessException {
		throw new MirkaAccessException();
	}

	void out(String uzivatel, DType param, DType hodnota) throws MirkaAccessException {
		throw new MirkaAccessException();
	}

	
	void wr(String uzivatel,DType param, DType hodnota) throws MirkaAccessException {
		if (!muzeW(uzivatel)){
			throw new MirkaAccessException();
		}
		final DType time = new DType("time");
		// "time" is reserved for the live clock and cannot be set.
		if (param.equals(time)){
			throw new MirkaAccessException();
		}
		oznacOperaci();
		zmeneno = true;
		// A null value deletes the alarm; any other value must convert to a long via longValue,
		// e.g. now plus 5000 fires five seconds later.
		if (hodnota.isNull()) {
			// Smazat element na nastence z disku
			nastenka.remove(param);
		} else {
			// pridat/priradit element na nastenku
			nastenka.put(param,new Long(hodnota.longValue()));
		}
	}
	
	void outq(String uzivatel,DType param,DType hodnota) throws MirkaAccessException {
		throw new MirkaAccessException();
	}
	
	void wrq(String uzivatel,DType param, DType hodnota) throws MirkaAccessException {
		throw new MirkaAccessException();
	}
	
	void copy(String uzivatel,DType param, DType hodnota) throws MirkaAccessException {
		throw new MirkaAccessException();
	}

}
