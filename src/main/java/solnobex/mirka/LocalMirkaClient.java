/*
 * Gives in-process access to boards held by an MNBS instance that is loaded from a definition
 * file. login checks the name and password with MNBS, remembers the user and sets the inherited
 * nastenka to that user's home address. Each board operation resolves its address through
 * mnbs.vratNastenku and throws MirkaAccessException when no board matches. Otherwise it forwards
 * the call, with the current user name, to that Mirka while holding the Mirka object's monitor.
 * Calls made through this class on the same Mirka object therefore run one at a time. close shuts
 * MNBS down and must be the last call.
 */
package solnobex.mirka;

import java.io.File;

import solnobex.dtype.DType;

/**
 * Implementace klienta pro prime volani Mirky.
 */
public class LocalMirkaClient extends MirkaClient {
  /**
   * Board registry created by the constructor; close sets it to null, so no board call may follow
   * close.
   */
  MNBS mnbs;
  /**
   * Name of the logged-in user, or null when nobody is logged in. Every Mirka call receives
   * whatever this holds at that moment.
   */
  String uzivatel ;



  /**
   * Vytvori instanci (lokalniho) klienta podle definicniho souboru.
   */
  public LocalMirkaClient(File f) {
    mnbs=new MNBS(f);
  }

  /**
   * Vytvori instaci (lokalniho) klienta podle souboru mirka/mnbs.mrk
   */
  public LocalMirkaClient() {
    // The path is relative to the working directory, e.g. mirka/mnbs.mrk on Unix-like systems.
    this(new File("mirka"+File.separator+"mnbs.mrk"));
  }


  public void login(String user, String heslo) throws MirkaAccessException {
    // Only a true result from MNBS counts as success. On false the user is cleared before the
    // exception, so a failed login also ends any earlier session.
    if (mnbs.login(user,heslo)) {
      uzivatel=user;

      // vytvor nastenku
      nastenka=new DType(2);
      // The home address is a two-element list; for user u1 it holds HOME at index 0 and u1 at
      // index 1.
      nastenka.setElementAt(new DType("HOME"),0);
      nastenka.setElementAt(new DType(uzivatel),1);
    } else {
      uzivatel=null;
      throw new MirkaAccessException("Bad password or username");
    }
  }

  /**
   * Odhlasi uzivatele.
   */
  public void logout() {
    // Only forgets the user; nastenka keeps the home address of the previous login.
    uzivatel=null;
  }

  /**
   * Vyhodi vyjimku v pripade, ze neni nikdo prihlasen.
   */
  private void otestujPrihlaseni() throws MirkaAccessException {
    // A null user name is the only state treated as logged out.
    if (uzivatel==null)
      throw new MirkaAccessException("Nobody is loged in");
  }

  /*
  ***********************************
  * Volane metody Mirky *
  ***********************************
   */
  public DType inp(DType nastenka, DType vzoreq) throws MirkaAccessException {
    Mirka mirka;
    DType dt=new DType();

    // The board is looked up on every call and not kept in this class, so the result reflects what
    // MNBS holds for this address now.
    mirka=mnbs.vratNastenku(nastenka);

    if (mirka!=null) {
      // Locking the Mirka object itself serialises every call made through this client on that
      // board, including calls from other threads.
      synchronized(mirka) {
        dt=mirka.in(uzivatel,vzoreq);
      }
      return dt;
    } else {
      throw new MirkaAccessException("Mirka not found.");
    }
  }

  public DType rdp(DType nastenka, DType vzoreq) throws MirkaAccessException {
    Mirka mirka;
    DType dt=new DType();

    mirka=mnbs.vratNastenku(nastenka);

    if (mirka!=null) {
      synchronized (mirka) {
        dt=mirka.rd(uzivatel,vzoreq);
      }
      return dt;
    } else {
      throw new MirkaAccessException("Mirka not found.");
    }
  }

