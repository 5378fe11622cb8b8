/*
 * Keeps the master registry of boards: a table from board address to a configuration record,
 * loaded from and saved to a gzip-compressed file, plus a cache of the board objects already
 * opened. vratNastenku turns a record into a board object on first use and caches it. The
 * constructor relies on it to make sure the system and users boards exist, adding default FILE and
 * LUM records next to the registry file when they are missing. A daemon Synchronizator calls
 * synchronizuj every 20 seconds, which saves every open board and closes idle ones, and it does
 * one final registry save when interrupted. Operations on the registry itself are open only to
 * "administrator", and most others always throw MirkaAccessException.
 */
package solnobex.mirka;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import solnobex.dtype.DType;

/**
  * Materska nastenka.
  */
class MNBS extends Mirka {
  
  /**
   * Boards already opened, keyed by address; entries are created lazily by vratNastenku and
   * dropped when idle, removed or closed.
   */
  private Hashtable otevreneNastenky;
  /**
   * Connections keyed by their string id; stays null until the first vratSpojeni call creates it.
   */
  private Hashtable otevrenaSpojeni;
  private MirkaAUM uzivatele;
  private Mirka system;

  /**
   * Registry contents: board address to configuration record, the data written to and read from
   * soubor.
   */
  private Hashtable nastenka;
  /**
   * Set by changes to the registry and cleared only by a completed save; while it is false,
   * synchronizace writes nothing.
   */
  private boolean zmeneno;
  private File soubor;
  
  private final static int REFRESHTIME = 20000;
  private final static int MAXINACTIVITY = 900000; //15 minut
  
  /**
   * Daemon thread, so it does not keep the JVM running; it starts itself from its own constructor.
   */
  static class Synchronizator extends Thread {
    private final MNBS mnbs;
    Synchronizator(MNBS m) {
      mnbs=m;
      setDaemon(true);
      start();
    }
    /**
     * The loop ends only through an interrupt, after which the registry is saved once more; other
     * open boards are not saved on this path.
     */
    public void run() {
      try {
        for(;;) {
          Thread.sleep(REFRESHTIME);
          mnbs.synchronizuj();
        }
      } catch(InterruptedException e) {
      }
      // V systemu je vypnuti, takze definitivne uloz a hotov!
      mnbs.synchronizace();
    }
  }
  
  MNBS(File soubor) {
    // The parent constructor receives null for the registry reference, so the inherited field is
    // pointed back at this object right after.
    super(null, new DType("mnbs"));
    mnbs=this;
    nastenka=new Hashtable();
    this.soubor=soubor;
    zmeneno=false;
    if (this.soubor.exists() && this.soubor.canRead()) {
      FileInputStream fis = null;
      try {
        fis = new FileInputStream(this.soubor);
        DataInputStream vstup = new DataInputStream(new GZIPInputStream(fis));
        String nazev=vstup.readUTF();
        byte verze=vstup.readByte();
        // A header other than "Mirka" with MirkaVersion.version leaves the registry empty instead
        // of failing.
        if (nazev.equals("Mirka") && (verze==MirkaVersion.version)) {
          // Layout after the header: a count of access entries (UTF name plus short rights each),
          // then a count of address and record pairs as written by synchronizace.
          int pocet = vstup.readInt();
          // Pristupova nastaveni se preskakuji
          for(int i=0;i<pocet;i++) {
            vstup.readUTF();
            vstup.readShort();
          }
          pocet = vstup.readInt();
          for(int i=0;i<pocet;i++) {
            DType ads = DType.Nacti(vstup);
            DType cont = DType.Nacti(vstup);
            // synchronizace stores each record wrapped in a one-element list, so head() unwraps it
            // back to the record.
            nastenka.put(ads, cont.head());
          }
        } else {
          // nezna typ zaznamu
        }
        vstup.close();
      } catch (IOException e) {
        // Entries read before the error stay loaded; the rest of the file does not reach the
        // registry.
        System.out.println("Soubor nastenek " + soubor + " nelze nacist cely.");
        try { if (fis != null) fis.close(); } catch (IOException e2) {}
      }
    }
    // Rezim a adresa MNBS by meli byt vzdy vzhledem k obsahu souboru MNBS.MRK nezavisle
    DType adr_mnbs=new DType("mnbs");
    DType adr_system=new DType("system");
    DType adr_uzivatele=new DType("users");
    File home = soubor.getAbsoluteFile().getParentFile();
    otevreneNastenky=new Hashtable();
    otevrenaSpojeni=null;
    // The registry always holds itself under "mnbs", with a record built from the actual file path
    // that replaces whatever the file stored for that address.
    otevreneNastenky.put(adr_mnbs,this);
    DType cont=new DType(2);
    cont.setElementAt(new DType("MNBS"),0);
    cont.setElementAt(new DType(soubor.getAbsolutePath()),1);
    nastenka.put(adr_mnbs,cont);
    // Nothing is cached yet, so this builds the system board from a stored record; null means the
    // file had no usable "system" entry.
    system=vratNastenku(adr_system);
    // Pokud jeste nemam system, vytvorim ho.
    if (system==null) {
      cont=new DType(2);
      cont.setElementAt(new DType("FILE"),0);
      cont.setElementAt(new DType(home+File.separator+"system.mrk"),1);
      nastenka.put(adr_system,cont);
      system=vratNastenku(adr_system);
    }
    otevreneNastenky.put(adr_system,system);
    
    // The users record must produce a MirkaAUM, or this cast throws ClassCastException.
    uzivatele=(MirkaAUM)vratNastenku(adr_uzivatele);
    // Pokud jeste nemam uzivatele, vytvorim ho.
    if (uzivatele==null) {
      cont=new DType(2);
      cont.setElementAt(new DType("LUM"),0);
      cont.setElementAt(new DType(home+File.separator+"users.mrk"),1);
      nastenka.put(adr_uzivatele,cont);
      uzivatele=(MirkaAUM)vratNastenku(adr_uzivatele);
    }
    otevreneNastenky.put(adr_uzivatele,uzivatele);
    
    new Synchronizator(this); // Spousti vlakno MNBS a synchronizuje
  }
  
