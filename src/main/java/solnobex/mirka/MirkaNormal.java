package solnobex.mirka;

import java.util.Enumeration;
import java.util.Hashtable;

import solnobex.dtype.DType;

//  Spolecny predek nastenek, ktere drzi obsah a prava u sebe

abstract class MirkaNormal extends Mirka {
  /**
   * Keys are DType paths and values are DType data. It is set to null by zavri in subclasses,
   * after which every access fails.
   */
  protected Hashtable nastenka  = new Hashtable(); //  Aktualni obsah nastenky - ( klic => hodnota )
  /**
   * Holds user and group names mapped to Short bit masks. Names equal to their own upper case form
   * are treated as groups.
   */
  protected Hashtable prava     = new Hashtable(); //  Prava k nastence  - ( jmeno => prava )
  /**
   * This is a one-entry cache for vratPravaPro. Any change to prava must reset or refresh it, or
   * stale rights are returned.
   */
  protected String aktualniUzivatel;               //  Uzivatel, pro ktereho jsou cachovana prava
  protected short   aktualniPrava;                 //  Cachovana prava tohoto uzivatele
  /**
   * Only persisting subclasses read this flag; they skip writing while it stays false.
   */
  protected boolean zmeneno = false;               //  Byl od posledni synchronizace obsah zmenen ?
  ////////////////////////////////////////////////////////////////////////////////////////////
  //  Konstruktor
  protected MirkaNormal( MNBS mnbs, DType adresa ) {
    super( mnbs, adresa );
  }
  ////////////////////////////////////////////////////////////////////////////////////////////
  //  Inicializace prav zadanemu uzivateli
  protected void init( String uzivatel, String kodPrav ) {
    // Adds or overwrites rights without clearing the cache, so it is meant to be called before any
    // rights query.
    prava.put( uzivatel, new Short( prevedNaPrava( kodPrav ) ) );
  }
  /**
   * True if any entry, user or group, holds the full A bit; an empty table gives false.
   */
  private boolean jeSpravcePrav() {
    boolean nalezen = false;
    Enumeration klice = prava.keys();
    while ( klice.hasMoreElements() ) {
      String klic = (String) klice.nextElement();
      if ( ( ( ( Short ) prava.get( klic ) ).shortValue() & RA ) == RA ) {
        nalezen = true;
      }
    }
    return nalezen;
  }
  //  Administrator ma vzdy prava N a E, pravo A jen kdyz ho nema nikdo jiny
  private short zarucPravaAdministratora() {
    short vlastni = ( short )( RN | RE );
    if ( !jeSpravcePrav() ) {
      vlastni |= RA;
    }
    return vlastni;
  }
  ////////////////////////////////////////////////////////////////////////////////////////////
  //  Vrati prava k nastence uzivateli jmeno

