package solnobex.dtype;

import java.io.DataInput;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Rozhraní pro načítání dat z intelího proudu.
 * 
 */
public class IntelDataInputStream extends FilterInputStream implements DataInput {
	/**
	 * constructor
	 *
	 * @param is - vstupní proud (InputStream)
	 */
	public IntelDataInputStream(InputStream is) {
		super(is);
	}

	/**
	 * Precte jeden bajt jako hodnotu typu <code>boolean</code>.
	 */
	public boolean readBoolean() throws IOException {
	      int ch = in.read();
	      if (ch < 0)
	          throw new EOFException();
	      return (ch != 0);
	  }

	/**
	 * Vrátí jednobytovou hodnotu typu <CODE>byte</CODE>
	 */
	public byte readByte() throws IOException {
    	int ch = in.read();
        if (ch < 0)
            throw new EOFException();
        return (byte)(ch);
    }

	/**
	 * Precte jeden bajt jako znak.
	 */
	public char readChar() throws IOException {
    	// A char here is one byte, not the two bytes that DataInputStream uses.
    	int ch = in.read();
        if (ch < 0)
            throw new EOFException();
        return (char) ch;
    }

	/**
	 * Precte osmibajtovy <code>double</code> v poradi bajtu little-endian.
	 */
	public double readDouble() throws IOException {
        byte[] b=new byte[8];
        readFully(b);
        long l=0;
    	// Bytes are folded from last to first, so b[0] is the least significant: 01 00 00 00 reads
    	// as 1.
    	for (int i=7; i>=0; i--) { 
    		l=(l<<8)|(0xFF & b[i]);
    	}
    	return Double.longBitsToDouble(l);
    }

	/**
	 * Precte ctyrbajtovy <code>float</code> v poradi bajtu little-endian.
	 */
	public float readFloat() throws IOException {
        byte[] b=new byte[4];
        readFully(b);
        int l=0;
    	for (int i=3; i>=0; i--){
    		l=(l<<8)|(0xFF & b[i]);
    	}
    	return Float.intBitsToFloat(l);
	}

	/**
	 * Nacte bajty do celeho pole, na konci proudu vyhodi <code>EOFException</code>.
	 */
	public void readFully(byte[] buffer) throws IOException {
	      readFully(buffer, 0, buffer.length);
	}

	/**
	 * Nacte bajty do casti pole, na konci proudu vyhodi <code>EOFException</code>.
	 */
	public void readFully(byte[] buffer, int offset, int len) throws IOException {
	       while (len > 0) {
	           int n = read(buffer, offset, len);
	           if (n < 0)
	               throw new EOFException();
	           offset += n;
	           len -= n;
	       }
	}

	/**
	 * Precte ctyrbajtovy <code>int</code> v poradi bajtu little-endian.
	 */
	 public int readInt() throws IOException {
        byte[] b=new byte[4];
        readFully(b);
        int l=0;
    	for (int i=3; i>=0; i--) { 
    		l=(l<<8)|(0xFF & b[i]);
    	}
    	return l;
	 }

	/**
	 * Nepodporovano, vraci prazdny retezec.
	 */
	public String readLine() {
         return "";
    }

	/**
	 * Precte osmibajtovy <code>long</code> v poradi bajtu little-endian.
	 */
	public long readLong() throws IOException {
        byte[] b=new byte[8];
        readFully(b);
        long l=0;
    	for (int i=7; i>=0; i--) { 
    		l=(l<<8)|(0xFF & b[i]);
    	}
    	return l;
    }

	/**
	 * Vrati dvoubytový integerový data <code>short</code>
	 */
	public short readShort() throws IOException {
        byte[] b=new byte[2];
        readFully(b);
        short l=0;
    	for (int i=1; i>=0; i--) { 
    		// The cast after each shift keeps the sign: bytes FF FF read as -1 here, while
    		// readUnsignedShort gives 65535 for the same bytes.
    		l=(short)((l<<8)|(0xFF & b[i]));
    	}
    	return l;
    }

	/**
	 * Precte jeden bajt bez znamenka.
	 */
	public int readUnsignedByte() throws IOException {
    	int ch = in.read();
        if (ch < 0)
            throw new EOFException();
        return ch;
    }

	/**
	 * Precte dvoubajtove cislo bez znamenka v poradi bajtu little-endian.
	 */
	public int readUnsignedShort() throws IOException {
        byte[] b=new byte[2];
        readFully(b);
        int l=0;
    	for (int i=1; i>=0; i--) { 
    		l=(l<<8)|(0xFF & b[i]);
    	}
    	return l;
    }

	/**
	 * Nepodporovano, vraci prazdny retezec.
	 */
	public String readUTF() throws IOException {
         return "";
    }

	/**
	 * Preskoci <CODE>n</CODE> bajtu.
	 *
	 * @param n pocet bajtu k preskoceni
	 * @return pocet skutecne preskocenych bajtu
	 */
	public int skipBytes(int n) throws IOException {
		// The underlying skip may skip fewer than n bytes; the returned count says how many.
		return (int)skip(n);
	}
}
