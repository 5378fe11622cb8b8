package solnobex.dtype;

/**
 * Unchecked, so parsers can throw it through code that does not declare it.
 */
public class MalformedDTypeException extends IllegalArgumentException {
  private int cisloRadku;
  private String textRadku;

  /**
   * Without a line, the line number reads as 0 and the text as empty.
   */
  public MalformedDTypeException() {
    cisloRadku=0;
    textRadku="";
  }

  public MalformedDTypeException(int cislo_radku, String text_radku) {
    cisloRadku=cislo_radku;
    textRadku=text_radku;
  }

  public int vratCisloRadku() {
    return cisloRadku;
  }

  public String vratText() {
    return textRadku;
  }

  public String toString() {
    return "DType exception at line "+cisloRadku;
  }
}
