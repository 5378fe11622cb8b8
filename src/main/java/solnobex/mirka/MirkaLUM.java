/*
 * Keeps the user accounts of a Mirka node in a Hashtable keyed by user name. It loads them from a
 * gzip-compressed data file at construction and writes them back in synchronizace when the zmeneno
 * flag is set. Tuple-space style calls are mapped onto this store: rd and wr choose a meaning from
 * the shape of the item (the password address, a name starting with @, an all-uppercase group name
 * or a plain user name), and out creates users. Most queue, copy, rights and remote operations
 * just throw MirkaAccessException. The inner Uzivatel class holds one account with its password,
 * enabled flag, upper-case groups and stored logins per remote server.
 */
package solnobex.mirka;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import solnobex.dtype.DType;

class MirkaLUM extends MirkaAUM {

    /**
     * The only address that contains reports as present; wr with this item changes the caller's
     * own password.
     */
    private final DType adrpassword = new DType("password");
    /**
     * Maps a user name to its Uzivatel; the keys match the names uloz writes as record keys. zavri
     * sets it to null.
     */
    private Hashtable uzivatele;
    private File soubor;
    /**
     * Dirty flag, set by out and wr and cleared only after synchronizace has closed the file
     * without an IOException.
     */
    private boolean zmeneno;

