/*
 * Implements a dynamically typed value that is null, a number held as a Long or a Double, a
 * string, or a fixed-length list of further values, with the tag in typ deciding which of value
 * and list is meaningful. Static binary operations dispatch on the tags of both operands and
 * broadcast over lists: a scalar paired with a list is applied to each element, and two lists are
 * combined position by position, recursing into nested lists. Unary methods map over lists the
 * same way. Most results are new objects, but some branches return an operand or its elements
 * without copying. Uloz and Nacti write and read the same tagged binary form through data streams.
 */
package solnobex.dtype;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * The operations in this class build their results in fresh objects and never assign into their
 * operands; only setElementAt and setValueFrom change an existing value, and results can still
 * share elements with their inputs.
 */
public class DType
{
    /**
     * The tags held in typ; each switch on typ, and the constructors, use only these four values.
     */
    private final static byte TNull   = 0;
    private final static byte TNumber = 1;
    private final static byte TString = 2;
    private final static byte TList   = 3;

    /**
     * These tags appear only in the serialized form, where they tell the two number kinds apart;
     * TDouble has the same byte value as TNumber, so Nacti's case for 1 reads a double.
     */
    private final static byte TDouble = 1;
    private final static byte TLong   = 4;

	/* type */

    byte typ;

	/* fields */

    Object value;
    
    /**
     * Element array, non-null only when typ is TList; its length is fixed at construction, so the
     * size of a list never changes afterwards. value is null for lists and for TNull, a String for
     * TString and a Number for TNumber.
     */
    DType[] list;

	/* constructors */

    public DType()
    {	
	// The default instance is the null value, which many operations return to mark an undefined
	// result.
	typ   = TNull;
	value = null;
	list  = null;
    }

    public DType(double data)
    {	
	typ   = TNumber;
	// A double is always boxed as a Double, which makes isDoubleBool true and steers mixed
	// arithmetic to the floating-point branch.
	value = new Double(data);
	list  = null;
    }

    /**
     * Stores the given Number as it is; because the rest of the class recognizes only Double and
     * Long, another Number subclass takes the double path in arithmetic, since isLongBool is
     * false, and is turned into a Long by clone and setValueFrom.
     */
    public DType(Number data)
    {	
	typ   = TNumber;
	value = data;
	list  = null;
    }

    public DType(String data)
    {	
	typ   = TString;
	// Keeps its own String holding the argument's text.
	value = new String(data);
	list  = null;
    }

    /**
     * Storing a Long keeps integer arithmetic exact: operations that see two Long operands stay in
     * long arithmetic.
     */
    public DType(long data)
    {
	typ   = TNumber;
	value = new Long(data);
	list  = null;
    }

    /**
     * The int overload builds a list of n null elements, not a number: new DType(5) gives {NULL,
     * NULL, NULL, NULL, NULL}, so a caller wanting the number 5 must pass 5L or 5.0. A negative n
     * makes the array allocation throw NegativeArraySizeException.
     */
    public DType(int n)
    {
	typ   = TList;
	value = null;
	list  = new DType[n];
	for(int i = 0; i < n; i++)
	    list[i] = new DType();
				
    }

	/* get value */

    public double doubleValue()
    {
	// Non-numbers read as 0, so strings, lists and null convert silently instead of failing;
	// number() is the way to parse a string.
	switch(typ)
	    {
	    case TNumber:
		return ((Number)value).doubleValue();
	    }
	return 0;
    }

    public int intValue()
    {
	switch (typ)
	    {
	    // Narrows through Number.intValue, so a Double is truncated toward zero (2.9 gives 2, -2.9
	    // gives -2) and a Long outside the int range wraps.
	    case TNumber:
		return ((Number)value).intValue();
	    }
	return 0;
    }

    public long longValue()
    {
        switch (typ)
        {
	case TNumber:
            return ((Number)value).longValue();
	}
	return 0L;
    }	
    
    /**
     * Reads element pos as a double, returning 0 both for an index outside 0..size()-1 and for a
     * non-list receiver, so a missing element cannot be told apart from a real zero.
     */
    public double doubleValue(int pos)
    {
        if (typ == TList && pos >= 0 && pos < list.length)
	    return list[pos].doubleValue();
	return 0;
    }
    
    /**
     * Same bounds rule as doubleValue(int), with the element narrowed by intValue.
     */
    public int intValue(int pos)
    {
        if (typ == TList && pos >= 0 && pos < list.length)
	    return list[pos].intValue();
	return 0;
    }
	
	/* complex representation */
    
    public String toString()
    {
	// Display form without quoting: strings print raw and null prints NULL, so a list of the
	// string a and a null shows as {a, NULL}; stringValue gives the quoted form with a lowercase
	// null.
	switch(typ)
	    {
	    case TNull:
		return "NULL";
			
	    case TNumber:
		return value.toString();
		
	    case TString:
		return (String)value;
		
	    case TList:
		// Builds the text by repeated concatenation and recursion, so nested lists print as nested
		// braces: a list of 1L and a list of 2L and 3L prints {1, {2, 3}}.
		String ret = new String("{");
			
		for(int i = 0; i < size(); i++)
		    {
			if (i > 0) ret += ", ";
			ret += getElementAt(i).toString();
		    }
		return ret + "}";
	    }
	return "";
    }
	
    /**
     * Source-like form: strings are wrapped in double quotes, with no escaping of quotes inside
     * them, and null prints as lowercase null.
     */
    public String stringValue()
    {
	switch(typ)
	    {
	    case TNull:
		return "null";
			
	    case TNumber:
		return value.toString();
		
	    case TString:
		return "\""+(String)value+"\"";
		
	    case TList:
		String ret = new String("{");
			
		for(int i = 0; i < size(); i++)
		    {
			if (i > 0) ret += ", ";
			ret += getElementAt(i).stringValue();
		    }
		return ret + "}";
	    }
	return "";
    }

    /**
     * Pretty-printing variant where pos is the count of spaces put before the value. Lists longer
     * than ten elements get a %Elements header line before each block of ten, and each nested list
     * goes on its own line, indented three spaces more than its parent.
     */
    public String stringValue(int pos)
    {
	String prn = "";
	for(int i = 0; i < pos; i++)
	    prn += " ";
	switch(typ)
	    {
	    case TNull:
		return prn+"null";
			
	    case TNumber:
		return prn+value.toString();
		
	    case TString:
		return prn+"\""+(String)value+"\"";
		
	    case TList:
		String ret = new String(prn+"{");
		// a records whether the output went multi-line through headers or nested lists; if so, the
		// closing brace goes on a fresh indented line.
		boolean a = false;
		if (size() > 10)
		    {
			a = true;
			ret += "\n"+prn+"%Elements 0 - 9:\n"+prn;
		    }
			
		for(int i = 0; i < size(); i++)
		    {
			if (i > 0 && (i % 10) == 0)
			    {
				// The header names the inclusive range of the block, capped at the last index:
				// with 23 elements the blocks read 0 - 9, 10 - 19 and 20 - 22.
				int max = i + 9;
				if (max >= size())	max = size() - 1;
				ret += "\n"+prn+"%Elements "+i+" - "+max+":\n"+prn;
			    }
			DType vyp = getElementAt(i);
			// Scalars are written inline in the unindented stringValue form; only list elements
			// recurse with added indentation.
			if (!vyp.isListBool())
			    ret += vyp.stringValue();
			else
			    {
				a = true;
				ret += "\n" + vyp.stringValue(pos+3);
			    }
			// -- carka
			if (i < size()-1)
			    ret += ", ";
			// After a nested list, and after its trailing comma, a newline plus the parent
			// indentation starts the next element.
			if (vyp.isListBool())
			    ret += "\n"+prn;
		    }

		if (a)
		    ret += "\n"+prn;
			
		return ret + "}";
	    }
	return "";
    }

    /**
     * Converts deeply to string type: numbers and null become their toString text, strings are
     * copied, and lists keep their shape with every leaf turned into a string, so a list of 1L and
     * a null becomes a list of the strings "1" and "NULL".
     */
    public DType string()
    {
	DType resp = new DType();

	switch(typ)
	    {
	    case TNull:
		resp = new DType("NULL");
		break;
	    case TNumber:
		resp = new DType(value.toString());
		break;
	    case TString:
		resp = new DType((String)value);
		break;

	    case TList:
		resp = new DType(size());
		for(int i = 0; i < size(); i++)
		    resp.setElementAt(getElementAt(i).string(), i);
	    }
	return resp;
    }

    /**
     * Unlike string(), flattens the whole value into one string through toString, nesting
     * included, so {1, {2}} becomes the single string {1, {2}}.
     */
    public DType str()
    {			
	return new DType(toString());	
    }
	
	
	/* Boolean value */

    public boolean booleanValue() {
	// Truth rules: null is false, a number is true when nonzero (NaN counts as true, since NaN !=
	// 0 holds), a string when non-empty, and a list only when every element is true. An empty list
	// is therefore true, because the loop starts from true.
	switch(typ) {
	case TNull:
	    return false;

	case TNumber:
	    return doubleValue() != 0;

	case TString:
	    return (toString().length() != 0);

	case TList:
	    boolean c = true;
	    // The loop does not stop at the first false element; &= keeps evaluating the rest,
	    // recursing through nested lists.
	    for(int i = 0; i < size(); i++)  c &= getElementAt(i).booleanValue();
	    return c;
	}

	return false;
    }
	
    /**
     * Converts to number type: numbers are cloned, lists are converted element by element, and
     * strings are parsed, with null returned for text that parses as neither kind of number.
     */
    public DType number() {
	DType resp = new DType();

	switch(typ) {
	case TNull:
	    resp = new DType();
	    break;
	case TNumber:
	    resp = (DType)clone();
	    break;
	case TString:
	    try
		{
		    // Long.decode is tried first, so integer text keeps exact long precision and accepts a
		    // sign and the prefixes 0x, 0X, # or a leading 0 for octal: "0x1F" gives 31 and "010"
		    // gives 8. Text it rejects, such as "2.5", "1e3" or " 5" with a leading space, falls
		    // through to Double.parseDouble and becomes a Double.
		    long i = java.lang.Long.decode((String)value).longValue();
		    resp = new DType(i);
		}
	    catch(NumberFormatException e1)
		{
		    try
			{
			    double d = Double.parseDouble((String)value);
			    resp = new DType(d);
			}
		    catch(NumberFormatException e2)
			{
			    // Text that parses as neither form yields null, not 0 and not an exception.
			    resp = new DType();
			}

		}
	    break;

	case TList:
	    resp = new DType(size());
	    for(int i = 0; i < size(); i++) resp.setElementAt(getElementAt(i).number(), i);
	}

	return resp;
    }
	
	
	/* type and values */

    public boolean isListBool() {	return typ == TList;	}
    public boolean isNumberBool() {	return typ == TNumber;	}
    /**
     * Long and Double are the only number kinds these two tests recognize; a number stored through
     * the Number constructor as another class answers false to both.
     */
    public boolean isDoubleBool() {	return typ == TNumber && value instanceof Double;}
    public boolean isLongBool() { return typ == TNumber && value instanceof Long; }
    public boolean isStringBool() {	return typ == TString;	}
    public boolean isNull() {	return typ == TNull;	}
	

    /**
     * The write is ignored silently for a non-list receiver or an index outside 0..size()-1, so a
     * list can never grow through this method; the double is stored as a Double.
     */
    public void setElementAt(double data, int pos)
    {
	if (typ == TList && pos >= 0 && pos < list.length) list[pos] = new DType(data);
    }
	
    /**
     * Stores the reference itself, not a copy, so a later setValueFrom on data shows through this
     * list; concat and tail rely on this and share elements with their inputs.
     */
    public void setElementAt(DType data, int pos)
    {
	if (typ == TList && pos >= 0 && pos < list.length) list[pos] = data;
    }
	
    /**
     * An invalid index or a non-list receiver yields a fresh null rather than an exception; head,
     * first, select and transpone depend on this for empty lists and short rows.
     */
    public DType getElementAt(int pos)
    {
	if (typ == TList && pos >= 0 && pos < list.length) return list[pos];
	return new DType();
    }
	
    /**
     * Size depends on the type: null is 0, a number 1, a string its character count ("abc" has
     * size 3) and a list its element count.
     */
    public int size()
    {
	int ret = 0;
	switch (typ)
	    {
	    case TNull:
		ret = 0; break;
	    case TNumber:
		ret = 1; break;
	    case TString:
		ret = ((String)value).length();
		break;
	    case TList:
		ret = list.length;
		break;
	    }
	return ret;
    }

	/* other */

    public Object clone()
    {
	// Deep copy: numbers and strings are boxed anew and list elements are cloned recursively, so
	// the copy shares no DType with the original. A Number other than a Double is copied as a
	// Long, so an Integer 7 becomes Long 7.
	DType w = new DType();
			
	w.typ = typ;
			
	if (value != null)
	    {
		switch (typ)
		    {
		    case TNumber:
			if (value instanceof Double)
			    w.value = new Double(this.doubleValue());
			else
			    w.value = new Long(this.longValue());
			break;
		    case TString:
			w.value = new String((String)value);
			break;
		    default:
			w.value = null;
			break;
		    }
	    }
	else
	    w.value = null;
			
	if (typ == TList)
	    {
		w.list = new DType[list.length];
		for(int i = 0; i < list.length; i++)
		    w.list[i] = (DType)list[i].clone();
	    }
		
	return w;
    }
    /**
     * Overwrites this object in place with a deep copy of x; it is the only method that changes an
     * existing value's type, and every holder of a reference to this object sees the change.
     */
    public void setValueFrom(DType x)
    {
	typ = x.typ;
			
	if (x.value != null)
	    {
		switch (typ)
		    {
		    case TNumber:
			if (x.value instanceof Double)
			    value = new Double(x.doubleValue());
			else
			    value = new Long(x.longValue());
			break;
		    case TString:
			value = new String((String)x.value);
			break;
		    default:
			value = null;
			break;
		    }
	    }
	else
	    value = null;
			
	if (typ == TList)
	    {
		int k = x.list.length;
		list = new DType[k];
		for(int i = 0; i < k; i++)
		    list[i] = (DType)x.list[i].clone();
	    }
    }

    /**
     * Equality is decided by eq, with its result's truth read by booleanValue; two numbers are
     * equal when their values match, even across Long and Double, so 1L equals 1.0.
     */
    public boolean equals(Object o)
    {
	if (!(o instanceof DType)) return false;
	else
	    return eq(this, (DType)o).booleanValue();
    }

