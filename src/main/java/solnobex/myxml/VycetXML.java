/*
 * Walks a singly linked chain of XMLel nodes through their dalsi links, in the order they were
 * linked, starting at the node it is given.
 */
package solnobex.myxml;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class VycetXML
implements Enumeration
{
    private XMLel aktualni;
    
    protected VycetXML(XMLel aktualni)
    {
	this.aktualni=aktualni;
    }
    public boolean hasMoreElements()
    {
    	return aktualni!=null;
    }
    public Object nextElement()
    throws NoSuchElementException
    {
    	if(aktualni==null)
    	{
    		throw new NoSuchElementException("No XML element");
    	}
    	XMLel t=aktualni;
	// Moves the cursor to the following node before returning the current one.
	aktualni=aktualni.dalsi;
	return t;
    }
}