  /**
   * Run by the Synchronizator thread. Every open board is saved, this registry included; a board
   * idle longer than MAXINACTIVITY (15 minutes) is closed and dropped from the cache, except the
   * registry, users and system boards, which stay open. A dropped board is rebuilt from its record
   * on the next vratNastenku.
   */
  private synchronized void synchronizuj() {
    Enumeration en=otevreneNastenky.keys();
    while (en.hasMoreElements()) {
      DType adr=(DType)en.nextElement();
      Mirka m= (Mirka)otevreneNastenky.get(adr);
      m.synchronizace();
      if (m.dobaNecinnosti()>MAXINACTIVITY) {
        if (m!=this && m!=uzivatele && m!=system) {
          m.zavri();
          otevreneNastenky.remove(adr);
        }
      }
    }
  }
  
  /**
   * Shuts the registry down: every other open board gets its own zavri, this one only saves, and
   * the cache ends up empty.
   */
  void zavri() {
    Enumeration en=otevreneNastenky.keys();
    while (en.hasMoreElements()) {
      DType adr=(DType)en.nextElement();
      Mirka m= (Mirka)otevreneNastenky.get(adr);
      if (m!=this) m.zavri();
      else m.synchronizace();
      otevreneNastenky.remove(adr);
    }
  }
  
  /**
   * Returns the cached board or builds one from the record, caching it on success. Accepted
   * records: the string "TEMP", or a list whose first element names the type, matched ignoring
   * case: [TEMP, user, groups], [FILE or CLOCK, path] owned by "administrator", [FILE or CLOCK,
   * path, user, groups], [URL, url], [LUM, path], [REMOTE, host, x] or [REMOTE, host, x, user,
   * pass]. For example ["FILE", "/data/system.mrk"] has size 2, so a MirkaFile owned by
   * "administrator" is made. An unknown type or a malformed URL gives null, and nothing is cached.
   */
  Mirka vratNastenku(DType adress) {
    Mirka m=null;
    if (otevreneNastenky.containsKey(adress)) return (Mirka)otevreneNastenky.get(adress);
    else {
      DType zaznam = (DType)nastenka.get(adress);
      if (zaznam==null) {
        // Nastenka neexistuje
        return null;
      } else {
        if (zaznam.isStringBool() && zaznam.toString().equalsIgnoreCase("TEMP")) {
          m= new MirkaTemp(this, adress);
        }
        if (zaznam.isListBool()) {
          DType typ=zaznam.getElementAt(0);
          if (typ.toString().equalsIgnoreCase("TEMP")) {
            String user=zaznam.getElementAt(1).toString();
            String groups=zaznam.getElementAt(2).toString();
            m= new MirkaTemp(this, adress, user, groups);
          }
          if (typ.toString().equalsIgnoreCase("FILE")) {
            File f=new File(zaznam.getElementAt(1).toString());
            if (zaznam.size()>=4) {
              String user=zaznam.getElementAt(2).toString();
              String groups=zaznam.getElementAt(3).toString();
              m= new MirkaFile(this, adress, f, user, groups);
            } else {
              m= new MirkaFile(this, adress, f, "administrator");
            }
          }
          if (typ.toString().equalsIgnoreCase("CLOCK")) {
            File f=new File(zaznam.getElementAt(1).toString());
            if (zaznam.size()>=4) {
              String user=zaznam.getElementAt(2).toString();
              String groups=zaznam.getElementAt(3).toString();
              m= new MirkaClock(this, adress, f, user, groups);
            } else {
              m= new MirkaClock(this, adress, f, "administrator");
            }
          }
          if (typ.toString().equalsIgnoreCase("URL")) {
            try {
              URL adresa=new URL(zaznam.getElementAt(1).toString());
              m= new MirkaURL(this, adress, adresa);
            } catch (MalformedURLException e) {
            }
          }
          if (typ.toString().equalsIgnoreCase("LUM")) {
            File f=new File(zaznam.getElementAt(1).toString());
            m= new MirkaLUM(this, adress, f);
          }
          if (typ.toString().equalsIgnoreCase("REMOTE")) {
            String host=zaznam.getElementAt(1).toString();
            if (zaznam.size()>=5) {
              String user=zaznam.getElementAt(3).toString();
              String pass=zaznam.getElementAt(4).toString();
              m= new MirkaRemote(this, adress, host, zaznam.getElementAt(2), user, pass);
            } else {
              m= new MirkaRemote(this, adress, host, zaznam.getElementAt(2));
            }
          }
        }
      }
      if (m!=null) otevreneNastenky.put(adress,m);
      return m;
    }
  }
  