    /**
     * A list hashes to the XOR of its elements, so the order of elements does not change the
     * hash, and null hashes to 0.
     */
    public int hashCode()
    {
	int i = 0;
			
	switch (this.typ)
	    {
	    case TList:
		i = 0;
		for(int k = 0; k < this.list.length; k++)
		    i = i ^ this.list[k].hashCode();
		break;
	    case TString:
		i = this.value.hashCode(); 
		break;
	    case TNumber:
		// Hashed as a double, so 1L and 1.0, equal under equals, get the same hash.
		i = new Double(this.doubleValue()).hashCode();
	    }
	return i;
    }
	
	/* operations */

    public final static DType add(DType x, DType y)
    {
	// Addition over the type pair: null is an identity that returns a clone of the other operand,
	// two Longs add as long, any Double makes the sum a double, and a number with a string
	// concatenates their texts in operand order, so 3L plus "x" gives "3x". Long addition wraps on
	// overflow instead of switching to double.
	DType z = new DType();
			
	switch (x.typ)
	    {
	    case TNull:	z = (DType)y.clone();	break;
	    case TNumber:
		switch (y.typ)
		    {
		    case TNull:	z = (DType)x.clone(); break;
		    case TNumber:
			if (x.isLongBool() && y.isLongBool()) {
			    z = new DType(x.longValue() + y.longValue());
			} else {
			    z = new DType(x.doubleValue() + y.doubleValue());
			}
			break;
		    case TString:	z = new DType(x.toString() +y.toString()); break;
		    case TList:
			z = new DType(y.size());
			for(int i = 0; i < y.size(); i++)
			    z.setElementAt(DType.add(x,y.getElementAt(i)), i);
			break;
		    }
		break;
			
	    case TString:
		switch (y.typ)
		    {
		    case TNull:	z = (DType)x.clone(); break;
		    case TNumber:	z = new DType(x.toString()+y.toString()); break;
		    case TString:	z = new DType(x.toString()+y.toString()); break;
		    case TList:
			z = new DType(y.size());
			for(int i = 0; i < y.size(); i++)
			    z.setElementAt(DType.add(x,y.getElementAt(i)), i);
			break;
		    }
		break;
			
	    case TList:
		switch (y.typ)
		    {
		    case TNull:	z = (DType)x.clone(); break;
		    case TNumber:	case TString:
			z = new DType(x.size());
			for(int i = 0; i < x.size(); i++)
			    z.setElementAt(DType.add(x.getElementAt(i),y), i);
			break;
		    case TList:
			// Extra elements of the longer list are dropped: {1, 2, 3} plus {10, 20} gives {11,
			// 22}.
			int k = x.size() <= y.size() ? x.size() : y.size();
			z = new DType(k);
			for(int i = 0; i< k; i++)
			    z.setElementAt(DType.add(x.getElementAt(i),y.getElementAt(i)), i);
			break;
		    }
		break;
	    }
			
	return z;
    }

    public final static DType intAdd(DType x, DType y)
    {
	// Integer variant of add: two numbers are truncated to long before adding, so 2.7 and 1.6
	// become 2 and 1 and give 3. A number-string pair concatenates the truncated integer text, so
	// 2.7 with "x" gives "2x".
	DType z = new DType();
			
	switch (x.typ)
	    {
	    case TNull:	z = (DType)y.clone();	break;
	    case TNumber:
		switch (y.typ)
		    {
		    case TNull:	z = (DType)x.clone(); break;
		    case TNumber:
			z = new DType(x.longValue() + y.longValue()); break;
		    case TString:	z = new DType(x.intValue()+y.toString()); break;
		    case TList:
			z = new DType(y.size());
			for(int i = 0; i < y.size(); i++)
			    z.setElementAt(DType.intAdd(x,y.getElementAt(i)), i);
			break;
		    }
		break;
			
	    case TString:
		switch (y.typ)
		    {
		    case TNull:	z = (DType)x.clone(); break;
		    case TNumber:	z = new DType(x.toString()+y.longValue()); break;
		    case TString:	z = new DType(x.toString()+y.toString()); break;
		    case TList:
			z = new DType(y.size());
			for(int i = 0; i < y.size(); i++)
			    z.setElementAt(DType.intAdd(x,y.getElementAt(i)), i);
			break;
		    }
		break;
			
	    case TList:
		switch (y.typ)
		    {
		    case TNull:	z = (DType)x.clone(); break;
		    case TNumber:	case TString:
			z = new DType(x.size());
			for(int i = 0; i < x.size(); i++)
			    z.setElementAt(DType.intAdd(x.getElementAt(i),y), i);
			break;
		    case TList:
			int k = x.size() <= y.size() ? x.size() : y.size();
			z = new DType(k);
			for(int i = 0; i< k; i++)
			    z.setElementAt(DType.intAdd(x.getElementAt(i),y.getElementAt(i)), i);
			break;
		    }
		break;

	    }
			
	return z;
    }
    
	
    public final static DType minus(DType x, DType y)
    {
	// Subtraction is defined only between numbers and lists of them; any string operand gives
	// null, and a list with a string is null as a whole rather than element by element. A null
	// left operand returns a clone of the right one, not its negation, so null minus 5 is 5.
	DType z = new DType();
			
	switch (x.typ)
	    {
	    case TNull:	if (y.typ == TString) z = new DType(); else z = (DType)y.clone();break;
	    case TNumber:
		switch (y.typ)
		    {
		    case TNull:	z = (DType)x.clone(); break;
		    case TNumber:
			if (x.isLongBool() && y.isLongBool()) {
			    z = new DType(x.longValue() - y.longValue());
			} else {
			    z = new DType(x.doubleValue() - y.doubleValue());
			}
			break;
		    case TString:	z = new DType(); break;
		    case TList:
			z = new DType(y.size());
			for(int i = 0; i < y.size(); i++)
			    z.setElementAt(DType.minus(x,y.getElementAt(i)), i);
			break;
		    }
		break;
			
	    case TString:	z = new DType(); break;
			
	    case TList:
		switch (y.typ)
		    {
		    case TNull:	z = (DType)x.clone(); break;
		    case TNumber:	
			z = new DType(x.size());
			for(int i = 0; i < x.size(); i++)
			    z.setElementAt(DType.minus(x.getElementAt(i),y), i);
			break;
		    case TString: z = new DType(); break;
		    case TList:
			int k = x.size() <= y.size() ? x.size() : y.size();
			z = new DType(k);
			for(int i = 0; i< k; i++)
			    z.setElementAt(DType.minus(x.getElementAt(i),y.getElementAt(i)), i);
			break;
		    }
		break;
	    }
			
	return z;
    }
    
    public final static DType intMinus(DType x, DType y)
    {
	// Like minus, but both numbers are truncated to long first, so 5.9 minus 1.2 gives 4 rather
	// than 4.7.
	DType z = new DType();
			
	switch (x.typ)
	    {
	    case TNull:	if (y.typ == TString) z = new DType(); else z = (DType)y.clone();break;
	    case TNumber:
		switch (y.typ)
		    {
		    case TNull:	z = (DType)x.clone(); break;
		    case TNumber:
			z = new DType(x.longValue() - y.longValue()); break;
		    case TString:	z = new DType(); break;
		    case TList:
			z = new DType(y.size());
			for(int i = 0; i < y.size(); i++)
			    z.setElementAt(DType.intMinus(x,y.getElementAt(i)), i);
			break;
		    }
		break;
			
	    case TString:	z = new DType(); break;
			
	    case TList:
		switch (y.typ)
		    {
		    case TNull:	z = (DType)x.clone(); break;
		    case TNumber:	
			z = new DType(x.size());
			for(int i = 0; i < x.size(); i++)
			    z.setElementAt(DType.intMinus(x.getElementAt(i),y), i);
			break;
		    case TString: z = new DType(); break;
		    case TList:
			int k = x.size() <= y.size() ? x.size() : y.size();
			z = new DType(k);
			for(int i = 0; i< k; i++)
			    z.setElementAt(DType.intMinus(x.getElementAt(i),y.getElementAt(i)), i);
			break;
		    }
		break;
	    }
			
	return z;
    }
	
    public final static DType mul(DType x, DType y)
    {
	// Multiplication: unlike add, a null operand on either side makes the result null, and strings
	// never multiply, so any string operand gives null. Two Longs multiply as long and wrap on
	// overflow; any other pair multiplies as doubles.
	DType z = new DType();
			
	switch (x.typ)
	    {
	    case TNull:	z = new DType(); break;
	    case TNumber:
		switch (y.typ)
		    {
		    case TNull:	z = new DType(); break;
		    case TNumber:
			if (x.isLongBool() && y.isLongBool()) {
			    z = new DType(x.longValue() * y.longValue());
			} else {
			    z = new DType(x.doubleValue() * y.doubleValue());
			}
			break;
		    case TString:	z = new DType(); break;
		    case TList:
			z = new DType(y.size());
			for(int i = 0; i < y.size(); i++)
			    z.setElementAt(DType.mul(x,y.getElementAt(i)), i);
			break;
		    }
		break;
			
	    case TString:	z = new DType(); break;
			
	    case TList:
		switch (y.typ)
		    {
		    case TNull:	z = new DType(); break;
		    case TNumber:	
			z = new DType(x.size());
			for(int i = 0; i < x.size(); i++)
			    z.setElementAt(DType.mul(x.getElementAt(i),y), i);
			break;
		    case TString: z = new DType(); break;
		    case TList:
			int k = x.size() <= y.size() ? x.size() : y.size();
			z = new DType(k);
			for(int i = 0; i< k; i++)
			    z.setElementAt(DType.mul(x.getElementAt(i),y.getElementAt(i)), i);
			break;
		    }
		break;
	    }
			
	return z;
    }

    public final static DType intMul(DType x, DType y)
    {
	// Truncates both numbers to long, multiplies them, and stores the product as a double, so 2.9
	// times 3.9 gives 6.0 as a Double, not a Long.
	DType z = new DType();
			
	switch (x.typ)
	    {
	    case TNull:	z = new DType(); break;
	    case TNumber:
		switch (y.typ)
		    {
		    case TNull:	z = new DType(); break;
		    case TNumber:
			z = new DType((double) (x.longValue() * y.longValue())); break;
		    case TString:	z = new DType(); break;
		    case TList:
			z = new DType(y.size());
			for(int i = 0; i < y.size(); i++)
			    z.setElementAt(DType.intMul(x,y.getElementAt(i)), i);
			break;
		    }
		break;
			
	    case TString:	z = new DType(); break;
			
	    case TList:
		switch (y.typ)
		    {
		    case TNull:	z = new DType(); break;
		    case TNumber:	
			z = new DType(x.size());
			for(int i = 0; i < x.size(); i++)
			    z.setElementAt(DType.intMul(x.getElementAt(i),y), i);
			break;
		    case TString: z = new DType(); break;
		    case TList:
			int k = x.size() <= y.size() ? x.size() : y.size();
			z = new DType(k);
			for(int i = 0; i< k; i++)
			    z.setElementAt(DType.intMul(x.getElementAt(i),y.getElementAt(i)), i);
			break;
		    }
		break;
	    }
			
	return z;
    }
    
    public final static DType scalarMul(DType x, DType y)
    {
		// Dot product, vector-matrix, matrix-vector and matrix-matrix products on nested lists;
		// the scalar and scalar-list cases behave like mul, which they call for each element.
		// Whether a list operand counts as a list of rows is judged from its element 0 alone.
		DType z = new DType();
			
		switch (x.typ)
	    	{
	    	case TNull:	z = new DType(); break;
	    	case TNumber:
				switch (y.typ)
		    		{
		    		case TNull:	z = new DType(); break;
		    		case TNumber:
						if (x.isLongBool() && y.isLongBool()) {
			    			z = new DType(x.longValue() * y.longValue());
						} else {
			    			z = new DType(x.doubleValue() * y.doubleValue());
						}
						break;
		    		case TString:	z = new DType(); break;
		    		case TList:
						z = new DType(y.size());
						for(int i = 0; i < y.size(); i++)
				    		z.setElementAt(DType.mul(x,y.getElementAt(i)), i);
						break;
		    		}
				break;
			
	    	case TString:	z = new DType(); break;
			
	    	case TList:
				switch (y.typ)
		    		{
		    		case TNull:	z = new DType(); break;
		    		case TNumber:	
						z = new DType(x.size());
						for(int i = 0; i < x.size(); i++)
				    		z.setElementAt(DType.mul(x.getElementAt(i),y), i);
						break;
		    		case TString: z = new DType(); break;
		    		case TList:
						// An empty list has a null element 0 here, so it is read as a vector.
						boolean xb = x.getElementAt(0).isListBool();
						boolean yb = y.getElementAt(0).isListBool();
	
						if (!xb && !yb)
			    		{
							// Vector dot vector starts from the double 0.0 and accumulates
							// add(mul(...)) over x's length, so the sum is a Double even for Long
							// inputs: {1, 2} with {3, 4} gives 11.0. Positions past y's end read
							// as null, mul gives null, and adding null leaves the sum unchanged.
							z = new DType(0.0);
							int k = x.size();
			
							for(int i = 0; i < k; i++)
				    		{
								z = add(z, mul(x.getElementAt(i),y.getElementAt(i)));
				    		}
			    		}
	
						if (!xb && yb)
			    		{
							// Transposing y turns its columns into rows, so each result entry i is
							// x dotted with column i of y through the recursive call.
							DType t = y.transpone();
							int k = x.size() <= t.size() ? x.size() : t.size();
							z = new DType(k);
							for(int i = 0; i < k; i++)
				    			z.setElementAt(DType.scalarMul(x,t.getElementAt(i)), i);
			    		}
	
						if (xb && !yb)
			    		{
							// Each row of x is dotted with the whole of y; the recursive call
							// takes the vector-vector branch when the rows hold scalars.
							int k = x.size() <= y.size() ? x.size() : y.size();
							z = new DType(k);
							for(int i = 0; i < k; i++)
				    			z.setElementAt(DType.scalarMul(x.getElementAt(i),y), i);
			    		}
	
						// Entry (i, j) is row i of x dotted with column j of y, taken as row j of
						// the transpose, giving x's row count by y's column count: 2x3 times 3x2
						// gives 2x2.
						if (xb && yb)
			    		{
							DType t = y.transpone();
							int k = x.size();
							int l = t.size();
							z = new DType(k);
							for(int i = 0; i < k; i++)
				    		{
								DType t1 = new DType(l);
								for(int j = 0; j < l; j++)
					    	{
								t1.setElementAt(DType.scalarMul(x.getElementAt(i),t.getElementAt(j)), j);
					    	}
								z.setElementAt(t1, i);
				    		}
			    		}
						break;
		    		}
				break;
	    	}
			
		return z;
    }

