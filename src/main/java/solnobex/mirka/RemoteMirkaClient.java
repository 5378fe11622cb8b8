/*
 * Gives a client access to boards on a remote server through a single connection opened in the
 * constructor. login authenticates and points the inherited nastenka at the user's home address,
 * ["HOME", user]. The data, rights and structure methods pass their address and arguments straight
 * to the connection and return its result. list and rlist also order the returned list before
 * handing it back. logout closes the connection but keeps the reference, while close also drops
 * it, so no call may follow close.
 */
package solnobex.mirka;

import solnobex.dtype.DType;

//  Klient pro pristup k nastenkam na vzdalenem serveru

public class RemoteMirkaClient extends MirkaClient {
  Spojeni spojeni;
  public RemoteMirkaClient( String server, int port ) throws MirkaServerNotConnectedException {
    // When the connection cannot be set up, the constructor throws
    // MirkaServerNotConnectedException and no client exists.
    spojeni = new Spojeni( server, port );
  }
  public RemoteMirkaClient( String server ) throws MirkaServerNotConnectedException {
    spojeni = new Spojeni( server );
  }
  public void login( String uzivatel, String heslo ) throws MirkaAccessException {
    spojeni.login( uzivatel, heslo );
    // The home address is built only after spojeni.login returns normally, so a failed login
    // leaves nastenka unchanged.
    nastenka = new DType( 2 );
    nastenka.setElementAt( new DType( "HOME" ), 0 );
    nastenka.setElementAt( new DType( uzivatel ), 1 );
  }
  public void logout() {
    // The connection is closed but spojeni keeps its reference, unlike close.
    spojeni.close();
  }
  public DType inp( DType adr, DType vzor ) throws MirkaAccessException {
    return spojeni.in( adr, vzor );
  }
  public DType rdp( DType adr, DType vzor ) throws MirkaAccessException {
    return spojeni.rd( adr, vzor );
  }
  public DType rdq( DType adr, DType vzor ) throws MirkaAccessException {
    return spojeni.rdq( adr, vzor );
  }
  public void out( DType adr, DType klic, DType hodnota ) throws MirkaAccessException {
    spojeni.out( adr, klic, hodnota );
  }
  public void wr( DType adr, DType klic, DType hodnota ) throws MirkaAccessException {
    spojeni.wr( adr, klic, hodnota );
  }
  public void outq( DType adr, DType klic, DType hodnota ) throws MirkaAccessException {
    spojeni.outq( adr, klic, hodnota );
  }
  public void wrq( DType adr, DType klic, DType hodnota ) throws MirkaAccessException {
    spojeni.wrq( adr, klic, hodnota );
  }
  public void copy( DType adrZdroj, DType klicZdroj, DType adrCil, DType klicCil ) throws MirkaAccessException {
    spojeni.copy( adrZdroj, klicZdroj, adrCil, klicCil );
  }
  public void nastavPrava( DType adr, String pravaUzivatele ) throws MirkaAccessException {
    spojeni.nastavPrava( adr, pravaUzivatele );
  }
  public void nastavVsechnaPrava( DType adr, DType seznamPravSkupin ) throws MirkaAccessException {
    spojeni.nastavVsechnaPrava( adr, seznamPravSkupin );
  }
  public String vratPrava( DType adr ) throws MirkaAccessException {
    return spojeni.vratPrava( adr );
  }
  public DType vratVsechnaPrava( DType adr ) throws MirkaAccessException {
    return spojeni.vratVsechnaPrava( adr );
  }
  public void create( DType adr, DType vzorKStromu ) throws MirkaAccessException {
    spojeni.create( adr, vzorKStromu );
  }
  public void remove( DType adr ) throws MirkaAccessException {
    spojeni.remove( adr );
  }

  public DType list( DType adr ) throws MirkaAccessException {
    // Only list and rlist pass their result through order(), so callers get these lists in a fixed
    // order.
    return spojeni.list( adr ).order();
  }
  public DType rlist( DType adr ) throws MirkaAccessException {
    return spojeni.rlist( adr ).order();
  }
  public String rrd( DType adr, String skupina ) throws MirkaAccessException {
    return spojeni.rrd( adr, skupina );
  }
  public void rwr( DType adr, String skupina, String pravaUzivatele ) throws MirkaAccessException {
    spojeni.rwr( adr, skupina, pravaUzivatele );
  }
  public void close() {
    spojeni.close();
    // Once the reference is dropped, any later call on this client dereferences null.
    spojeni = null;
  }
}
