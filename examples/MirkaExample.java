import java.io.File;

import solnobex.dtype.DType;
import solnobex.dtype.DTypeParser;
import solnobex.mirka.LocalMirkaClient;
import solnobex.mirka.MirkaAccessException;
import solnobex.mirka.MirkaClient;
import solnobex.mirka.RemoteMirkaClient;

/**
 * MirkaExample [-s HOST[:PORT]] USER PASSWORD BOARD KEY [VALUE]: logs in to the local store that
 * the settings name (LocalMNBS), or to a board server with -s; with VALUE puts it under KEY; then
 * prints the keys of BOARD and the queue under KEY. BOARD, KEY and VALUE are DType text.
 */
public class MirkaExample {
	public static void main(String[] args) throws Exception {
		int i = 0;
		MirkaClient client;
		// With -s every later argument moves by two, so i always indexes USER.
		if (args[0].equals("-s")) {
			// Without :PORT the one-argument constructor picks the port.
			String[] server = args[1].split(":");
			if (server.length > 1)
				client = new RemoteMirkaClient(server[0], Integer.parseInt(server[1]));
			else
				client = new RemoteMirkaClient(server[0]);
			i = 2;
		} else {
			client = new LocalMirkaClient(new File(new Nastaveni().getProperty("LocalMNBS")));
		}
		// Only MirkaAccessException is caught and closes the client before exiting, because
		// System.exit skips the close at the end; other exceptions leave it open.
		try {
			client.login(args[i], args[i + 1]);
			DType board = DTypeParser.parseDType(args[i + 2]);
			DType key = DTypeParser.parseDType(args[i + 3]);
			if (args.length > i + 4)
				client.out(board, key, DTypeParser.parseDType(args[i + 4]));
			System.out.println(client.list(board).stringValue());
			System.out.println(client.rdq(board, key).stringValue());
		} catch (MirkaAccessException e) {
			System.out.println(e.getMessage());
			client.close();
			System.exit(1);
		}
		client.close();
	}
}
