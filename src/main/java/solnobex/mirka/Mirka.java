/*
 * Base class for every board: it holds the board's address and a reference to the registry, and
 * declares the operations each board kind implements. It tracks the time of the last operation so
 * the registry can close idle boards. Rights are a bitmask of the short flags below, convertible
 * to and from a string of letters.
 */
package solnobex.mirka;

import java.util.Date;

import solnobex.dtype.DType;

/**
  * Nastěnka.
  */
abstract class Mirka {
  
  /**
   * Epoch milliseconds of the last oznacOperaci, starting at construction time.
   */
  private long posledniPristup = (new java.util.Date()).getTime();
  
  protected MNBS mnbs;
  protected DType adresa;
  /**
   * Each right is a distinct power of two, so sets of rights combine with | and are tested with &.
   */
  protected static short RR = 1;
  protected static short RI = 2;
  protected static short RO = 4;
  protected static short RW = 8;
  protected static short RC = 16;
  protected static short RL = 32;
  protected static short RN = 64;
  protected static short RA = 128;
  protected static short RE = 256;
  
  protected Mirka(MNBS m, DType a) {
    mnbs=m;
    adresa=a;
  }
  
  /**
   * Letters are matched ignoring case and any other character is skipped, so "rwL" gives 1|8|32 =
   * 41 and "rwx" gives 9; repeated letters change nothing.
   */
  protected short prevedNaPrava(String p) {
    short result=0;
    for(int i=0;i<p.length();i++) {
      switch (p.charAt(i)) {
        case 'N':
        case 'n':  result |= RN; break;
        case 'R':
        case 'r':  result |= RR; break;
        case 'W':
        case 'w':  result |= RW; break;
        case 'O':
        case 'o':  result |= RO; break;
        case 'I':
        case 'i':  result |= RI; break;
        case 'C':
        case 'c':  result |= RC; break;
        case 'E':
        case 'e':  result |= RE; break;
        case 'L':
        case 'l':  result |= RL; break;
        case 'A':
        case 'a':  result |= RA; break;
      }
    }
    return result;
  }
  
  /**
   * Letters come out upper-case in the fixed order R I O W C N E L A, whatever order they went in:
   * 41 becomes "RWL".
   */
  protected String pravaNaString(short p) {
    String result="";
    if ((p&RR)!=0) result+="R";
    if ((p&RI)!=0) result+="I";
    if ((p&RO)!=0) result+="O";
    if ((p&RW)!=0) result+="W";
    if ((p&RC)!=0) result+="C";
    if ((p&RN)!=0) result+="N";
    if ((p&RE)!=0) result+="E";
    if ((p&RL)!=0) result+="L";
    if ((p&RA)!=0) result+="A";
    return result;
  }
      
  // Svobodne operace v ramci nastenky
  abstract boolean contains(DType q);
  abstract DType in(String u, DType q) throws MirkaAccessException;
  abstract DType rd(String u, DType q) throws MirkaAccessException;
  abstract DType rdq(String u, DType q) throws MirkaAccessException;
  abstract void out(String u, DType q, DType c) throws MirkaAccessException;
  abstract void wr(String u, DType q, DType c) throws MirkaAccessException;

  abstract void outq(String u, DType q, DType c) throws MirkaAccessException;
  abstract void wrq(String u, DType q, DType c) throws MirkaAccessException;
  abstract void copy(String u, DType ads1, DType ads2) throws MirkaAccessException;
  
  // Nastavovani prav
  abstract void nastavPrava(String u, String p) throws MirkaAccessException;
  abstract void nastavVsechnaPrava(String u, DType p) throws MirkaAccessException;
  abstract String vratPrava(String u) throws MirkaAccessException;
  abstract DType vratVsechnaPrava(String u) throws MirkaAccessException;
  
  // Strukturalni operace - vytvareni a zruseni souboru
  abstract void create(String u, DType link) throws MirkaAccessException;
  abstract void remove(String u) throws MirkaAccessException;
  
  // Strukturalni operace - prohledavani nastenky
  abstract DType list(String u) throws MirkaAccessException;
  abstract DType rlist(String u) throws MirkaAccessException;
  
  // Vzdalene operace v ramci nastenky
  abstract String rrd(String u, String jmeno) throws MirkaAccessException;
  abstract void rwr(String u, String jmeno, String kodPrav) throws MirkaAccessException;
  
  // Systemove operace
  abstract void synchronizace();
  abstract void zavri();
  
  /**
   * Milliseconds since the last operation, narrowed to int, so an idle time beyond
   * Integer.MAX_VALUE (about 24.8 days) wraps to a negative value.
   */
  int dobaNecinnosti() {
    return (int)((new java.util.Date()).getTime()-posledniPristup);
  }
  
  protected void oznacOperaci() {
    posledniPristup=(new java.util.Date()).getTime();
  }
  
  /**
   * Builds a child board's address by appending question to this board's address; a question whose
   * isNull() is true is refused with MirkaAccessException.
   */
  protected DType createChildAddress(DType question) throws MirkaAccessException {
    System.out.println("Hledam adresu pro nastenku "+question+".");
    if (question.isNull()) throw new MirkaAccessException();
    DType result=null;
    if (question.isStringBool() || question.isDoubleBool()) {
      result=DType.concat(adresa,question);
    } else {
      // Any other kind of value, such as a list, is first wrapped in a one-element list before
      // concatenation.
      DType item=new DType(1);
      item.setElementAt(question,0);
      result=DType.concat(adresa,item);
    }
    return result;
  }
}
