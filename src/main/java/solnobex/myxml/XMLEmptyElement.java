package solnobex.myxml;

import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;

/**
* Objekt plne reprezentuje prazdny element.
*/
public class XMLEmptyElement
	extends XMLel
{
	/**
	* Tag neboli znacka (nazev elementu)
	*/
	private String tag;
    
	/**
	* Atributy elementu
	*/
	private Hashtable atributy;

	public XMLEmptyElement(String tag)
	{
		this.tag = tag;
		this.dalsi = null;
		atributy = new Hashtable();
	}

	public String vratZnacku()
	{
		return tag;
	}

	/**
	* Vrati hodnotu atributu.
	*/
	public String vratAtribut(String nazev)
	{
		return (String) atributy.get(nazev);
	}

	/**
	* Vrati atribut prevedeny na cele cislo.
	*/
	public int vratAtributInt(String nazev)throws NumberFormatException
	{
		String t = (String) atributy.get(nazev);

		return Integer.parseInt(t);
	}

	/**
	* Vrati atribut prevedeny na double.
	*/
	public double vratAtributDouble(String nazev)throws NumberFormatException
	{
		String t = (String) atributy.get(nazev);

		return Double.parseDouble(t);
	}

	/**
	* Pridam atribut.
	*/
	public void pridejAtribut(String nazev, String hodnota)
	{
		atributy.put(nazev, hodnota);
	}

	/**
	* Pridam atribut.
	*/
	public void pridejAtribut(String nazev, int hodnota)
	{
		atributy.put(nazev, String.valueOf(hodnota));
	}

	/**
	* Pridam atribut.
	*/
	public void pridejAtribut(String nazev, double hodnota)
	{
		atributy.put(nazev, String.valueOf(hodnota));
	}

	/**
	 * Zretezi prazdny tag i s atributy, napr. <znacka a="1"/>.
	 */
	public String toString()
	{
		// atributy zapise XMLElement, jen se misto '>' uzavre "/>"
		XMLElement element = new XMLElement(tag);
		element.atributy = atributy;
		String otevrik = element.toString();
		return otevrik.substring(0, otevrik.length() - 1) + "/>";
	}

	public void zapis(Writer out)
		throws IOException
	{
		// tag 'otevrik' a metoda toString, ktery udela <znacka/>
		out.write(toString()+'\n');
	}
}
