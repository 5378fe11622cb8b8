import java.io.File;

import solnobex.dtype.DTypeFile;
import solnobex.dtype.DTypeParser;

/**
 * DTypeFileExample FILE [VALUE]: with VALUE, saves it to FILE (the suffix picks .xml, .mat, .csv
 * or gzip binary); then loads FILE and prints the value.
 */
public class DTypeFileExample {
	public static void main(String[] args) throws Exception {
		File file = new File(args[0]);
		DTypeFile files = new DTypeFile();
		// Without VALUE nothing is written, so FILE must already exist for the load below.
		if (args.length > 1)
			files.save(file, DTypeParser.parseDType(args[1]));
		System.out.println(files.load(file).stringValue());
	}
}
