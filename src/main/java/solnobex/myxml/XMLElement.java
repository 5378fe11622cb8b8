package solnobex.myxml;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* Reprezentuje XML tag. Kazdy tag muze mit
* atributy a libovolny pocet potomku, ktere mohou byt dale vnoreny.
*/
public class XMLElement
	extends XMLel
{
	/**
	 * Children form a singly linked list from prvni through dalsi, with soucasny as the tail.
	 * elementy keeps only the last child added under each tag.
	 */
	String tag;
	Hashtable atributy;
	Hashtable elementy;
	XMLel prvni;
	XMLel soucasny;
	boolean empty;

	public XMLElement(String tag)
	{
		this.tag = tag;
		this.soucasny = null;
		this.dalsi = null;
		this.prvni = null;
		atributy = new Hashtable();
		elementy = new Hashtable();
	}

	public XMLElement(String tag, String hodnota)
	{
		this.tag = tag;
		this.soucasny = null;
		this.dalsi = null;
		this.prvni = null;
		atributy = new Hashtable();
		elementy = new Hashtable();
		pridejText(hodnota);
	}

	public XMLElement(String tag, int hodnota)
	{
		this.tag = tag;
		this.soucasny = null;
		this.dalsi = null;
		this.prvni = null;
		atributy = new Hashtable();
		elementy = new Hashtable();
		pridejText(String.valueOf(hodnota));
	}

	public XMLElement(String tag, double hodnota)
	{
		this.tag = tag;
		this.soucasny = null;
		this.dalsi = null;
		this.prvni = null;
		atributy = new Hashtable();
		elementy = new Hashtable();
		pridejText(String.valueOf(hodnota));
	}

	/**
	* Prida elementu potomka; muze to byt i text nebo prazdny element.
	*/
	public void pridejElement(XMLel element)
	{
		// navazu za soucasny, ktery je posledni pridany
		if (this.prvni == null)
		{
			this.prvni = element;
		}
		else
		{
			// soucasny is non-null whenever prvni is, because both are set on the first append.
			this.soucasny.navaz(element);
		}
		
		this.soucasny = element;
		// a zaradim jej take podle znacky
		elementy.put(element.vratZnacku(), element);
	}

	public void pridejElement(String tag, String hodnota)
	{
		pridejElement(new XMLElement(tag, hodnota));
	}

	public void pridejElement(String tag, int hodnota)
	{
		pridejElement(new XMLElement(tag, hodnota));
	}

	public void pridejElement(String tag, double hodnota)
	{
		pridejElement(new XMLElement(tag, hodnota));
	}

	/**
	* Pridavam pouze text, nikoliv element; proto mam speci metodu
	*/
	public void pridejText(String text)
	{
		XMLText xt;

		xt = new XMLText(text);

		// navazu za soucasny, ktery je posledni pridany
		if (this.prvni == null)
		{
			this.prvni = xt;
		}
		else
		{
			this.soucasny.navaz(xt);
		}

		this.soucasny = xt;
		elementy.put(xt.vratZnacku(), xt);
	}

	/**
	* Vrati znacku elementu.
	*/
	public String vratZnacku()
	{
		return tag;
	}

	/**
	* Vrati posledniho pridaneho potomka s danou znackou.
	*/
	public XMLel vratElement(String tag)
	{
		return (XMLel) elementy.get(tag);
	}

	/**
	* Vrati text, ktery je obsazen v tomto elementu
	*/
	public String vratText()
	{
		// Text children are looked up by the key "#PCDATA", so only the most recently added text
		// node is returned.
		if (elementy.containsKey("#PCDATA"))
		{
			return ( (XMLText) this.vratElement("#PCDATA")).vratText();
		}
		else
		{
			return null;
		}
	}

	/**
	* Vrati text, ktery je obsazen v potomkovi s danou znackou
	*/
	public String vratText(String tag)
	{
		XMLel prvek = vratElement(tag);

		// Children that are text or empty elements are treated as absent and give null.
		if (prvek == null || !(prvek instanceof XMLElement))
		{
			return null;
		}
		else
		{
			XMLText text = (XMLText) ((XMLElement) prvek).vratElement("#PCDATA");
			
			if (text == null)
			{
				// element prazdny; zadny text
				return null;
			}
			else
			{
				return text.vratText();
			}
		}
	}

	/**
	* Vrati text prevedeny na int; pokud text chybi, vrati se 0.
	*/
	public int vratInteger()
	{
		if (elementy.containsKey("#PCDATA"))
		{
			return ( (XMLText) this.vratElement("#PCDATA")).vratInteger();
		}
		else
		{
			return 0;
		}
	}

	/**
	* Vrati text potomka prevedeny na int; pokud text chybi, vrati se 0.
	*/
	public int vratInteger(String tag)
	{
		XMLel prvek = vratElement(tag);

		if (prvek == null || !(prvek instanceof XMLElement))
		{
			return 0;
		}
		else
		{
			XMLText text = (XMLText) ((XMLElement) prvek).vratElement("#PCDATA");
			
			if (text == null)
			{
				// element prazdny; zadny text
				return 0;
			}
			else
			{
				return text.vratInteger();
			}
		}
	}

	/**
	* Vrati text prevedeny na double; pokud text chybi, vrati se 0.
	*/
	public double vratDouble()
	{
		if (elementy.containsKey("#PCDATA"))
		{
			return ( (XMLText) this.vratElement("#PCDATA")).vratDouble();
		}
		else
		{
			return 0.0;
		}
	}

	/**
	* Vrati text potomka prevedeny na double; pokud text chybi, vrati se 0.
	*/
	public double vratDouble(String tag)
	{
		XMLel prvek = vratElement(tag);

		if (prvek == null || !(prvek instanceof XMLElement))
		{
			return 0;
		}
		else
		{
			XMLText text = (XMLText) ((XMLElement) prvek).vratElement("#PCDATA");
			
			if (text == null)
			{
				// element prazdny; zadny text
				return 0;
			}
			else
			{
				return text.vratDouble();
			}
		}
	}
  
	/**
	* Poskytnout enumeraci potomku. Zachovava se pritom poradi
	*/
	public Enumeration vratElementy()
	{
		return new VycetXML(prvni);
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
	public int vratAtributInt(String nazev) throws NumberFormatException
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
	* Zretezi tag dohromady. Napr.: <poznamka nalezitost="ano" priorita="velmi vysoka">.
	*/
	public String toString()
	{
		String vysledek = "<"+tag;
		// Attribute order follows Hashtable iteration, not insertion order.
		Enumeration e = atributy.keys();

		while (e.hasMoreElements())
		{
			String klic = (String) e.nextElement();

			vysledek = vysledek + " " + klic + "=\"" + (String) atributy.get(klic) + '"';
		}

		return vysledek + '>';
	}

	/**
	 * Text of this element is not escaped here; the children write themselves between the tags.
	 */
	public void zapis(Writer out)
		throws IOException
	{
		// tag 'otevrik' a metoda toString
		out.write('\n'+toString());

		// zbytek - vypis potomku
		XMLel potomek;
		potomek = this.prvni;
		while (potomek != null)
		{
			potomek.zapis(out);
			potomek = potomek.dalsi;
		}

		// "tag" uzavrik
		out.write("</"+tag+">\n");
	}
}
