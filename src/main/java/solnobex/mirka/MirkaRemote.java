/*
 * Stands in locally for a board that lives on another server, forwarding every content, rights and
 * structure operation over a connection that mnbs hands out by server name. Each forwarding method
 * checks for a connection, marks the operation, then holds the connection's monitor while it logs
 * in and sends one request. Other boards that use the same connection lock it the same way, so
 * each login stays paired with the request that follows it. The login uses either the caller's
 * name or a fixed remote user and password, chosen by which constructor ran. Nothing is kept
 * locally, so synchronizace has nothing to write and zavri only releases the connection.
 */
package solnobex.mirka;

import solnobex.dtype.DType;

//  Lokalni reprezentace vzdalene nastenky na jinem serveru

class MirkaRemote extends Mirka {
  /**
   * Null when mnbs has no connection under the given server name; every forwarding method then
   * throws MirkaAccessException instead of calling through.
   */
  private Spojeni spojeni;                 //  Spojeni s protejskem
  /**
   * Address of the board on the remote side, sent as the target of every forwarded call; copy
   * sends it as both the source and the destination board.
   */
  private DType vzdalenaNastenka;       //  Vzdalena adresa nastenky
  private String vzdalenyUzivatel;      //  Uzivatel, kterym se jednam
  private String vzdaleneHeslo;         //  Heslo tohoto uzivatele
  /**
   * When true, login sends only the caller's name; when false, it sends the user and password
   * fixed by the second constructor.
   */
  private boolean prekladatJmeno;          //  Prihlasovat se jmenem volajiciho ?
  ////////////////////////////////////////////////////////////////////////////////////////////
  //  Konstruktor
  MirkaRemote( MNBS mnbs, DType adresa, String nazevServeru, DType vzdalenaNastenka ) {
    super( mnbs, adresa );
    this.vzdalenaNastenka = vzdalenaNastenka;
    spojeni = mnbs.vratSpojeni( nazevServeru );
    if ( spojeni != null ) {
      // Registration happens only when a connection was found, and zavri unregisters under the
      // same null check, so the two calls stay balanced.
      spojeni.registruj();
    }
    // vzdalenyUzivatel and vzdaleneHeslo stay null here, which does no harm because login reads
    // them only when prekladatJmeno is false.
    prekladatJmeno = true;
  }
  MirkaRemote( MNBS mnbs, DType adresa, String nazevServeru, DType vzdalenaNastenka, String vzdalenyUzivatel, String vzdaleneHeslo ) {
    super( mnbs, adresa );
    this.vzdalenaNastenka = vzdalenaNastenka;
    spojeni = mnbs.vratSpojeni( nazevServeru );
    if ( spojeni != null ) {
      spojeni.registruj();
    }
    this.vzdalenyUzivatel = vzdalenyUzivatel;
    this.vzdaleneHeslo = vzdaleneHeslo;
    prekladatJmeno = false;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //  Obsah nastenky
  boolean contains( DType adresa ) {
    //  Kontroly provadi az protejsek
    return true;
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //  Prihlaseni na protejsku jmenem volajiciho nebo zadanym uzivatelem
  private void login( String uzivatel ) throws MirkaAccessException {
    // Every caller runs this inside synchronized( spojeni ), so the identity set here is the one
    // in effect for the request sent right after it.
    if ( prekladatJmeno ) {
      spojeni.login( uzivatel );
    }
    else {
      spojeni.login( vzdalenyUzivatel, vzdaleneHeslo );
    }
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //  Komunikacni operace
  DType in( String uzivatel, DType vzor ) throws MirkaAccessException {
    // The connection check comes before oznacOperaci, so a board without a connection throws
    // without marking an operation.
    if ( spojeni == null ) {
      throw new MirkaAccessException();
    }
    DType vratim = null;
    oznacOperaci();
    // The lock covers both the login and the request; with only the request locked, a call from
    // another user could log in between them on the shared connection.
    synchronized ( spojeni ) {
      login( uzivatel );
      vratim = spojeni.in( vzdalenaNastenka, vzor );
    };
    return vratim;
  }
  DType rd( String uzivatel, DType vzor ) throws MirkaAccessException {
    if ( spojeni == null ) {
      throw new MirkaAccessException();
    }
    DType vratim = null;
    oznacOperaci();
    synchronized ( spojeni ) {
      login( uzivatel );
      vratim = spojeni.rd( vzdalenaNastenka, vzor );
    };
    return vratim;
  }
  DType rdq( String uzivatel, DType vzor ) throws MirkaAccessException {
    if ( spojeni == null ) {
      throw new MirkaAccessException();
    }
    DType vratim = null;
    oznacOperaci();
    synchronized ( spojeni ) {
      login( uzivatel );
      vratim = spojeni.rdq( vzdalenaNastenka, vzor );
    };
    return vratim;
  }
  void out( String uzivatel, DType klic, DType hodnota ) throws MirkaAccessException {
    if ( spojeni == null ) {
      throw new MirkaAccessException();
    }
    oznacOperaci();
    synchronized ( spojeni ) {
      login( uzivatel );
      spojeni.out( vzdalenaNastenka, klic, hodnota );
    };
  }
  void wr( String uzivatel, DType klic, DType hodnota ) throws MirkaAccessException {
    if ( spojeni == null ) {
      throw new MirkaAccessException();
    }
    oznacOperaci();
    synchronized ( spojeni ) {
      login( uzivatel );
      spojeni.wr( vzdalenaNastenka, klic, hodnota );
    };
  }
  void outq( String uzivatel, DType klic, DType hodnota ) throws MirkaAccessException {
    if ( spojeni == null ) {
      throw new MirkaAccessException();
    }
    oznacOperaci();
    synchronized ( spojeni ) {
      login( uzivatel );
      spojeni.outq( vzdalenaNastenka, klic, hodnota );
    };
  }
  void wrq( String uzivatel, DType klic, DType hodnota ) throws MirkaAccessException {
    if ( spojeni == null ) {
      throw new MirkaAccessException();
    }
    oznacOperaci();
    synchronized ( spojeni ) {
      login( uzivatel );
      spojeni.wrq( vzdalenaNastenka, klic, hodnota );
    };
  }
  void copy( String uzivatel, DType klicZdroj, DType klicCil ) throws MirkaAccessException {
    if ( spojeni == null ) {
      throw new MirkaAccessException();
    }
    oznacOperaci();
    synchronized ( spojeni ) {
      login( uzivatel );
      // Both keys are on the same remote board, so vzdalenaNastenka is passed as both the source
      // and the target address.
      spojeni.copy( vzdalenaNastenka, klicZdroj, vzdalenaNastenka, klicCil );
    };
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //  Operace s pravy
  void nastavPrava( String uzivatel, String pravaUzivatele ) throws MirkaAccessException {
    if ( spojeni == null ) {
      throw new MirkaAccessException();
    }
    oznacOperaci();
    synchronized ( spojeni ) {
      login( uzivatel );
      // The remote side identifies whose rights to set from the login made just above;
      // pravaUzivatele is sent as the rights code.
      spojeni.nastavPrava( vzdalenaNastenka, pravaUzivatele );
    };
  }
  void nastavVsechnaPrava( String uzivatel, DType seznamPravSkupin ) throws MirkaAccessException {
    if ( spojeni == null ) {
      throw new MirkaAccessException();
    }
    oznacOperaci();
    synchronized ( spojeni ) {
      login( uzivatel );
      spojeni.nastavVsechnaPrava( vzdalenaNastenka, seznamPravSkupin );
    };
  }
  String vratPrava( String uzivatel ) throws MirkaAccessException {
    if ( spojeni == null ) {
      throw new MirkaAccessException();
    }
    oznacOperaci();
    String prava = null;
    synchronized ( spojeni ) {
      login( uzivatel );
      prava = spojeni.vratPrava( vzdalenaNastenka );
    };
    return prava;
  }
  DType vratVsechnaPrava( String uzivatel ) throws MirkaAccessException {
    if ( spojeni == null ) {
      throw new MirkaAccessException();
    }
    oznacOperaci();
    DType vratim = null;
    synchronized ( spojeni ) {
      login( uzivatel );
      vratim = spojeni.vratVsechnaPrava( vzdalenaNastenka );
    };
    return vratim;
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //  Operace se strukturou
  void create( String uzivatel, DType vzorKStromu ) throws MirkaAccessException {
    if ( spojeni == null ) {
      throw new MirkaAccessException();
    }
    oznacOperaci();
    synchronized ( spojeni ) {
      login( uzivatel );
      spojeni.create( vzdalenaNastenka, vzorKStromu );
    };
  }
  void remove( String uzivatel ) throws MirkaAccessException {
    if ( spojeni == null ) {
      throw new MirkaAccessException();
    }
    oznacOperaci();
    synchronized ( spojeni ) {
      login( uzivatel );
      spojeni.remove( vzdalenaNastenka );
    };
  }
  DType list( String uzivatel ) throws MirkaAccessException {
    // Here and in rlist, rrd and rwr, oznacOperaci runs before the connection check, so the
    // operation is marked even when the call then throws.
    oznacOperaci();
    if ( spojeni == null ) {
      throw new MirkaAccessException();
    }
    DType vratim = null;
    synchronized ( spojeni ) {
      login( uzivatel );
      vratim = spojeni.list( vzdalenaNastenka );
    };
    return vratim;
  }
  DType rlist( String uzivatel ) throws MirkaAccessException {
    oznacOperaci();
    if ( spojeni == null ) {
      throw new MirkaAccessException();
    }
    DType vratim = null;
    synchronized ( spojeni ) {
      login( uzivatel );
      vratim = spojeni.rlist( vzdalenaNastenka );
    };
    return vratim;
  }
  String rrd( String uzivatel, String skupina ) throws MirkaAccessException {
    oznacOperaci();
    if ( spojeni == null ) {
      throw new MirkaAccessException();
    }
    String vratim = null;
    synchronized ( spojeni ) {
      login( uzivatel );
      vratim = spojeni.rrd( vzdalenaNastenka, skupina );
    };
    return vratim;
  }
  void rwr( String uzivatel, String skupina, String pravaUzivatele ) throws MirkaAccessException {
    oznacOperaci();
    if ( spojeni == null ) {
      throw new MirkaAccessException();
    }
    synchronized ( spojeni ) {
      login( uzivatel );
      spojeni.rwr( vzdalenaNastenka, skupina, pravaUzivatele );
    };
  }
  ////////////////////////////////////// SYNCHRONIZACE A UKONCOVACI OPERACE /////////////////////////////////////
  void synchronizace() {
    // The board's content is held only on the remote server, so there is nothing here to write
    // back.
    return;
  }
  void zavri() {
    if ( spojeni != null ) {
      // Releases this board's registration on the shared connection; the connection object itself
      // is not closed here.
      spojeni.odregistruj();
    }
  }
}
