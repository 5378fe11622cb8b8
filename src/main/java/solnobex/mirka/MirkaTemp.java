package solnobex.mirka;

import solnobex.dtype.DType;

//  Lokalni docasna nastenka, jejiz obsah se nikam neuklada

class MirkaTemp extends MirkaLocal {
  /**
   * Konstruktor docasne nastenky.
   */
  MirkaTemp( MNBS mnbs, DType adresa, String uzivatel, String kodPrav ) {
    super( mnbs, adresa );
    init( uzivatel, kodPrav );
  }
  MirkaTemp( MNBS mnbs, DType adresa, String uzivatel ) {
    // The default code grants the creator all nine rights letters.
    this( mnbs, adresa, uzivatel, "RIWONCLAE" );
  }
  MirkaTemp( MNBS mnbs, DType adresa ) {
    this( mnbs, adresa, "EVERYONE", "RIWONCLAE" );
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //  Overwritovaci funkce
  //  Zalozeni nove nastenky
  /**
   * Vznik noveho potomka na nastence.
   * Adresa potomka se odvodi ze zadane struktury, ktera nesmi byt null.
   * Kdyz uz nastenka na teto adrese existuje, nic se nedeje.
   */
  void create( String pozadovatel, DType rodic ) throws MirkaAccessException {
    if ( !muzeN( pozadovatel ) ) {
      throw new MirkaAccessException();
    }
    oznacOperaci();
    // Must run before createChildAddress, which relies on a non-null parent structure.
    if ( rodic.isNull() ) {
      throw new MirkaAccessException();
    }
    //  Ziskam adresu noveho listu.
    DType adrNovaNastenka = createChildAddress( rodic );
    //  Kdyz uz existuje, nemusim dale poustet
    if ( mnbs.vratNastenku( adrNovaNastenka ) != null ) {
      return;
    }
    // The creator, not the parent's owners, gets full rights to the child.
    Mirka nastenka = new MirkaTemp( mnbs, adrNovaNastenka, pozadovatel, "RIWONCLAE" );
    DType  nazev   = new DType( "TEMP" );
    mnbs.create( nastenka, adrNovaNastenka, nazev );
    return;
  }

  /**
   * Zruseni nastenky.
   */
  void remove( String pozadovatel ) throws MirkaAccessException {
    if ( !muzeE( pozadovatel ) ) {
      throw new MirkaAccessException();
    }
    mnbs.remove( adresa );
  }
  /**
   * Synchronizace - docasna nastenka se nikam neuklada.
   */
  synchronized void synchronizace() {
  }
  synchronized void zavri() {
    // After closing, any further operation on this board throws NullPointerException.
    nastenka = null;
    prava    = null;
  }
}
