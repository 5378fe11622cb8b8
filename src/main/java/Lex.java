/*
 * Splits a source string into integer token codes, one per Parse call, using a state machine that
 * reads a single character at a time. A one-character pushback (VracenyZnak with vraceno) lets a
 * state stop at the delimiter that ends its token and leave that delimiter for the next call.
 * Identifier, macro and string text is left in ID and numeric values in lastNumber, so callers
 * read getID, getNumber or getLastNumber right after the matching token. Errors are printed with
 * the current line number and the text read so far on that line.
 */
import java.io.PrintWriter;
import java.util.ResourceBundle;

public class Lex {


	/**
	 * Codes for punctuation; two-character forms such as <=, <>, ><, .+, :: and ** get codes of
	 * their own.
	 */
	final static int TRovno			=1;
	final static int TStrednik		=2;
	final static int TZavorkaLeva	=3;
	final static int TZavorkaPrava	=4;
	final static int TPlus			=5;
	final static int TMinus			=6;
	final static int THvezdicka		=7;	
	final static int TLomeno		=8;	
	final static int TAt			=9;	
	final static int TZavorkaHrLeva =10;
	final static int TZavorkaHrPrava=11;
	final static int TCarka			=12;
	final static int TVetsi			=13;
	final static int TMensi			=14;
	final static int TVetsiRovno	=15;
	final static int TMensiRovno	=16;
	final static int TRuzno			=17;
	final static int TAmpersand		=18;	
	final static int TSvislaCarka	=19;
	final static int TVykricnik		=20;	
	final static int TDveTecky		=21;
	final static int TZpLomeno		=22;	
	final static int TSipka			=23;
	final static int TOtaznik		=24;	
	final static int TDvojtecka		=25;
	final static int TTcPlus		=26;	
	final static int TTcMinus		=27;
	final static int TTcHvezdicka	=28;	
	final static int TTcLomeno		=29;
	final static int TVlnovka		=30;
	final static int TDolar			=31;
	final static int TZavorkaSlozLeva = 32;
	final static int TZavorkaSlozPrava= 33;
	final static int TCtyrtecka		=	34;
	final static int TTcDolar		= 35;
	final static int TDveHvezdicky		=	36;
	final static int TKrizek		= 37;
	final static int TInkrement		= 38;
	
	
	/**
	 * Tokens that carry a value: the text is read with getID, the number with getNumber or
	 * getLastNumber.
	 */
	final static int TID   =50;
	final static int TNumber     =51;
	final static int TMacro      =52;	
	final static int TString     =53;

	
	/**
	 * Reserved words, returned instead of TID only when a whole identifier matches one exactly.
	 */
	final static int TTnumeric = 60;
	final static int TTfinal = 61;
	final static int TTnull = 62;
	final static int TTsend = 63;
	final static int TTsleep = 64;
	final static int TTawake = 65;
	final static int TTlibrary = 66;
	final static int TTimport = 67;
	final static int TTprivate = 68;
	final static int TTrecall = 69;
	final static int TTconnecting = 70;
	final static int TTlet = 71;
	final static int TTin = 72;
	final static int TTsubfractal = 73;
	final static int TTrewriting = 74;


	final static int TEOF	     =100;
	final static int TError      =101;
	

	private Number lastNumber = null;
	private String ID;
	private String zdroj;
	private String PrectenoZRadku;
	private PrintWriter err;
	private int pozice;
	/**
	 * Holds the last character read and doubles as the pushback slot when vraceno is set.
	 */
	char VracenyZnak;
	boolean vraceno;
	/**
	 * Set once the source is exhausted; from then on Parse returns TEOF as soon as it is called.
	 */
	boolean konec;
	boolean chyby;
	int radek;
	ResourceBundle msg;


	Lex(String source,PrintWriter err,ResourceBundle msg) {
		zdroj=source;
		this.err=err;
		this.msg=msg;
		pozice=0;
		radek=1;
		vraceno =false;
		konec=false;
		chyby=false;
		PrectenoZRadku="";
	}

	/**
	 * With no writer the error is dropped and chyby stays false, so MaChyby counts only printed
	 * errors.
	 */
	void error (String hlaska) {			
		if (err==null)
			return;
		chyby=true;
		err.println(msg.getString("LINE")+radek+": "+hlaska+		
		    "\n  "+PrectenoZRadku+"<---");					
	}

	boolean MaChyby() {
		return chyby;
	}

	// reads up to four hex digits after a '`'; "``" or a non-hex character yields '`' itself
	char charUnicode () {
		char c;
		int v=0;
		// Example: `0041 reads four hex digits and gives 0x41. A non-hex digit after the first
		// reports BADUNICODE and keeps the value built so far. If the source ends right after the
		// backquote, the loop does not run and character 0 is returned.
		for (int i=0;i<4 && pozice<zdroj.length();i++) {
			c=zdroj.charAt(pozice);
			pozice++;
			if (i==0) {
				v=Character.digit(c,16);
				if (v<0) {	
					if (c!='`')
						pozice--;
					return '`';
				}
				PrectenoZRadku=PrectenoZRadku+c;
			}
			else {
				PrectenoZRadku=PrectenoZRadku+c;
				int cislice=Character.digit(c,16);
				if (cislice<0) {
					error(msg.getString("BADUNICODE"));
					break;
				}
				v=16*v+cislice;
			}
		}
		c=(char)v;
		if (!Character.isDefined(c))
			error(msg.getString("BADUNICODE"));
		return c;
	}
																		
	

