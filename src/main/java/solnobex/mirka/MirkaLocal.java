/*
 * Implements the in-memory data channel operations on the inherited nastenka table, which maps an
 * item to a DType list of values. Each operation first checks the caller's right through one of
 * the muze methods and throws MirkaAccessException when it fails. It then calls oznacOperaci and,
 * for changing operations, sets zmeneno. The operation methods are synchronized on the instance,
 * so their read-modify-put steps on nastenka do not interleave.
 */
package solnobex.mirka;

import solnobex.dtype.DType;

/**
 * Poskytnout generalizované operace pro správu kanálů dat implementací Mirkas in memory.
 */
abstract class MirkaLocal extends MirkaNormal {

    protected MirkaLocal (MNBS mnbs, DType adresa) {
        super (mnbs, adresa);
    }

    /**
     * Převzít data kanálů z jiné implementace Mirky.
     * @param odkud Mirka, ze které se data přebírají
     */
    synchronized void nactiObsah (Mirka odkud) {
        // Only another MirkaLocal can hand over its data. The fields are assigned by reference, so
        // both objects then share the same table and rights.
        if (odkud instanceof MirkaLocal) {
            nastenka = ((MirkaLocal)odkud).nastenka;
            prava = ((MirkaLocal)odkud).prava;
            aktualniUzivatel = ((MirkaLocal)odkud).aktualniUzivatel;
            aktualniPrava = ((MirkaLocal)odkud).aktualniPrava;
            zmeneno = true;
        }
    }

    /**
     * Vykonávat atomické operace na přístupových datech.
     * @param uziv jméno zjevně přihlášeného uživatele
     */
    synchronized DType in (String uziv, DType item) throws MirkaAccessException {
        if (!muzeI(uziv)) throw new MirkaAccessException();
        oznacOperaci();
        zmeneno = true;
        DType vrat = null;
        // in removes the first value, and when that was the last one the item disappears, so a
        // later read sees an empty DType. For example, [a, b] gives a and leaves [b].
        if (nastenka.containsKey(item)) {
            DType val = (DType)nastenka.get(item);
            vrat = val.head();
            DType te = val.tail();
            if (te.isNull()) nastenka.remove(item);
            else nastenka.put(item, te);
        } else {
            vrat = new DType();
        }
        return vrat;
    }
    synchronized DType rd (String uziv, DType item) throws MirkaAccessException {
        if (!muzeR(uziv)) throw new MirkaAccessException();
        oznacOperaci();
        DType vrat = null;
        // rd returns the first value without removing it; a missing item gives an empty DType, not
        // an exception.
        if (nastenka.containsKey(item)) {
            DType val = (DType)nastenka.get(item);
            vrat = val.head();
        } else {
            vrat = new DType();
        }
        return vrat;
    }
    synchronized DType rdq (String uziv, DType queue) throws MirkaAccessException {
        if (!muzeC(uziv)) throw new MirkaAccessException();
        oznacOperaci();
        DType vrat = null;
        if (nastenka.containsKey(queue)) {
            DType val = (DType)nastenka.get(queue);
            // The whole list is returned as a clone.
            vrat = (DType)val.clone();
        } else {
            vrat = new DType();
        }
        return vrat;
    }

    synchronized void out (String uziv, DType item, DType out) throws MirkaAccessException {
        if (!muzeO(uziv)) throw new MirkaAccessException();
        oznacOperaci();
        zmeneno = true;
        DType datatype = null;
        // out appends one value as a new last element; for example, out c on [a, b] gives [a, b,
        // c].
        if (nastenka.containsKey(item)) {
            DType lval = new DType(1);
            lval.setElementAt(out,0);
            DType ldata = (DType)nastenka.get(item);
            datatype = DType.concat(ldata,lval);
        } else {
            datatype = new DType(1);
            datatype.setElementAt(out,0);
        }
        nastenka.put(item, datatype);
    }
    synchronized void wr (String uziv, DType item, DType out) throws MirkaAccessException {
        if (!muzeW(uziv)) throw new MirkaAccessException();
        oznacOperaci();
        zmeneno = true;
        // wr replaces all values with a one-element list, and a null value deletes the item.
        if (!out.isNull()) {
            DType datatype = new DType(1);
            datatype.setElementAt(out,0);
            nastenka.put(item, datatype);
        } else {
            nastenka.remove(item);
        }
    }

    synchronized void outq (String uziv, DType item, DType out) throws MirkaAccessException {
        if (!muzeO(uziv)) throw new MirkaAccessException();
        oznacOperaci();
        zmeneno = true;
        DType lval = null;
        if (nastenka.containsKey(item)) {
            DType ldata = (DType)nastenka.get(item);
            // Unlike out, outq concatenates the elements of out, appending each of them.
            lval = DType.concat(ldata, out);
        } else {
            lval = DType.concat(new DType(0), out);
        }
        nastenka.put(item, lval);
    }
    synchronized void wrq (String uziv, DType item, DType out) throws MirkaAccessException {
        if (!muzeW(uziv)) throw new MirkaAccessException();
        oznacOperaci();
        zmeneno = true;
        if (!out.isNull()) {
            // The whole list is stored as given.
            nastenka.put(item, out);
        } else {
            nastenka.remove(item);
        }
    }
    synchronized void copy (String uziv, DType source, DType dest) throws MirkaAccessException {
        // copy needs both rights. A missing source changes nothing, although zmeneno is still set.
        if (muzeC(uziv) && muzeO(uziv)) {
            oznacOperaci();
            zmeneno = true;
            if (nastenka.containsKey(source)) {
                DType vval = (DType)nastenka.get(source);
                DType lval = null;
                if (nastenka.containsKey(dest)) {
                    DType val = (DType)nastenka.get(dest);
                    lval = DType.concat(val, vval);
                } else {
                    lval = (DType)vval.clone();
                }
                nastenka.put(dest, lval);
            }
        } else {
            throw new MirkaAccessException();
        }
    }

}
