package solnobex.dtype;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;

import solnobex.myxml.XMLDokument;
import solnobex.myxml.XMLElement;
import solnobex.myxml.XMLException;

/**
 * Slouzi k ukladani a nacitani DTypu v XML podobe.
 *
 */
public class XMLDType {

  /**
   * Ulozi DType do proudu ve formatu XML.
   *
   * <PRE>
   * <DATA TYPE="INTEGER">666</DATA>
   * <DATA TYPE="DOUBLE">666</DATA>
   * <DATA TYPE="STRING">666</DATA>
   * <DATA TYPE="LIST">
   *   ...
   * </DATA>
   * <DATA TYPE="NULL"/>
   * </PRE>
   *
   */
  public static void uloz(Writer out, DType dtype) throws IOException {
    XMLDokument xml = new XMLDokument();
    pridej(xml,dtype);
    xml.zapis(out);
  }

  /**
   * Pridani dtypu k elementu.
   */
  private static void pridej(XMLElement xml, DType dtype) {
    // vysledny element
    XMLElement data = new XMLElement("DATA");

    // A value that passes none of the checks still gets a DATA element, but with no TYPE
    // attribute.
    if (dtype.isNull()) {
      data.pridejAtribut("TYPE","NULL");
    } else if (dtype.isStringBool()) {
      data.pridejAtribut("TYPE","STRING");
      data.pridejText(dtype.toString());
    } else if (dtype.isDoubleBool()) {
      data.pridejAtribut("TYPE","DOUBLE");
      data.pridejText(dtype.toString());
    } else if (dtype.isLongBool()) {
      data.pridejAtribut("TYPE","INTEGER");
      data.pridejText(dtype.toString());
    } else if (dtype.isListBool()) {
        data.pridejAtribut("TYPE","LIST");
        // SIZE is written so that reading can build a list of the right length before the child
        // elements are filled in.
        data.pridejAtribut("SIZE",dtype.size());
        for (int i=0; i<dtype.size(); i++) {
          pridej(data,dtype.getElementAt(i));
        }
    }

    // vysledek dej rodici do seznamu
    xml.pridejElement(data);
  }

  /**
   * Nacte DType z daneho streamu ve formatu XML.
   */
  public static DType nacti(Reader in) throws IOException, XMLException {
    XMLDokument xml = new XMLDokument(in);

    // Only the first DATA element is read; a document with none gives a NULL DType.
    XMLElement data = (XMLElement)xml.vratElement("DATA");

    if (data==null) {
      return new DType();
    } else {
      return nacti(data);
    }
  }

  /**
   * Obnoveni jednoho elementu DType.
   */
  private static DType nacti(XMLElement xml) {
    DType d=null;

    // An element with no TYPE attribute or an unknown TYPE leaves d as null.
    String sType=xml.vratAtribut("TYPE");

    if (sType.equals("NULL")) {
      d=new DType();
    } else if (sType.equals("STRING")) {
      d=new DType(xml.vratText());
    } else if (sType.equals("DOUBLE")) {
      d=new DType(xml.vratDouble());
    } else if (sType.equals("INTEGER")) {
      // Text that does not parse as a long gives a NULL value instead of an exception.
      try {
        d=new DType(Long.parseLong(xml.vratText()));
      } catch (NumberFormatException e) {
        // neni to cislo - vratim NULL dtyp
        d=new DType();
      }
    } else if (sType.equals("LIST")) {
      // The children are placed in document order from index 0, so there must be no more of them
      // than SIZE says.
      d=new DType(xml.vratAtributInt("SIZE"));
      int i=0;
      for (Enumeration en=xml.vratElementy(); en.hasMoreElements();) {
        d.setElementAt(nacti((XMLElement)en.nextElement()),i++);
      }
    }

    return d;
  }

}
