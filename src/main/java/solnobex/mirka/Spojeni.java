/*
 * Client side of a binary request/reply protocol over one TCP socket. The constructor performs the
 * handshake. After it, each request method writes a one-byte command code and its arguments
 * (through DType.Uloz or writeUTF), flushes, and reads a status byte. A non-zero status, like any
 * IOException, becomes MirkaAccessException, and some commands then read a DType or UTF string
 * result. Request methods are synchronized so that two threads cannot interleave their bytes on
 * the shared streams. A use counter kept by registruj and odregistruj closes the link when it
 * falls to zero and tells the owning MNBS, if there is one.
 */
package solnobex.mirka;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import solnobex.dtype.DType;

class Spojeni
{
	/**
	 * Port used by the constructors that take no port argument.
	 */
	static private final int IMPLPORT=10235;

	Socket soket;

	DataInputStream in;
	DataOutputStream out;

	/**
	 * Owner used for re-login and unregistering; null when built through the constructors without
	 * MNBS, and then login(String) always fails and odregistruj only closes.
	 */
	MNBS mnbs;
	String adresa;
	/**
	 * Number of registered users of this link; odregistruj closes the link once it reaches zero or
	 * below.
	 */
	int pripojeno;

	boolean spojeno;

	/**
	 * Login the link is known to be authenticated as, or null; login(String) skips the round trip
	 * when asked for the same name again.
	 */
	String aktualniUzivatel;

	/**
	 * Any failure during connect or handshake surfaces only as MirkaServerNotConnectedException,
	 * and the cause is not kept.
	 */
	Spojeni(MNBS mnbs, String adresa, int port)
		throws MirkaServerNotConnectedException
	{
		this.mnbs = mnbs;
		this.adresa = adresa;

		aktualniUzivatel = null;
		pripojeno = 0;

		try
		{
			soket = new Socket( adresa, port );

			in = new DataInputStream(soket.getInputStream());
			out = new DataOutputStream(soket.getOutputStream());

			// The client greeting goes first and is flushed, so the server can answer before
			// anything else is sent.
			out.writeUTF("MirkaClient");
			out.writeByte(3);	// vezmi verzi protokolu 3
			out.flush();
		
			String identifikace = in.readUTF();
			byte podporovano = in.readByte();

			// The server must identify itself and reply with byte 0 to the requested protocol
			// version; any other reply closes everything and fails construction.
			if ( !identifikace.equals("MirkaServer") ||
				  podporovano != 0 )
			{
				in.close();
				out.close();
				soket.close();
				spojeno = false;

				throw new MirkaServerNotConnectedException();
			}
			else
			{
				spojeno = true;
			}
		}
		catch ( UnknownHostException e )
		{
			throw new MirkaServerNotConnectedException();
		}
		catch ( IOException e )
		{
			// The socket may be null if the Socket constructor itself threw, hence the check
			// before closing.
			try { if ( soket != null ) soket.close(); } catch ( IOException e2 ) { }
			throw new MirkaServerNotConnectedException();
		}
	}

	Spojeni(MNBS mnbs, String adresa)
		throws MirkaServerNotConnectedException
	{
		this( mnbs, adresa, IMPLPORT );
	}

	Spojeni(String adresa, int port)
		throws MirkaServerNotConnectedException
	{
		this( null, adresa, port );
	}

	Spojeni(String adresa)
		throws MirkaServerNotConnectedException
	{
		this( null, adresa, IMPLPORT );
	}
	
	/**
	 * Command 0. A non-zero reply byte or a lost connection raises MirkaAccessException.
	 */
	synchronized void login(String jmeno, String pasw)
		throws MirkaAccessException
	{
		try
		{
			out.writeByte(0);
			out.writeUTF(jmeno);
			out.writeUTF(pasw);
			out.flush();

			byte uspech = in.readByte();

			if ( uspech != 0 )
			{
				throw new MirkaAccessException();
			}
		}
		catch ( IOException e )
		{
			throw new MirkaAccessException();
		}
	}

