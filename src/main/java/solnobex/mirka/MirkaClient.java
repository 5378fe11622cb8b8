/*
 * Client-side API to boards. A client keeps a current board address set by cm, and each short
 * method passes that address on to the abstract form taking an explicit address; copy uses it as
 * both source and target board. Implementations supply the non-blocking inp and rdp. The blocking
 * in and rd are built here by polling those until a result whose isNull() is false arrives.
 */
package solnobex.mirka;

import solnobex.dtype.DType;

/**
  * Klient nastěnky.
  */
public abstract class MirkaClient {

  /**
   * Current board address; null until cm is called, and passed unchanged to implementations.
   */
  protected DType nastenka;

  // Přihlašování klienta k nástěnce
  public abstract void login(String u, String p) throws MirkaAccessException;
  public abstract void logout();

  // Nastaveni a vraceni aktualni nastenky
  public void cm(DType q) {nastenka=q;}
  public DType pwm() {return nastenka;}
  
  // Svobodné operace
  public DType inp(DType question) throws MirkaAccessException {
    return inp(nastenka, question);
  }
  public DType rdp(DType question) throws MirkaAccessException {
    return rdp(nastenka, question);
  }
  public DType in(DType question) throws MirkaAccessException {
    return in(nastenka, question);
  }
  public DType rd(DType question) throws MirkaAccessException {
    return rd(nastenka, question);
  }
  public DType rdq(DType question) throws MirkaAccessException {
    return rdq(nastenka, question);
  }
  public void out(DType question, DType content) throws MirkaAccessException {
    out(nastenka, question, content);
  }
  public void wr(DType question, DType content) throws MirkaAccessException {
    wr(nastenka,question, content);
  }

  public void outq(DType question, DType content) throws MirkaAccessException {
    outq(nastenka,question, content);
  }
  public void wrq(DType question, DType content) throws MirkaAccessException {
    wrq(nastenka,question, content);
  }
  public void copy(DType adr1, DType adr2) throws MirkaAccessException {
    // Source and target both lie on the current board.
    copy(nastenka,adr1,nastenka,adr2);
  }
  
  // Nastavovani prav
  public void nastavPrava(String kodPrav) throws MirkaAccessException {
    nastavPrava(nastenka,kodPrav);
  }
  public void nastavVsechnaPrava(DType p) throws MirkaAccessException {
    nastavVsechnaPrava(nastenka,p);
  }
  public String vratPrava() throws MirkaAccessException {
    return vratPrava(nastenka);
  }
  public DType vratVsechnaPrava() throws MirkaAccessException {
    return vratVsechnaPrava(nastenka);
  }
  
  // Strukturalni operace - vytvareni a zruseni souboru
  public void create(DType link) throws MirkaAccessException {
    create(nastenka,link);
  }
  public void remove() throws MirkaAccessException {
    remove(nastenka);
  }
  
  // Strukturalni operace - prohledavani nastenky
  public DType list() throws MirkaAccessException {
    return list(nastenka);
  }
  public DType rlist() throws MirkaAccessException {
    return rlist(nastenka);
  }
  
  // Vzdalene operace v ramci nastenky
  public String rrd(String jmeno) throws MirkaAccessException {
    return rrd(nastenka,jmeno);
  }
  public void rwr(String jmeno, String kodPrav) throws MirkaAccessException {
    rwr(nastenka,jmeno,kodPrav);
  }
  
  // Neblokujici operace a jejich blokujici varianty
  public abstract DType inp(DType adress, DType question) throws MirkaAccessException;
  /**
   * Polls inp until isNull() is false, sleeping between tries with a delay that starts at 2 ms and
   * doubles: 2, 4, 8, up to 131072 ms. The next doubling gives 262144, above the 240000 ms limit,
   * so the delay falls back to 2, and one full cycle waits about 262 seconds. A
   * MirkaAccessException from inp ends the wait at once.
   */
  public DType in(DType adress, DType question) throws MirkaAccessException {
    DType result=new DType();
    try {
      long interval=2;
      while ((result=inp(adress, question)).isNull()) {
        java.lang.Thread.sleep(interval);
        interval *= 2;
        if (interval>4*60*1000) interval=2; // Pokud cekam 4 minuty, pustim zpet na dve milisekundy
      }
    } catch(InterruptedException e) {
      // An interrupt ends the wait with the thread's interrupt flag set again, and the caller gets
      // the last inp result, whose isNull() is true.
      Thread.currentThread().interrupt();
    }
    return result;
  }
  public abstract DType rdp(DType adress, DType question) throws MirkaAccessException;
  /**
   * Same polling and back-off as in, but over rdp instead of inp.
   */
  public DType rd(DType adress, DType question) throws MirkaAccessException {
    DType result=new DType();
    try {
      long interval=2;
      while ((result=rdp(adress, question)).isNull()) {
        java.lang.Thread.sleep(interval);
        interval *= 2;
        if (interval>4*60*1000) interval=2; // Pokud cekam 4 minuty, pustim zpet na dve milisekundy
      }
    } catch(InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    return result;
  }
  public abstract DType rdq(DType adress, DType question) throws MirkaAccessException;
  
  // Zakladni operace v ramci nastenky
  public abstract void out(DType adress, DType question, DType content) throws MirkaAccessException;
  public abstract void wr(DType adress, DType question, DType content) throws MirkaAccessException;

  // Zakladni operace v ramci nastenky
  public abstract void outq(DType adress, DType question, DType content) throws MirkaAccessException;
  public abstract void wrq(DType adress, DType question, DType content) throws MirkaAccessException;
  public abstract void copy(DType adr0, DType adr1, DType cilNastenka, DType cil) throws MirkaAccessException;

  // Nastavovani prav
  public abstract void nastavPrava(DType adress, String kodPrav) throws MirkaAccessException;
  public abstract void nastavVsechnaPrava(DType adress, DType p) throws MirkaAccessException;
  public abstract String vratPrava(DType adress) throws MirkaAccessException;
  public abstract DType vratVsechnaPrava(DType adress) throws MirkaAccessException;
  
  // Strukturalni operace - vytvareni a zruseni souboru
  public abstract void create(DType adress, DType link) throws MirkaAccessException;
  public abstract void remove(DType adress) throws MirkaAccessException;
  
  // Strukturalni operace - prohledavani nastenky
  public abstract DType list(DType adress) throws MirkaAccessException;
  public abstract DType rlist(DType adress) throws MirkaAccessException;
  
  // Vzdalene operace v ramci nastenky
  public abstract String rrd(DType adress, String jmeno) throws MirkaAccessException;
  public abstract void rwr(DType adress, String jmeno, String kodPrav) throws MirkaAccessException;
  
  // Ukonceni komunikace
  public abstract void close();
  
}