	/**
	 * Each pass of the loop takes either the pushed-back character or the next source character,
	 * then lets the current state (stav) consume it, return a token, or move to another state.
	 */
	int Parse() {
		int stav=0;
		char c;
		String retezec="";
		if (konec)
			return TEOF;
		for (;;) {
			if(vraceno) {
				c=VracenyZnak;
				vraceno =false;
			}
			else {
				if (pozice < zdroj.length()) {
					c=zdroj.charAt(pozice);
					// VracenyZnak still holds the previous character here, so the echoed line text
					// is cleared at the first character after a newline.
					if (c=='\n') radek++;
					if (VracenyZnak=='\n')
						PrectenoZRadku="";
					PrectenoZRadku=PrectenoZRadku+c;
					pozice++;
					// Escapes are decoded before any state sees them, so `0028 acts exactly like a
					// typed '(' and returns TZavorkaLeva.
					if (c=='`')
						c=charUnicode();
				}
				else {
					konec=true;
			        // A newline is supplied past the end so that every state waiting for a
			        // delimiter can close its token.
			        c='\n';
				}
				VracenyZnak=c;							
			}
			switch (stav) {
			case 0:
				switch (c) {
					case ' ':
					case '\r':
					case '\n':
					case '\t':
						// Whitespace ends the scan only when it is the newline supplied at end of
						// source.
						if (konec)
							return TEOF;
						continue;
					case '(': return TZavorkaLeva;
					case ')': return TZavorkaPrava;
					case '=': return TRovno;
					case ';': return TStrednik;
					case ',': return TCarka;
					case '-': return TMinus;
					case '+': return TPlus;
					case '/': return TLomeno;
					case '*': stav=15;
						continue;
					case '.': stav=7;
						continue;
					// '%' begins a comment that runs to the end of the line.
					case '%': stav=4;
						continue;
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
						retezec=String.valueOf(c);
						stav=2;
						continue;
					case '{': return TZavorkaSlozLeva;
					case '}': return TZavorkaSlozPrava;
					case '<': stav=5;
						continue;
					case '>': stav=6;
						continue;
					case '[': return TZavorkaHrLeva;		
					case ']': return TZavorkaHrPrava;
					case '&': return TAmpersand;
					case '|': return TSvislaCarka;
					case '?': return TOtaznik;
					case '^': return TSipka;
					case ':': stav=10;	
						continue;
					case '!': return TVykricnik;
					case '\\': return TZpLomeno;
					case '@': return TAt;
					// The '#' itself is not kept in the macro name.
					case '#': retezec="";
				stav=8;
						continue;
					case '$': return TDolar;
					case '~': return TVlnovka;
					case '"':
						retezec="";
						stav=9;
						continue;
					default:
						// Any other character starts an identifier, which runs until one of the
						// delimiters below; '.', '~' and digits are not delimiters, so a.b~1 is a
						// single TID.
						retezec=String.valueOf(c);	
                   	stav=1;										
						continue;
				}
			case 1:
				switch (c) {
				case ' ':
				case '\r':
				case '\n':
				case '\t':
				case '=':
				case ',':
				case '-':
				case '+':
				case '/':
				case '*':
				case '<':
				case '>':
				case '%':
				case '^':
				case '|':
				case '!':
				case '#':
				case '(':
				case ')':
				case '"':
				case '?':
				case '@':
				case ':':
				case ';':
				case '[':
				case ']':
				case '\\':
				case '&':
				case '$':
				case '{':
				case '}':
					// The delimiter is pushed back so that the next call returns it as its own
					// token.
					vraceno =true;
					ID=retezec;
					if (ID.equals("numeric"))
						return TTnumeric;
					if (ID.equals("final"))
						return TTfinal;
					if (ID.equals("null"))
						return TTnull;
					if (ID.equals("send"))
						return TTsend;
					if (ID.equals("sleep"))
						return TTsleep;
					if (ID.equals("awake"))
						return TTawake;
					if (ID.equals("library"))
						return TTlibrary;
					if (ID.equals("import"))
						return TTimport;
					if (ID.equals("private"))
						return TTprivate;
					if (ID.equals("recall"))
						return TTrecall;
					if (ID.equals("connecting"))
						return TTconnecting;
					if (ID.equals("let"))
						return TTlet;
					if (ID.equals("in"))
						return TTin;
					if (ID.equals("subfractal"))
						return TTsubfractal;
					if (ID.equals("rewriting"))
						return TTrewriting;					
					return TID;
				default:
					retezec=retezec+c;
				}
				break;
			case 2:
				switch (c) {
				// '.' falls through to be appended and switches to the fraction state: "12.5"
				// builds "12", then "12.", then "12.5", and the next delimiter yields Double 12.5.
				case '.':
					stav=3;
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
				// Only an uppercase 'E' starts an exponent; a lowercase 'e' ends the number.
				case 'E':
					stav=12;
					retezec=retezec+c;
					continue;

				default:
					vraceno=true;
					try {
						// Integers become a Long; too many digits to fit raises
						// NumberFormatException, and the token is TError.
						lastNumber = new Long(retezec);
					} catch (NumberFormatException e) {
						return TError;
					}
					return TNumber;
				}
				retezec=retezec+c;
				break;
			case 3:
				switch (c) {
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
				case 'E':
					stav=12;
					break;
				// A second '.' ends the number, so "1.2.3" gives 1.2 followed by '.' and then '3',
				// which state 7 rejects as TError.
				default:
					vraceno=true;
					lastNumber = new Double(retezec);
					return TNumber;			
				}
				retezec=retezec+c;
				break;
		case 4:
				// comment up to the end of the line
				if (c=='\n'|| c=='\r')
					stav=0;
				break;
		case 5:
				// '<' followed by '=' or '>' consumes both characters; otherwise the character
				// after '<' is pushed back.
				switch (c) {
				case '=':
					return TMensiRovno;
				case '>':
					return TRuzno;
				default:
					vraceno=true;
					return TMensi;
				}
		case 6:
				switch (c) {
				case '=':
					return TVetsiRovno;
				// ">" followed by "<" forms a single token, TKrizek.
				case '<':
					return TKrizek;
				default:
					vraceno=true;
					return TVetsi;
				}
		case 7:
				switch (c) {
				case '+':
					return TTcPlus;
				case '-':
					return TTcMinus;
				case '/':
					return TTcLomeno;
				case '.':
					return TDveTecky;
				case '*':
					return TTcHvezdicka;
				case '$':
					return TTcDolar;
				default:
					// A lone '.' followed by anything unlisted is an error, and the following
					// character is kept for the next call.
					vraceno=true;
					return TError;
				}
		case 8:
				// A macro name ends at whitespace or at one of the listed punctuation characters;
				// '.', '~' and '`' stay in the name.
				switch (c) {
				case ' ':
				case '\r':
                case '\n':
				case '\t':
				case '!': 
				case '"':
				case '#':
				case '$':
				case '%':
				case '&':
				case '(':
				case ')':
				case '*':
				case '+':
				case ',':
				case '-':
				case '/':
				case ':':
				case ';':
				case '<':
				case '=':
				case '>':
				case '?':
				case '@':
				case '[':
				case '\\':
				case ']':
				case '^':
				case '{':
				case '|':
				case '}':
					ID=retezec;
					vraceno=true;
					return TMacro;
				default:
					retezec=retezec+c;
				}
				break;
			case 9:
				// A string still open at the end of the source is an error.
				if (konec)
					return TError;
				switch (c) {
				// A backslash defers the next character to state 11.
				case '\\':
					stav=11;
					continue;
				// The string ends at the closing quote, which is consumed.
				case '"':
					ID=retezec;
					return TString;
				default:
					retezec=retezec+c;
				}
				break;
			// ':' followed by ':' or '+' becomes one token; otherwise the character after it is
			// pushed back and a single colon is returned.
			case 10:
				switch (c) {
				case ':': return TCtyrtecka;
				case '+': return TInkrement;
				default:
					vraceno=true;
					return TDvojtecka;
				}
			case 11:
				// escape sequence inside a string
				switch (c) {
				case '"':
					retezec=retezec+'"';
					break;
				case 'n':
					retezec=retezec+'\n';
					break;
				case 't':
					retezec=retezec+'\t';
					break;
				case '\\':
					retezec=retezec+'\\';
					break;
				default:	
					// An unknown escape keeps its backslash: \q stays as the two characters \q.
					retezec=retezec+'\\'+c;
				}
				stav=9;
				continue;
			case 12:
				// first character after the exponent 'E'
				stav=13;
				// A sign moves to state 14, which requires a digit; a digit goes straight to state
				// 13.
				switch (c) {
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
					return TError;
				}
				retezec=retezec+c;
				continue;

			case 13:
				switch (c) {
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
					retezec=retezec+c;
					continue;
				default:
					vraceno=true;
					// A number with an exponent always becomes a Double: "1E5" yields 100000.0.
					lastNumber = new Double(retezec);
					return TNumber;
				}
			case 14:
				// a digit must follow the exponent sign
				switch (c) {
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
					retezec=retezec+c;
					stav=13;
					continue;
				default:
					vraceno=true;
					return TError;
				}
			case 15:
						// "**" is one token; a single '*' pushes the next character back.
						switch (c) {
						case '*': return TDveHvezdicky;
						default: vraceno=true;
						return THvezdicka;
						}
			}
		}							
	}



	String getID() {
		return ID;
	}

	/**
	 * Returns 0.0 until a number has been read.
	 */
	double getNumber() {
		if (lastNumber==null) return 0.0;
		return lastNumber.doubleValue();
		}

	Number getLastNumber() {
		return lastNumber;
	}



}
