/*
 * Reads and writes DType values to files, choosing the layout from the file-name suffix: .xml,
 * .mat, .csv, or otherwise gzip-compressed binary. save and load only dispatch; binary and XML
 * work is handed to DType and XMLDType, while the MAT and CSV layouts are built here. The MAT
 * layout is little-endian: a 20-byte header of five ints, then the zero-terminated name, then
 * column-major values. The class holds no state between calls.
 */
package solnobex.dtype;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import solnobex.myxml.XMLException;

public class DTypeFile {
	public DTypeFile() {
	}

	/**
	 * Save file in specified format
	 * 
	 * @param file
	 * @param D
	 * @throws IOException
	 */
	public void save(File file, DType D) throws IOException {
		String filename = file.getName();

		// The suffix checks are case-sensitive, so any other name, including one with no suffix,
		// is saved as gzip binary.
		if (filename.endsWith(".xml"))
			saveXML(file, D);
		else if (filename.endsWith(".mat"))
			saveMAT(file, D, "dtype");
		else if (filename.endsWith(".csv"))
			saveCSV(file, D);
		else
			saveBin(file, D);
	}

	void saveBin(File file, DType D) throws IOException {
		// Closing in finally also finishes the gzip stream, so its trailer is written even when
		// DType.Uloz throws.
		DataOutputStream out = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(file)));
		try {
			D.Uloz(out);
		} finally {
			out.close();
		}
	}

	void saveXML(File file, DType D) throws IOException {
		OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		XMLDType.uloz(out, D);
	}

	/**
	 * Save as a MATLAB mat-file
	 * 
	 * @param file
	 * @param D
	 * @param name
	 * @throws IOException
	 */
	void saveMAT(File file, DType D, String name) throws IOException {
		IntelDataOutputStream out = new IntelDataOutputStream(new FileOutputStream(file));
		// Type is read back by loadMAT as two digits, format = tens digit and type = units digit;
		// so 50 means format 5 (one unsigned byte per element) and type 0 (numbers), which matches
		// the single zero byte written for a null value.
		int Type = 0;
		int rows = 0;
		int cols = 0;
		int imag = 0;
		int namelen=name.length();

		if (D.isNull()) {
			Type = 50;
			rows = 1;
			cols = 1;
		}

		// These checks are not chained with else, so a value that matches several of them takes
		// the header fields of the last one that matches.
		if (D.isNumberBool()) {
			Type = 0;
			rows = 1;
			cols = 1;
		}

		if (D.isStringBool()) {
			Type = 1;
			rows=1;
			cols=D.toString().length();
		}

		// vektor
		if (D.isListBool()) {
			// A list becomes a matrix with one column per element, and rows is the longest
			// element's size. Elements of sizes 3 and 1 give rows 3 and cols 2, and the second
			// column is padded with two zeros.
			Type = 0;
			cols = D.size();
			rows = 1;
			for (int i = 0; i < cols; i++)
				if (rows < D.getElementAt(i).size())
					rows=D.getElementAt(i).size();
		}

		out.writeInt(Type);
		out.writeInt(rows);
		out.writeInt(cols);
		out.writeInt(imag);
		// The stored length counts the terminating zero byte written after the name.
		out.writeInt(namelen+1);
		out.writeBytes(name);
		out.writeByte(0); // terminating zero of the name
		
		if (D.isNull()) {
			out.writeByte(0);
		}
		
		// data
		if (D.isNumberBool()) {
			out.writeDouble(D.doubleValue());
		}

		if (D.isStringBool()) {
			for (int i=0; i<D.size(); i++)
				out.writeDouble(D.toString().charAt(i));
		}

		if (D.isListBool()) {
			for (int i = 0; i < cols; i++) {
				DType B=D.getElementAt(i);
				System.out.println("data["+i+"]="+B);
				// zbyva is the number of zero doubles still needed to pad this column up to rows;
				// a null element writes one zero itself and so takes one from that count.
				int zbyva = rows - B.size();
				if (B.isNull()) {
					out.writeDouble(0);
					zbyva--;
				}
				 
				if (B.isNumberBool()){
					out.writeDouble(B.doubleValue());
				}

				if (B.isStringBool()){
					for (int j=0; j<B.size(); j++)
						out.writeDouble(B.toString().charAt(j));
				}
				
				if (B.isListBool()){
					for (int j=0; j<B.size(); j++)
						out.writeDouble(B.getElementAt(j).doubleValue() );
				}
					
				for (int j = 0; j < zbyva; j++)
					out.writeDouble(0);
			}
		}
		out.close();
	}

	/**
	 * Save as CSV file
	 * 
	 * @param file
	 * @param D
	 * @throws IOException
	 */
	void saveCSV(File file, DType D) throws IOException {
		// Uses the platform default charset, and loadCSV reads with that charset too.
		PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file)));

		if (D.isNull())
			out.println();

		if (D.isDoubleBool())
			out.println(D.doubleValue());

		if (D.isLongBool())
			out.println(D.longValue());

		if (D.isStringBool())
			out.println(D.toString());

		if (D.isListBool()) {
			// zjisití jestli jsou vektory
			int sloupcu = 0;
			for (int i = 0; i < D.size(); i++) {
				DType B = D.getElementAt(i);
				if (B.isListBool() && B.size() > sloupcu) {
					sloupcu = B.size();
				}
			}
			System.out.println("sloupcu=" + sloupcu);
			if (sloupcu == 0)
				saveCSVList(out, D, D.size());
			else
				for (int i = 0; i < D.size(); i++) {
					saveCSVList(out, D.getElementAt(i), sloupcu);
				}
		}

		out.close();
	}

	/**
	 * Fields are separated by ';'. An element that is neither a number nor a string leaves its
	 * field empty. A row of size 2 with sloupcu 4 prints "a;b;;", which is four fields.
	 */
	private void saveCSVList(PrintWriter out, DType D, int sloupcu) throws IOException {
		for (int j = 0; j < D.size(); j++) {
			if (j > 0)
				out.print(";");

			DType B = D.getElementAt(j);

			if (B.isNumberBool() || B.isStringBool())
				out.print(B.stringValue());
		}
		for (int j = D.size(); j < sloupcu; j++) {
			out.print(";");
		}
		out.println();
	}


	public DType load(File file) throws IOException {
		String filename = file.getName();
		DType D = new DType();

		if (filename.endsWith(".xml"))
			D = loadXML(file);
		else if (filename.endsWith(".csv"))
			D = loadCSV(file);
		else if (filename.endsWith(".mat"))
			D = loadMAT(file);
		else
			D = loadBin(file);

		return D;
	}

	DType loadBin(File file) throws IOException {
		// The stream must be gzip-compressed, as saveBin writes it.
		DataInputStream in = new DataInputStream(new GZIPInputStream(new FileInputStream(file)));
		try {
			return DType.Nacti(in);
		} finally {
			in.close();
		}
	}

	DType loadXML(File file) throws IOException {
		DType D;
		try {
			D = XMLDType.nacti(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		} catch (XMLException e) {
			// XMLException is rewrapped with only its text, so callers handle only IOException.
			throw new IOException(e.toString());
		}
		return D;
	}

	private double readDouble(DataInput dis, int format) throws IOException {
		double d = 0;
		// Format codes 0 to 5 pick the element width and signedness; any other code reads nothing
		// and returns 0.
		switch (format) {
		case 0:
			d = dis.readDouble();
			break;
		case 1:
			d = dis.readFloat();
			break;
		case 2:
			d = dis.readInt();
			break;
		case 3:
			d = dis.readShort();
			break;
		case 4:
			d = dis.readUnsignedShort();
			break;
		case 5:
			d = dis.readUnsignedByte();
			break;
		}

		return d;
	}

	private static int bytesPerElement(int format) {
		// Widths must match the reads in readDouble, because loadMAT sizes its bounds check with
		// them.
		switch (format) {
		case 0:
			return 8;
		case 1:
		case 2:
			return 4;
		case 3:
		case 4:
			return 2;
		default:
			return 1;
		}
	}

	DType loadMAT(File file) throws IOException {
		IntelDataInputStream in = new IntelDataInputStream(new FileInputStream(file));
		DType D;
		int spec = in.readInt();
		// For example, spec 10 gives format 1 (float) and type 0 (numbers).
		int format = (spec / 10) % 10;
		int type = spec % 10;
		int rows = in.readInt();
		int cols = in.readInt();
		boolean imag = !(in.readInt() == 0);
		int namelen = in.readInt();
		in.skip(namelen);

		// Bytes after the 20-byte header and the name limit the element count. A 100-byte file
		// with namelen 6 and real doubles allows 74 / 8 = 9 elements, so a 3x4 header is rejected.
		// The long casts stop rows * cols from overflowing.
		long available = Math.max(0L, file.length() - 20L - Math.max(0, namelen));
		long maxElements = available / ((long) bytesPerElement(format) * (imag ? 2 : 1));
		if (rows < 0 || cols < 0 || (long) rows * cols > maxElements) {
			in.close();
			throw new IOException("Invalid MAT matrix dimensions: " + rows + "x" + cols);
		}

		System.out.println("Typ:    " + type);
		System.out.println("Format: " + format);
		System.out.println("Radku:  " + rows);
		System.out.println("Sloupcu:" + cols);
		System.out.println("Imag.: :" + imag);
		// The result is built column-major: D holds cols columns of rows entries each. Types other
		// than 0 and 1 return this structure unchanged.
		D = new DType(cols);

		for (int i = 0; i < cols; i++)
			D.setElementAt(new DType(rows), i);

		switch (type) {
		case 0: // Cisla
			for (int i = 0; i < cols; i++) {
				DType E=D.getElementAt(i);
				for (int j = 0; j < rows; j++) {
					double d = readDouble(in, format);
					DType C=null;
					// Complex data stores all real parts first, then all imaginary parts in the
					// same order, so each entry becomes a pair whose second slot is filled in the
					// second pass.
					if (imag){
						C=new DType(2);
						C.setElementAt(new DType(d),0);
					}
					else
						C=new DType(d);
					E.setElementAt(C,j);
				}
			}
			
			if (imag){
				for (int i = 0; i < cols; i++) {
					DType E=D.getElementAt(i);
					for (int j = 0; j < rows; j++) {
						double d = readDouble(in, format);
						DType C=E.getElementAt(j);
						C.setElementAt(new DType(d), 1);
					}
				}
			}
			
			// A single row is flattened into a plain vector of its values.
			if (rows == 1) {
				DType E = new DType(cols);
				for (int i = 0; i < cols; i++) {
					E.setElementAt(D.getElementAt(i).getElementAt(0), i);
				}
				D = E;
			}
			
			break;
		case 1: // Retezec
			// Each row becomes one string built from its element values cast to bytes; a single
			// row is returned as the bare string.
			D = new DType(rows);
			for (int i = 0; i < rows; i++) {
				byte[] radek = new byte[cols];
				for (int j = 0; j < cols; j++) {
					radek[j] = (byte) readDouble(in, format);
				}
				String S=new String(radek);
				D.setElementAt(new DType(S),i);
			}
			if (rows==1)
				D=D.getElementAt(0);
			break;
		}
		
		in.close();
		return D;
	}

	DType loadCSV(File file) throws IOException {
		LineNumberReader in = new LineNumberReader(new InputStreamReader(new FileInputStream(file)));
		DType D=null;
		DType K = null;
		
		List<DType> list=new ArrayList<DType>();	

		try {
			while (true) {
				String radek = in.readLine();
				if (radek==null) break;
				// StringTokenizer skips empty fields, so ";;" yields no token between the
				// separators. A field that fails to parse stays an empty DType, and a line's
				// fields are joined with DType.concat.
				StringTokenizer st = new StringTokenizer(radek, ";");
				K = null;
				while (st.hasMoreTokens()) {
					String S = st.nextToken();
					DType Z = new DType();
					try {
						Z = DTypeParser.parseDType(S);
					} catch (MalformedDTypeException e) {
					}
					if (K==null)
						K=Z;
					else
						K=DType.concat(K, Z);
				}
				list.add(K);
			}
			
			// No lines gives an empty DType, one line gives that line's value, and more lines give
			// a list with one entry per line.
			if (list.size()==0)
				D=new DType();
			else
				if (list.size()==1)
					D=K;
				else{
					D=new DType(list.size());
					for (int i=0; i<list.size(); i++)
						D.setElementAt(list.get(i),i);
				}
					

		} catch (EOFException e) {
			// Builds the same result from the lines read before the EOFException.
			if (list.size()==0)
				D=new DType();
			else
				if (list.size()==1)
					D=K;
				else{
					D=new DType(list.size());
					for (int i=0; i<list.size(); i++)
						D.setElementAt(list.get(i),i);
				}

		};
		
		in.close();
		return D;
	}
}
