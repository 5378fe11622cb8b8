package solnobex.dtype;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written state machine that turns text into a DType: integers, decimals with an upper-case E
 * exponent, quoted strings, bare words, {a, b} lists and % comments to end of line.
 */
@SuppressWarnings("unused")
public class DTypeParser {
	static final int TZavorkaSlozenaLeva = 1;
	static final int TZavorkaSlozenaPrava = 2;
	static final int TKonstanta = 3;

	static final int TNull = 4;
	static final int TDvojtecka = 25;

	/**
	 * All parser state is held in static fields, so parse calls must not overlap.
	 */
	private static DType aktHodnota = null;
	private static String ID;

	private static String zdroj;
	private static String PrectenoZRadku;
	private static int pozice;
	static int radek;
	
	// souvěse s načítaným termem
	static char VracenyZnak;
	static boolean vraceno, konec, chyby;

	// hlášení chyby
	static void error(String S) throws MalformedDTypeException {
		chyby=true;
		throw new MalformedDTypeException(radek, PrectenoZRadku);
	}

	/**
	 * Zjistit, jestli se při poslední operaci vyskytla chyba
	 * 
	 * @return
	 */
	static boolean MaChyby() {
		return chyby;
	}

	// dekoduje znak zapsany za ` ctyrmi hexadecimalnimi cislicemi;
	// pokud za ` cislice nenasleduje, vrati samotny `
	static char charUnicode() throws MalformedDTypeException {
		int z=0;

		// načíst čtyřmístné číslo v šestnáctkové soustavě
		int i=0;
		while (i<4 && pozice<zdroj.length()) {
			char C = zdroj.charAt(pozice);
			pozice++;
			if (i==0) {
				z=Character.digit(C, 16);
				if (z<0) {
					if (C!='`')  pozice--;
					return '`';
				}
				else
					PrectenoZRadku += C;
			} else {
				PrectenoZRadku += C;
				int v=Character.digit(C, 16);
				if (v<0) {
					error("BADUNICODE");
					break;
				}
				z=16*z+v;
			}
			i++;
		}
		char R=(char)z;
		if (!Character.isDefined(R)) {
			error("BADUNICODE");
		}
		return R;
	}


	/**
	 * Prevede zadany retezec na data-type.
	 * 
	 * @param S vstupní řetězec
	 * @return zpracovaný data-type
	 * @throws MalformedDTypeException 
	 */
	public static DType parseDType(String S) throws MalformedDTypeException {
		zdroj = S;

		pozice = 0;
		radek=1;
		vraceno = false;
		konec = false;
		chyby=false;
		PrectenoZRadku = "";		
		return parse();
	}
	
