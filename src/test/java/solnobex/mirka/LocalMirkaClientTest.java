/*
 * Tests LocalMirkaClient on a store file in a temporary folder: the default users, tuple
 * operations, rights, the users and mnbs boards with TEMP, FILE and CLOCK records, the rights
 * cache, copies running at the same time, a save that failed and is tried again, and a restart.
 * Calls that declare MirkaAccessException are wrapped with call and then passed to refused.
 */
package solnobex.mirka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solnobex.dtype.DType;
import solnobex.dtype.DTypeParser;

public class LocalMirkaClientTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private LocalMirkaClient client;

	static DType v(String text) {
		return DTypeParser.parseDType(text);
	}

	/**
	 * Runnable.run cannot throw a checked exception, so the Runnable has to come from call. The
	 * AssertionError from fail is an Error, not a RuntimeException, so the catch does not swallow
	 * it.
	 */
	static void refused(Runnable call) {
		try {
			call.run();
			fail("not refused");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof MirkaAccessException);
		}
	}

	interface Call {
		void run() throws MirkaAccessException;
	}

	static Runnable call(Call c) {
		return () -> {
			try {
				c.run();
			} catch (MirkaAccessException e) {
				throw new RuntimeException(e);
			}
		};
	}

	/** Runs each call the given times in a daemon thread and joins them; a failure or a hang fails. */
	static void inParallel(int times, Call first, Call second) throws Exception {
		// A one-element array lets both lambdas record a failure; if both threads fail, the later
		// one is kept, and either is enough to fail the test.
		Throwable[] failure = new Throwable[1];
		Thread[] threads = new Thread[2];
		Call[] calls = { first, second };
		for (int t = 0; t < 2; t++) {
			Call c = calls[t];
			threads[t] = new Thread(() -> {
				try {
					for (int i = 0; i < times; i++)
						c.run();
				} catch (Throwable e) {
					failure[0] = e;
				}
			});
			// As daemon threads, calls still blocked after the join timeout cannot keep the JVM
			// from exiting.
			threads[t].setDaemon(true);
			threads[t].start();
		}
		for (Thread t : threads) {
			// Each thread gets up to 30 seconds; a thread still alive after that counts as a hang,
			// for example a deadlock.
			t.join(30000);
			assertFalse("hangs", t.isAlive());
		}
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
	}

	private LocalMirkaClient open() {
		client = new LocalMirkaClient(new File(folder.getRoot(), "mirka/mnbs.mrk"));
		return client;
	}

	@After
	public void close() {
		// Only the client last stored in the field is closed here; a test that opens several
		// clients closes the earlier ones itself.
		if (client != null && client.mnbs != null)
			client.close();
	}

	@Test
	public void loginWithDefaultUsers() throws Exception {
		LocalMirkaClient c = open();
		c.login("administrator", "administrator");
		c.login("guest", "");
		refused(call(() -> c.login("administrator", "wrong")));
	}

	@Test
	public void storeNamedWithoutFolder() throws Exception {
		// A bare file name with no parent folder must still open a store.
		client = new LocalMirkaClient(new File("mnbs-in-working-folder.mrk"));
		client.login("administrator", "administrator");
	}

	@Test
	public void tupleOperations() throws Exception {
		LocalMirkaClient c = open();
		c.login("administrator", "administrator");
		c.cm(new DType("system"));
		DType k = new DType("k");
		c.out(k, new DType(1L));
		c.out(k, new DType(2L));
		assertEquals("1", c.rd(k).toString());
		// rdq reads the whole queue and leaves it in place, rd reads only the first value, and in
		// removes the first value; after two ins the key is empty, so inp returns null.
		assertEquals("{1, 2}", c.rdq(k).toString());
		assertEquals("1", c.in(k).toString());
		assertEquals("2", c.in(k).toString());
		assertTrue(c.inp(k).isNull());
		c.wr(k, new DType(5L));
		// wr replaces the whole queue with a single value; writing a null value empties it, so rdq
		// then gives null.
		c.wr(k, new DType(6L));
		assertEquals("{6}", c.rdq(k).toString());
		c.wr(k, new DType());
		assertTrue(c.rdq(k).isNull());
		DType q = new DType("q");
		c.wrq(q, v("{7, 8}"));
		c.outq(q, v("{9}"));
		assertEquals("{7, 8, 9}", c.rdq(q).toString());
		c.copy(q, new DType("q2"));
		assertEquals("{7, 8, 9}", c.rdq(new DType("q2")).toString());
		// A TEMP record under mnbs creates a separate board named other. The copy appends system's
		// 7, 8, 9 after the 1 already there, while outq on other's q leaves system's q unchanged.
		c.wr(new DType("mnbs"), new DType("other"), new DType("TEMP"));
		c.out(new DType("other"), k, new DType(1L));
		c.copy(new DType("system"), q, new DType("other"), k);
		assertEquals("{1, 7, 8, 9}", c.rdq(new DType("other"), k).toString());
		c.outq(new DType("other"), q, v("{7, 8}"));
		assertEquals("{7, 8}", c.rdq(new DType("other"), q).toString());
		assertEquals("{7, 8, 9}", c.rdq(q).toString());
		// k is missing from the list because it was emptied by writing null.
		assertEquals("{\"q\", \"q2\"}", c.list().stringValue());
	}

	@Test
	public void rights() throws Exception {
		LocalMirkaClient c = open();
		DType system = new DType("system");
		c.login("administrator", "administrator");
		c.out(system, new DType("k"), new DType(1L));
		c.login("guest", "");
		refused(call(() -> c.list(system)));
		refused(call(() -> c.rdq(system, new DType("k"))));
		c.login("administrator", "administrator");
		c.rwr(system, "EVERYONE", "RL");
		assertEquals("RL", c.rrd(system, "EVERYONE"));
		assertEquals("{\"EVERYONE\", \"administrator\"}", c.rlist(system).stringValue());
		// vratPrava lists the letters in a fixed order, RIOWCNELA, whatever order they were set
		// in, as RIWONCLAE below shows.
		assertEquals("RIOWCNELA", c.vratPrava(system));
		c.login("guest", "");
		assertEquals("RL", c.vratPrava(system));
		assertEquals("{\"k\"}", c.list(system).stringValue());
		assertEquals("1", c.rd(system, new DType("k")).toString());
		// EVERYONE's RL lets guest list and read, but out and rwr are still refused.
		refused(call(() -> c.out(system, new DType("k"), new DType(2L))));
		refused(call(() -> c.rwr(system, "guest", "RIWONCLAE")));
		c.login("administrator", "administrator");
		// nastavVsechnaPrava replaces the whole table: EVERYONE's RL is gone, so guest with RO can
		// out but not list. Both sides go through order because the order of the table's entries
		// is not fixed.
		c.nastavVsechnaPrava(system, v("{{administrator, RIWONCLAE}, {guest, RO}}"));
		assertEquals(v("{{\"guest\", \"RO\"}, {\"administrator\", \"RIOWCNELA\"}}").order().stringValue(),
				c.vratVsechnaPrava(system).order().stringValue());
		c.login("guest", "");
		c.out(system, new DType("k"), new DType(2L));
		refused(call(() -> c.list(system)));
	}

	@Test
	public void usersBoard() throws Exception {
		LocalMirkaClient c = open();
		DType users = new DType("users");
		c.login("administrator", "administrator");
		// A users record holds {full name, password, groups}; rd on the group key DEV returns the
		// users in group dev.
		c.out(users, new DType("pepa"), v("{\"Pepa Novak\", heslo, {dev}}"));
		assertEquals("{\"pepa\"}", c.rd(users, new DType("DEV")).stringValue());
		c.login("pepa", "heslo");
		// A password change is written as {old, new, new}; once the old password no longer
		// matches, the same kind of change is refused and the old password no longer logs in.
		c.wr(users, new DType("password"), v("{heslo, nove, nove}"));
		refused(call(() -> c.wr(users, new DType("password"), v("{nove, a, b}"))));
		refused(call(() -> c.login("pepa", "heslo")));
		c.login("pepa", "nove");
	}

	@Test
	public void mnbsTableAndClock() throws Exception {
		LocalMirkaClient c = open();
		DType mnbs = new DType("mnbs");
		c.login("administrator", "administrator");
		// A FILE record gives a path followed by a user and rights; guest then has exactly RL on
		// that board.
		c.wr(mnbs, new DType("owned"), v("{FILE, \"" + new File(folder.getRoot(), "owned.mrk") + "\", guest, RL}"));
		c.wr(mnbs, new DType("tmp"), new DType("TEMP"));
		// On a CLOCK board, inp returns a time that has passed as a value no earlier than now and
		// only once, holds back a future time, and reads the clock under time, where wr is
		// refused.
		c.wr(mnbs, new DType("clock"), v("{CLOCK, \"" + new File(folder.getRoot(), "clock.mrk") + "\"}"));
		c.login("guest", "");
		assertEquals("RL", c.vratPrava(new DType("owned")));
		refused(call(() -> c.out(new DType("owned"), new DType("k"), new DType(1L))));

		c.login("administrator", "administrator");
		// A child board is addressed as the list {tmp, sub} and appears in mnbs under that name;
		// after remove, calls on it are refused.
		c.create(new DType("tmp"), new DType("sub"));
		DType sub = v("{tmp, sub}");
		c.out(sub, new DType("k"), new DType(1L));
		assertTrue(c.list(mnbs).stringValue().contains("{\"tmp\", \"sub\"}"));
		c.remove(sub);
		refused(call(() -> c.rdq(sub, new DType("k"))));

		DType clock = new DType("clock");
		long now = System.currentTimeMillis();
		c.wr(clock, new DType("past"), new DType(now - 1000));
		c.wr(clock, new DType("future"), new DType(now + 3600000));
		assertTrue(c.inp(clock, new DType("past")).longValue() >= now);
		assertTrue(c.inp(clock, new DType("past")).isNull());
		assertTrue(c.inp(clock, new DType("future")).isNull());
		assertTrue(c.inp(clock, new DType("time")).longValue() >= now);
		refused(call(() -> c.wr(clock, new DType("time"), new DType(now))));

		// A child of the clock board also returns a past time through inp, while a child of system
		// accepts a plain out.
		c.create(clock, new DType("al"));
		DType alarm = v("{clock, al}");
		c.wr(alarm, new DType("past"), new DType(now - 1000));
		assertTrue(c.inp(alarm, new DType("past")).longValue() >= now);
		c.create(new DType("system"), new DType("ab"));
		c.out(v("{system, ab}"), new DType("k"), new DType(1L));
	}

	@Test
	public void rightsCacheFollowsChanges() throws Exception {
		LocalMirkaClient c = open();
		c.login("administrator", "administrator");
		DType g = new DType("g");
		c.wr(new DType("mnbs"), g, v("{TEMP, guest, RL}"));
		assertEquals("{{\"guest\", \"RL\"}}", c.vratVsechnaPrava(g).stringValue());
		// Administrator is not in g's table yet gets NEA. Asking twice must give the same answer,
		// and after system's table changes to RL the next call already shows RNELA.
		assertEquals("NEA", c.vratPrava(g));
		assertEquals("NEA", c.vratPrava(g));
		DType system = new DType("system");
		c.nastavVsechnaPrava(system, v("{{administrator, RL}}"));
		assertEquals("RNELA", c.vratPrava(system));
	}

	@Test
	public void copiesInOppositeDirections() throws Exception {
		// Not kept in client, so a deadlock fails the test without blocking close() in @After.
		LocalMirkaClient c = new LocalMirkaClient(new File(folder.getRoot(), "mirka/mnbs.mrk"));
		c.login("administrator", "administrator");
		DType a = new DType("system"), b = new DType("other"), k = new DType("k");
		c.wr(new DType("mnbs"), b, new DType("TEMP"));
		c.out(a, k, new DType(1L));
		c.out(b, k, new DType(1L));
		// 300 copies in each direction between the same two boards run at once; they must finish
		// within the join limit, and b's x ends up holding exactly the 300 values copied into it.
		inParallel(300, () -> c.copy(a, k, b, new DType("x")), () -> c.copy(b, k, a, new DType("x")));
		assertEquals(300, c.rdq(b, new DType("x")).size());
		c.close();
	}

	@Test
	public void failedSaveIsTriedAgain() throws Exception {
		LocalMirkaClient c = open();
		c.login("administrator", "administrator");
		c.wr(new DType("mnbs"), new DType("tmp"), new DType("TEMP"));
		c.out(new DType("users"), new DType("pepa"), v("{\"Pepa Novak\", heslo, {dev}}"));
		File store = new File(folder.getRoot(), "mirka/mnbs.mrk"), users = new File(folder.getRoot(), "mirka/users.mrk");
		// Folders created at the two store paths make synchronizace unable to write; once the
		// folders are deleted, closing must still save, because the reopened store knows pepa and
		// tmp.
		store.mkdirs();
		users.mkdirs();
		c.mnbs.synchronizace();
		c.mnbs.vratNastenku(new DType("users")).synchronizace();
		store.delete();
		users.delete();
		c.close();

		LocalMirkaClient again = open();
		again.login("pepa", "heslo");
		again.login("administrator", "administrator");
		assertTrue(again.list(new DType("mnbs")).stringValue().contains("\"tmp\""));
	}

	@Test
	public void storeIsKeptAcrossRestart() throws Exception {
		LocalMirkaClient c = open();
		c.login("administrator", "administrator");
		c.out(new DType("system"), new DType("k"), new DType("value"));
		c.out(new DType("users"), new DType("pepa"), v("{\"Pepa Novak\", heslo, {dev}}"));
		c.cm(new DType("system"));
		// With one argument, create makes a child of the current board, which is system after cm,
		// so the child is addressed as {system, child}.
		c.create(new DType("child"));
		DType child = v("{system, child}");
		c.out(child, new DType("x"), new DType(1L));
		c.close();

		LocalMirkaClient again = open();
		again.login("pepa", "heslo");
		again.login("administrator", "administrator");
		assertEquals("value", again.rd(new DType("system"), new DType("k")).toString());
		assertEquals("{1}", again.rdq(child, new DType("x")).toString());
	}
}