    public final static DType vectMul(DType x, DType y)
    {
		// Cross product of two three-element lists, reading elements as doubles, so non-number
		// elements count as 0; any other shapes give null. {1, 0, 0} with {0, 1, 0} gives {0.0,
		// 0.0, 1.0}.
		DType z = new DType();
	
		if (x.isListBool() && y.isListBool() && x.size() == 3 && y.size() == 3)
	    	{
				z = new DType(3);
				double x1[] = { x.doubleValue(0), x.doubleValue(1), x.doubleValue(2) };
				double y1[] = { y.doubleValue(0), y.doubleValue(1), y.doubleValue(2) };
	
				z.setElementAt(x1[1] * y1[2] - x1[2] * y1[1], 0);
				z.setElementAt(x1[2] * y1[0] - x1[0] * y1[2], 1);
				z.setElementAt(x1[0] * y1[1] - x1[1] * y1[0], 2);
	    	}
		return z;
    }

    public final static DType div(DType x, DType y)
    {
		// Division always works in doubles, even for two Longs, so 7 over 2 gives 3.5; a zero
		// divisor follows double arithmetic, so 1 over 0 gives Infinity and 0 over 0 gives NaN.
		// Strings and null give null, as in mul.
		DType z = new DType();
		
		switch (x.typ)
	    	{
	    	case TNull:	z = new DType(); break;
	    	case TNumber:
				switch (y.typ)
		    		{
		    		case TNull:	z = new DType(); break;
		    		case TNumber:
						z = new DType(x.doubleValue() / y.doubleValue()); break;
		    		case TString:	z = new DType(); break;
		    		case TList:
						z = new DType(y.size());
						for(int i = 0; i < y.size(); i++)
				    		z.setElementAt(DType.div(x,y.getElementAt(i)), i);
						break;
		    		}
				break;
				
	    	case TString:	z = new DType(); break;
			
	    	case TList:
				switch (y.typ)
		    		{
		    		case TNull:	z = new DType(); break;
		    		case TNumber:	
						z = new DType(x.size());
						for(int i = 0; i < x.size(); i++)
				    		z.setElementAt(DType.div(x.getElementAt(i),y), i);
						break;
		    		case TString: z = new DType(); break;
		    		case TList:
						int k = x.size() <= y.size() ? x.size() : y.size();
						z = new DType(k);
						for(int i = 0; i< k; i++)
				    		z.setElementAt(DType.div(x.getElementAt(i),y.getElementAt(i)), i);
						break;
		    		}
				break;
	    	}
			
		return z;
    }

    public final static DType intDiv(DType x, DType y)
    {
		// Truncates both operands to long and divides with Java's truncating division, so -7 by 2
		// gives -3; a divisor that truncates to zero, such as 0.5, gives null instead of throwing.
		DType z = new DType();
			
		switch (x.typ)
	    	{
	    	case TNull:	z = new DType(); break;
	    	case TNumber:
				switch (y.typ)
		    		{
		    		case TNull:	z = new DType(); break;
		    		case TNumber:
						long yy = y.longValue();
						if (yy != 0)
			    			z = new DType(x.longValue() / yy);
						else
			    			z = new DType();
						break;
		    		case TString:	z = new DType(); break;
		    		case TList:
						z = new DType(y.size());
						for(int i = 0; i < y.size(); i++)
				    		z.setElementAt(DType.intDiv(x,y.getElementAt(i)), i);
						break;
		    		}
				break;
				
	    	case TString:	z = new DType(); break;
			
	    	case TList:
				switch (y.typ)
		    		{
		    		case TNull:	z = new DType(); break;
		    		case TNumber:	
						z = new DType(x.size());
						for(int i = 0; i < x.size(); i++)
				    		z.setElementAt(DType.intDiv(x.getElementAt(i),y), i);
						break;
		    		case TString: z = new DType(); break;
		    		case TList:
						int k = x.size() <= y.size() ? x.size() : y.size();
						z = new DType(k);
						for(int i = 0; i< k; i++)
				    		z.setElementAt(DType.intDiv(x.getElementAt(i),y.getElementAt(i)), i);
						break;
		    		}
				break;
	    	}
			
		return z;
    }
    
    public final static DType mod(DType x, DType y)
    {
		// Long remainder after truncating both operands; the sign follows the dividend as in Java,
		// so -7 mod 3 gives -1 and 7 mod -3 gives 1, and a zero divisor gives null.
		DType z = new DType();
	
		switch (x.typ)
	    	{
	    	case TNull:	z = new DType(); break;
	    	case TNumber:
				switch (y.typ)
		    		{
		    		case TNull:	z = new DType(); break;
		    		case TNumber:
						long yy = y.longValue();
						if (yy != 0)
			    			z = new DType(x.longValue() % yy);
						else
			    			z = new DType();
						break;
		    		case TString:	z = new DType(); break;
		    		case TList:
						z = new DType(y.size());
						for(int i = 0; i < y.size(); i++)
				    		z.setElementAt(DType.mod(x,y.getElementAt(i)), i);
						break;
		    		}
				break;
				
	    	case TString:	z = new DType(); break;
			
	    	case TList:
				switch (y.typ)
		    		{
		    		case TNull:	z = new DType(); break;
		    		case TNumber:	
						z = new DType(x.size());
						for(int i = 0; i < x.size(); i++)
				    		z.setElementAt(DType.mod(x.getElementAt(i),y), i);
						break;
		    		case TString: z = new DType(); break;
		    		case TList:
						int k = x.size() <= y.size() ? x.size() : y.size();
						z = new DType(k);
						for(int i = 0; i< k; i++)
				    		z.setElementAt(DType.mod(x.getElementAt(i),y.getElementAt(i)), i);
						break;
		    		}
				break;
	    	}
			
		return z;
    }
    
    public final static DType pow(DType x, DType y)
    {
		// A null or string base with a number exponent repeats the base's text that many times:
		// "ab" to 3 gives "ababab", a null base repeats the text NULL, and a zero or negative
		// count gives the empty string. Any other exponent for such a base, a list included, gives
		// null.
		DType z = new DType();
	
		switch (x.typ)
	    	{
	    	case TNull:	case TString:
				if (y.typ == TNumber)
		    		{
						String r = new String("");
						// The count is re-read each pass through intValue, which truncates it, so
						// an exponent of 2.9 repeats the text twice.
						for(int i = 0; i < y.intValue(); i++)
			    			r += x.toString();
						z = new DType(r);
		    		}
				else
		    		z = new DType();
				break;
	    	case TNumber:
				switch (y.typ)
		    		{
		    		case TNull:	z = new DType(); break;
		    		case TNumber:
						try {
							// Two Longs with a non-negative exponent use repeated long
							// multiplication, one step per unit of exponent, exact until it wraps
							// on overflow; any other pair, including a negative Long exponent,
							// uses Math.pow and yields a double, so 2L to -1L gives 0.5.
							if (x.isLongBool() && y.isLongBool() && y.longValue() >= 0L) {
								long z1 = 1;
								for(long i = 0L; i < y.longValue(); i += 1)
			    					z1 *= x.longValue();
								z = new DType(z1);
							} else
			    				z = new DType(Math.pow(x.doubleValue(), y.doubleValue()));
						} catch(ArithmeticException e) {
							z = new DType();
						}
						break;
		    		case TString:	z = new DType(); break;
		    		case TList:
						z = new DType(y.size());
						for(int i = 0; i < y.size(); i++)
				    		z.setElementAt(DType.pow(x,y.getElementAt(i)), i);
						break;
		    		}
				break;
				
	    	case TList:
				switch (y.typ)
		    		{
		    		case TNull:	z = new DType(); break;
		    		case TNumber:	
						z = new DType(x.size());
						for(int i = 0; i < x.size(); i++)
				    		z.setElementAt(DType.pow(x.getElementAt(i),y), i);
						break;
		    		case TString: z = new DType(); break;
		    		case TList:
						int k = x.size() <= y.size() ? x.size() : y.size();
						z = new DType(k);
						for(int i = 0; i< k; i++)
				    		z.setElementAt(DType.pow(x.getElementAt(i),y.getElementAt(i)), i);
						break;
		    		}
				break;
	    	}
			
		return z;
    }
    
    public final static DType lt(DType x, DType y)
    {
		// Comparisons return the Long 1 or 0, or null where the pair is not comparable: numbers
		// compare with numbers and strings with strings, null operands and number-string pairs
		// give null, and a string against a list is null as a whole while a number against a list
		// broadcasts. Strings order by String.compareTo on UTF-16 units, so "Z" < "a" gives 1.
		DType z = new DType();
	
		switch (x.typ)
	    	{
	    	case TNull:	z = new DType(); break;
	    	case TNumber:
				switch (y.typ)
		    		{
		    		case TNull:	case TString: z = new DType(); break;
		    		case TNumber:
						// Mixed Long and Double compare as doubles, so 1L < 1.5 gives 1.
						if (x.isLongBool() && y.isLongBool()) {
			    			z = new DType(x.longValue() < y.longValue() ? 1L : 0L);
						} else {
			    			z = new DType(x.doubleValue() < y.doubleValue() ? 1L : 0L);
						}
						break;
		    		case TList:
						z = new DType(y.size());
						for(int i = 0; i < y.size(); i++)
				    		z.setElementAt(DType.lt(x,y.getElementAt(i)), i);
						break;
		    		}
				break;

	    	case TString:
				if (y.typ == TString)
	    			z = new DType(x.toString().compareTo(y.toString())<0 ? 1L : 0L);
	    		else
	    			z = new DType();
				break;
		    			
	    	case TList:
				switch (y.typ)
		    		{
		    		case TNull:	case TString: z = new DType(); break;
		    		case TNumber:	
						z = new DType(x.size());
						for(int i = 0; i < x.size(); i++)
				    		z.setElementAt(DType.lt(x.getElementAt(i),y), i);
						break;
		    		case TList:
						int k = x.size() <= y.size() ? x.size() : y.size();
						z = new DType(k);
						for(int i = 0; i< k; i++)
				    		z.setElementAt(DType.lt(x.getElementAt(i),y.getElementAt(i)), i);
						break;
		    		}
				break;
	    	}
			
		return z;
    }
    
    public final static DType le(DType x, DType y)
    {
		// Same type and broadcasting rules as lt, testing <= for numbers and compareTo <= 0 for
		// strings, so equal strings give 1.
		DType z = new DType();
	
		switch (x.typ)
	    	{
	    	case TNull:	z = new DType(); break;
	    	case TNumber:
				switch (y.typ)
		    		{
		    		case TNull:	case TString: z = new DType(); break;
		    		case TNumber:
						if (x.isLongBool() && y.isLongBool()) {
			    			z = new DType(x.longValue() <= y.longValue() ? 1L : 0L);
						} else {
			    			z = new DType(x.doubleValue() <= y.doubleValue() ? 1L : 0L);
						}
						break;
		    		case TList:
						z = new DType(y.size());
						for(int i = 0; i < y.size(); i++)
				    		z.setElementAt(DType.le(x,y.getElementAt(i)), i);
						break;
		    		}
				break;

	    	case TString:
				if (y.typ == TString)
	    			z = new DType(x.toString().compareTo(y.toString()) <= 0 ? 1L : 0L);
	    		else
	    			z = new DType();
				break;
		    			
	    	case TList:
				switch (y.typ)
		    		{
		    		case TNull:	case TString: z = new DType(); break;
		    		case TNumber:	
						z = new DType(x.size());
						for(int i = 0; i < x.size(); i++)
				    		z.setElementAt(DType.le(x.getElementAt(i),y), i);
						break;
		    		case TList:
						int k = x.size() <= y.size() ? x.size() : y.size();
						z = new DType(k);
						for(int i = 0; i< k; i++)
				    		z.setElementAt(DType.le(x.getElementAt(i),y.getElementAt(i)), i);
						break;
		    		}
				break;
	    	}
			
		return z;
    }

    public final static DType gt(DType x, DType y)
    {
		// Same type and broadcasting rules as lt, testing > for numbers and compareTo > 0 for
		// strings.
		DType z = new DType();
	
		switch (x.typ)
	    	{
	    	case TNull:	z = new DType(); break;
	    	case TNumber:
				switch (y.typ)
		    		{
		    		case TNull:	case TString: z = new DType(); break;
		    		case TNumber:
						if (x.isLongBool() && y.isLongBool()) {
			    			z = new DType(x.longValue() > y.longValue() ? 1L : 0L);
						} else {
			    			z = new DType(x.doubleValue() > y.doubleValue() ? 1L : 0L);
						}
						break;
		    		case TList:
						z = new DType(y.size());
						for(int i = 0; i < y.size(); i++)
				    		z.setElementAt(DType.gt(x,y.getElementAt(i)), i);
						break;
		    		}
				break;
				
	    	case TString:
				if (y.typ == TString)
	    			z = new DType(x.toString().compareTo(y.toString()) > 0 ? 1L : 0L);
	    		else
	    			z = new DType();
				break;
		    			
	    	case TList:
				switch (y.typ)
		    		{
		    		case TNull:	case TString: z = new DType(); break;
		    		case TNumber:	
						z = new DType(x.size());
						for(int i = 0; i < x.size(); i++)
				    		z.setElementAt(DType.gt(x.getElementAt(i),y), i);
						break;
		    		case TList:
						int k = x.size() <= y.size() ? x.size() : y.size();
						z = new DType(k);
						for(int i = 0; i< k; i++)
				    		z.setElementAt(DType.gt(x.getElementAt(i),y.getElementAt(i)), i);
						break;
		    		}
				break;
	    	}
			
		return z;
    }

    public final static DType ge(DType x, DType y)
    {
		// Same type and broadcasting rules as lt, testing >= for numbers and compareTo >= 0 for
		// strings.
		DType z = new DType();
	
		switch (x.typ)
	    	{
	    	case TNull:	z = new DType(); break;
	    	case TNumber:
				switch (y.typ)
		    		{
		    		case TNull:	case TString: z = new DType(); break;
		    		case TNumber:
						if (x.isLongBool() && y.isLongBool()) {
		    				z = new DType(x.longValue() >= y.longValue() ? 1L : 0L);
						} else {
		    				z = new DType(x.doubleValue() >= y.doubleValue() ? 1L : 0L);
						}
		    			break;
		    		case TList:
						z = new DType(y.size());
						for(int i = 0; i < y.size(); i++)
				    		z.setElementAt(DType.ge(x,y.getElementAt(i)), i);
						break;
		    		}
				break;
				
	    	case TString:
				if (y.typ == TString)
	    			z = new DType(x.toString().compareTo(y.toString()) >= 0 ? 1L : 0L);
	    		else
	    			z = new DType();
				break;
		    			
	    	case TList:
				switch (y.typ)
		    		{
		    		case TNull:	case TString: z = new DType(); break;
		    		case TNumber:	
						z = new DType(x.size());
						for(int i = 0; i < x.size(); i++)
				    		z.setElementAt(DType.ge(x.getElementAt(i),y), i);
						break;
		    		case TList:
						int k = x.size() <= y.size() ? x.size() : y.size();
						z = new DType(k);
						for(int i = 0; i< k; i++)
				    		z.setElementAt(DType.ge(x.getElementAt(i),y.getElementAt(i)), i);
						break;
		    		}
				break;
	    	}
			
		return z;
    }