  public DType rdq(DType nastenka, DType vzoreq) throws MirkaAccessException {
    Mirka mirka;
    DType dt=new DType();

    mirka=mnbs.vratNastenku(nastenka);

    if (mirka!=null) {
      synchronized (mirka) {
        dt=mirka.rdq(uzivatel,vzoreq);
      }
      return dt;
    } else {
      throw new MirkaAccessException("Mirka not found.");
    }
  }

  public void out(DType nastenka, DType vzoreq, DType data) throws MirkaAccessException {
    Mirka mirka;

    mirka=mnbs.vratNastenku(nastenka);

    if (mirka!=null) {
      synchronized (mirka) {
        mirka.out(uzivatel,vzoreq,data);
      }
    } else {
      throw new MirkaAccessException("Mirka not found.");
    }
  }

  public void wr(DType nastenka, DType vzoreq, DType data) throws MirkaAccessException {
    Mirka mirka;

    mirka=mnbs.vratNastenku(nastenka);

    if (mirka!=null) {
      synchronized (mirka) {
        mirka.wr(uzivatel,vzoreq,data);
      }
    } else {
      throw new MirkaAccessException("Mirka not found.");
    }
  }

  public void outq(DType nastenka, DType vzoreq, DType data) throws MirkaAccessException {
    Mirka mirka;

    mirka=mnbs.vratNastenku(nastenka);

    if (mirka!=null) {
      synchronized (mirka) {
        mirka.outq(uzivatel,vzoreq,data);
      }
    } else {
      throw new MirkaAccessException("Mirka not found.");
    }
  }

  public void wrq(DType nastenka, DType vzoreq, DType data) throws MirkaAccessException {
    Mirka mirka;

    mirka=mnbs.vratNastenku(nastenka);

    if (mirka!=null) {
      synchronized (mirka) {
        mirka.wrq(uzivatel,vzoreq,data);
      }
    } else {
      throw new MirkaAccessException("Mirka not found.");
    }
  }

  public void copy(DType srcNastenka, DType vzoreq,DType destNastenka, DType destAdresa) throws MirkaAccessException {
    Mirka mirka;

    mirka=mnbs.vratNastenku(srcNastenka);

    // Equality here is DType.equals on the two addresses. On a match the board copies within
    // itself under one lock, and destNastenka is never looked up.
    if (srcNastenka.equals(destNastenka)) {
      if (mirka!=null) {
        synchronized (mirka) {
          mirka.copy(uzivatel,vzoreq,destAdresa);
        }
      } else {
        throw new MirkaAccessException("Mirka not found.");
      }
    } else {
      // kopirovani na jine nastence ... musim pri kopirovani do nastenky zamknout i tu druhou ;-)
      Mirka destMirka=mnbs.vratNastenku(destNastenka);

      // Both boards must exist before anything is read, so a missing destination leaves the source
      // board untouched.
      if (mirka==null || destMirka==null) {
        throw new MirkaAccessException("Mirka not found.");
      }

      // The two locks are taken one after the other, never nested, so two copies running in
      // opposite directions cannot deadlock.
      DType data;
      // The value read with rdq under the source lock is written with outq under the destination
      // lock. Between the two blocks other threads may change either board, so a cross-board copy
      // is not one atomic step.
      synchronized (mirka) {
        data = mirka.rdq(uzivatel,vzoreq);
      }
      synchronized (destMirka) {
        destMirka.outq(uzivatel,destAdresa,data);
      }
    }
  }

  public void  nastavPrava(DType nastenka, String kodPrav) throws MirkaAccessException {
    Mirka mirka;

    mirka=mnbs.vratNastenku(nastenka);

    if (mirka!=null) {
      synchronized (mirka) {
        mirka.nastavPrava(uzivatel,kodPrav);
      }
    } else {
      throw new MirkaAccessException("Mirka not found.");
    }
  }

  public void nastavVsechnaPrava(DType nastenka, DType prava) throws MirkaAccessException {
    Mirka mirka;

    mirka=mnbs.vratNastenku(nastenka);

    if (mirka!=null) {
      synchronized (mirka) {
        mirka.nastavVsechnaPrava(uzivatel, prava);
      }
    } else {
      throw new MirkaAccessException("Mirka not found.");
    }
  }

