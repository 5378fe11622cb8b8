/*
 * Runs RemoteMirkaClient against MirkaServer, which is started on a thread in this JVM with its
 * own store in a temporary folder. The tests cover refusals, tuple and rights commands, threads
 * sharing one connection, REMOTE records that let a LocalMirkaClient forward to the server, and a
 * URL board kept on a pyftpdlib FTP server.
 */
package solnobex.mirka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static solnobex.mirka.LocalMirkaClientTest.call;
import static solnobex.mirka.LocalMirkaClientTest.inParallel;
import static solnobex.mirka.LocalMirkaClientTest.refused;
import static solnobex.mirka.LocalMirkaClientTest.v;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solnobex.dtype.DType;

public class RemoteMirkaClientTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The socket is closed right away, so the port is only likely to be still free when the server
	 * binds it.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}

	/** Starts the stand-in server (stubs/MirkaServer) in this JVM and waits until it answers. */
	private RemoteMirkaClient startServer(int port) throws Exception {
		String[] args = { new File(folder.getRoot(), "server/mnbs.mrk").toString(), "" + port };
		Thread server = new Thread(() -> {
			try {
				// The server class is loaded by name because a class in the default package cannot
				// be imported from solnobex.mirka. Any exception is dropped, so a server that
				// fails shows up only when the connect loop gives up.
				Class.forName("MirkaServer").getMethod("main", String[].class).invoke(null, (Object) args);
			} catch (Exception e) {
			}
		});
		server.setDaemon(true);
		server.start();
		// Tries to connect every 50 ms and rethrows the last failure after about 200 tries,
		// roughly ten seconds.
		for (int i = 0;; i++) {
			try {
				return new RemoteMirkaClient("localhost", port);
			} catch (MirkaServerNotConnectedException e) {
				if (i > 200)
					throw e;
				Thread.sleep(50);
			}
		}
	}

	@Test
	public void operationsThroughTheServer() throws Exception {
		RemoteMirkaClient c = startServer(freePort());
		refused(call(() -> c.login("administrator", "wrong")));
		refused(call(() -> c.list(new DType("system"))));
		c.login("administrator", "administrator");
		c.cm(new DType("system"));
		DType k = new DType("k");
		c.out(k, new DType(1L));
		c.out(k, new DType("two"));
		assertEquals("1", c.rd(k).toString());
		assertEquals("1", c.in(k).toString());
		assertEquals("two", c.inp(k).toString());
		assertTrue(c.inp(k).isNull());
		c.wr(k, new DType(5L));
		c.outq(k, v("{6, 7}"));
		DType q = new DType("q");
		c.wrq(q, v("{8, 9}"));
		c.copy(q, new DType("a"));
		assertEquals("{8, 9}", c.rdq(new DType("a")).toString());
		assertEquals("{5, 6, 7}", c.rdq(k).toString());
		assertEquals("{\"a\", \"k\", \"q\"}", c.list().stringValue());
		c.create(new DType("child"));
		c.out(v("{system, child}"), k, new DType(1L));
		assertEquals("RIOWCNELA", c.vratPrava());
		c.rwr("EVERYONE", "RL");
		assertEquals("RL", c.rrd("EVERYONE"));
		c.close();
	}

	@Test
	public void threadsShareOneConnection() throws Exception {
		RemoteMirkaClient c = startServer(freePort());
		c.login("administrator", "administrator");
		c.cm(new DType("system"));
		// Both threads send commands over the same connection at the same time; a mixed-up request
		// or reply would throw in one of them and fail the test through inParallel.
		inParallel(30, () -> c.list(), () -> c.rwr("EVERYONE", "RL"));
		assertEquals("RL", c.rrd("EVERYONE"));
		c.close();
	}

	@Test
	public void remoteRecords() throws Exception {
		// The REMOTE records below name only a host, so this server has to listen on port 10235.
		RemoteMirkaClient server = startServer(10235);
		server.login("administrator", "administrator");
		LocalMirkaClient local = new LocalMirkaClient(new File(folder.getRoot(), "local/mnbs.mrk"));
		local.login("administrator", "administrator");
		DType mnbs = new DType("mnbs");
		// With a user and password in the record, writes go to the server's system board under
		// that login. Without them, as in own, the local login decides: guest is refused and
		// administrator succeeds.
		local.wr(mnbs, new DType("fixed"), v("{REMOTE, localhost, system, administrator, administrator}"));
		local.out(new DType("fixed"), new DType("k"), new DType("sent"));
		assertEquals("{\"sent\"}", server.rdq(new DType("system"), new DType("k")).stringValue());

		local.wr(mnbs, new DType("own"), v("{REMOTE, localhost, system}"));
		local.login("guest", "");
		refused(call(() -> local.out(new DType("own"), new DType("k"), new DType("guest"))));
		local.login("administrator", "administrator");
		local.out(new DType("own"), new DType("k"), new DType("own"));
		assertEquals("{\"sent\", \"own\"}", server.rdq(new DType("system"), new DType("k")).stringValue());
		local.close();
		server.close();
	}

	@Test
	public void urlBoardOverFtp() throws Exception {
		int port = freePort();
		File served = folder.newFolder("ftp");
		// Needs python3 with pyftpdlib at that path: -w allows uploads, -d sets the served folder,
		// and all output goes to ftp.log.
		Process ftp = new ProcessBuilder("/usr/bin/python3", "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", "" + port,
				"-w", "-d", served.toString()).redirectErrorStream(true).redirectOutput(new File(folder.getRoot(), "ftp.log"))
				.start();
		try {
			for (int i = 0;; i++) {
				try {
					new Socket("127.0.0.1", port).close();
					break;
				} catch (java.io.IOException e) {
					if (i > 200)
						throw e;
					Thread.sleep(50);
				}
			}
			// Two stores with the same URL record share one board: after the first closes,
			// board.mrk is in the served folder and the second reads the value back.
			DType record = v("{URL, \"ftp://anonymous:x@127.0.0.1:" + port + "/board.mrk\"}");
			LocalMirkaClient first = new LocalMirkaClient(new File(folder.getRoot(), "first/mnbs.mrk"));
			first.login("administrator", "administrator");
			first.wr(new DType("mnbs"), new DType("web"), record);
			first.out(new DType("web"), new DType("k"), new DType("on ftp"));
			first.close();
			assertTrue(new File(served, "board.mrk").isFile());

			LocalMirkaClient second = new LocalMirkaClient(new File(folder.getRoot(), "second/mnbs.mrk"));
			second.login("administrator", "administrator");
			second.wr(new DType("mnbs"), new DType("web"), record);
			assertEquals("on ftp", second.rd(new DType("web"), new DType("k")).toString());
			second.close();
		} finally {
			ftp.destroy();
			ftp.waitFor();
		}
	}
}