    public final static DType eq(DType x, DType y)
    {
		// Unlike the ordering comparisons, eq answers 0 instead of null for a mismatched pair:
		// null equals only null, and a number, string or list paired with a different kind gives
		// 0. Numbers broadcast against lists, but a string against a list is simply 0.
		DType z = new DType();
	
		switch (x.typ)
	    	{
	    	case TNull:	z =  new DType( y.typ == TNull ? 1L : 0L); break;
	    	case TNumber:
				switch (y.typ)
		    		{
		    		case TNull:	case TString: z = new DType(0L); break;
		    		case TNumber:
						// Mixed Long and Double compare as doubles, so 2L equals 2.0; two Longs
						// compare exactly, which matters above 2^53, where doubles lose integer
						// precision.
						if (x.isLongBool() && y.isLongBool()) {
		    				z = new DType(x.longValue() == y.longValue()? 1L : 0L);
						} else {
		    				z = new DType(x.doubleValue() == y.doubleValue()? 1L : 0L);
						}
						break;
		    		case TList:
						z = new DType(y.size());
						for(int i = 0; i < y.size(); i++)
				    		z.setElementAt(DType.eq(x,y.getElementAt(i)), i);
						break;
		    		}
				break;

	    	case TString:
				if (y.typ == TString)
	    			z = new DType(x.toString().compareTo(y.toString()) == 0 ? 1L : 0L);
	    		else
	    			z = new DType(0L);
				break;
		    			
	    	case TList:
				switch (y.typ)
		    		{
		    		case TNull:	case TString: z = new DType(0L); break;
		    		case TNumber:	
						z = new DType(x.size());
						for(int i = 0; i < x.size(); i++)
				    		z.setElementAt(DType.eq(x.getElementAt(i),y), i);
						break;
		    		case TList:
						int k = x.size() <= y.size() ? x.size() : y.size();
						z = new DType(k);
						for(int i = 0; i< k; i++)
				    		z.setElementAt(DType.eq(x.getElementAt(i),y.getElementAt(i)), i);
						break;
		    		}
				break;
	    	}
			
		return z;
    }

    public final static DType ne(DType x, DType y)
    {
		// Complement of eq with the same broadcasting; mismatched kinds give 1, so 5 against "5"
		// gives 1, because a number and a string are never equal.
		DType z = new DType();
	
		switch (x.typ)
	    	{
	    	case TNull:	z = new DType(y.typ != TNull ? 1L : 0L); break;
	    	case TNumber:
				switch (y.typ)
		    		{
		    		case TNull:	case TString: z = new DType(1L); break;
		    		case TNumber:
						if (x.isLongBool() && y.isLongBool()) {
		    				z = new DType(x.longValue() != y.longValue()? 1L : 0L);
						} else {
		    				z = new DType(x.doubleValue() != y.doubleValue()? 1L : 0L);
						}
						break;
		    		case TList:
						z = new DType(y.size());
						for(int i = 0; i < y.size(); i++)
				    		z.setElementAt(DType.ne(x,y.getElementAt(i)), i);
						break;
		    		}
				break;
				
	    	case TString:
				if (y.typ == TString)
	    			z = new DType(x.toString().compareTo(y.toString()) != 0 ? 1L : 0L);
	    		else
	    			z = new DType(1L);
				break;
		    			
	    	case TList:
				switch (y.typ)
		    		{
		    		case TNull:	case TString: z = new DType(1.0); break;
		    		case TNumber:	
						z = new DType(x.size());
						for(int i = 0; i < x.size(); i++)
				    		z.setElementAt(DType.ne(x.getElementAt(i),y), i);
						break;
		    		case TList:
						int k = x.size() <= y.size() ? x.size() : y.size();
						z = new DType(k);
						for(int i = 0; i< k; i++)
				    		z.setElementAt(DType.ne(x.getElementAt(i),y.getElementAt(i)), i);
						break;
		    		}
				break;
	    	}
			
		return z;
    }
	
    public final static DType or(DType x, DType y)
    {
		// Logical OR on truth values from booleanValue, giving Long 1 or 0; null and strings take
		// part as falsy or truthy scalars rather than producing null. Lists broadcast element by
		// element instead of being reduced, so {0, 2} or 0 gives {0, 1}.
		DType z = new DType();
	
		switch (x.typ)
	    	{
	    	case TNull:	case TNumber: case TString:
				switch (y.typ)
		    		{
		    		case TNull:	case TNumber: case TString:
						z = new DType(x.booleanValue() || y.booleanValue()? 1L : 0L);
						break;
		    		case TList:
						z = new DType(y.size());
						for(int i = 0; i < y.size(); i++)
				    		z.setElementAt(DType.or(x,y.getElementAt(i)), i);
						break;
		    		}
				break;

	    	case TList:
				switch (y.typ)
		    		{
		    		case TNull:	case TNumber: case TString: 
						z = new DType(x.size());
						for(int i = 0; i < x.size(); i++)
				    		z.setElementAt(DType.or(x.getElementAt(i),y), i);
						break;
		    		case TList:
						int k = x.size() <= y.size() ? x.size() : y.size();
						z = new DType(k);
						for(int i = 0; i< k; i++)
				    		z.setElementAt(DType.or(x.getElementAt(i),y.getElementAt(i)), i);
						break;
		    		}
				break;
	    	}
			
		return z;
    }

    public final static DType and(DType x, DType y)
    {
		// Same shape rules as or, combined with &&; "" and 1 gives 0 because the empty string is
		// false.
		DType z = new DType();
	
		switch (x.typ)
	    	{
	    	case TNull:	case TNumber: case TString:
				switch (y.typ)
		    		{
		    		case TNull:	case TNumber: case TString:
						z = new DType(x.booleanValue() && y.booleanValue()? 1L : 0L);
						break;
		    		case TList:
						z = new DType(y.size());
						for(int i = 0; i < y.size(); i++)
				    		z.setElementAt(DType.and(x,y.getElementAt(i)), i);
						break;
		    		}
				break;

	    	case TList:
				switch (y.typ)
		    		{
		    		case TNull:	case TNumber: case TString: 
						z = new DType(x.size());
						for(int i = 0; i < x.size(); i++)
				    		z.setElementAt(DType.and(x.getElementAt(i),y), i);
						break;
		    		case TList:
						int k = x.size() <= y.size() ? x.size() : y.size();
						z = new DType(k);
						for(int i = 0; i< k; i++)
				    		z.setElementAt(DType.and(x.getElementAt(i),y.getElementAt(i)), i);
						break;
		    		}
				break;
	    	}
			
		return z;
    }
	
    public final static DType random(DType x, DType y)
    {
		// Uniform random Double computed as x + r * (y - x) with r from Math.random in [0, 1), so
		// the result lies in [x, y) when x < y, in (y, x] when x > y, and equals the bound when
		// they match. Each element gets its own draw; strings and null give null.
		DType z = new DType();
	
		switch (x.typ)
	    	{
	    	case TNull:	case TString: z = new DType(); break;
	    	case TNumber:
				switch (y.typ)
		    		{
		    		case TNull:	case TString: z = new DType(); break;
		    		case TNumber:
						z = new DType(x.doubleValue() + Math.random()*(y.doubleValue() - x.doubleValue()));
						break;
		    		case TList:
						z = new DType(y.size());
						for(int i = 0; i < y.size(); i++)
				    		z.setElementAt(DType.random(x,y.getElementAt(i)), i);
						break;
		    		}
				break;
				
	    	case TList:
				switch (y.typ)
		    		{
		    		case TNull:	case TString: z = new DType(); break;
		    		case TNumber:	
						z = new DType(x.size());
						for(int i = 0; i < x.size(); i++)
				    		z.setElementAt(DType.random(x.getElementAt(i),y), i);
						break;
		    		case TList:
						int k = x.size() <= y.size() ? x.size() : y.size();
						z = new DType(k);
						for(int i = 0; i< k; i++)
				    		z.setElementAt(DType.random(x.getElementAt(i),y.getElementAt(i)), i);
						break;
		    		}
				break;
	    	}
			
		return z;
    }
	
    public final static DType concat(DType x, DType y)
    {
		// Builds a list by joining: two scalars pair into a two-element list, a scalar is
		// prepended or appended to a list, and two lists are joined end to end, so {1, 2} with {3}
		// gives {1, 2, 3}. Elements are placed by reference, not cloned, and a null x returns y
		// itself.
		DType z = new DType();
		
		switch (x.typ)
	    	{
	    	case TNull:	z = y; break;
	    	case TNumber:
				switch (y.typ)
		    		{
		    		// A number on the left is stored as a Double, so concat of 1L and 2L gives
		    		// {1.0, 2}, with the right operand kept as a Long.
		    		case TNull:	z = new DType(x.doubleValue()); break;
		    		case TNumber:	case TString:
						z = new DType(2);
						z.setElementAt(x.doubleValue(), 0);
						z.setElementAt(y, 1);
						break;
		    		case TList:
						z = new DType(y.size()+1);
						z.setElementAt(x.doubleValue(), 0);
						for(int k = 0; k < y.size(); k++)
				    		z.setElementAt(y.getElementAt(k), k+1);
						break;
		    		}
				break;
				
	    	case TString:
				switch (y.typ)
		    		{
		    		case TNull:	z = (DType)x.clone(); break;
		    		case TNumber:	case TString:
						z = new DType(2);
						z.setElementAt(x, 0);
						z.setElementAt(y, 1);
						break;
		    		case TList:
						z = new DType(y.size()+1);
						z.setElementAt(x, 0);
						for(int k = 0; k < y.size(); k++)
				    		z.setElementAt(y.getElementAt(k), k+1);
						break;
		    		}
				break;
	
	    	case TList:
				switch (y.typ)
		    		{
		    		case TNull:	z = (DType)x.clone(); break;
		    		case TNumber:	case TString:
						z = new DType(x.size() + 1);
						for(int i = 0; i < x.size(); i++)
				    		z.setElementAt(x.getElementAt(i), i);
						z.setElementAt(y, x.size());
						break;
		    		case TList:
						int k = x.size();
						int l = k + y.size();
						z = new DType(l);
						for(int i = 0; i < k; i++)
				    		z.setElementAt(x.getElementAt(i), i);
						for(int i = 0; i < y.size(); i++)
				    		z.setElementAt(y.getElementAt(i), i + k);
						break;
		    		}
				break;
	    	}
			
		return z;
    }
	
	
    public final static DType inerConcat(DType x, DType y)
    {
		// Element-wise concat: a scalar is concat-ed with each element of a list, and two lists
		// pair their elements up to the longer length, missing positions reading as null. {1, 2}
		// with {3} gives {{1.0, 3}, 2.0}, since concat of 2 with null gives the number as a
		// Double.
		DType z = new DType();
		
		switch (x.typ)
	    	{
	    	case TNull:	z = y; break;
	    	case TNumber:
				switch (y.typ)
		    		{
		    		case TNull:	z = new DType(x.doubleValue()); break;
		    		case TNumber:	case TString:
						z = new DType(2);
						z.setElementAt(x.doubleValue(), 0);
						z.setElementAt(y, 1);
						break;
		    		case TList:
						z = new DType(y.size());
						for(int i = 0; i < y.size(); i++)
				    		z.setElementAt(DType.concat(x,y.getElementAt(i)), i);
						break;
		    		}
				break;
				
	    	case TString:
				switch (y.typ)
		    		{
		    		case TNull:	z = (DType)x.clone(); break;
					case TNumber: case TString:
						z = new DType(2);
						z.setElementAt(x, 0);
						z.setElementAt(y, 1);
						break;
		    		case TList:
						z = new DType(y.size());
						for(int i = 0; i < y.size(); i++)
				    		z.setElementAt(DType.concat(x,y.getElementAt(i)), i);
						break;
		    		}
				break;
	
	    	case TList:
				switch (y.typ)
		    		{
		    		case TNull:	z = (DType)x.clone(); break;
		    		case TNumber:	case TString:
						z = new DType(x.size());
						for(int i = 0; i < x.size(); i++)
				    		z.setElementAt(DType.concat(x.getElementAt(i),y), i);
						break;
		    		case TList:
						int k = x.size();
						// Unlike the arithmetic operations, the longer of the two lengths is used
						// here.
						if (y.size() > k) k = y.size();
						z = new DType(k);
						for(int i = 0; i < k; i++)
				    		z.setElementAt(DType.concat(x.getElementAt(i), y.getElementAt(i)), i);
						break;
		    		}
				break;
	    	}
			
		return z;
    }

    public final static DType round(DType x, DType y)
    {
		// Rounds a number to y decimal places and returns a Double: BigDecimal shifts the decimal
		// point by y, Math.round rounds halves toward positive infinity, and the point is shifted
		// back, so 3.14159 to 2 gives 3.14 and 1234.5 to -1 gives 1230.0. With a null y, a Long
		// comes back as a clone and a Double rounds to a whole Long, so -2.5 gives -2.
		DType z = new DType();
	
		switch (x.typ)
	    	{
	    	case TNull:	case TString: z = new DType(); break;
	    	case TNumber:
				switch (y.typ)
		    		{
		    		case TNull:	
						if (x.isLongBool()) {
							z = (DType) x.clone();
						} else {
		    				z = new DType (Math.round(x.doubleValue()));
						}
			    		break;
		    		case TNumber:
						// A fractional digit count is truncated, so 2.9 means 2 places; a NaN or
						// infinite x makes the BigDecimal constructor throw NumberFormatException.
						int dec = y.intValue();
						
						BigDecimal b = new BigDecimal(x.doubleValue());
						BigDecimal c = new BigDecimal((double) Math.round(b.movePointRight(dec).doubleValue()));
						
						z = new DType(c.movePointLeft(dec).doubleValue());
						break;
		    		case TString:	z = new DType(); break;
		    		case TList:
						z = new DType(y.size());
						for(int i = 0; i < y.size(); i++)
				    		z.setElementAt(DType.round(x,y.getElementAt(i)), i);
						break;
		    		}
				break;
				
	    	case TList:
				switch (y.typ)
		    		{
		    		case TNull:	case TString: z = new DType(); break;
		    		case TNumber:	
						z = new DType(x.size());
						for(int i = 0; i < x.size(); i++)
				    		z.setElementAt(DType.round(x.getElementAt(i),y), i);
						break;
		    		case TList:
						int k = x.size() <= y.size() ? x.size() : y.size();
						z = new DType(k);
						for(int i = 0; i< k; i++)
				    		z.setElementAt(DType.round(x.getElementAt(i),y.getElementAt(i)), i);
						break;
		    		}
				break;
	    	}
			
		return z;
    }
	