    /**
     * Načíst uživatele ze souboru, jinak vytvořit výchozí uživatele.
     */
    MirkaLUM (MNBS nbs, DType adresa, File soubor) {
        super(nbs, adresa);
        this.soubor = soubor;
        uzivatele = new Hashtable();
        // A missing or unreadable file skips loading and goes straight to init, so a first start
        // has only the default accounts.
        if (soubor.exists() && soubor.canRead()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(soubor);
                DataInputStream dis = new DataInputStream(
                        new GZIPInputStream(
                            fis));
                String txt = dis.readUTF();
                byte ver = dis.readByte();
                // The header must be the text Mirka followed by the current MirkaVersion.version
                // byte; any other header is handled like a read error and falls into the catch
                // below.
                if (!(txt.equals("Mirka") && ver == MirkaVersion.version)) {
                    throw new IOException();
                }
                // seznam adresářů
                int n = dis.readInt();
                // Each directory entry written by synchronizace is a name and a short; they are
                // read here only to skip past them.
                for (int i = 0; i < n; i++) {
                    dis.readUTF();
                    dis.readShort();
                }
                // seznam uživatelů
                n = dis.readInt();
                // Each record is a key DType and a six-element value DType in the order
                // Uzivatel.uloz writes them; the key's string becomes the map key.
                for (int i = 0; i < n; i++) {
                    DType key = DType.Nacti(dis);
                    DType val = DType.Nacti(dis);
                    uzivatele.put (key.toString(), new Uzivatel (val));
                }
                // Closing the DataInputStream also closes the wrapped GZIP stream and fis.
                dis.close();
            } catch (IOException e) {
                // On a truncated or mismatched file, users read before the failure stay in the
                // map, and init only adds whichever default accounts are missing.
                System.out.println("Soubor uzivatelu " + soubor + " nelze nacist cely.");
                try { if (fis != null) fis.close(); } catch (IOException e2) {}
                init();
            }
        } else {
            init();
        }
    }

    /**
     * Inicializovat úložiště uživatelů při prvním spuštění nebo při selhání;
     * účty načtené ze souboru zůstávají.
     */
    private void init () {
        // initializace administrátora
        Uzivatel admin = new Uzivatel ("administrator", "administrator", "Spravce systemu Mirka");
        // Existing entries win, so a loaded administrator or guest keeps its own password and
        // data.
        if (!uzivatele.containsKey("administrator")) uzivatele.put("administrator", admin);
        // guest has an empty password, so login("guest", "") succeeds while that account is
        // enabled.
        Uzivatel guest = new Uzivatel ("guest", "", "Navsteva");
        if (!uzivatele.containsKey("guest")) uzivatele.put("guest", guest);
    }

    /**
     * Vázací metody pro autentifikaci uživatelů pomocí jména nebo hesla.
     */
    public boolean login (String uziv, String pass) {
        // Unknown users and disabled accounts both give false, the latter through overHeslo.
        if (!uzivatele.containsKey(uziv)) return false;
        Uzivatel uzi = (Uzivatel)uzivatele.get(uziv);
        return uzi.overHeslo(pass);
    }
    public void login (Spojeni spoj, String uziv) throws MirkaAccessException {
        // Unlike the boolean login, an unknown user raises an exception here; the credentials
        // actually sent are chosen by prihlasKServeru.
        if (!uzivatele.containsKey(uziv)) throw new MirkaAccessException("Neni zaznam o uzivateli " + uziv + ".");
        Uzivatel uzi = (Uzivatel)uzivatele.get(uziv);
        uzi.prihlasKServeru(spoj);
    }
    public boolean isMember (String uziv, String grp) {
        if (!uzivatele.containsKey(uziv)) return false;
        Uzivatel uzi = (Uzivatel)uzivatele.get(uziv);
        return uzi.jeClenem(grp);
    }

    /**
     * Zjišťovat existenci sledované kategorie.
     */
    public boolean contains (DType dir) {
        // Only the password address counts; user and group items are not reported by this method.
        return (dir.equals(adrpassword));
    }

    /**
     * Operace in není podporována.
     * @param uziv jméno zjevně přihlášeného uživatele
     */
    public DType in (String uziv, DType item) throws MirkaAccessException {
        throw new MirkaAccessException();
    }

    public DType rd (String uziv, DType item) throws MirkaAccessException {
        if (!uziv.equals("administrator")) throw new MirkaAccessException("Jen administrator muze pracovat s kanaly uzivatelu a skupin.");
        // All-uppercase strings are treated as group names. For example, rd of ADMINS returns the
        // sorted names of its members, while rd of alice returns that user's data.
        if (item.isStringBool() && item.toString().equals(item.toString().toUpperCase())) {
            System.out.println("rd SKUPINA (" + item + ")");
            return clenove(item.toString());
        } else if (item.isStringBool()) {
            String uzivatel = item.toString();
            if (uzivatel.length()<1) throw new MirkaAccessException("Nespravny format jmena uzivatele.");
            // Names starting with @ address stored logins for remote servers, and these cannot be
            // read.
            if (uzivatel.charAt(0)=='@') {
                throw new MirkaAccessException("Nelze cist informace o vzdalenych systemech.");
            }
            System.out.println("Cteme informace o uzivateli " + uzivatel + ".");
            Uzivatel uzi = (Uzivatel)uzivatele.get(uzivatel);
            if (uzi==null) throw new MirkaAccessException("Uzivatel " + item.toString() + " neexistuje.");
            // vratUser leaves out the password: the result is the full name, the enabled flag as
            // 1.0 or 0.0, and the group list.
            return uzi.vratUser(); 
        }
        throw new MirkaAccessException();
    }

    public DType rdq (String uziv, DType item) throws MirkaAccessException {
        throw new MirkaAccessException();
    }

    /**
     * Vytvořit nového uživatele (jen administrator).
     * @param uziv jméno zjevně přihlášeného uživatele
     */
    public void out (String uziv, DType item, DType datatype) throws MirkaAccessException {
        if (!uziv.equals("administrator")) throw new MirkaAccessException();
        if (!item.isStringBool()) throw new MirkaAccessException();
        String uzivatel = item.toString();
        if (uzivatel.length()<1) throw new MirkaAccessException("Nespravny format jmena uzivatele.");
        if (uzivatel.charAt(0)=='@') throw new MirkaAccessException("Informace o jinych systemech zapisujte pres wr.");
        // datatype must hold at least three elements: the full name, the password and the groups.
        String pass = datatype.getElementAt(1).toString();     // heslo 
        String full = datatype.getElementAt(0).toString();     // celé jméno
        DType skupiny = datatype.getElementAt(2);               // skupiny jako DType Listbool 
        Uzivatel uzi = new Uzivatel (uzivatel, pass, full, skupiny);   // skupiny se nastaví při vytváření
        System.out.println("Vytvarim uzivatele " + uzivatel);
        // An existing user is left unchanged, yet zmeneno is still set, so the file is rewritten.
        if (!uzivatele.containsKey(uzivatel)) { uzivatele.put(uzivatel, uzi); }
        zmeneno = true;
    }

    public void wr (String uziv, DType item, DType datatype) throws MirkaAccessException {
        // The flag is set before any check, so a rejected write still marks the store as changed.
        zmeneno = true;
        // Branches are tried in this order: password address, @server, uppercase group, plain user
        // name. Any string item reaches one of these four branches, so the final else takes only
        // non-string items.
        if (item.equals(adrpassword)) {
            System.out.println("wr PASSWORD (" + item + ")");
            if (!uzivatele.containsKey(uziv)) throw new MirkaAccessException("Uzivatel neexistuje.");
            // The callers change their own password. datatype holds the old password, the new one
            // and the new one again; the old one must match and the two new ones must be equal.
            if (!datatype.isListBool()) throw new MirkaAccessException();
            String pass = datatype.getElementAt(0).toString();
            String nova = datatype.getElementAt(1).toString();
            String kontr = datatype.getElementAt(2).toString();
            if (!((Uzivatel)uzivatele.get(uziv)).overHeslo(pass)) throw new MirkaAccessException("Nespravne heslo.");
            if (!nova.equals(kontr)) throw new MirkaAccessException("Hesla se neshoduji");
            ((Uzivatel)uzivatele.get(uziv)).nastavPassword(nova);
        } else if (item.isStringBool() && item.size()>1 && item.toString().charAt(0)=='@') {
            System.out.println("wr SERVER (" + item + ")");
            // The @ is stripped to get the server name. Element 0 of datatype is the caller's own
            // password, and the rest goes to nastavPasswords, where a null remainder deletes the
            // stored login.
            String server = item.toString().substring(1);
            String opass = datatype.getElementAt(0).toString();
            DType hodnoty = datatype.tail();
            if (!uzivatele.containsKey(uziv)) throw new MirkaAccessException();
            Uzivatel uzi = (Uzivatel) uzivatele.get(uziv);
            if (!uzi.overHeslo(opass)) throw new MirkaAccessException("Nespravne heslo.");
            uzi.nastavPasswords(server, hodnoty);
        } else if (item.isStringBool() && item.toString().equals(item.toString().toUpperCase())) {
            System.out.println("wr SKUPINA (" + item + ":" + datatype + ")");
            if (!uziv.equals("administrator")) throw new MirkaAccessException("Jen administrator muze pracovat s kanalem users.");
            // Replaces the whole membership of the group with the named users, as nastavCleny
            // shows.
            nastavCleny(item.toString(), datatype);
        } else if (item.isStringBool()) {
            System.out.println("wr UZIVATEL (" + item + ":" + datatype + ")");
            if (!uziv.equals("administrator")) throw new MirkaAccessException("Jen administrator muze pracovat s kanalem users.");
            String uzivatel = item.toString();
            if (!uzivatele.containsKey(uzivatel)) throw new MirkaAccessException("Uzivatel " + uzivatel + " neexistuje. Vytvorte operaci out.");
            Uzivatel uzi = (Uzivatel) uzivatele.get(uzivatel);
            // A null datatype deletes the account. Otherwise it must be full name, enabled flag
            // and groups, the same layout rd returns.
            if (datatype.isNull()) uzivatele.remove(uzivatel);
            else uzi.nastavUser(datatype);
        } else {
            throw new MirkaAccessException();
        }
    }

    public void outq (String uziv, DType item, DType datatype) throws MirkaAccessException {
        throw new MirkaAccessException();
    }

    public void wrq (String uziv, DType item, DType datatype) throws MirkaAccessException {
        throw new MirkaAccessException();
    }

    public void copy (String uziv, DType source, DType dest) throws MirkaAccessException {
        throw new MirkaAccessException();
    }

    /**
     * Práva nelze měnit; vratPrava vrací pevná práva podle uživatele.
     * @param uziv jméno zjevně přihlášeného uživatele  
     */
    public void nastavPrava (String uziv, String cesta)  throws MirkaAccessException {
        throw new MirkaAccessException();
    }
    public void nastavVsechnaPrava (String uziv, DType prava)  throws MirkaAccessException {
        throw new MirkaAccessException();
    }
    public String vratPrava (String uziv)  throws MirkaAccessException {
        // The rights are fixed strings chosen only by whether the caller is administrator; no
        // stored rights are consulted.
        if (uziv.equals("administrator")) {
            return "RWOL";
        } else {
            return "WL";
        }
    }
    public DType vratVsechnaPrava (String uziv)  throws MirkaAccessException {
        throw new MirkaAccessException();
    }

    /**
     * Vytváření a rušení kanálů není podporováno.
     */
    public void create (String uziv, DType item) throws MirkaAccessException {
        throw new MirkaAccessException();
    }
    public void remove (String uziv) throws MirkaAccessException {
        throw new MirkaAccessException();
    }

    /**
     * Vytvořit seřazený seznam členů skupiny.
     */
    private DType clenove (String grp) {
        Enumeration e = uzivatele.keys();
        HashSet set = new HashSet();
        while (e.hasMoreElements()) {
            String jmeno = (String) e.nextElement();
            Uzivatel uzi = (Uzivatel)uzivatele.get(jmeno);
            // jeClenem compares the exact stored string, and stored groups are always upper case.
            if (uzi.jeClenem(grp)) set.add (jmeno);
        }
        // The set is copied into a DType list of the same size, and order() is applied before it
        // is returned.
        DType cl = new DType (set.size());
        int i = 0;
        for (String jmeno : (HashSet<String>)set) {
            cl.setElementAt(new DType(jmeno),i++);
        }
        return cl.order();
    }
    private void nastavCleny (String grp, DType d) {
        // nejprve odstranit skupinu od každého uživatele
        Enumeration e = uzivatele.keys();
        while (e.hasMoreElements()) {
            String jmeno = (String) e.nextElement();
            ((Uzivatel)uzivatele.get(jmeno)).vyjmiSkupinu(grp);
        }
        // Either a single name or a list of names is accepted; names with no account are skipped
        // silently.
        if (d.isStringBool()) {
            Uzivatel uzi = (Uzivatel)uzivatele.get(d.toString());
            if (uzi!=null) uzi.pridejSkupinu (grp);
        }
        if (d.isListBool()) {
            for (int i = 0; i < d.size(); i++) {
                Uzivatel uzi = (Uzivatel)uzivatele.get(d.getElementAt(i).toString());
                if (uzi!=null) uzi.pridejSkupinu (grp);
            }
        }
    }
    /**
     * Shromáždit seznam všech skupin.
     */
    private DType skupiny () {
        // Each user adds its groups into one set, so a group shared by several users appears once;
        // unlike clenove, the result is not sorted.
        HashSet set = new HashSet();
        Enumeration e = uzivatele.keys();
        while (e.hasMoreElements()) {
            String jmeno = (String) e.nextElement();
            ((Uzivatel)uzivatele.get(jmeno)).pridejSkupiny(set);
        }
        DType cl = new DType (set.size());
        int i = 0;
        for (String jmeno : (HashSet<String>)set) {
            cl.setElementAt(new DType(jmeno),i++);
        }
        return cl;
    }

    /**
     * Vrátit seznam položek.
     * @return adrpassword, pro administratora navíc seznam uživatelů a skupin,
     * a nakonec vzdálené servery uživatele (s prefixem @).
     */
    public DType list (String uziv) throws MirkaAccessException {
        if (!uzivatele.containsKey(uziv)) throw new MirkaAccessException();
        Uzivatel uzi = (Uzivatel) uzivatele.get(uziv);
        int n = uzivatele.size();
        // Slot 0 is the password address, and for the administrator slots 1 to n hold the n user
        // names. For example, with users administrator and guest the admin list starts with three
        // entries before groups and servers are appended.
        DType vrat = uziv.equals("administrator") ? new DType(n+1) : new DType(1);
        vrat.setElementAt (adrpassword, 0);
        if (uziv.equals("administrator")) {
            Enumeration e = uzivatele.keys();
            int i = 1;
            while (e.hasMoreElements()) {
                String jmeno = (String) e.nextElement();
                vrat.setElementAt (new DType(jmeno), i);
                i++;
            }
            // přidat seznam skupin
            vrat = DType.concat(vrat, skupiny());
        }
        // Every caller, the administrator included, gets their own remote servers as @name entries
        // at the end.
        return DType.concat(vrat, uzi.vratSeznamServeru());
    }

    /**
     * Vzdálené operace nejsou podporovány.
     */
    DType rlist (String uziv) throws MirkaAccessException   { throw new MirkaAccessException(); }
    String rrd  (String uziv, String key) throws MirkaAccessException   { throw new MirkaAccessException(); }
    void rwr  (String uziv, String key, String val) throws MirkaAccessException   { throw new MirkaAccessException(); }

    /**
     * Uložit uživatele do souboru, pokud došlo ke změně.
     */
    public synchronized void synchronizace () {
        // Nothing is written when no change has happened since the last successful save.
        if (!zmeneno) return;
        FileOutputStream fos = null;
        try {
            // vytvořit všechny podadresáře
            File sp = soubor.getParentFile();
            // Missing parent directories are created; a file with no parent path skips this step.
            if (sp!=null) sp.mkdirs();
            // vytvořit soubor
            fos = new FileOutputStream(soubor);
            DataOutputStream vystup = new DataOutputStream(
                    new GZIPOutputStream(
                        fos));
            vystup.writeUTF ("Mirka");
            vystup.writeByte(MirkaVersion.version); // zápis verze
            // nastavení adresáře
            int n = uzivatele.size();
            // A single directory entry is written so the layout matches what the constructor
            // skips: the name administrator and Mirka.RL as its short value.
            vystup.writeInt(1);
            vystup.writeUTF("administrator");
            vystup.writeShort(Mirka.RL);
            // seznam uživatelů
            vystup.writeInt(n);
            Enumeration e = uzivatele.keys();
            while (e.hasMoreElements()) {
                String jmeno = (String) e.nextElement();
                ((Uzivatel)uzivatele.get(jmeno)).uloz(vystup);
            }
            vystup.close();
            // při chybě zůstane příznak, zápis se zopakuje při další synchronizaci
            zmeneno = false;
        } catch (IOException e) {
            // Only the raw file stream is closed here, and the error itself is not reported.
            try { if (fos != null) fos.close(); } catch (IOException e2) {}
        }
    }

    /**
     * Uložit změny a uvolnit seznam uživatelů.
     */
    public void zavri () {
        // Pending changes are saved before the map is dropped.
        synchronizace();
        uzivatele = null;
    }

    /**
     * One account holds its login, display name, enabled flag and upper-case groups, plus a table
     * from remote server name to a Uzivatel that carries only the login and password for that
     * server.
     */
    private class Uzivatel {
        private String jmeno;
        private String heslo;
        private String skutecneJmeno;
        private Hashtable vzdalene;
        private boolean ucetPovolen;
        private HashSet skupiny;
        Uzivatel (String uziv, String pass, String full, DType skupiny) {
            this.jmeno = uziv;
            this.heslo = pass;
            this.skutecneJmeno = full;
            this.vzdalene = new Hashtable();
            this.skupiny = new HashSet();
            this.ucetPovolen = true;
            // skupiny uživatele
            if (skupiny != null) {
                if (skupiny.isListBool()) nastavSkupiny (skupiny);
                // A single group string is stored in upper case, and a list goes through
                // nastavSkupiny, which also converts to upper case.
                if (skupiny.isStringBool()) pridejSkupinu(skupiny.toString().toUpperCase()); // grp using upper case
            }
        }
        Uzivatel (String uziv, String pass, String full) {
            this (uziv, pass, full, null);
        }
        /**
         * Reads the six elements in the order uloz writes them; element 3 becomes the enabled flag
         * through booleanValue.
         */
        Uzivatel (DType val) {
            this.jmeno = val.getElementAt(0).toString();
            this.skutecneJmeno = val.getElementAt(1).toString();
            this.heslo = val.getElementAt(2).toString();
            this.ucetPovolen = val.getElementAt(3).booleanValue();
            this.vzdalene = new Hashtable();
            this.skupiny = new HashSet();
            nastavPasswords (val.getElementAt(4));      // seznam seznamů hesel
            nastavSkupiny (val.getElementAt(5));        // seznam skupin
        }
        public boolean overHeslo (String zadanoheslo) {
            // A disabled account rejects every password, including the correct one.
            if (!ucetPovolen) return false;
            return (zadanoheslo.equals(heslo));
        }
        /**
         * Přihlásit se ke vzdálenému serveru uloženými údaji pro daný server, jinak vlastními.
         */
        public void prihlasKServeru (Spojeni spojeni) throws MirkaAccessException {
            if (!ucetPovolen) throw new MirkaAccessException("Zakazany ucet.");
            String serv = spojeni.vratAdresu();
            String uziv = null;
            String pass = null;
            // Stored credentials for the connection's address take precedence: with an entry for
            // that address, its login and password are sent instead of the local ones.
            if (vzdalene.containsKey(serv)) {
                Uzivatel uzivatel = (Uzivatel)vzdalene.get(serv);
                uziv = uzivatel.jmeno;
                pass = uzivatel.heslo;
            } else {
                uziv = this.jmeno;
                pass = this.heslo;
            }
            spojeni.login(uziv, pass);
        }
        /**
         * Nastavit heslo bez kontroly.
         */
        void nastavPassword (String newpass) {
            heslo = newpass;
        }
        /**
         * Uložit uživatele jako klíč a hodnotu.
         */
        void uloz (DataOutputStream dos) throws IOException {
            DType key = new DType (jmeno);
            // Element 3 is written as 1.0 or 0.0 so that the constructor's booleanValue read gets
            // the flag back.
            DType val = new DType (6);
            val.setElementAt (new DType(jmeno), 0);
            val.setElementAt (new DType(skutecneJmeno), 1);
            val.setElementAt (new DType(heslo), 2);
            val.setElementAt (ucetPovolen ? new DType(1.0):new DType(0.0), 3);
            val.setElementAt (vratPasswords(), 4);          // list z listů
            val.setElementAt (vratSkupiny(), 5);            // seznam skupin
            key.Uloz (dos);
            val.Uloz (dos);
        }
        /**
         * Vytvořit seznam přístupů ke vzdáleným serverům.
         */
        DType vratSeznamServeru () {
            // The entries carry the @ prefix that wr uses to address a server.
            int n = vzdalene.size();
            DType seznam = new DType(n);
            int i = 0;
            Enumeration enu = vzdalene.keys();
            while (enu.hasMoreElements()) {
                String serv = (String)enu.nextElement();
                seznam.setElementAt(new DType("@"+serv), i++);
            }
            return seznam;
        }
        /**
         * Pomocná metoda vrátit seznam seznamů hesel.
         */
        private DType vratPasswords () {
            int n = vzdalene.size();
            DType seznam = new DType(n);
            int i = 0;
            Enumeration enu = vzdalene.keys();
            while (enu.hasMoreElements()) {
                // Each entry is a three-element list of server, user and password;
                // nastavPasswords(DType) reads it back by taking element 0 as the server and the
                // tail as user and password.
                DType v = new DType(3);
                String serv = (String)enu.nextElement();
                Uzivatel uz = (Uzivatel)vzdalene.get(serv);
                v.setElementAt(new DType(serv), 0);
                v.setElementAt(new DType(uz.jmeno), 1);
                v.setElementAt(new DType(uz.heslo), 2);
                seznam.setElementAt(v, i++);
            }
            return seznam;
        }
        /**
         * Pomocná metoda pro nastavení přístupových hesel.
         */
        private void nastavPasswords (DType p) {
            // A non-list value leaves the table unchanged.
            if (!p.isListBool()) return;
            for (int i = 0; i < p.size(); i++) {
                DType server = p.getElementAt(i);
                nastavPasswords (server.getElementAt(0).toString(), server.tail());
            }
        }
        /**
         * Zpracovává jednotlivé položky přístupového hesla.
         */
        public void nastavPasswords (String serv, DType k) {
            // A non-null k must hold the remote user and then the password, stored in a Uzivatel
            // with an empty full name and no groups; a null k deletes the server entry.
            if (!k.isNull()) {
                String u = k.getElementAt(0).toString();
                String p = k.getElementAt(1).toString();
                vzdalene.put(serv, new Uzivatel(u,p,""));
            } else {
                if (vzdalene.containsKey(serv)) vzdalene.remove (serv);
            }
        }
        /**
         * Vrátit celé jméno, povolení účtu a skupiny (bez hesla).
         */
        public DType vratUser () {
            DType v = new DType(3);
            v.setElementAt(new DType(skutecneJmeno), 0);
            v.setElementAt(ucetPovolen ? new DType(1.0):new DType(0.0), 1);
            v.setElementAt(vratSkupiny(), 2);
            return v;
        }
        public void nastavUser (DType val) {
            skutecneJmeno = val.getElementAt(0).toString();
            ucetPovolen = val.getElementAt(1).booleanValue();
            nastavSkupiny(val.getElementAt(2));
        }
        /**
         * Equal to another Uzivatel with the same name, password and full name, or to a String
         * equal to the name.
         */
        public boolean equals (Object k) {
            if (k instanceof Uzivatel) {
                Uzivatel k2 = (Uzivatel)k;
                return (jmeno.equals(k2.jmeno))
                    && (heslo.equals(k2.heslo))
                    && (skutecneJmeno.equals(k2.skutecneJmeno));
            } else {
                return (k instanceof String) ? jmeno.equals(k) : false;
            }
        }
        /**
         * Správa seznamů skupin.
         */
        private void nastavSkupiny (DType skup) {
            // A non-list input clears all groups instead of being ignored.
            if (!skup.isListBool()) {
                skupiny = new HashSet();
                return;
            }
            skupiny = new HashSet (skup.size());
            for (int i = 0; i < skup.size(); i++) {
                skupiny.add (skup.getElementAt(i).toString().toUpperCase());
            }
        }
        private DType vratSkupiny () {
            DType v = new DType(skupiny.size());
            int i = 0;
            for (String s : (HashSet<String>)skupiny) {
                v.setElementAt (new DType(s), i++);
            }
            return v;
        }
        void pridejSkupinu (String skupina) {
            skupiny.add (skupina.toUpperCase());
        }
        void vyjmiSkupinu (String skupina) {
            // Removes the exact string; the only caller here passes a group name that wr has
            // already checked is all upper case.
            if (jeClenem(skupina)) skupiny.remove (skupina);
        }
        void pridejSkupiny (HashSet skups) {
            for (String s : (HashSet<String>)skupiny) {
                if (!skups.contains(s)) skups.add (s);
            }
        }
        boolean jeClenem (String skupina) {
            return skupiny.contains(skupina);
        }
    }

}
