/*
 * Builds an element tree from a character stream with a hand-written state machine driven one
 * character at a time. The states carry text, entity, tag-name and attribute data in local
 * strings. A stack keeps the chain of open ancestor elements, so each closing tag can be matched
 * against the current element. The root is this object, tagged "root". Text runs and elements are
 * appended to the current element through pridejElement, and zapis later writes the children back
 * out in the same order.
 */
package solnobex.myxml;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Stack;

/**
* Dokument v XML; root, ke kteremu se pridavaji potomci.
*/
public class XMLDokument
	extends  XMLElement
{
	// kody pro automatovy rozbor dokumentu
	private final static byte SNORM = 0;
	/**
	 * Text is being collected; entities are decoded into it.
	 */
	private final static byte STEXT = 1;
	/**
	 * Whitespace inside a text run is held aside until a non-whitespace character shows that the
	 * text continues.
	 */
	private final static byte SBILYTEXT = 2;
	private final static byte SENTITY = 3;
	private final static byte STAG = 4;
	/**
	 * Collects the name of an opening tag.
	 */
	private final static byte STAG2 = 5;
	/**
	 * Collects the name of a closing tag after "</".
	 */
	private final static byte STAGKONEC = 6;
	private final static byte SATRIBUT = 7;
	/**
	 * Collects an attribute name.
	 */
	private final static byte SATRIBUT2 = 8;
	/**
	 * An attribute name has ended on whitespace, and '=' must follow.
	 */
	private final static byte SROVNITKO = 9;
	/**
	 * Waits for the opening quote of an attribute value.
	 */
	private final static byte SUVOZOVKY = 10;
	private final static byte SHODNOTA = 11;

	/**
	* Vytvori novy root.
	*/
	public XMLDokument()
	{
		super("root");
	}
  
	/**
	* Vytvoří rozebraný XML strom pomocí parametru.
	*/
	public XMLDokument(Reader vstup)
		throws XMLException, IOException
	{
		super("root");

		parse(vstup);
	}

	/**
	* Přečte cely XML dokument a pretvori jej do struktury. Pri chybe
	* rozboru vyhodi vyjimku.
	*/
	public void parse(Reader vstup)
	throws XMLException, IOException
	{
		// Input is read to the end and the reader is always closed, even on error. It throws
		// XMLException for an unknown entity, a malformed attribute, a mismatched or stray closing
		// tag, or input that ends inside a tag or with elements still open.
		byte aut = SNORM;
		int b;
		char c;
		String s = "";
		String textwhite = "";
		String entita = "";
		String atrib = "";
		// Holds the parents of the open elements; aktualni is the element that new children and
		// attributes go to.
		Stack zasobnik = new Stack();
		XMLElement aktualni = this;
      
		try
		{
			// konecny automat
			while ((b = vstup.read()) >= 0)
			{
				c = (char) b;

				// Carriage returns are skipped, so CRLF line ends read as '\n'.
				if (c == '\r')
				{
					continue;
				}

				switch (aut)
				{
					case SNORM:
						switch (c)
						{
							case '&':
								s = "";
								entita = "";
								aut = SENTITY;
								break;
							// Falls through to the shared break; the fresh STAG state then takes
							// the next character.
							case '<':
								s = "";
								aut = STAG;
							// A '>' seen here is ignored, which swallows the '>' left over after
							// an empty tag's '/'.
							case '>':
							case ' ':
							case '\t':
							case '\n':
								break;
							default:
								s = "" + c;
								aut = STEXT;
						}
						break;

					case STEXT:
						switch (c)
						{
							case '&':
								// prevedu jej na entitu
								entita = "";
								aut = SENTITY;
								break;
							case '<':
								// je to nový tag
								XMLText xt = new XMLText(s);

								aktualni.pridejElement(xt);

								s = "";
								aut = STAG;
								break;
							case '\n':
							case '\t':
							case ' ':
								// For example, "a  b" gives s="a" and then textwhite="  ", and 'b'
								// makes s="a  b". Whitespace before '<' is dropped, because
								// SBILYTEXT builds the text node from s alone.
								textwhite = "" + c;
								aut = SBILYTEXT;
								break;
							default:
								s = s + c;
						}
						break;

					case SBILYTEXT:
						switch (c)
						{
							case '&':
								// The pending whitespace is kept because an entity shows that the
								// text continues.
								s = s + textwhite;
								entita = "";
								aut = SENTITY;
								break;
							case '<':
								// je to nový tag
								XMLText xt = new XMLText(s);

								aktualni.pridejElement(xt);
   
								s = "";
								aut = STAG;
								break;
							case '\n':
							case '\t':
							case ' ':
								// pridam vicero bilych znaku
								textwhite = textwhite + c;
								break;
							default:
								s = s + textwhite + c;
								aut = STEXT;
						}
						break;

					case SENTITY:
						// For example, "&#x41;" appends the char 0x41 and "&#65;" appends the char
						// 65. A number that fails to parse is dropped silently.
						if (c == ';')
						{
							// je to entita; konci; ted to vyhodnotim
							if (entita.startsWith("#x"))
							{
								// sestnactkove cislo
								try
								{
									s = s + ((char) Integer.parseInt(entita.substring(2), 16));
								}
								catch (NumberFormatException e) {}
							}
							else if (entita.startsWith("#"))
							{
								// je to klasicky desitkovy cislo
								try
								{
									s = s + ((char) Integer.parseInt(entita.substring(1)));
								}
								catch (NumberFormatException e) {}
							}
							else if (entita.equals("amp"))
							{
								s = s + '&';
							}
							else if (entita.equals("lt"))
							{
								s = s + '<';
							}
							else if (entita.equals("gt"))
							{
								s = s + '>';
							}
							else if (entita.equals("apos"))
							{
								s = s + '\'';
							}
							else if (entita.equals("quot"))
							{
								s = s + '"';
							}
							else
							{
								throw new XMLException("Bad entity");
							}
							// After an entity the parser always continues in STEXT, even when the
							// entity started the text.
							aut = STEXT;
						}
						else
						{
							entita = entita + c;
						}
						break;

					case STAG:
						if (c == '/')
						{
							aut = STAGKONEC;
						}
						else
						{
							s = s + c;
							aut = STAG2;
						}
						break;

					case STAG2:
						switch (c)
						{
							case '>':
								aut = SNORM;
							   
								// An element becomes a child and the new current element as soon
								// as its name ends; the parent is pushed so the closing tag can
								// restore it.
								XMLElement x = new XMLElement(s);

								zasobnik.push(aktualni);

								aktualni.pridejElement(x);
								aktualni = x;
								break;
							case ' ':
							case '\t':
							case '\n':
								aut = SATRIBUT;

								x = new XMLElement(s);

								zasobnik.push(aktualni);

								aktualni.pridejElement(x);
								aktualni = x;

								atrib = "";
								break;
							// "<br/" becomes an XMLEmptyElement that is not pushed; SNORM then
							// skips the '>'.
							case '/':
								// je to prazdny tag
								aut = SNORM;

								XMLEmptyElement xe = new XMLEmptyElement(s);

								aktualni.pridejElement(xe);
								break;
							default:
								s = s + c;
						}
						break;

					// s is still empty from the '<', so it collects only the closing name.
					case STAGKONEC:
						if (c == '>')
						{
							// konci tag
							if (zasobnik.empty())
							{
								throw new XMLException("Stand alone closing tag </"+s+">.");
							}
							else if (!aktualni.vratZnacku().equals(s))
							{
								throw new XMLException("Expected closing </"+aktualni.vratZnacku()+">, but reached closing tag </"+s+">.");
							}
							else
							{
								aktualni = (XMLElement) zasobnik.pop();

								aut = SNORM;
							}
						}
						else
						{
							// cte se nazev uzaviraciho tagu
							s = s + c;
						}
						break;

					case SATRIBUT:
						switch (c)
						{
							case ' ':
							case '\n':
							case '\t':
								break;
							case '>':
								aut = SNORM;
								break;
							case '/':
								// prazdny tag s atributy; '>' za nim se preskoci v SNORM
								aktualni = (XMLElement) zasobnik.pop();
								aut = SNORM;
								break;
							default:
								atrib = atrib + c;
								aut = SATRIBUT2;
						}
						break;

					case SATRIBUT2:
						switch (c)
						{
							case '=':
								aut = SUVOZOVKY;
								break;
							case ' ':
							case '\n':
							case '\t':
								aut = SROVNITKO;
								break;
							default:
								atrib = atrib + c;
						}
						break;

					case SROVNITKO:
						switch (c)
						{
							case ' ':
							case '\t':
							case '\n':
								break;
							case '=':
								aut = SUVOZOVKY;
								break;
							default:
								throw new XMLException("Bad atribut.");
						}
						break;

					case SUVOZOVKY:
						switch (c)
						{
							case ' ':
							case '\n':
							case '\t':
								break;
							case '"':
							case '\'':
								aut = SHODNOTA;
								s = "";
								break;
							default:
								throw new XMLException("Value must be enclosed in quotes or apostrophs.");
						}
						break;

					case SHODNOTA:
						// Either quote character ends the value, whichever one opened it. The
						// value is stored as read, with no entity decoding.
						if (c == '\'' || c == '"')
						{
							aktualni.pridejAtribut(atrib, s);
							atrib = "";

							aut = SATRIBUT;
						}
						else
						{
							s = s + c;
						}
						break;
				}
			}

			// Input may end in plain text, which becomes the last child of the root. Ending inside
			// a tag, an attribute or an entity is an error.
			switch (aut)
			{
				case SNORM:
					break;
				case STEXT:
				case SBILYTEXT:
					// byl to jen text; tzn. stav je platny;
					XMLText xt = new XMLText(s);

					pridejElement(xt);
					break;
				default:
					throw new XMLException("Unclosed XML document.");
			}

			if (!zasobnik.empty())
			{
				throw new XMLException("Some tags are not closed.");
			}
		}
		finally
		{
			// cokoliv se stalo, nezapomenout zavrit
			vstup.close();
		}
	}
      
	/**
	* Zapise strukturu XML dokumentu do proudu.
	*/
	public void zapis(Writer vystup)
	throws IOException
	{
		// Writes each top-level child in order; the root tag itself is not written, and the writer
		// is closed at the end.
		XMLel potomek;

		potomek = this.prvni;
		while (potomek != null)
		{
			potomek.zapis(vystup);

			potomek = potomek.dalsi;
		}

		vystup.close();
	}
}