    /**
     * Returns b or c itself, not a copy, according to the truth of a under booleanValue, so a list
     * condition picks b only when all its elements are true; both branches are already evaluated
     * by the caller.
     */
    public final static DType test(DType a, DType b, DType c)
    {
	return a.booleanValue() ? b : c;
    }
    
	/* jednoduche */
    
    public final DType inv() {
	// Negation for numbers, keeping a Long as a Long, and reversal for strings, so "abc" gives
	// "cba"; lists map element by element and null stays null. Negating Long.MIN_VALUE wraps back
	// to itself.
	DType z = null;
			
	switch (typ) {
	case TNull:
	    z = new DType(); break;
	case TNumber:
	    if (isLongBool()) {
			z = new DType(-longValue());
		} else {
	    	z = new DType(-doubleValue());
		}
	    break;
	case TString:
	    StringBuffer s=new StringBuffer((String)value);
	    int length=s.length();
	    char ch;
	    // Swaps mirrored characters up to the midpoint; with an odd length the middle character
	    // stays put.
	    for(int i=0;i<length/2;i++){
		ch=s.charAt(i);
		s.setCharAt(i,s.charAt(length-i-1));
		s.setCharAt(length-i-1,ch);
	    }
	    z=new DType(s.toString());
	    break;
	case TList:
	    z = new DType(size());
	    for(int i = 0; i < size(); i++) z.setElementAt(list[i].inv(), i);
	}
			
	return z;
    }
    
    /**
     * Logical NOT giving Long 1 or 0: null counts as false and gives 1, a number is tested through
     * intValue, and strings give null. Because intValue truncates, 0.5 is read as 0 here and gives
     * 1.
     */
    public final DType neg() {
	DType z = null;
			
	switch (typ) {
	case TNull:
	    z = new DType(1L); break;
	case TNumber:
	    z = new DType(intValue() != 0 ? 0L : 1L);
	    break;
	case TString:
	    z = new DType(); break;
	case TList:
	    z = new DType(size());
	    for(int i = 0; i < size(); i++) z.setElementAt(list[i].neg(), i);
	}
			
	return z;
    }
	
    /**
     * Square root as a Double; a negative number gives null rather than NaN, and NaN itself fails
     * the >= 0 test and also gives null.
     */
    public final DType sqrt() {
	DType z = null;
			
	switch (typ) {
	case TNull:
	    z = new DType(); break;
	case TNumber:
	    if (doubleValue() >= 0)
		z = new DType(Math.sqrt(doubleValue()));
	    else
		z = new DType();
	    break;
	case TString:
	    z = new DType(); break;
	case TList:
	    z = new DType(size());
	    for(int i = 0; i < size(); i++) z.setElementAt(list[i].sqrt(), i);
	}
			
	return z;
    }

    /**
     * Truncation toward zero through longValue, giving a Long: 2.9 gives 2 and -2.9 gives -2;
     * strings pass through as copies.
     */
    public final DType trunc() {
	DType z = null;
			
	switch (typ) {
	case TNull:
	    z = new DType(); break;
	case TNumber:
	    z = new DType(longValue());
	    break;
	case TString:
	    z = new DType((String)value); break;
	case TList:
	    z = new DType(size());
	    for(int i = 0; i < size(); i++) z.setElementAt(list[i].trunc(), i);
	}
			
	return z;
    }

    /**
     * Returns 2*PI divided by the number as a Double, with a zero input giving 2*PI itself instead
     * of infinity; 4 gives about 1.5708.
     */
    public final DType fi2rad() {
	DType z = null;
			
	switch (typ) {
	case TNull:
	    z = new DType(); break;
	case TNumber:
	    if (doubleValue() == 0)
		z = new DType(2*Math.PI);
	    else
		z = new DType(2*Math.PI / doubleValue());
	    break;
	case TString:
	    z = new DType(); break;
	case TList:
	    z = new DType(size());
	    for(int i = 0; i < size(); i++) z.setElementAt(list[i].fi2rad(), i);
	}
			
	return z;
    }
    /**
     * Same shape as fi2rad with 360 in place of 2*PI: 4 gives 90.0 and 0 gives 360.0.
     */
    public final DType fi2deg() {
	DType z = null;
			
	switch (typ) {
	case TNull:
	    z = new DType(); break;
	case TNumber:
	    if (doubleValue() == 0)
		z = new DType(360.0);
	    else
		z = new DType(360 / doubleValue());
	    break;
	case TString:
	    z = new DType(); break;
	case TList:
	    z = new DType(size());
	    for(int i = 0; i < size(); i++) z.setElementAt(list[i].fi2deg(), i);
	}
			
	return z;

    }

    /**
     * Returns the leftmost scalar, descending through element 0 of nested lists; an empty list
     * ends at the null that getElementAt returns. A Long comes back as a Double, because the
     * number branch goes through doubleValue.
     */
    public final DType first() {
	DType z = null;
			
	switch (typ){
	case TNull:
	    z = new DType();
	    break;
	case TNumber:
	    z=new DType(doubleValue());
	    break;
	case TString:
	    z=new DType((String)value);
	    break;
	case TList:
	    z=getElementAt(0).first();
	    break;
	}
	
	return z;
    }

    /**
     * Indexing: on a string, a number picks one character and a list of numbers picks and joins
     * several; on a list, a number picks an element, a string looks up a keyed entry and a list of
     * selectors maps each selector. Number and null receivers give null.
     */
    public final DType select(DType y) {			
	DType z = null;
	
	switch (typ) {
	case TNull:
	    z = new DType();
	    break;
	case TNumber:
	    z=new DType();
	    break;
	case TString:
	    String x=toString();
	    switch(y.typ){
	    case TNull: case TString:
		z=new DType();
		break;
	    case TNumber:
		int i=y.intValue();
		// An out-of-range index gives the empty string here, while the list-of-indices form below
		// gives null when nothing valid was picked.
		if(i>=0 && i<x.length()) z=new DType(x.substring(i,i+1));
		else z=new DType("");
		break;
	    case TList:
		String s=new String("");
		// Non-number selectors and out-of-range indices are skipped, so "hello" with {1, 9, 4}
		// gives "eo".
		for(i=0;i<y.size();i++){
		    DType a=y.getElementAt(i);
		    if(a.typ==TNumber){
			int j=a.intValue();
			if(j>=0 && j<x.length()) s+=x.charAt(j);
		    }
		}
		if(s.length()==0) z=new DType();
		else z=new DType(s);
		break;
	    }
	    break;
	case TList:
	    switch(y.typ){
	    case TNull:
		z=new DType();
		break;
	    case TString:
		// look up {key, value...} pairs by their string key
		z=new DType();
		// The loop runs to the end, so when several entries share the key the last one wins; an
		// entry of exactly two elements yields its value, and a longer one yields all elements
		// after the key through tail. A one-element entry reaches tail and gives null.
		for(int i=0;i<size();i++){
		    DType a=getElementAt(i);
		    if(a.isListBool() && a.getElementAt(0).isStringBool()
		       && a.getElementAt(0).toString().equals(y.toString())){
			if(a.size()==2) z=a.getElementAt(1);
			else z=a.tail();
		    }
		}
		break;
	    case TNumber:
		// The index is truncated by intValue and an invalid one gives a fresh null; the element
		// itself is returned, not a copy.
		z=getElementAt(y.intValue());
		break;
	    case TList:
		z=new DType(y.size());
		for(int i=0;i<y.size();i++){
		    DType a=y.getElementAt(i);
		    // Selector kinds are handled per position: a string or null selector applies to the
		    // whole receiver, a number picks by index, and a nested list selector applies to the
		    // receiver's element at the same position i, giving path-like access, so {{1, 2}, {3,
		    // 4}} with {{1}} gives {{2}}.
		    switch(a.typ){
		    case TNull: case TString:
			z.setElementAt(select(a),i);
			break;
		    case TNumber:
			z.setElementAt(getElementAt(a.intValue()),i);
			break;
		    case TList:
			DType b=y.getElementAt(i);
			z.setElementAt(getElementAt(i).select(b),i);
		    }
		}
		break;
	    }
	    break;
	}

	return z;
    }
    
    /**
     * Absolute value, keeping a Long as a Long and a Double as a Double; null and strings give
     * null. Math.abs leaves Long.MIN_VALUE negative.
     */
    public DType abs() {
	DType z = new DType();
	
	switch (typ) {
	case TNull: case TString:
	    break;
	    	    
	case TNumber:
	    if (isLongBool()) {
			z=new DType(Math.abs(longValue()));
			break;
		} else {
	    	z=new DType(Math.abs(doubleValue())); break;
		}
	case TList:
	    z=new DType(size());
	    for(int i=0;i<size();i++) z.setElementAt(list[i].abs(),i);
	}
	return z;
    }

    /**
     * Math.acos of the value; inputs outside [-1, 1] give NaN, not null.
     */
    public DType acos() {
	DType z = new DType();
	
	switch (typ) {
	case TNull: case TString:
	    break;
	
	case TNumber:
	    z=new DType(Math.acos(doubleValue())); break;
	case TList:
	    z=new DType(size());
	    for(int i=0;i<size();i++) z.setElementAt(list[i].acos(),i);
	}
	return z;
    }

    /**
     * Math.asin of the value; as with acos, inputs outside [-1, 1] give NaN.
     */
    public DType asin() {
	DType z = new DType();
	
	switch (typ) {
	case TNull: case TString:
	    break;
	
	case TNumber:
	    z=new DType(Math.asin(doubleValue())); break;
	
	case TList:
	    z=new DType(size());
	    for(int i=0;i<size();i++) z.setElementAt(list[i].asin(),i);
	}
	return z;
    }

    /**
     * Math.atan of the value as a Double; null and strings give null.
     */
    public DType atan() {
    	DType z = new DType();
		
	switch (typ) {
	case TNull: case TString:
	    break;
		
	case TNumber:
	    z=new DType(Math.atan(doubleValue())); break;
		
	case TList:
	    z=new DType(size());
	    for(int i=0;i<size();i++) z.setElementAt(list[i].atan(),i);
	}
	return z;
    }

    /**
     * Two-argument arctangent with y first, as in Math.atan2, broadcasting over lists like the
     * binary operations; y 1 and x 0 give about 1.5708, a quarter turn.
     */
    public final static DType atan2(DType y, DType x){
    	DType z = new DType();
		
	switch (y.typ) {
	case TNull: case TString:
	    z=new DType(); break;
		
	case TNumber:
	    switch(x.typ){
	    case TNull: case TString:
		z=new DType(); break;
	    case TNumber:
		z=new DType(Math.atan2(y.doubleValue(),x.doubleValue())); break;
	    case TList:
		z=new DType(x.size());
		for(int i=0;i<x.size();i++){
		    z.setElementAt(atan2(y,x.getElementAt(i)),i);
		}
		break;
	    }
	    break;
	case TList:
	    switch(x.typ){
	    case TNull: case TString:
		z=new DType();
		break;
	    case TNumber:
		z=new DType(y.size());
		for(int i=0;i<y.size();i++){
		    z.setElementAt(atan2(y.getElementAt(i),x),i);
		}
		break;
	    case TList:
		int n=y.size()<=x.size()? y.size():x.size();
		z=new DType(n);
		for(int i=0;i<n;i++){
		    z.setElementAt(atan2(y.getElementAt(i),x.getElementAt(i)),i);
		}
		break;
	    }
	    break;
	}
	
	return z;
    }
    
    /**
     * Rounds up and returns a Long; null and strings fall through to null. The cast saturates at
     * the long range, so huge doubles clamp to Long.MAX_VALUE or Long.MIN_VALUE, and NaN becomes
     * 0.
     */
    public DType ceil() {
	DType z = new DType();
	switch (typ) {
	case TNumber:
	    z = new DType((long) Math.ceil(doubleValue())); break;
	case TList:
	    z = new DType(size());
	    for(int i = 0; i < size(); i++) z.setElementAt(list[i].ceil(), i);
	}
	return z;
    }

    public DType cos() {
	DType z = new DType();
	switch (typ) {
	case TNumber:
	    z = new DType(Math.cos(doubleValue())); break;
	case TList:
	    z = new DType(size());
	    for(int i = 0; i < size(); i++) z.setElementAt(list[i].cos(), i);
	}
	return z;
    }

    /**
     * e raised to the value, as a Double; large inputs overflow to Infinity.
     */
    public DType exp() {
	DType z = new DType();
	switch (typ) {
	case TNumber:
	    z = new DType(Math.exp(doubleValue())); break;
	case TList:
	    z = new DType(size());
	    for(int i = 0; i < size(); i++) z.setElementAt(list[i].exp(), i);
	}
	return z;
    }
	
    /**
     * False and True are the Doubles 0.0 and 1.0, while comparisons produce Longs; they still
     * compare equal through eq, which switches to doubles for mixed operands.
     */
    public final static DType False() {
	return new DType(0.0); 
    }
		
    /**
     * Rounds down to a Long, so -2.5 gives -3, where trunc gives -2.
     */
    public DType floor() 
    {
	DType z = new DType();
	switch (typ) 
	{
	case TNumber:
	    z = new DType((long) Math.floor(doubleValue())); break;
	case TList:
	    z = new DType(size());
	    for(int i = 0; i < size(); i++) z.setElementAt(list[i].floor(), i);
	}
	return z;
    }

    /**
     * Standard normal density 1/sqrt(2*PI) * e^(-v^2/2) of the number; at 0 it is about 0.3989.
     */
    public DType gauss()
    {
	
	DType z = new DType();
	switch (typ) 
	{
	case TNumber:
	    z = new DType((1.0/Math.sqrt(2*Math.PI)*Math.exp(-doubleValue()*doubleValue()/2))); break;
	case TList:
	    z=new DType(size());
	    for(int i=0;i<size();i++) z.setElementAt(list[i].gauss(),i);
	}
	return z;
    }

    /**
     * Natural logarithm as a Double; Math.log returns -Infinity for 0 and NaN for negative input
     * rather than throwing.
     */
    public DType log() 
    {
	DType z = new DType();
	switch (typ) 
	{
	case TNumber:
	    try {
	    	z = new DType(Math.log(doubleValue())); 
	    } catch(ArithmeticException e) {
	    	z = new DType();
	    }
	    break;
	case TList:
	    z = new DType(size());
	    for(int i = 0; i < size(); i++) z.setElementAt(list[i].log(), i);
	}
	return z;
    }