	/**
	 * Switches this link to the given login through mnbs.login, which receives this link and the
	 * name.
	 */
	void login(String login)
		throws MirkaAccessException
	{
		// uzivatel je uz zalogovany
		if ( aktualniUzivatel != null && aktualniUzivatel.equals(login) )
		{
			return;
		}

		// je reconnect vlastne mozny?
		if ( mnbs == null )
		{
			throw new MirkaAccessException();
		}

		// Cleared first, so if mnbs.login throws, the link is left marked as having no known user
		// rather than the previous one.
		aktualniUzivatel = null;
		mnbs.login(this, login);
		aktualniUzivatel = login;
	}

	/**
	 * Command 1. The reply byte is read and ignored, then streams and socket are closed. IO errors
	 * are silently dropped, so close can be called on a broken link; the socket is closed then too.
	 */
	synchronized void close() 
	{
		try
		{
			out.writeByte(1);
			out.flush();

			in.readByte();

			out.close();
			in.close();
			soket.close();
		}
		catch ( IOException e )
		{
			try { soket.close(); } catch ( IOException e2 ) { }
		}
	}

	/**
	 * Not synchronized; calls from several threads are not coordinated by this class.
	 */
	void registruj()
	{
		pripojeno++;
	}

	void odregistruj()
	{
		pripojeno--;

		// For example, two registruj calls followed by two odregistruj calls close the link on the
		// second odregistruj.
		if ( pripojeno <= 0 )
		{
			// odpojit klienta
			close();

			if ( mnbs != null )
			{
				mnbs.odregistruj(adresa, this);
			}
		}
	}

	String vratAdresu()
	{
		return adresa;
	}

	/**
	 * Command 2. Sends the board address and the pattern, and on status 0 reads one DType back. Any
	 * IOException becomes MirkaAccessException.
	 */
	synchronized DType in(DType adr, DType vzor)
		throws MirkaAccessException
	{
		DType vysledek = new DType();

		try
		{
			out.writeByte(2);
			adr.Uloz(out);
			vzor.Uloz(out);
			out.flush();

			byte odpoved = in.readByte();

			if ( odpoved != 0 )	
				throw new MirkaAccessException();
				
			vysledek = DType.Nacti(in);
		}
		catch (IOException e)
		{
			throw new MirkaAccessException();
		}

		return vysledek;
	}

	/**
	 * Command 3, with the same framing and result handling as in().
	 */
	synchronized DType rd(DType adr, DType vzor)
		throws MirkaAccessException
	{
		DType vysledek = new DType();

		try
		{
			out.writeByte(3);
			adr.Uloz(out);
			vzor.Uloz(out);
			out.flush();

			byte odpoved = in.readByte();

			if ( odpoved != 0 )	
				throw new MirkaAccessException();
				
			vysledek = DType.Nacti(in);
		}
		catch (IOException e)
		{
			throw new MirkaAccessException();
		}

		return vysledek;
	}

	/**
	 * Command 6, with the same framing and result handling as in().
	 */
	synchronized DType rdq(DType adr, DType vzor)
		throws MirkaAccessException
	{
		DType vysledek = new DType();

		try
		{
			out.writeByte(6);
			adr.Uloz(out);
			vzor.Uloz(out);
			out.flush();

			byte odpoved = in.readByte();

			if ( odpoved != 0 )	
				throw new MirkaAccessException();
				
			vysledek = DType.Nacti(in);
		}
		catch (IOException e)
		{
			throw new MirkaAccessException();
		}

		return vysledek;
	}

	/**
	 * Command 5: sends address, key and value; only the status byte comes back.
	 */
	synchronized void out(DType adr, DType klic, DType hodnota)
		throws MirkaAccessException
	{
		try
		{
			out.writeByte(5);
			adr.Uloz(out);
			klic.Uloz(out);
			hodnota.Uloz(out);
			out.flush();

			byte odpoved = in.readByte();

			if ( odpoved != 0 )	
				throw new MirkaAccessException();
		}
		catch (IOException e)
		{
			throw new MirkaAccessException();
		}
	}