  /**
   * Registers a board built elsewhere together with its record; the record reaches the file at the
   * next save.
   */
  void create(Mirka s, DType name, DType zaznam) {
    otevreneNastenky.put(name,s);
    nastenka.put(name,zaznam);
    zmeneno=true;
  }
  
  /**
   * Drops the address from cache and registry without calling zavri on the board.
   */
  void remove(DType link) {
    if (otevreneNastenky.containsKey(link)) otevreneNastenky.remove(link);
    nastenka.remove(link);
    zmeneno=true;
  }
  
  /**
   * Returns the cached connection for s, or opens and caches a new one; when the server cannot be
   * reached, null is returned and nothing is cached, so a later call tries again.
   */
  Spojeni vratSpojeni(String s) {
    if (otevrenaSpojeni==null) otevrenaSpojeni= new Hashtable();
    if (otevrenaSpojeni.containsKey(s)) return (Spojeni)otevrenaSpojeni.get(s);
    Spojeni sp=null;
    try {
      sp=new Spojeni(this, s);
      otevrenaSpojeni.put(s,sp);
    } catch(MirkaServerNotConnectedException e) {
    }
    return sp;
  }
  
  /**
   * Removes by id only, without consulting s; expects vratSpojeni to have created the table first.
   */
  void odregistruj(String id, Spojeni s) {
    if (otevrenaSpojeni.containsKey(id)) otevrenaSpojeni.remove(id);
  }
  
  //  Obsluha uzivatelu
  boolean login(String user, String pass) {
    // Authentication is handed entirely to the users board.
    return uzivatele.login(user, pass);
  }
  
  void login(Spojeni s, String u) throws MirkaAccessException {
    uzivatele.login(s, u);
  }
  
  boolean isMember(String s, String n) {
    return uzivatele.isMember(s, n);
  }
  
  //  Lokalni operace
  synchronized boolean contains(DType q) {
    return nastenka.containsKey(q);
  }
  
  synchronized DType in(String u, DType q) throws MirkaAccessException {
    throw new MirkaAccessException();
  }
  
  synchronized DType rd(String u, DType q) throws MirkaAccessException {
    // Only "administrator" may read the registry; the result is the record for q, or an empty
    // DType when q has no entry.
    if (!u.equals("administrator")) throw new MirkaAccessException();
    oznacOperaci();
    if (nastenka.containsKey(q)) return (DType)nastenka.get(q);
    else return new DType();
  }
  
  synchronized DType rdq(String u, DType q) throws MirkaAccessException {
    throw new MirkaAccessException();
  }
  
  synchronized void out(String u, DType q, DType c) throws MirkaAccessException {
    throw new MirkaAccessException();
  }
  