    /**
     * For two numbers, returns the larger operand object itself, keeping its Long or Double kind,
     * and a tie returns y. Null with a list reduces the list to its maximum, so max(null, {3, 7,
     * 5}) gives 7, while a number with a list and two lists work element by element. A string
     * gives null except as the right operand of null, where it is returned.
     */
    public final static DType max(DType x, DType y)
    {
	DType z =new DType();
	switch (x.typ)
	    {
	    case TNull:	
		switch (y.typ)
		    {
		    case TNull:	
			break;
		    case TNumber:	
		    case TString:	
			z = y;
			break;
		    case TList:
			// Folding starts from null, which max treats as an identity, so an empty list reduces
			// to null.
			for (int i = 0; i < y.size(); i++)
			    z = max(z, y.list[i]);
			break;
		    }
		break;
		
	    case TNumber:
		switch (y.typ)
		    {
		    case TNull:	
			z = x;
			break;
		    case TNumber:	
			z = x.doubleValue()>y.doubleValue()? x : y;
			break;
		    case TString:	
			break;
		    case TList:
			z = new DType(y.size());
			for (int i = 0; i < y.size(); i++)
			    z.setElementAt(max(x, y.list[i]), i);
			break;
		    }
		break;
		
	    case TString:
		break;
		
	    case TList:
		switch (y.typ)
		    {
		    case TNull:	
			for (int i = 0; i < x.size(); i++)
			    z = max(z, x.list[i]);
			break;
		    case TNumber:	
			z = new DType(x.size());
			for (int i = 0; i < x.size(); i++)
			    z.setElementAt(max(x.list[i], y), i);
			break;
		    case TString:	
			break;
		    case TList:
			int l;
			l = x.size() <= y.size()? x.size() : y.size();
			z = new DType(l);
			for (int i = 0; i < l; i++)
			    z.setElementAt(max(x.getElementAt(i), y.getElementAt(i)), i);
			break;
		    }
		break;
	    }
	return z;
    }

    /**
     * Mirror of max with <: a tie returns y, and min(null, {4, 2, 9}) reduces the list to 2.
     */
    public final static DType min(DType x, DType y)
    {
	DType z =new DType();
	switch (x.typ)
	    {
	    case TNull:	
		switch (y.typ)
		    {
		    case TNull:	
			break;
		    case TNumber:	
		    case TString:	
			z = y;
			break;
		    case TList:
			for (int i = 0; i < y.size(); i++)
			    z = min(z, y.list[i]);
			break;
		    }
		break;
		
	    case TNumber:
		switch (y.typ)
		    {
		    case TNull:	
			z = x;
			break;
		    case TNumber:	
			z = x.doubleValue()<y.doubleValue()? x : y;
			break;
		    case TString:	
			break;
		    case TList:
			z = new DType(y.size());
			for (int i = 0; i < y.size(); i++)
			    z.setElementAt(min(x, y.list[i]), i);
			break;
		    }
		break;
		
	    case TString:
		break;
		
	    case TList:
		switch (y.typ)
		    {
		    case TNull:	
			for (int i = 0; i < x.size(); i++)
			    z = min(z, x.list[i]);
			break;
		    case TNumber:	
			z = new DType(x.size());
			for (int i = 0; i < x.size(); i++)
			    z.setElementAt(min(x.list[i], y), i);
			break;
		    case TString:	
			break;
		    case TList:
			int l;
			l = x.size() <= y.size()? x.size() : y.size();
			z = new DType(l);
			for (int i = 0; i < l; i++)
			    z.setElementAt(min(x.getElementAt(i), y.getElementAt(i)), i);
			break;
		    }
		break;
	    }
	return z;
    }
    