	/**
	 * Command 4, with the same framing as out().
	 */
	synchronized void wr(DType adr, DType klic, DType hodnota)
		throws MirkaAccessException
	{
		try
		{
			out.writeByte(4);
			adr.Uloz(out);
			klic.Uloz(out);
			hodnota.Uloz(out);
			out.flush();

			byte odpoved = in.readByte();

			if ( odpoved != 0 )	
				throw new MirkaAccessException();
		}
		catch (IOException e)
		{
			throw new MirkaAccessException();
		}
	}

	/**
	 * Command 7, with the same framing as out().
	 */
	synchronized void outq(DType adr, DType klic, DType hodnota)
		throws MirkaAccessException
	{
		try
		{
			out.writeByte(7);
			adr.Uloz(out);
			klic.Uloz(out);
			hodnota.Uloz(out);
			out.flush();

			byte odpoved = in.readByte();

			if ( odpoved != 0 )	
				throw new MirkaAccessException();
		}
		catch (IOException e)
		{
			throw new MirkaAccessException();
		}
	}

	/**
	 * Command 8, with the same framing as out().
	 */
	synchronized void wrq(DType adr, DType klic, DType hodnota)
		throws MirkaAccessException
	{
		try
		{
			out.writeByte(8);
			adr.Uloz(out);
			klic.Uloz(out);
			hodnota.Uloz(out);
			out.flush();

			byte odpoved = in.readByte();

			if ( odpoved != 0 )	
				throw new MirkaAccessException();
		}
		catch (IOException e)
		{
			throw new MirkaAccessException();
		}
	}

	/**
	 * Command 9, followed by four DTypes.
	 */
	synchronized void copy(DType adrZdroj, DType klicZdroj, DType adrCil, DType klicCil)
		throws MirkaAccessException
	{
		try
		{
			out.writeByte(9);
			adrZdroj.Uloz(out);
			klicZdroj.Uloz(out);
			adrCil.Uloz(out);
			klicCil.Uloz(out);
			out.flush();

			byte odpoved = in.readByte();

			if ( odpoved != 0 )	
				throw new MirkaAccessException();
		}
		catch (IOException e)
		{
			throw new MirkaAccessException();
		}
	}

	/**
	 * Command 13: sends the address and the rights as a UTF string; only the status byte comes
	 * back.
	 */
	synchronized void nastavPrava(DType adr, String prava)
		throws MirkaAccessException
	{
		try
		{
			out.writeByte(13);
			adr.Uloz(out);
			out.writeUTF(prava);
			out.flush();

			byte odpoved = in.readByte();

			if ( odpoved != 0 )	
				throw new MirkaAccessException();
		}
		catch (IOException e)
		{
			throw new MirkaAccessException();
		}
	}

	/**
	 * Command 14: sends the address and the list of group rights as one DType.
	 */
	synchronized void nastavVsechnaPrava(DType adr, 
		DType seznamPravSkupin)
		throws MirkaAccessException
	{
		try
		{
			out.writeByte(14);
			adr.Uloz(out);
			seznamPravSkupin.Uloz(out);
			out.flush();

			byte odpoved = in.readByte();

			if ( odpoved != 0 )	
				throw new MirkaAccessException();
		}
		catch (IOException e)
		{
			throw new MirkaAccessException();
		}
	}

	/**
	 * Command 15: on status 0 reads the rights back as a UTF string.
	 */
	synchronized String vratPrava(DType adr)
		throws MirkaAccessException
	{
		String prava = new String();

		try
		{
			out.writeByte(15);
			adr.Uloz(out);
			out.flush();

			byte odpoved = in.readByte();

			if ( odpoved != 0 )
				throw new MirkaAccessException();
			
			prava = in.readUTF();
		}
		catch (IOException e)
		{
			throw new MirkaAccessException();
		}

		return prava;
	}

