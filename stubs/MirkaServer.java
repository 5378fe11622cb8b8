/*
 * Stand-in for the board server that Spojeni and RemoteMirkaClient talk to; that server is not
 * part of this project. It reads the commands as Spojeni writes them and does the work through the
 * project's own LocalMirkaClient on a store file.
 *
 * MirkaServer STOREFILE [PORT]: listens on the loopback address only, on port 10235 by default,
 * with a thread a connection. One LocalMirkaClient serves every connection; each call runs under
 * its lock after a login with that connection's own user and password.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import solnobex.dtype.DType;
import solnobex.mirka.LocalMirkaClient;

public class MirkaServer extends Thread {
	/**
	 * Arguments of commands 0 to 19 in the order Spojeni writes them: D a DType, U a writeUTF
	 * string.
	 */
	private static final String[] ARGUMENTS = { "UU", "", "DD", "DD", "DDD", "DDD", "DD", "DDD", "DDD",
			"DDDD", "D", "DD", "D", "DU", "DD", "D", "D", "D", "DU", "DUD" };

	private final LocalMirkaClient client;
	private final Socket socket;
	private String user;
	private String password;

	MirkaServer(LocalMirkaClient client, Socket socket) {
		this.client = client;
		this.socket = socket;
	}

	public static void main(String[] args) throws IOException {
		LocalMirkaClient client = new LocalMirkaClient(new File(args[0]));
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 10235;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		for (;;)
			new MirkaServer(client, server.accept()).start();
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			in.readUTF();
			in.readByte();
			out.writeUTF("MirkaServer");
			out.writeByte(0);
			out.flush();
			for (;;) {
				int command = in.readByte();
				DType[] a = new DType[ARGUMENTS[command].length()];
				for (int i = 0; i < a.length; i++)
					a[i] = ARGUMENTS[command].charAt(i) == 'D' ? DType.Nacti(in) : new DType(in.readUTF());
				Object result;
				try {
					synchronized (client) {
						result = call(command, a);
					}
				} catch (Exception e) {
					out.writeByte(1);
					out.flush();
					continue;
				}
				out.writeByte(0);
				if (result instanceof DType)
					((DType) result).Uloz(out);
				if (result instanceof String)
					out.writeUTF((String) result);
				out.flush();
				if (command == 1) {
					socket.close();
					return;
				}
			}
		} catch (Exception e) {
			try {
				socket.close();
			} catch (IOException e2) {
			}
		}
	}

	private Object call(int command, DType[] a) throws Exception {
		if (command == 0) {
			user = null;
			client.login(a[0].toString(), a[1].toString());
			user = a[0].toString();
			password = a[1].toString();
			return null;
		}
		if (command == 1)
			return null;
		if (user == null)
			client.logout();
		else
			client.login(user, password);
		switch (command) {
		case 2:
			return client.inp(a[0], a[1]);
		case 3:
			return client.rdp(a[0], a[1]);
		case 4:
			client.wr(a[0], a[1], a[2]);
			return null;
		case 5:
			client.out(a[0], a[1], a[2]);
			return null;
		case 6:
			return client.rdq(a[0], a[1]);
		case 7:
			client.outq(a[0], a[1], a[2]);
			return null;
		case 8:
			client.wrq(a[0], a[1], a[2]);
			return null;
		case 9:
			client.copy(a[0], a[1], a[2], a[3]);
			return null;
		case 10:
			return client.list(a[0]);
		case 11:
			client.create(a[0], a[1]);
			return null;
		case 12:
			client.remove(a[0]);
			return null;
		case 13:
			client.nastavPrava(a[0], a[1].toString());
			return null;
		case 14:
			client.nastavVsechnaPrava(a[0], a[1]);
			return null;
		case 15:
			return client.vratPrava(a[0]);
		case 16:
			return client.vratVsechnaPrava(a[0]);
		case 17:
			return client.rlist(a[0]);
		case 18:
			return new DType(client.rrd(a[0], a[1].toString()));
		default:
			client.rwr(a[0], a[1].toString(), a[2].isNull() ? null : a[2].toString());
			return null;
		}
	}
}