  private short vratPravaPro( String uzivatel ) {
    // A cache hit returns early, so rights changed in prava since the last lookup are not seen
    // until aktualniUzivatel is reset.
    if ( ( aktualniUzivatel != null ) && uzivatel.equals( aktualniUzivatel ) ) {
      return aktualniPrava;
    }
    else if ( prava.containsKey( uzivatel ) ) {
      // A direct user entry takes precedence and group entries are then ignored entirely.
      aktualniUzivatel = uzivatel;
      aktualniPrava = ( ( Short ) prava.get( uzivatel ) ).shortValue();
      //  Kdyz je to administrator, garantuju mu prava spravce
      if ( uzivatel.equals( "administrator" ) ) {
        aktualniPrava |= zarucPravaAdministratora();
      }
      return aktualniPrava;
    }
    else {
      aktualniUzivatel = uzivatel;
      aktualniPrava  = 0;
      boolean nalezen   = false;
      Enumeration klice = prava.keys();
      while ( klice.hasMoreElements() ) {
        //  Skupiny jsou zapsany velkymi pismeny
        String skupina = (String) klice.nextElement();
        // Rights from every matching group are ORed; membership is decided by MNBS.isMember.
        if ( skupina.equals( skupina.toUpperCase() ) && mnbs.isMember( uzivatel, skupina ) ) {
          nalezen  = true;
          aktualniPrava |= ( ( Short ) prava.get( skupina ) ).shortValue();
        }
      }
      if ( nalezen ) {
        //  Kdyz je to administrator, garantuju mu prava spravce
        if ( uzivatel.equals( "administrator" ) ) {
          aktualniPrava |= zarucPravaAdministratora();
        }
        return aktualniPrava;
      }
      else if ( prava.containsKey( "EVERYONE" ) ) {
        aktualniUzivatel = uzivatel;
        aktualniPrava = ( ( Short ) prava.get( "EVERYONE" ) ).shortValue();
        //  Kdyz je to administrator, garantuju mu prava spravce
        if ( uzivatel.equals( "administrator" ) ) {
          aktualniPrava |= zarucPravaAdministratora();
        }
        return aktualniPrava;
      }
      //  Kdyz je uzivatelem "administrator", dostane aspon prava spravce
      else if ( uzivatel.equals( "administrator" ) ) {
        aktualniPrava = zarucPravaAdministratora();
        return aktualniPrava;
      }
      else {
        // The cache holds 0 for this user, so further calls return 0 until it is reset.
        return 0;
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////
  //  Dotazy na jednotliva prava
  //  Komunikacni operace
  protected boolean muzeR( String uzivatel ) {
    // Each check calls vratPravaPro, so the first check for a new user may query group membership.
    return ( ( vratPravaPro( uzivatel ) & RR ) != 0 );
  }
  protected boolean muzeI( String uzivatel ) {
    return ( ( vratPravaPro( uzivatel ) & RI ) != 0 );
  }
  protected boolean muzeO( String uzivatel ) {
    return ( ( vratPravaPro( uzivatel ) & RO ) != 0 );
  }
  protected boolean muzeW( String uzivatel ) {
    return ( ( vratPravaPro( uzivatel ) & RW ) != 0 );
  }
  protected boolean muzeC( String uzivatel ) {
    return ( ( vratPravaPro( uzivatel ) & RC ) != 0 );
  }
  //  Operace se strukturou
  protected boolean muzeN( String uzivatel ) {
    return ( ( vratPravaPro( uzivatel ) & RN ) != 0 );
  }
  protected boolean muzeL( String uzivatel ) {
    return ( ( vratPravaPro( uzivatel ) & RL ) != 0 );
  }
  protected boolean muzeA( String uzivatel ) {
    return ( ( vratPravaPro( uzivatel ) & RA ) != 0 );
  }
  protected boolean muzeE( String uzivatel ) {
    return ( ( vratPravaPro( uzivatel ) & RE ) != 0 );
  }
  ////////////////////////////////////////////////////////////////////////////////////////////
  // FXNS : contains, nastavPrava,
  //        nastavVsechnaPrava, vratPrava, vratVsechnaPrava
  /**
   * Contains
   * synchronized boolean contains( DType klic );
   * Vrati true pokud je dany klic uvnitr Mirky, jinak vrati false.
   */
  synchronized boolean contains( DType klic ) {
    return nastenka.containsKey( klic );
  }
  /**
   * Nastav prava.
   * synchronized void nastavPrava( String identifikace, String prava );
   * Nastavi pozadovana prava uzivateli nebo skupine.
   */
  synchronized void nastavPrava( String uzivatel, String kodPrav ) throws MirkaAccessException {
    if ( !muzeA( uzivatel ) ) {
      throw new MirkaAccessException();
    }
    oznacOperaci();
    zmeneno = true;
    prava.put( uzivatel, new Short( prevedNaPrava( kodPrav ) ) );
    // The cache is dropped, so the mask is computed anew for the caller.
    aktualniUzivatel = null;
    aktualniPrava = vratPravaPro( uzivatel );
  }
  /**
   * Nastav vsechna prava.
   * synchronized void nastavVsechnaPrava( String identifikace, DType prava );
   * Nastavi vsechna prava k nastence vsem uzivatelum a skupinam.
   */
  synchronized void nastavVsechnaPrava( String uzivatel, DType zmenenaPrava ) throws MirkaAccessException {
    if ( !muzeA( uzivatel ) ) {
      throw new MirkaAccessException();
    }
    oznacOperaci();
    zmeneno = true;
    // Rights are cleared before the input is validated, so a non-list argument leaves the board
    // with no entries.
    prava.clear();
    aktualniUzivatel = null;
    if ( !zmenenaPrava.isListBool() ) {
      return;
    }
    for ( int i = 0; i < zmenenaPrava.size(); i++ ) {
      DType kombinace = zmenenaPrava.getElementAt( i );
      if ( kombinace.isListBool() ) {
        // Each pair must be a two-element list [name, code]; pairs with non-string parts are
        // skipped silently.
        DType jmeno    = kombinace.getElementAt( 0 );
        DType kodPrav = kombinace.getElementAt( 1 );
        if ( jmeno.isStringBool() && kodPrav.isStringBool() ) {
          prava.put( jmeno.toString(), new Short( prevedNaPrava( kodPrav.toString() ) ) );
        }
      }
    }
  }
  /**
   * Vrati prava.
   * synchronized String vratPrava( String identifikace );
   * Vrati prava uzivatele nebo skupiny.
   */
  synchronized String vratPrava( String uzivatel ) {
    oznacOperaci();
    return pravaNaString( vratPravaPro( uzivatel ) );
  }
  /**
   * Vrati vsechna prava
   * synchronized DType vratVsechnaPrava( String identifikace );
   * Vrati prava vsech skupin uzivatelu a vrati je v podobe DTypu:
   * 
   * [ [uzivatel1, prava_uzivatele1], [uzivatel2, prava_uzivatele2], ... ]
   */
  synchronized DType vratVsechnaPrava( String uzivatel ) throws MirkaAccessException {
    if ( !muzeA( uzivatel ) ) {
      throw new MirkaAccessException();
    }
    oznacOperaci();
    //  Pripravim si DType pro vraceni
    int      velikost = prava.size();
    DType vysledek  = new DType( velikost );
    int      poradi   = 0;
    Enumeration klice     = prava.keys();
    while ( klice.hasMoreElements() ) {
      String jmeno = ( String ) klice.nextElement();
      String sPrava = pravaNaString( ( ( Short ) prava.get( jmeno ) ).shortValue() );
      DType kombinace = new DType( 2 );
      kombinace.setElementAt( new DType( jmeno ), 0 );
      kombinace.setElementAt( new DType( sPrava ), 1 );
      vysledek.setElementAt( kombinace, poradi );
      poradi++;
    }
    aktualniPrava = vratPravaPro( uzivatel );
    return vysledek;
  }
  ////////////////////////////////////////////////////////////////////////////////////////////
  // FXNS : list, rlist, rrd, rwr,
  /**
   * List
   * synchronized DType list( String identifikace );
   * Vrati seznam klicu, ktere obsahuje.
   */
  synchronized DType list( String uzivatel ) throws MirkaAccessException {
    if ( !muzeL( uzivatel ) ) {
      throw new MirkaAccessException();
    }
    oznacOperaci();
    int      velikost = nastenka.size();
    DType list     = new DType( velikost );
    int      index    = 0;
    // Order follows Hashtable enumeration, which is unspecified; RemoteMirkaClient sorts the
    // result with order().
    Enumeration klice = nastenka.keys();
    while ( klice.hasMoreElements() ) {
      list.setElementAt( ( DType ) klice.nextElement(), index );
      index++;
    }
    return list;
  }
  /**
   * Rlist
   * synchronized DType rlist( String identifikace );
   * Vrati seznam skupin uzivatelu a uzivatelu, kteri mohou k nastence pristupovat.
   */
  synchronized DType rlist( String uzivatel ) throws MirkaAccessException {
    System.out.println( "MircaLocal.rlist");
    if ( !muzeA( uzivatel ) ) {
      throw new MirkaAccessException();
    }
    oznacOperaci();
    if ( prava == null ) {
      System.out.println( "Prava nastenky" + adresa + " jsou null.");
      throw new MirkaAccessException();
    }
    int      velikost = prava.size();
    DType seznam   = new DType( velikost );
    int      index    = 0;
    Enumeration klice   = prava.keys();
    while ( klice.hasMoreElements() ) {
      String jmeno = ( String ) klice.nextElement();
      seznam.setElementAt( new DType( jmeno ), index );
      index++;
    }
    return seznam;
  }
  /**
   * Rrd
   * synchronized String rrd( String identifikace, String jmeno );
   * Vrati prava skupiny uzivatelu nebo uzivatele.
   */
  synchronized String rrd( String uzivatel, String jmeno ) throws MirkaAccessException {
    if ( !muzeA( uzivatel ) ) {
      throw new MirkaAccessException();
    }
    if ( prava == null ) {
      System.out.println( "Prava nastenky " + adresa + "jsou null.");
    }
    oznacOperaci();
    if ( prava == null ) {
      System.out.println( "Prava jsou null");
    }
    // An unknown name is reported the same way as missing rights, by MirkaAccessException.
    if ( prava.containsKey( jmeno ) ) {
      return pravaNaString( ( ( Short ) prava.get( jmeno ) ).shortValue() );
    }
    else {
      throw new MirkaAccessException();
    }
  }
  /**
   * Rwr
   * synchronized void rwr( String identifikace, String jmenoSkupiny, String kodPrav );
   * Nastavi skupine uzivatelu nebo uzivateli prava k nastence.
   * Kdyz je kodPrav null, prava se odeberou.
   */
  synchronized void rwr( String uzivatel, String jmeno, String kodPrav ) throws MirkaAccessException {
    if ( !muzeA( uzivatel ) ) {
      throw new MirkaAccessException();
    }
    zmeneno = true;
    if ( prava == null ) {
      System.out.println( "Prava nastenky " + adresa + "jsou null.");
    }
    if ( kodPrav != null ) {
      prava.put( jmeno, new Short( prevedNaPrava( kodPrav ) ) );
    }
    else {
      prava.remove( jmeno );
    }
    // The cache must be dropped first, otherwise vratPravaPro would return the stale mask for the
    // caller.
    aktualniUzivatel = null;
    aktualniPrava = vratPravaPro( uzivatel );
  }
}