	/**
	 * Command 16: on status 0 reads one DType holding all the rights.
	 */
	synchronized DType vratVsechnaPrava(DType adr)
		throws MirkaAccessException
	{
		DType vysledek = new DType();

		try
		{
			out.writeByte(16);
			adr.Uloz(out);
			out.flush();

			byte odpoved = in.readByte();

			if ( odpoved != 0 )
				throw new MirkaAccessException();

			vysledek = DType.Nacti(in);
		}
		catch (IOException e)
		{
			throw new MirkaAccessException();
		}

		return vysledek;
	}

	/**
	 * Command 11: sends the address and the pattern for the new tree.
	 */
	synchronized void create(DType adr, DType vzorKStromu)
		throws MirkaAccessException
	{
		try
		{
			out.writeByte(11);
			adr.Uloz(out);
			vzorKStromu.Uloz(out);
			out.flush();

			byte odpoved = in.readByte();

			if ( odpoved != 0 )	
				throw new MirkaAccessException();
		}
		catch (IOException e)
		{
			throw new MirkaAccessException();
		}
	}

	/**
	 * Command 12: sends only the address.
	 */
	synchronized void remove(DType adr)
		throws MirkaAccessException
	{
		try
		{
			out.writeByte(12);
			adr.Uloz(out);
			out.flush();

			byte odpoved = in.readByte();

			if ( odpoved != 0 )	
				throw new MirkaAccessException();
		}
		catch (IOException e)
		{
			throw new MirkaAccessException();
		}
	}

	/**
	 * Command 10, same framing as in().
	 */
	public synchronized DType list(DType adr)
		throws MirkaAccessException
	{
		DType vysledek = new DType();

		try
		{
			out.writeByte(10);
			adr.Uloz(out);
			out.flush();

			byte odpoved = in.readByte();

			if ( odpoved != 0 )	
				throw new MirkaAccessException();

			vysledek = DType.Nacti(in);
		}
		catch (IOException e)
		{
			throw new MirkaAccessException();
		}

		return vysledek;
	}

	/**
	 * Command 17, with the same framing as list().
	 */
	public synchronized DType rlist(DType adr)
		throws MirkaAccessException
	{
		DType vysledek = new DType();

		try
		{
			out.writeByte(17);
			adr.Uloz(out);
			out.flush();

			byte odpoved = in.readByte();

			if ( odpoved != 0 )	
				throw new MirkaAccessException();

			vysledek = DType.Nacti(in);
		}
		catch (IOException e)
		{
			throw new MirkaAccessException();
		}

		return vysledek;
	}

	/**
	 * Command 18: sends the address and a group name as UTF, and on status 0 reads one DType.
	 */
	synchronized String rrd(DType adr, String skupina)
		throws MirkaAccessException
	{
		DType vysledek = new DType();

		try
		{
			out.writeByte(18);
			adr.Uloz(out);
			out.writeUTF(skupina);
			out.flush();

			byte odpoved = in.readByte();

			if ( odpoved != 0 )	
				throw new MirkaAccessException();

			vysledek = DType.Nacti(in);
		}
		catch (IOException e)
		{
			throw new MirkaAccessException();
		}

		// A reply that is not a string/bool DType maps to null instead of an exception.
		if ( vysledek.isStringBool() )
			return vysledek.toString();
		else
			return null;
	}

	/**
	 * Command 19: sends the address, the group name as UTF and the value as a DType.
	 */
	synchronized void rwr(DType adr, String skupina, String hodnota)
		throws MirkaAccessException
	{
		DType obsah;

		// A null value is sent as an empty DType, which lets the caller clear an entry.
		if ( hodnota != null )
			obsah = new DType(hodnota);
		else
			obsah = new DType();

		try
		{
			out.writeByte(19);
			adr.Uloz(out);
			out.writeUTF(skupina);
			obsah.Uloz(out);
			out.flush();
		
			byte odpoved = in.readByte();
	
			if ( odpoved != 0 )
				throw new MirkaAccessException();
		}
		catch (IOException e)
		{
			throw new MirkaAccessException();
		}
	}

}