  /**
   * Administrator only. With content, the record for q is replaced: the old board is fetched
   * (opened if needed) and evicted from the cache, so the second vratNastenku builds a fresh board
   * from the new record. That board receives the old board's contents when it is a MirkaLocal, and
   * only then is the old board closed. Null content closes any open board at q and deletes its
   * record.
   */
  synchronized void wr(String u, DType q, DType c) throws MirkaAccessException {
    if (!u.equals("administrator")) throw new MirkaAccessException();
    oznacOperaci();
    zmeneno=true;
    if (!c.isNull()) {
      // Je zadan obsah
      Mirka old=vratNastenku(q);
      if (otevreneNastenky.containsKey(q)) otevreneNastenky.remove(q);
          nastenka.put(q,c);
      Mirka nova=vratNastenku(q);
      if (old!=null) {
        if (nova instanceof MirkaLocal) ((MirkaLocal)nova).nactiObsah(old);
        old.zavri();
      }
    } else {
      // Odstraneni nastenky (neni zadan obsah)
      if (otevreneNastenky.containsKey(q)) {
        Mirka m=vratNastenku(q);
        otevreneNastenky.remove(q);
        m.zavri();
      }
      nastenka.remove(q);
    }
  }
  
  synchronized void outq(String u, DType q, DType c) throws MirkaAccessException {
    throw new MirkaAccessException();
  }
  
  synchronized void wrq(String u, DType q, DType c) throws MirkaAccessException {
    throw new MirkaAccessException();
  }
  
  synchronized void copy(String u, DType ads1, DType ads2) throws MirkaAccessException {
    throw new MirkaAccessException();
  }
  
  synchronized void nastavPrava(String u, String p) throws MirkaAccessException {
    throw new MirkaAccessException();
  }
  
  synchronized void nastavVsechnaPrava(String u, DType p) throws MirkaAccessException {
    throw new MirkaAccessException();
  }
  
  /**
   * Matches the rights written to the file: RR|RW|RL for "administrator", RL for everyone else.
   */
  String vratPrava(String u) {
    oznacOperaci();
    String s="";
    if (u.equals("administrator")) s="RWL"; else s="L";
    return s;
  }
  
  DType vratVsechnaPrava(String u) throws MirkaAccessException {
    throw new MirkaAccessException();
  }
  
  DType rlist(String u) throws MirkaAccessException {
    throw new MirkaAccessException();
  }
  
  String rrd(String u, String jmeno) throws MirkaAccessException {
    throw new MirkaAccessException();
  }
  
  void rwr(String u, String jmeno, String kodPrav) throws MirkaAccessException {
    throw new MirkaAccessException();
  }
  
  /**
   * Returns all registered addresses as one list in the Hashtable's enumeration order, which is
   * unordered; the list is sized first, one slot per entry.
   */
  synchronized DType list(String u) {
    oznacOperaci();
    int i=0;
    int size=nastenka.size();
    DType result=new DType(size);
    Enumeration en=nastenka.keys();
    while (en.hasMoreElements()) {
      DType link=(DType)en.nextElement();
      result.setElementAt(link,i++);
    }
    return result;
  }
  
  void create(String u, DType link) throws MirkaAccessException {
    throw new MirkaAccessException();
  }
  
  void remove(String u) throws MirkaAccessException {
    throw new MirkaAccessException();
  }

  /**
   * Writes the whole registry only when zmeneno is set, creating the parent directory first; the
   * file is overwritten, not appended.
   */
  synchronized void synchronizace() {
    if (!zmeneno) return;
    FileOutputStream fos = null;
    try {
      File adresar = soubor.getParentFile();
      if (adresar!=null) adresar.mkdirs();
      fos = new FileOutputStream(soubor);
      DataOutputStream vystup = new DataOutputStream(new GZIPOutputStream(fos));
      vystup.writeUTF("Mirka"); vystup.writeByte(MirkaVersion.version);
      int size=nastenka.size();
      // The access table is fixed at two entries, and the constructor skips it when loading.
      vystup.writeInt(2);
      vystup.writeUTF("administrator"); vystup.writeShort(RL|RR|RW);
      vystup.writeUTF("EVERYONE"); vystup.writeShort(RL);
      
      vystup.writeInt(size);
      Enumeration keys=nastenka.keys();
      while (keys.hasMoreElements()) {
        DType adr=(DType)keys.nextElement();
        DType cont=(DType)nastenka.get(adr);
        DType cl=new DType(1);
        cl.setElementAt(cont,0);
        // Each record goes out wrapped in a one-element list, which the constructor unwraps with
        // head().
        adr.Uloz(vystup);
        cl.Uloz(vystup);
      }
      vystup.close();
      // Cleared only after a full write, so a failed save is tried again on the next cycle.
      zmeneno=false;
    } catch(IOException e) {
      try { if (fos != null) fos.close(); } catch (IOException e2) {}
    }
  }
}
