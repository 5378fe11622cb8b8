/*
 * Writes DataOutput values to the wrapped stream in little-endian order, lowest byte first. Floats
 * and doubles become their raw IEEE 754 bit patterns and go through writeInt and writeLong. Text
 * goes out as the bytes of String.getBytes() in the platform default charset, and both writeBytes
 * and writeChar reuse that path. main writes one sample of each numeric kind to pokusj.dat.
 */
package solnobex.dtype;

import java.io.DataOutput;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class IntelDataOutputStream extends FilterOutputStream implements DataOutput {

  public IntelDataOutputStream(OutputStream out) {
    super(out);
  }

  public void writeBoolean(boolean b) throws IOException
  {
    out.write(b ? 1 : 0);
  }

  public void writeByte(int b) throws IOException
  {
    out.write(b);
  }

  public void writeBytes(String s) throws IOException {
    writeChars(s);
  }

  public void writeChar(int b) throws IOException  {
    // The int is written as decimal text, so 65 gives the two bytes of "65" rather than one
    // character.
    writeChars(b+"");
  }

  public void writeChars(String s) throws IOException {
    write(s.getBytes());
  }

  public void writeDouble(double d) throws IOException  {
    long l = Double.doubleToRawLongBits(d);
    System.out.println("Ukladam "+d+" jako "+l+".");
    writeLong(l);
  }

  public void writeFloat(float f) throws IOException  {
    writeInt(Float.floatToRawIntBits(f));
  }

  public void writeInt(int i) throws IOException  {
    // For example, 0x12345678 goes out as 78 56 34 12. The >> operator copies the sign bit, but
    // the mask keeps only the chosen byte, so negative values come out right.
    out.write(i & 0x000000FF);
    out.write((i >> 8) & 0x000000FF);
    out.write((i >> 16) & 0x000000FF);
    out.write((i >> 24) & 0x000000FF);
  }

  public void writeLong(long l) throws IOException  {
    out.write((int)(l & 0x000000FF));
    out.write((int)(l >> 8) & 0x000000FF);
    out.write((int)(l >> 16) & 0x000000FF);
    out.write((int)(l >> 24) & 0x000000FF);
    out.write((int)(l >> 32) & 0x000000FF);
    out.write((int)(l >> 40) & 0x000000FF);
    out.write((int)(l >> 48) & 0x000000FF);
    out.write((int)(l >> 56) & 0x000000FF);
  }

  public void writeShort(int s) throws IOException   {
    out.write(s & 0x00FF);
    out.write((s >> 8) & 0x00FF);
  }

  // nechtene veci
  public void writeUTF(String s) throws IOException {}

  public static void main(String argv[]) {
    try {
      IntelDataOutputStream idos = new IntelDataOutputStream(new FileOutputStream("pokusj.dat"));
      idos.writeByte(255);
      idos.writeShort(17);
      idos.writeInt(-1430532899);
      idos.writeFloat(128);
      idos.writeDouble(128);
      idos.close();
    } catch (IOException e) {
      System.out.println("Nastal nejaky pruser ("+e+")");
    }
  }

}