    // standard normal cumulative distribution sampled evenly on [-3, 3]
    static double GaussDist[] = {
	0.0013499379181218796, 0.0013767702516033337, 0.001404088952216551,
	0.00143190183465651, 0.0014602168190802252, 0.001489041932149495, 0.0015183853080770033,
	0.0015482551896756388, 0.0015786599294109038, 0.001609607990456275, 0.0016411079477513784,
	0.0016731684890628352, 0.0017057984160476353, 0.0017390066453188894, 0.0017728022095138095,
	0.00180719425836376, 0.0018421920597662279, 0.0018778050008585443, 0.0019140425890932,
	0.0019509144533145818, 0.0019884303448369626, 0.0020266001385235723, 0.002065433833866568,
	0.002104941556067729, 0.0021451335571196868, 0.0021860202168875096, 0.0022276120441904455,
	0.0022699196778836342, 0.0023129538879395877, 0.0023567255765292432, 0.0024012457791023818,
	0.0024465256654672045, 0.00249257654086886, 0.002539409847066709, 0.002587037163410102,
	0.002635470207912459, 0.0026847208383234226, 0.002734801053198856, 0.00278572299296846,
	0.002837498941000769, 0.0028901413246652935, 0.002943662716391568, 0.0029980758347248567,
	0.003053393545378272, 0.0031096288622810553, 0.0031667949486227677, 0.003224905117893128,
	0.0032839728349172395, 0.003344011716885945, 0.003405035534381039, 0.0034670582123950645,
	0.0035300938313454285, 0.003594156628082548, 0.003659260996891755, 0.003725421490488672,
	0.0037926528210077736, 0.0038609698609838434, 0.0039303876443260305, 0.004000921367284217,
	0.004072586389407383, 0.004145398234493683, 0.004219372591531916, 0.0042945253156340905,
	0.004370872428958753, 0.004448430121624801, 0.004527214752615425, 0.004607242850671877,
	0.004688531115176754, 0.00477109641702644, 0.004854955799492406, 0.004940126479071024, 0.005026625846321557,
	0.0051144714666919965, 0.005203681081332405, 0.005294272607895418, 0.005386264141323564,
	0.005479673954623054, 0.005574520499623693, 0.005670822407724555, 0.005768598490625081,
	0.005867867741041222, 0.005968649333406288, 0.006070962624556133, 0.006174827154398314,
	0.0062802626465648555, 0.006387289009048257, 0.006495926334820377, 0.0066061949024338144,
	0.006718115176605415, 0.006831707808781542, 0.006946993637684714, 0.007063993689841252,
	0.007182729180089539, 0.007303221512068531, 0.007425492278686113, 0.00754956326256694, 0.007675456436479368,
	0.007803193963741083, 0.007932798198603055, 0.008064291686611422, 0.008197697164946909,
	0.008333037562741407, 0.008470336001371322, 0.008609615794727266, 0.008750900449459774,
	0.008894213665200566, 0.009039579334759042, 0.009187021544293555, 0.009336564573457114, 0.0094882328955171,
	0.009642051177448617, 0.009798044280001066, 0.00995623725773758, 0.010116655359046893, 0.010279324026127289,
	0.010444268894942208, 0.01061151579514714, 0.010781090749987399, 0.010953019976166427, 0.01112732988368418,
	0.011304047075645269, 0.011483198348036436, 0.011664810689472997, 0.011848911280913853,
	0.012035527495344716, 0.01222468689742914, 0.01241641724312701, 0.012610746479280083, 0.012807702743164232,
	0.013007314362008016, 0.013209609852477204, 0.013414617920124881, 0.013622367458806786,
	0.013832887550061516, 0.01404620746245523, 0.01426235665089051, 0.014481364755879012, 0.014703261602777582,
	0.014928077200987456, 0.01515584174311624, 0.015386585604102302, 0.015620339340301258, 0.015857133688534208,
	0.016096999565097414, 0.01633996806473307, 0.01658607045956087, 0.016835338197970062, 0.017087802903471623,
	0.017343496373510348, 0.017602450578236457, 0.017864697659236484, 0.018130269928223138,
	0.018399199865683842, 0.018671520119487684, 0.018947263503450513, 0.01922646299585788, 0.019509151737945592,
	0.019795363032337625, 0.020085130341441097, 0.020378487285798122, 0.020675467642394255, 0.02097610534292333,
	0.021280434472008447, 0.021588489265378884, 0.021900304108002755, 0.022215913532175162,
	0.022535352215561685, 0.022858654979196993, 0.023185856785438413, 0.023516992735874268, 0.02385209806918681,
	0.024191208158969628, 0.0245343585114993, 0.02488158476346126, 0.025232922679629628, 0.025588408150500945,
	0.02594807718988169, 0.026311965932429446, 0.02668011063114762, 0.027052547654833645, 0.02742931348548055,
	0.02781044471563185, 0.028195978045689688, 0.028585950281176147, 0.02898039832994772, 0.029379359199362888,
	0.02978286999340278, 0.030190967909744897, 0.03060369023678989, 0.03102107435064141, 0.03144315771203904,
	0.03186997786324428, 0.032301572424879785, 0.03273797909272162, 0.03317923563444491, 0.033625379886322665,
	0.03407644974987809, 0.03453248318849031, 0.034993518223953655, 0.035459592932990676, 0.03593074544371893,
	0.0364070139320717, 0.03688843661817281, 0.03737505176266567, 0.03786689766299676, 0.038364012649653625,
	0.03886643508235775, 0.03937420334621234, 0.039887355847805325, 0.040405931011267784, 0.04092996727428807,
	0.04145950308408178, 0.04199457689331799, 0.04253522715600189, 0.04308149232331418, 0.04363341083940753,
	0.044191021137160384, 0.04475436163388846, 0.04532347072701429, 0.04589838678969508, 0.04647914816640942,
	0.04706579316850299, 0.04765836006969388, 0.04825688710153774, 0.04886141244885331, 0.04947197424510867,
	0.05008861056776871, 0.05071135943360423, 0.05134025879396315, 0.051975346530004324, 0.052616660447894446,
	0.05326423827396851, 0.05391811764985444, 0.05457833612756228, 0.05524493116453861, 0.05591794011868673,
	0.05659740024335309, 0.057283348682280605, 0.05797582246452954, 0.0586748584993664, 0.05938049357112154,
	0.060092764334016176, 0.06081170730695931, 0.061537358868315385, 0.06226975525064316, 0.06300893253540668,
	0.06375492664765892, 0.06450777335069871, 0.06526750824070207, 0.06603416674132807, 0.06680778409830054,
	0.067588395373966, 0.06837603544182883, 0.0691707389810642, 0.06997254047100988, 0.07078147418563743,
	0.07159757418800376, 0.07242087432468383, 0.07325140822018535, 0.0740892092713463, 0.0749343106417162,
	0.07578674525592191, 0.07664654579401892, 0.07751374468582892, 0.07838837410526475, 0.07927046596464346,
	0.08016005190898844, 0.08105716331032163, 0.08196183126194675, 0.08287408657272442, 0.08379395976134014,
	0.08472148105056632, 0.08565668036151898, 0.08659958730791051, 0.08755023119029914, 0.0885086409903364,
	0.08947484536501342, 0.09044887264090724, 0.09143075080842804, 0.0924205075160684, 0.09341817006465565,
	0.09442376540160843, 0.09543732011519832, 0.09645886042881788, 0.09748841219525606, 0.09852600089098201,
	0.09957165161043859, 0.10062538906034638, 0.10168723755401965, 0.10275722100569513, 0.10383536292487491,
	0.10492168641068436, 0.10601621414624648, 0.10711896839307367, 0.10822997098547796, 0.10934924332500118,
	0.11047680637486584, 0.11161268065444815, 0.1127568862337742, 0.11390944272804052, 0.11507036929216027,
	0.11623968461533603, 0.1174174069156605, 0.11860355393474632, 0.11979814293238616, 0.12100119068124413,
	0.12221271346157983, 0.12343272705600633, 0.12466124674428294, 0.12589828729814434, 0.1271438629761668,
	0.12839798751867335, 0.12966067414267815, 0.13093193553687232, 0.1322117838566515, 0.13350023071918676,
	0.13479728719854012, 0.13610296382082562, 0.1374172705594172, 0.13874021683020457, 0.14007181148689846,
	0.14141206281638596, 0.14276097853413755, 0.14411856577966672, 0.14548483111204358, 0.14685978050546333,
	0.14824341934487095, 0.14963575242164326, 0.1510367839293293, 0.1524465174594504, 0.153864955997361,
	0.15529210191817114, 0.15672795698273218, 0.1581725223336863, 0.1596257984915815, 0.1610877853510526,
	0.16255848217706972, 0.1640378876012554, 0.16552599961827083, 0.16702281558227308, 0.1685283322034438,
	0.17004254554459053, 0.17156545101782203, 0.173097043381298, 0.17463731673605493, 0.17618626452290842,
	0.17774387951943355, 0.17931015383702387, 0.18088507891803013, 0.18246864553297978, 0.18406084377787807,
	0.1856616630715917, 0.1872710921533161, 0.18888911908012698, 0.1905157312246173, 0.1921509152726204,
	0.19379465722102027, 0.19544694237564958, 0.1971077553492767, 0.1987770800596821, 0.20045489972782535,
	0.20214119687610319, 0.20383595332669957, 0.20553915020002855, 0.2072507679132706, 0.20897078617900317,
	0.21069918400392612, 0.21243593968768296, 0.21418103082177814, 0.21593443428859163, 0.21769612626049087,
	0.21946608219904107, 0.22124427685431441, 0.2230306842642987, 0.22482527775440586, 0.2266280299370813,
	0.22843891271151415, 0.23025789726344914, 0.23208495406510082, 0.23392005287517004, 0.23576316273896372,
	0.23761425198861802, 0.23947328824342537, 0.24134023841026578, 0.24321506868414292, 0.24509774454882502,
	0.2469882307775913, 0.24888649143408392, 0.25079248987326586, 0.25270618874248507, 0.254627549982645,
	0.2565565348294817, 0.25849310381494817, 0.26043721676870507, 0.26238883281971936, 0.2643479103979696,
	0.26631440723625927, 0.268288280372137, 0.27026948614992485, 0.2722579802228542, 0.27425371755530875,
	0.2762566524251759, 0.278266738426305, 0.2802839284710737, 0.2823081747930614, 0.2843394289498304,
	0.28637764182581377, 0.28842276363531105, 0.29047474392559014, 0.2925335315800964, 0.294599074821768,
	0.2966713212164578, 0.29875021767646087, 0.30083571046414803, 0.3029277451957047, 0.30502626684497464,
	0.30713121974740865, 0.30924254760411746, 0.31136019348602845, 0.3134840998381459, 0.3156142084839143,
	0.3177504606296842, 0.31989279686928, 0.32204115718866927, 0.3241954809707329, 0.32635570700013616,
	0.3285217734682987, 0.3306936179784644, 0.3328711775508695, 0.3350543886280083, 0.3372431870799966,
	0.3394375082100312, 0.341637286759945, 0.3438424569158573, 0.3460529523139184, 0.3482687060461471,
	0.35048965066636123, 0.35271571819619946, 0.35494684013123423, 0.3571829474471746, 0.359423970606158,
	0.36166983956313004, 0.3639204837723116, 0.3661758321937522, 0.3684358132999681, 0.37070035508266497,
	0.3729693850595434, 0.3752428302811868, 0.3775206173380299, 0.37980267236740717, 0.38208892106068054,
	0.38437928867044396, 0.38667370001780504, 0.3889720794997417, 0.39127435109653314, 0.3935804383792633,
	0.39589026451739673, 0.3982037522864241, 0.40052082407557726, 0.4028414018956125, 0.40516540738665974,
	0.4074927618261375, 0.4098233861367315, 0.41215720089443647, 0.4144941263366582, 0.4168340823703766,
	0.41917698858036645, 0.4215227642374754, 0.4238713283069581, 0.42622259945686386, 0.4285764960664776,
	0.43093293623481194, 0.4332918377891493, 0.4356531182936321, 0.43801669505790025, 0.4403824851457735,
	0.4427504053839782, 0.4451203723709159, 0.44749230248547317, 0.4498661118958703, 0.4522417165685478,
	0.45461903227708916, 0.4569979746111779, 0.45937845898558777, 0.4617604006492041, 0.46414371469407495,
	0.46652831606449063, 0.46891411956608936, 0.471301039874988, 0.4736889915469361, 0.4760778890264915,
	0.47846764665621583, 0.48085817868588854, 0.48324939928173744, 0.48564122253568426, 0.48803356247460367,
	0.49042633306959404, 0.49281944824525803, 0.4952128218889918, 0.4976063678602807, 0.5, 0.5023936321397193,
	0.5047871781110082, 0.507180551754742, 0.509573666930406, 0.5119664375253963, 0.5143587774643157,
	0.5167506007182625, 0.5191418213141114, 0.5215323533437841, 0.5239221109735085, 0.5263110084530639,
	0.5286989601250119, 0.5310858804339106, 0.5334716839355093, 0.5358562853059249, 0.5382395993507958,
	0.5406215410144121, 0.5430020253888219, 0.5453809677229107, 0.547758283431452, 0.5501338881041296,
	0.5525076975145267, 0.5548796276290839, 0.5572495946160216, 0.5596175148542263, 0.5619833049420996,
	0.5643468817063677, 0.5667081622108505, 0.5690670637651879, 0.5714235039335223, 0.573777400543136,
	0.5761286716930417, 0.5784772357625244, 0.5808230114196334, 0.5831659176296232, 0.5855058736633416,
	0.5878427991055634, 0.5901766138632683, 0.5925072381738623, 0.59483459261334, 0.5971585981043873,
	0.5994791759244226, 0.6017962477135758, 0.604109735482603, 0.6064195616207365, 0.6087256489034667,
	0.6110279205002581, 0.6133262999821948, 0.6156207113295559, 0.6179110789393193, 0.6201973276325926,
	0.6224793826619699, 0.6247571697188129, 0.6270306149404563, 0.6292996449173348, 0.6315641867000317,
	0.6338241678062476, 0.6360795162276882, 0.6383301604368699, 0.6405760293938418, 0.6428170525528252,
	0.6450531598687655, 0.6472842818038003, 0.6495103493336385, 0.6517312939538527, 0.6539470476860814,
	0.6561575430841424, 0.6583627132400548, 0.6605624917899685, 0.6627568129200031, 0.6649456113719914,
	0.6671288224491302, 0.6693063820215353, 0.671478226531701, 0.6736442929998635, 0.6758045190292667,
	0.6779588428113305, 0.6801072031307197, 0.6822495393703155, 0.6843857915160855, 0.6865159001618539,
	0.6886398065139714, 0.6907574523958824, 0.6928687802525912, 0.6949737331550253, 0.6970722548042952,
	0.6991642895358519, 0.7012497823235391, 0.7033286787835421, 0.7054009251782319, 0.7074664684199036,
	0.7095252560744099, 0.711577236364689, 0.7136223581741862, 0.7156605710501696, 0.7176918252069385,
	0.7197160715289262, 0.721733261573695, 0.7237433475748241, 0.7257462824446912, 0.7277420197771458,
	0.7297305138500751, 0.731711719627863, 0.7336855927637407, 0.7356520896020303, 0.7376111671802806,
	0.7395627832312949, 0.7415068961850518, 0.7434434651705183, 0.745372450017355, 0.7472938112575149,
	0.7492075101267341, 0.7511135085659161, 0.7530117692224088, 0.7549022554511751, 0.7567849313158571,
	0.7586597615897342, 0.7605267117565746, 0.7623857480113819, 0.7642368372610362, 0.7660799471248299,
	0.7679150459348991, 0.7697421027365507, 0.7715610872884857, 0.7733719700629186, 0.775174722245594,
	0.7769693157357012, 0.7787557231456854, 0.7805339178009588, 0.782303873739509, 0.7840655657114083,
	0.7858189691782218, 0.787564060312317, 0.7893008159960738, 0.7910292138209968, 0.7927492320867293,
	0.7944608497999713, 0.7961640466733003, 0.7978588031238967, 0.7995451002721745, 0.8012229199403178,
	0.8028922446507232, 0.8045530576243503, 0.8062053427789796, 0.8078490847273795, 0.8094842687753826,
	0.8111108809198729, 0.8127289078466838, 0.8143383369284083, 0.815939156222122, 0.8175313544670203,
	0.8191149210819699, 0.8206898461629762, 0.8222561204805665, 0.8238137354770917, 0.8253626832639451,
	0.8269029566187021, 0.828434548982178, 0.8299574544554096, 0.8314716677965563, 0.8329771844177271,
	0.8344740003817293, 0.8359621123987446, 0.8374415178229303, 0.8389122146489475, 0.8403742015084186,
	0.8418274776663137, 0.8432720430172679, 0.8447078980818289, 0.8461350440026391, 0.8475534825405496,
	0.8489632160706707, 0.8503642475783567, 0.851756580655129, 0.8531402194945367, 0.8545151688879564,
	0.8558814342203332, 0.8572390214658624, 0.8585879371836139, 0.8599281885131014, 0.8612597831697952,
	0.8625827294405826, 0.8638970361791741, 0.8652027128014597, 0.8664997692808131, 0.8677882161433483,
	0.8690680644631275, 0.8703393258573217, 0.8716020124813265, 0.872856137023833, 0.8741017127018555,
	0.875338753255717, 0.8765672729439936, 0.8777872865384201, 0.8789988093187557, 0.8802018570676137,
	0.8813964460652535, 0.8825825930843393, 0.8837603153846637, 0.8849296307078395, 0.8860905572719592,
	0.8872431137662256, 0.8883873193455516, 0.8895231936251339, 0.8906507566749986, 0.8917700290145218,
	0.8928810316069261, 0.8939837858537533, 0.8950783135893154, 0.8961646370751248, 0.8972427789943046,
	0.8983127624459801, 0.8993746109396534, 0.9004283483895612, 0.9014739991090178, 0.9025115878047438,
	0.903541139571182, 0.9045626798848015, 0.9055762345983914, 0.9065818299353442, 0.9075794924839314,
	0.9085692491915718, 0.9095511273590926, 0.9105251546349864, 0.9114913590096634, 0.9124497688097006,
	0.9134004126920893, 0.9143433196384808, 0.9152785189494335, 0.9162060402386596, 0.9171259134272753,
	0.918038168738053, 0.9189428366896781, 0.9198399480910113, 0.9207295340353563, 0.921611625894735,
	0.9224862553141708, 0.9233534542059808, 0.9242132547440778, 0.9250656893582835, 0.9259107907286533,
	0.9267485917798143, 0.9275791256753158, 0.9284024258119958, 0.9292185258143622, 0.9300274595289897,
	0.9308292610189354, 0.9316239645581708, 0.9324116046260336, 0.933192215901699, 0.9339658332586714,
	0.9347324917592974, 0.9354922266493008, 0.9362450733523405, 0.9369910674645927, 0.9377302447493562,
	0.938462641131684, 0.93918829269304, 0.9399072356659832, 0.9406195064288778, 0.941325141500633,
	0.9420241775354699, 0.9427166513177188, 0.9434025997566463, 0.9440820598813127, 0.9447550688354608,
	0.9454216638724371, 0.9460818823501449, 0.9467357617260308, 0.9473833395521049, 0.948024653469995,
	0.9486597412060361, 0.9492886405663951, 0.9499113894322305, 0.9505280257548906, 0.951138587551146,
	0.9517431128984616, 0.9523416399303054, 0.9529342068314963, 0.9535208518335899, 0.9541016132103043,
	0.9546765292729851, 0.9552456383661109, 0.955808978862839, 0.9563665891605918, 0.9569185076766852,
	0.9574647728439974, 0.9580054231066814, 0.9585404969159176, 0.9590700327257113, 0.9595940689887317,
	0.9601126441521941, 0.9606257966537871, 0.9611335649176417, 0.9616359873503458, 0.9621331023370027,
	0.9626249482373338, 0.9631115633818267, 0.9635929860679278, 0.9640692545562806, 0.9645404070670088,
	0.9650064817760459, 0.9654675168115092, 0.9659235502501214, 0.9663746201136769, 0.9668207643655546,
	0.967262020907278, 0.9676984275751198, 0.9681300221367554, 0.9685568422879606, 0.9689789256493582,
	0.9693963097632097, 0.9698090320902547, 0.9702171300065968, 0.9706206408006367, 0.9710196016700519,
	0.9714140497188234, 0.9718040219543098, 0.9721895552843677, 0.972570686514519, 0.9729474523451659,
	0.9733198893688519, 0.9736880340675701, 0.9740519228101179, 0.9744115918494987, 0.9747670773203699,
	0.9751184152365383, 0.9754656414885002, 0.9758087918410299, 0.9761479019308127, 0.9764830072641252,
	0.9768141432145611, 0.9771413450208025, 0.9774646477844379, 0.9777840864678244, 0.9780996958919969,
	0.9784115107346207, 0.9787195655279912, 0.9790238946570763, 0.9793245323576054, 0.9796215127142015,
	0.9799148696585586, 0.980204636967662, 0.980490848262054, 0.9807735370041417, 0.9810527364965491,
	0.981328479880512, 0.9816008001343158, 0.9818697300717766, 0.9821353023407632, 0.9823975494217632,
	0.9826565036264893, 0.982912197096528, 0.9831646618020295, 0.9834139295404387, 0.9836600319352665,
	0.9839030004349022, 0.9841428663114654, 0.9843796606596984, 0.9846134143958973, 0.9848441582568834,
	0.9850719227990122, 0.9852967383972221, 0.9855186352441206, 0.9857376433491092, 0.9859537925375444,
	0.9861671124499382, 0.9863776325411929, 0.9865853820798748, 0.9867903901475225, 0.9869926856379917,
	0.9871922972568354, 0.9873892535207196, 0.9875835827568726, 0.9877753131025705, 0.9879644725046549,
	0.9881510887190857, 0.9883351893105266, 0.9885168016519631, 0.9886959529243543, 0.9888726701163154,
	0.9890469800238332, 0.9892189092500122, 0.9893884842048525, 0.9895557311050575, 0.9897206759738724,
	0.9898833446409527, 0.990043762742262, 0.9902019557199986, 0.990357948822551, 0.9905117671044825,
	0.9906634354265426, 0.9908129784557062, 0.9909604206652407, 0.9911057863347992, 0.99124909955054,
	0.9913903842052725, 0.9915296639986284, 0.9916669624372583, 0.9918023028350528, 0.9919357083133883,
	0.9920672018013966, 0.9921968060362586, 0.9923245435635203, 0.9924504367374327, 0.9925745077213135,
	0.992696778487931, 0.99281727081991, 0.9929360063101583, 0.9930530063623149, 0.993168292191218,
	0.9932818848233942, 0.9933938050975658, 0.9935040736651792, 0.9936127109909514, 0.9937197373534348,
	0.9938251728456013, 0.9939290373754436, 0.9940313506665934, 0.9941321322589585, 0.9942314015093746,
	0.9943291775922751, 0.994425479500376, 0.9945203260453767, 0.9946137358586762, 0.9947057273921043,
	0.9947963189186673, 0.9948855285333077, 0.9949733741536781, 0.9950598735209287, 0.9951450442005073,
	0.9952289035829732, 0.9953114688848229, 0.9953927571493278, 0.9954727852473843, 0.9955515698783749,
	0.9956291275710409, 0.9957054746843657, 0.9957806274084678, 0.9958546017655061, 0.9959274136105924,
	0.9959990786327156, 0.9960696123556738, 0.9961390301390161, 0.9962073471789922, 0.9962745785095113,
	0.9963407390031082, 0.9964058433719174, 0.9964699061686545, 0.9965329417876049, 0.9965949644656189,
	0.996655988283114, 0.9967160271650827, 0.9967750948821068, 0.9968332050513772, 0.996890371137719,
	0.9969466064546217, 0.9970019241652751, 0.9970563372836084, 0.9971098586753347, 0.9971625010589993,
	0.9972142770070316, 0.9972651989468012, 0.9973152791616766, 0.9973645297920876, 0.9974129628365899,
	0.9974605901529333, 0.9975074234591311, 0.9975534743345328, 0.9975987542208976, 0.9976432744234708,
	0.9976870461120605, 0.9977300803221164, 0.9977723879558096, 0.9978139797831125, 0.9978548664428804,
	0.9978950584439323, 0.9979345661661335, 0.9979733998614765, 0.9980115696551631, 0.9980490855466855,
	0.9980859574109069, 0.9981221949991416, 0.9981578079402339, 0.9981928057416364, 0.9982271977904863,
	0.9982609933546812, 0.9982942015839524, 0.9983268315109373, 0.9983588920522487, 0.9983903920095438,
	0.9984213400705892, 0.9984517448103245, 0.9984816146919231, 0.9985109580678506, 0.9985397831809198,
	0.9985680981653435, 0.9985959110477834, 0.9986232297483967, 0.9986500620818781
    };


