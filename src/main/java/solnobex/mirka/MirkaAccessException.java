/*
 * Checked exception signalling that an operation was refused, with or without a message.
 */
package solnobex.mirka;

/**
  * Výjimka signalizující odepření přístupu.
  */
public class MirkaAccessException extends Exception {
  
  public MirkaAccessException() { }
  
  public MirkaAccessException(String s) {
    super(s);
  }
  
}
