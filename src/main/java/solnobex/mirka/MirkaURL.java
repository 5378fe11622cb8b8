package solnobex.mirka;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import solnobex.dtype.DType;

//  Nastenka ukladana na URL

class MirkaURL extends MirkaLocal {
  private URL url;
  /**
   * Konstruktor nastenky nactene z URL.
   */
  MirkaURL( MNBS mnbs, DType adresa, URL url, String uzivatel, String kodPrav ) {
    super( mnbs, adresa );
    this.url = url;
    InputStream is = null;
    try {
      // Any read failure, including a wrong header or version, falls back to default rights with
      // empty content.
      URLConnection uc = url.openConnection();
      uc.setDoInput( true );
      is = uc.getInputStream();
      DataInputStream din = new DataInputStream( new GZIPInputStream( is ) );
      //  Precist potrebne z proudu
      String hlavicka = din.readUTF();        //  Cti zpravu o zacatku
      byte   verze    = din.readByte();       //  Cti verzi formatu
      //  Kdyz to je souborova mirka
      if ( hlavicka.equals( "Mirka" ) && ( verze == MirkaVersion.version ) ) {
        int pocetPrav = din.readInt();     //  Cti pocet uzivatelu
        for ( int i2 = 0 ; i2 < pocetPrav ; i2++ ) {
          //  Cti a nastav pozadovana prava
          String uziv = din.readUTF();    //  Cti jmeno skupiny uzivatelu
          short  prva = din.readShort();  //  Cti jeji prava k nastence
          this.prava.put( uziv, new Short( prva ) );
        }
        int pocetNastenek = din.readInt();       //  Cti pocet datovych kombinaci
        for ( int i2 = 0 ; i2 < pocetNastenek ; i2++ ) {
          //  Cti klic a hodnotu
          DType cesta = DType.Nacti( din );
          DType data  = DType.Nacti( din );
          nastenka.put( cesta, data );
        }
        din.close();
      }
      else {
        throw new IOException();
      }
    }
    catch ( IOException e ) {
      try { if ( is != null ) is.close(); } catch ( IOException e2 ) { }
      //  Obsah nelze nacist, nastavi se vychozi prava
      init( uzivatel, kodPrav );
      return;
    }
    return;
  }
  MirkaURL( MNBS mnbs, DType adresa, URL url, String uzivatel ) {
    this( mnbs, adresa, url, uzivatel, "RIWONCLAE" );
  }
  MirkaURL( MNBS mnbs, DType adresa, URL url ) {
    this( mnbs, adresa, url, "EVERYONE", "RIWONCLAE" );
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //  Zalozeni nove nastenky - overi se jen pravo N, nic se nezaklada
  public void create( String pozadovatel, DType adr ) throws MirkaAccessException {
    if ( !muzeN( pozadovatel ) ) {
      throw new MirkaAccessException();
    }
  }
  //  Zruseni nastenky
  public void remove( String pozadovatel ) throws MirkaAccessException {
    if ( !muzeE( pozadovatel ) ) {
      throw new MirkaAccessException();
    }
    // Saves and clears the tables before deregistering; further calls on this object fail.
    zavri();
    mnbs.remove( adresa );
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //  Zapis zmeneneho obsahu na URL
  public synchronized void synchronizace() {
    if ( !zmeneno ) {
      return;
    }
    OutputStream os = null;
    try {
      URLConnection uc = url.openConnection();
      uc.setDoInput( false );
      uc.setDoOutput( true );
      // The layout must stay in step with the constructor: header, version, rights count,
      // name/short pairs, entry count, key/value pairs.
      os = uc.getOutputStream();
      DataOutputStream dout = new DataOutputStream( new GZIPOutputStream( os ) );
      dout.writeUTF( "Mirka" );
      dout.writeByte( MirkaVersion.version );
      int velPrav      = prava.size();
      int velNastenky = nastenka.size();
      dout.writeInt( velPrav );
      Enumeration klice  = prava.keys();
      while ( klice.hasMoreElements() ) {
        String jmeno = ( String ) klice.nextElement();
        short    prava = ( ( Short ) this.prava.get( jmeno ) ).shortValue();
        dout.writeUTF( jmeno );
        dout.writeShort( prava );
      }
      dout.writeInt( velNastenky );
      klice = nastenka.keys();
      while ( klice.hasMoreElements() ) {
        DType klic = ( DType ) klice.nextElement();
        DType hodnota = ( DType ) nastenka.get( klic );
        klic.Uloz( dout );
        hodnota.Uloz( dout );
      }
      dout.close();
      //  Priznak se maze jen po uplnem zapisu, jinak se zapis zopakuje
      zmeneno = false;
    }
    catch ( IOException e ) {
      try { if ( os != null ) os.close(); } catch ( IOException e2 ) { }
    }
  }
  public synchronized void zavri() {
    // Pending changes are written before the tables are released.
    synchronizace();
    nastenka = null;
    prava = null;
  }
}