    /**
     * Inverts the tabulated distribution: treats the number as a probability, finds the table
     * interval holding it by a linear scan, interpolates linearly to a point on [-3, 3], then
     * scales by lambda and adds mean. Probabilities at or below the first entry clamp to -3, those
     * above the last clamp to 3, and 0.5 maps to 0, which gives mean.
     */
    public DType norm(double mean, double lambda)
    {
	DType z = new DType();
	switch (typ) 
	{
	case TNumber:
	    double y=doubleValue();
	    int l=GaussDist.length;
	    // alpha is the grid step: l entries span 6 units, so entry a sits at alpha*a - 3.
	    double alpha=6.0/(l-1);
	    int a=0;
	    while(a<l && y>GaussDist[a]) a++;
	    double x;
	    // a == 0 means y is at or below the first entry; a == l means y exceeds every entry and
	    // the next branch clamps it.
	    if(a==0) x=-3;
	    else if(y>GaussDist[l-1]) x=3;
	    else {
		// Linear interpolation between entries a-1 and a, where GaussDist[a-1] < y <=
		// GaussDist[a]; the fraction is added to index a-1 before scaling to the grid.
		x=alpha*(a-1+(y-GaussDist[a-1])/(GaussDist[a]-GaussDist[a-1]))-3.0;
	    }

	    z = new DType(x*lambda+mean); break;
	case TList:
	    z=new DType(size());
	    for(int i=0;i<size();i++) z.setElementAt(list[i].norm(mean,lambda),i);
	}
	return z;
    }

    public final static DType pi()
    {
	return new DType(Math.PI);
    }
	
    public DType sin() {
	DType z = new DType();
	switch (typ) {
	case TNumber:
	    z = new DType(Math.sin(doubleValue())); break;
	case TList:
	    z = new DType(size());
	    for(int i = 0; i < size(); i++) z.setElementAt(list[i].sin(), i);
	}
	return z;
    }

    /**
     * Unnormalized sinc, sin(v)/v, set to 1.0 at exactly 0, where the quotient would be 0/0.
     */
    public DType sinc() {
	DType z = new DType();
	switch (typ) {
	case TNumber:
	    if(doubleValue() == 0)
		z = new DType(1.0); 
	    else
		z = new DType(Math.sin(doubleValue())/doubleValue()); 
	    break;
	case TList:
	    z = new DType(size());
	    for(int i = 0; i < size(); i++) z.setElementAt(list[i].sinc(), i);
	}
	return z;
    }
	
    public DType tan() {
	DType z = new DType();
	switch (typ) {
	case TNumber:
	    z = new DType(Math.tan(doubleValue())); break;
	case TList:
	    z = new DType(size());
	    for(int i = 0; i < size(); i++) z.setElementAt(list[i].tan(), i);
	}
	return z;
    }
	
    public final static DType True() {
	return new DType(1.0); 
    }
	
    /**
     * Radians to degrees as v / (2*PI) * 360, so PI gives 180.0.
     */
    public DType deg(){
	DType z = new DType();
			
	switch (typ) {
	case TNull: case TString:
	    break;
	    	    
	case TNumber:
	    z=new DType(doubleValue()/(2*Math.PI)*360.0); break;
	case TList:
	    z=new DType(size());
	    for(int i=0;i<size();i++)
		z.setElementAt(list[i].deg(),i);
	}
	return z;
    }
    
    /**
     * Degrees to radians as v / 360 * 2 * PI, so 180 gives PI.
     */
    public DType rad(){
	DType z = new DType();
			
	switch (typ) {
	case TNull: case TString:
	    break;
	    	    
	case TNumber:
	    z=new DType(doubleValue()/360.0*2.0*Math.PI); break;
	case TList:
	    z=new DType(size());
	    for(int i=0;i<size();i++)
		z.setElementAt(list[i].rad(),i);
	}
	return z;
    }
    
    /**
     * Half-open range test x1 <= x < x2 from ge and lt, returning 1 or 0 with their broadcasting:
     * 5 in [5, 10) gives 1 and 10 gives 0. A non-comparable pair makes ge or lt null, which and
     * reads as false.
     */
    public static DType bound(DType x, DType x1, DType x2)
    {
	return and(ge(x,x1), lt(x,x2));
    }
	
//Zpracovavani struktury
    public DType head()
    {
	// Element 0 of a list, shared rather than copied; a non-list or an empty list gives null.
	DType z=new DType();
	
	switch (typ) {
	case TList:
	    z=getElementAt(0);
	    break;
	}
	return z;
    }
    
    /**
     * All elements after the first, in a new list that shares them; a list of fewer than two
     * elements gives null rather than an empty list, and non-lists give null.
     */
    public DType tail(){
	DType z=new DType();
	switch (typ) {
	case TList:
	    if(size()>=2){
		z=new DType(size()-1);
		for(int i=1; i<size(); i++){
		    z.setElementAt(list[i],i-1);
		}
	    }
	    break;
	}
	return z;
    }
	
    /**
     * Transposes to the shortest row length. A scalar row has only column 0; it counts as length
     * 1, and a null row counts as 0. A non-list or an empty list is returned as a clone.
     */
    public DType transpone() {
	DType z = (DType)clone();
			
	if (typ == TList && size() > 0) {
	    int n = size();
	    // Row 0's size seeds the column count, and rows 1 onward can only lower it.
	    int m = list[0].size();
	    for(int i = 1; i < n; i++)
		switch(list[i].typ) {
		case TList: case TNumber: case TNull:
		    if (list[i].size() < m) m = list[i].size();
		    break;
		case TString:
		    if (m > 1) m = 1;
		    break;
		}
	    z = new DType(m);
	    for(int i = 0; i < m; i++)
		{
		    z.setElementAt(new DType(n), i);
		    for(int j = 0; j < n; j++)
			{
			    // A non-list row supplies itself as column 0, so {{1, 2}, 3} transposes to {{1,
			    // 3}}.
			    if (i == 0 && list[j].typ != DType.TList)
				z.list[i].setElementAt(getElementAt(j), j);
			    else	
				z.list[i].setElementAt(getElementAt(j).getElementAt(i), j);
			}
		}
	}
			
	return z;
    }
    
    /**
     * Returns a copy of x whose first element is a clone of y, leaving x untouched; a scalar x is
     * discarded and the result is the one-element list holding y.
     */
    public static DType setHead(DType x, DType y)
    {
	DType z = null;
			
	switch (x.typ)
	    {
	    case TNull: case TNumber: case TString:
		z = new DType(1);
		break;

	    case TList:
		// An empty list has no slot 0, so it becomes a one-element list.
		z = x.size() > 0 ? (DType)x.clone() : new DType(1);
		break;
	    }
			
	z.list[0] = (DType)y.clone();
	return z;
    }
    
    /**
     * Character codes: a string becomes a list of its UTF-16 code units as Longs, so "AB" gives
     * {65, 66}; the empty string gives null, a number is truncated to a Long, and lists map
     * element by element.
     */
    public DType ord(){
	DType z = new DType();
	
	switch (typ) {
	case TNull: 
	    break;
			
	case TNumber:
	    z = new DType(longValue()); break;
	case TString:
	    if(size()>0){
		z=new DType(size());
		String s=(String)value;
		for(int i=0; i<size(); i++){
		    long l = (long) s.charAt(i);
		    z.setElementAt(new DType(l),i);
		}
	    }
	    break;

	case TList:
	    z=new DType(size());
	    for(int i=0;i<size();i++) z.setElementAt(getElementAt(i).ord(),i);
	}
	return z;
    }
    
    /**
     * Inverse of ord: a number becomes a one-character string of its code unit, and a list made
     * only of numbers collapses into one string, so {72, 105} gives "Hi" and an empty list gives
     * the empty string. Other lists map element by element, and strings give null.
     */
    public DType chr(){
	DType z = new DType();
	String s="";
	
	switch (typ) {
	case TNull: 
	    break;
			
	case TNumber:
	    // The cast to char keeps the low 16 bits of the int, so 65 + 65536 also gives "A".
	    s = String.valueOf((char) intValue());
	    z = new DType(s); break;
	case TList:
	    z=new DType(size());
	    boolean isNumberList=true;
	    for(int i=0; i<size(); i++)
		isNumberList&=getElementAt(i).isNumberBool();
	    if(isNumberList){
		for(int i=0; i<size(); i++){
		    char ch=(char)getElementAt(i).intValue();
		    s+=ch;
		}
		z=new DType(s);
	    } else {
		z=new DType(size());
		for(int i=0; i<size(); i++)
		    z.setElementAt(getElementAt(i).chr(),i);
	    }
	}
	return z;
    }

    //Zpracovani seznamu

    private static int compare(DType x,DType y){
	// Total order used by order: null sorts first, then numbers, then strings, then lists, so 5 <
	// "a" < {} holds. Numbers compare numerically, strings by compareTo and lists
	// lexicographically. Only the sign of the result matters; for strings and lists its magnitude
	// can exceed 1.
	int r=0;
	switch(x.typ){
	case TNull:
	    if(y.typ==TNull) r=0;
	    else r=-1;
	    break;
	case TNumber:
	    switch(y.typ){
	    case TNull: 
		r=1;
		break;
	    case TNumber:{
		if (x.isLongBool() && y.isLongBool()) {
			long u=x.longValue(); 
			long v=y.longValue();
			if(u>v) r=1;
			else if(u==v) r=0;
			else r=-1;
		}
		else{
		double u=x.doubleValue();
		double v=y.doubleValue();
		if(u>v) r=1;
		else if(u==v) r=0;
		else r=-1;
		}
		break;
	    }	    
	    case TString:
		r=-1;
		break;
	    case TList:
		r=-1;
		break;
	    }
	    break;
	case TString:
	    switch(y.typ){
	    case TNull:
		r=1;
		break;
	    case TNumber:
		r=1;
		break;
	    case TString:
		String u=x.toString();
		String v=y.toString();
		r=u.compareTo(v);
		break;
	    case TList:
		r=-1;
		break;
	    }
	    break;

	case TList:
	    if(y.typ==TList){
		int k=x.size()<=y.size()?x.size():y.size();
		r=0;
		for(int i=0; r==0 && i<k; i++){
		    r=compare(x.getElementAt(i),y.getElementAt(i));
		}
		// When all shared positions are equal the length difference decides, so {1, 2} sorts
		// before {1, 2, 0}.
		if(r==0) r=x.size()-y.size();
	    }
	    else r=1;
	}
	return r;
    }
    /**
     * Sift-down step of a heapsort over an index array: moves the index at position k down the
     * max-heap held in indexy[k..l], comparing the elements the indices point to, with the
     * children of position i at 2i and 2i+1. For position 0 that leaves position 1 as its one real
     * child, since comparing with itself never moves anything. Only indexy is rearranged.
     */
    private void hromada(DType seznam, int[] indexy, int k, int l){
	int i,j,v;
	i=k;
	j=2*k;
	v=indexy[i];
	boolean smycka=(j<=l);
	while(smycka){
	    // Pick the larger of the two children when a second child exists within l.
	    if((j<l) && (compare(seznam.getElementAt(indexy[j]),seznam.getElementAt(indexy[j+1])))<0) j++;
	    // Stop when the larger child is not greater than the sifted element; equal elements do not
	    // move down, though heapsort as a whole may still reorder equal elements.
	    if((compare(seznam.getElementAt(indexy[j]),seznam.getElementAt(v)))>0){
		indexy[i]=indexy[j];
		i=j;
		j=2*i;
		smycka=(j<=l);
	    }
	    else smycka=false;
	}
	indexy[i]=v;
    }
    /**
     * Sorts a list ascending under compare into a new list of the same element objects; a
     * non-list, or a list of at most one element, is returned as this itself, not a copy.
     */
    public DType order(){
	if(typ!=TList) return this;
	if(size()<=1) return this;
	DType z;
	int k,
	    l;
	int[] indexy=new int[size()];
	for(int i=0;i<size();i++){
	    indexy[i]=i;
	}
	k=size()/2;
	// Heap build: sift each position from size()/2 down to 0 over the full range.
	for(int i=k;i>=0;i--){
	    hromada(this,indexy,i,size()-1);
	}
	// Repeatedly swap the current maximum at position 0 to the end, shrink the heap by one and
	// restore it, leaving indexy in ascending order.
	for(int i=size()-1;i>=1;i--){
	    k=indexy[i];
	    indexy[i]=indexy[0];
	    indexy[0]=k;
	    hromada(this,indexy,0,i-1);
	}
	// Gather elements by the sorted indices, so {3, "a", 1, null} orders to a list that prints as
	// {NULL, 1, 3, a}.
	z=new DType(size());
	for(int i=0;i<size();i++)
	    z.setElementAt(getElementAt(indexy[i]),i);
	return z;
    }
    
		
    void print()
    {
	System.out.print(toString());
    }
	
    /**
     * Writes the value in a tagged binary form that Nacti reads back: one tag byte, then a double
     * or long for numbers, a 16-bit length followed by two bytes per character for strings, or a
     * 16-bit count followed by each element written recursively for lists. Null is the tag alone.
     */
    public void Uloz(DataOutputStream dataout) throws IOException
    {
	switch (typ)
	    {
	    case TNull:
		dataout.writeByte(typ);
		break;
	    case TNumber:
		// Numbers use the tags TDouble and TLong rather than TNumber, so a value read back keeps
		// its Long or Double kind.
		if (isDoubleBool()) {
			dataout.writeByte(TDouble);
	    	dataout.writeDouble(doubleValue());
		} else {
			dataout.writeByte(TLong);
	    	dataout.writeLong(longValue());
		}
		break;
	    case TString:
		dataout.writeByte(typ);
		// The length goes out as a short and Nacti reads it as unsigned, so lengths up to 65535
		// round-trip.
		dataout.writeShort(size());
		dataout.writeChars(toString());
		break;
	    case TList:
		dataout.writeByte(typ);
		dataout.writeShort(size());
		for( int i = 0; i < size(); i++)
		    getElementAt(i).Uloz(dataout);
		break;
	    }
    }

    /**
     * Reads one value written by Uloz, recursing for list elements. Tag 0 and any unknown tag give
     * null without reading further bytes; a stream that ends early makes the DataInputStream reads
     * throw EOFException.
     */
    public static DType Nacti(DataInputStream datain) throws IOException
    {
	DType x=new DType();
	byte t;
	t = datain.readByte();
	switch(t)
	    {
	    case TDouble:
		x = new DType(datain.readDouble()); break;
	    case TLong:
		x = new DType(datain.readLong()); break;
	    case TString:
		int n;
		// Characters are read one at a time as two-byte units, matching writeChars.
		n = datain.readUnsignedShort();
		String s=new String("");
		for(int i=0;i<n;i++)
		    {
			char c=datain.readChar();
			s+=c;
		    }
		x=new DType(s); break;
	    case TList:
		int k;
		k=datain.readUnsignedShort();
		x=new DType(k);
		for(int i=0;i<k;i++) 
		    x.setElementAt(Nacti(datain),i);
		break;
	    default:
		break;
	    }
	return x;
    }

	

    /**
     * Small demonstration that prints 24, 12 and their sum 36, all Longs, with a newline after
     * each of the first two.
     */
    public static void main(String[] args)
    {
	DType x=new DType(24L);
	DType y=new DType(12L);
	x.print();
	System.out.println("");
	y.print();
	System.out.println("");
	add(x,y).print();
    }
}
