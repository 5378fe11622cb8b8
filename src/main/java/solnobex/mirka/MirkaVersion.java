package solnobex.mirka;

//  Konstanta verze Mirky

public class MirkaVersion {
  /**
   * The version byte of every board file; changing it makes existing stored files unreadable.
   */
  public final static byte version = 3;
  public static String Verze() {
    return "3.0";
  }
};