	private static DType parse() throws MalformedDTypeException {
		DType D = null;
		int stav = 0;
		String S = "";
		List seznam = null;

		while (true) {
			// po konci vstupu uz neni co cist; neuzavreny seznam je chyba
			if (konec) {
				if (stav >= 15)
					error("spatne zapsany seznam");
				return new DType();
			}

			char aktZnak;

			// vrácení znaku je-li to žádoucí
			if (vraceno) {
				aktZnak = VracenyZnak;
				vraceno = false;
			} else {
				char C;
				
				// Čtení vstupních znaků
				if (pozice < zdroj.length()) {
					C = zdroj.charAt(pozice);
					System.out.print(C);
					if (C=='\n') radek++;
					// This keeps PrectenoZRadku to the current line only, which is what error
					// reports.
					if (VracenyZnak=='\n') PrectenoZRadku="";
					PrectenoZRadku += C;
					pozice++;					

					// kontrola na escape sekvenci
					if (C == '`') {
						C = charUnicode();
					}
				} else {
					C = '\n';
					konec = true;
				}
				
				aktZnak=C;
				VracenyZnak=aktZnak;
			}

			switch (stav) {
			case 0: // čekání na první znak
				switch (aktZnak) {
				case '\t':
				case '\n':
				case '\r':
				case ' ': // přeskakuji mezery
					// Empty or whitespace-only input returns null, not an empty DType.
					if (konec)
						return D;
					continue;
				case '"': // uvozovky
					S = "";
					stav = 9;
					continue;
				case '%': // procento - komentář
					stav = 4;
					continue;
				case '+':
				case '-': // znaménka
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9': // cislice
					S = String.valueOf(aktZnak);
					stav = 2;
					continue;
				
				case '{': // levá složitá závorka
					stav = 15;
					continue;

				default:
					S = String.valueOf(aktZnak);
					stav = 1;
				}
				continue;
			case 1: // stav = 1 - načíta 
				switch (aktZnak) {
				case '\t':
				case '\n':
				case '\r':
				case ' ':
				case '%':
				case ',':
				case '-':
				case '+':
				case '}': // mezera a % , + - } ukoncuji identifikator
					vraceno = true;
					// The bare word null gives an empty DType; any other word becomes a string.
					if (S.equals("null"))
						return new DType();
					return new DType(S); // vrátím načtený ID
				default:
					S += aktZnak; // zbytek akceptuji
				}
				continue;
			case 2: // stav = 2 _ číslo. Natahuji dokud nepřijde desetinná tečka
				switch (aktZnak) {
				case '.':
					stav = 3; // pokud tečka, přejím na stav 3
					S += aktZnak;
					continue;
				case '0': // format číslic
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					S += aktZnak;
					continue;
				// Only upper-case E starts an exponent: "12E3" gives the double 12000.0.
				case 'E': // exponent
					stav=12;
					S+=aktZnak;
					continue;
				
				default:
					vraceno = true;
					try {
						D = new DType(Long.parseLong(S));
						return D;
					} catch (NumberFormatException e) {
						error("Spatny zapis cisla");
					}
					continue;
				}
			case 3: // stav = 3 _ číslo. Jednou jsem narazil na tečku. Další jsou
								//již zakázané. Čekám na mezeru a budu akceptovat. Pokud
								// přijde jiný znak, vrátím ho. a akceptuji
				switch (aktZnak) {
				case '0': // format číslic
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					S += aktZnak;
					continue;
				case 'E': // exponent
					stav=12;
					S+=aktZnak;
					continue;
				// A fraction that fails to parse yields an empty DType rather than an error.
				default:
					vraceno=true;
					try {
						D=new DType(Double.parseDouble(S));
						return D;						
					}  catch (NumberFormatException e) {
						D=new DType();
						return D;
					}
				}
			case 4: //Stav 4. Během cteni komentare...
				switch (aktZnak) {
				case '\r':
				case '\n':
					stav=0;
					continue;
				}
				continue;
			case 9: // uvozovky v otevřené citaci. stav = 9.
				switch (aktZnak) // test nejdříve na okamžik, kdy je nutno
				// přestat akceptovat vlastní vstup
				{
				case '"': //uvozovky
					ID = S;
					D = new DType(S);
					return D;
				case '\\':
					stav = 11;
					break;
				default:
					S += aktZnak;
					break;
				}
				if (konec)
					error("Unterminated string.");
				continue;
			case 11: // znak za zpetnym lomitkem v retezci
				switch (aktZnak) {
				case '"':
					S += '\"';
					break;
				case '\\':
					S += '\\';
					break;
				case 'n':
					S += '\n';
					break;
				case 't':
					S += '\t';
					break;
				// Unknown escapes keep the backslash, so \q stays as the two characters \q.
				default:
					S += "\\" + aktZnak;
				}
				stav = 9;
				continue;
			case 12: // za E nasleduje znamenko nebo cislice exponentu
				stav=13;
				switch (aktZnak) {
				case '+':
				case '-':
					stav=14;
					break;
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					break;
				default:
					vraceno=true;
					error("Chybny exponent");
					continue;
				}
				S+=aktZnak;
				continue;
			case 13: // cislice exponentu
				switch (aktZnak) {
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					S+=aktZnak;
					continue;					
				default:
					vraceno=true;
					try {
						D=new DType(Double.parseDouble(S));
						return D;
					} catch (NumberFormatException e) {
						error("Chybny format cisla");
					}
					continue;
				}
						
			case 14: // po znamenku exponentu musi byt cislice
				switch (aktZnak) {
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					S += aktZnak;
					stav = 13;
					continue;
				default:
					vraceno = true;
					error("Chybny exponent");
					continue;
				}
			case 15: // prvni polozka seznamu
				{
					switch (aktZnak) {
					case '\t':
					case '\n':
					case '\r':
					case ' ':
						continue;
					case '}': // prazdny seznam
						return new DType(0);
					}
					// Nested items are parsed by recursion over the shared position, so each inner
					// call resumes where the previous one stopped.
					seznam=new ArrayList();
					vraceno=true;					
					D=parse();
					System.out.println("  Polozka "+D);
					seznam.add(D);
					stav=16;
					continue;
				}
			case 16: // zbytek seznamu
				switch (aktZnak){
				case '\t':
				case '\n':
				case '\r':
				case ' ':
					continue;
				case ',': // dalsi polozka seznamu
					D=parse();
					seznam.add(D);
					continue;
				case '}': // konec seznamu
					{
						int N=seznam.size();
						DType C=new DType(N);
						for (int i=0; i<N; i++) C.setElementAt((DType)seznam.get(i), i);
						return C;					
					}

				}
				// Any other character after an item, such as a missing comma, ends the parse with
				// an error.
				error("spatne zapsany seznam");
			} // case i
		} // while true...
	}


	// ponkud nepromyšlené pro testování...
	public static void main(String args[]) {
		// Arguments are joined with no separator, so "1" "2" parses as 12.
		if (args.length < 1) {
			System.out.println(" nic jsi nezadal.");
			return;
		} else {
			String S = "";
			for (int i = 0; i < args.length; i++) {
				S += args[i];
			}
			try {
				DType D = parseDType(S);
				System.out.println(D);
			} catch (MalformedDTypeException e) {
				System.out.println("Chyba:"+e);
			}
		}
	}
}
