package solnobex.myxml;

import java.io.IOException;
import java.io.Writer;

/**
 * Abstraktni trida modelujici jednotlive prvky v XML dokumentu,
 * tedy specificke uzly elementu i textove uzly.
 * Od teto tridy dedi specificke uzly, reprezentujici XML dokument.
 */
public abstract class XMLel {

	/** Odkaz na dalsi element XML dokumentu, odkazuje null, pokud se jedna o posledni element od rodice. */
	protected XMLel dalsi;

	/**
	 * Zapise sama sebe, a vsechny sve potomky rekurzivne do pozadovaneho proudu.
	 * @param writer proud, do ktereho se ma XML zapsat
	 * @throws IOException v pripade problemu s IO
	 */
	public abstract void zapis(Writer writer) throws IOException;

	/**
	 * Pomocna neabstraktni metoda pro potomky tridy, uchovava referenci na dalsi element XML dokumentu.
	 * @param dalsi Prvek XML dokumentu, na ktery se tento 
	 *             prvek odkazuje. 
	 *             Pokud je null, jedna se o posledni prvek od rodice.
	 */
	protected void navaz(XMLel dalsi) {
		// Siblings form a singly linked chain; null ends the parent's child list, so relinking
		// overwrites any previous successor.
		this.dalsi=dalsi;
	};

	/**
	 * Pomocna metoda getnoucich, ktera vraci retezec reprezentujici sam element, napr. "#PCDATA".
	 * @return Retezec reprezentujici sam element, napr. "#PCDATA".
	 */
	public abstract String vratZnacku();

}
