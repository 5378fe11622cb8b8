package solnobex.mirka;

//  Konstanta verze Mirky

public class MirkaVersion {
  /**
   * This must match the byte read by MirkaURL; changing it makes existing stored files unreadable.
   */
  public final static byte version = 3;
  public static String Verze() {
    return "3.0";
  }
};