  public String vratPrava(DType nastenka) throws MirkaAccessException {
    Mirka mirka;

    mirka=mnbs.vratNastenku(nastenka);

    if (mirka!=null) {
      synchronized (mirka) {
        // Returning from inside the block still releases the monitor, so the rights string is read
        // while the board is locked.
        return mirka.vratPrava(uzivatel);
      }
    } else {
      throw new MirkaAccessException("Mirka not found.");
    }
  }

  public DType vratVsechnaPrava(DType nastenka) throws MirkaAccessException {
    Mirka mirka;
    DType dt=new DType();

    mirka=mnbs.vratNastenku(nastenka);

    if (mirka!=null) {
      synchronized (mirka) {
        dt=mirka.vratVsechnaPrava(uzivatel);
      }
      return dt;
    } else {
      throw new MirkaAccessException("Mirka not found.");
    }
  }

  public void create(DType nastenka, DType link) throws MirkaAccessException {
    // Prints the call and, under the lock, the board's runtime class to standard output as a
    // trace.
    System.out.println("Klient: create ("+nastenka+", "+link+")");

    Mirka mirka;

    mirka=mnbs.vratNastenku(nastenka);

    if (mirka!=null) {
      synchronized (mirka) {
        System.out.println("Nastenka "+nastenka+" je typu "+mirka.getClass()+".");
        mirka.create(uzivatel,link);
        System.out.println("***");
      }
    } else {
      throw new MirkaAccessException("Mirka not found.");
    }
  }

  public void remove(DType nastenka) throws MirkaAccessException {
    Mirka mirka;

    mirka=mnbs.vratNastenku(nastenka);

    if (mirka!=null) {
      synchronized (mirka) {
        mirka.remove(uzivatel);
      }
    } else {
      throw new MirkaAccessException("Mirka not found.");
    }
  }

  public DType list(DType nastenka) throws MirkaAccessException {
    Mirka mirka;
    DType dt=new DType();

    mirka=mnbs.vratNastenku(nastenka);

    if (mirka!=null) {
      synchronized (mirka) {
        dt=mirka.list(uzivatel);
      }
      // order() runs after the lock is released, on the list that Mirka returned.
      return dt.order();
    } else {
      throw new MirkaAccessException("Mirka not found.");
    }
  }

  public DType rlist(DType nastenka) throws MirkaAccessException {
    System.out.println("LocalMirkaClient.rlist");
    Mirka mirka;
    DType dt=new DType();

    mirka=mnbs.vratNastenku(nastenka);

    if (mirka!=null) {
      synchronized (mirka) {
        dt=mirka.rlist(uzivatel);
        System.out.println("Prijato :"+dt);
      }
      return dt.order();
    } else {
      throw new MirkaAccessException("Mirka not found.");
    }
  }

  public String rrd(DType nastenka, String jmeno) throws MirkaAccessException {
    Mirka mirka;

    mirka=mnbs.vratNastenku(nastenka);

    if (mirka!=null) {
      synchronized (mirka) {
        return mirka.rrd(uzivatel,jmeno);
      }
    } else {
      throw new MirkaAccessException("Mirka not found.");
    }
  }

  public void rwr(DType nastenka, String jmeno, String kodPrav) throws MirkaAccessException {
    Mirka mirka;

    mirka=mnbs.vratNastenku(nastenka);

    if (mirka!=null) {
      synchronized(mirka) {
        mirka.rwr(uzivatel,jmeno,kodPrav);
      }
    } else {
      throw new MirkaAccessException("Mirka not found.");
    }
  }

  /**
   * Ukonci spojeni s Mirkou.
   */
  public void close() {
    // MNBS is closed first and then dropped, so this client cannot be used for further logins or
    // board calls.
    mnbs.zavri();
    mnbs=null;
  }
}
