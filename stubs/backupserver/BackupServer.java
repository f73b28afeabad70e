package backupserver;

import ds.api.*;
import ds.api.abstractapi.DS_ApiHeader;
import ds.api.abstractapi.DS_ApiRequest;
import ds.api.abstractapi.DS_ApiResponse;
import ds.api.abstractapi.DS_Sendable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.stream.Stream;

import static ds.api.abstractapi.DS_CommunicationApi.*;

/**
 * Stand-in replacement for the DS-System backup server the app talks to, which can't be had. It
 * speaks the protocol as the app's own ds.api classes define it (it reuses them to read and write
 * each message), over plain TCP on 127.0.0.1 (every caller of the app asks for a plain
 * connection), for the one account and client number it is configured with, and answers from
 * what it holds in its folder DIR:
 *   DIR/server.properties            optional configuration (keys and defaults: DEFAULTS)
 *   DIR/ACCOUNT/CLIENT/              what it received for that client: clientinfo.txt,
 *                                    contact.txt, activity.txt, session, and its backups (Store),
 *                                    locations.txt (the location reports), wipe (the operator's mark:
 *                                    `touch` it to have the client wiped; the client's status after)
 * Start alone (after the build):  java -cp target/classes backupserver.BackupServer [PORT [DIR]]
 * (defaults 4401, target/server); the app runner and the tests start it beside the app.
 */
public class BackupServer {
	static final long CLOSE = 0x80000000L; // BackupFileW: the last chunk of a file
	static final int CHUNK = 32800; // bytes of a file a BackupFileW carries

	static final String DEFAULTS = "account=1001\nclient=C00001\n"
			// the server's version and the lowest client version it serves (Version)
			+ "version=13.0.0.0\nminClientVersion=13.0.0.0\n"
			// fields of the ClientQuota and CustomerQuota answers: quota 1 and 10 GB (unit 2), warnings at 80%
			+ "clientQuota.Flag=0x300\nclientQuota.ClientQuota=1\nclientQuota.ClientQuotaUnit=2\nclientQuota.Method=1\n"
			+ "clientQuota.WarningLevel1=80\nclientQuota.StopBackupLevel=10\n"
			+ "customerQuota.Flag=0x9\ncustomerQuota.CustomerQuota=10\ncustomerQuota.CustomerQuotaUnit=2\n"
			+ "customerQuota.Method=1\ncustomerQuota.WarningLevel1=80\ncustomerQuota.StopBackupLevel=10\n"
			// BoxGeoLocInfo's answer: tracing on (1), a location every Interval seconds
			+ "location.TraceDevice=1\nlocation.Interval=30\n";

	final Properties conf = new Properties();
	final File home;
	final Store store;

	BackupServer(File dir) throws IOException {
		conf.load(new StringReader(DEFAULTS));
		File f = new File(dir, "server.properties");
		if (f.exists())
			try (Reader r = new FileReader(f)) {
				conf.load(r);
			}
		home = new File(dir, conf.getProperty("account") + "/" + conf.getProperty("client"));
		home.mkdirs();
		store = new Store(home);
	}

	/** Listens on 127.0.0.1:port (0: a free port) with one thread per connection; returns the port. */
	public static int start(File dir, int port) throws IOException {
		BackupServer s = new BackupServer(dir);
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try {
				for (;;) {
					Socket so = ss.accept();
					new Thread(() -> s.new Connection(so).run(), "backup server connection").start();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}, "backup server");
		t.setDaemon(true);
		// its threads are the server's, not the caller's (the app runner ends the app's threads at a restart)
		t.setContextClassLoader(BackupServer.class.getClassLoader());
		t.start();
		return ss.getLocalPort();
	}

	public static void main(String[] a) throws Exception {
		int port = start(new File(a.length > 1 ? a[1] : "target/server"), a.length > 0 ? Integer.parseInt(a[0]) : 4401);
		System.out.println("backup server on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	/** libds-jni's psw transform (src/main/jni/ds-jni.c): each byte XOR 0x5A; it undoes itself. */
	static byte[] psw(byte[] b) {
		for (int i = 0; i < b.length; i++)
			b[i] ^= 0x5A;
		return b;
	}

	/** Sets the public fields of item named by the keys "prefix.FIELD" of the configuration. */
	<T> T fill(T item, String prefix) throws ReflectiveOperationException {
		for (String k : conf.stringPropertyNames())
			if (k.startsWith(prefix + ".")) {
				Field f = item.getClass().getField(k.substring(prefix.length() + 1));
				String v = conf.getProperty(k).trim();
				f.set(item, f.getType() == String.class ? v : f.getType() == int.class ? (Object) Integer.decode(v) : Long.decode(v));
			}
		return item;
	}

	/** Bytes stored under f. */
	static long usage(File f) throws IOException {
		if (!f.exists())
			return 0;
		try (Stream<java.nio.file.Path> s = Files.walk(f.toPath())) {
			return s.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
		}
	}

	void append(String file, String line) throws IOException {
		Files.write(new File(home, file).toPath(), (new Date() + "\t" + line + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	void put(String file, CharSequence text) throws IOException {
		Files.write(new File(home, file).toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The next activity (session) id of this client, kept in its folder. */
	synchronized int nextSession() throws IOException {
		File f = new File(home, "session");
		int id = f.exists() ? Integer.parseInt(new String(Files.readAllBytes(f.toPath())).trim()) + 1 : 1;
		Files.write(f.toPath(), ("" + id).getBytes());
		return id;
	}

	interface Body {
		void write(Wire w) throws Exception;
	}

	static <T extends DS_Sendable> List<T> items(Wire r, Supplier<T> make) throws IOException {
		List<T> l = new ArrayList<>();
		for (int n = receive_int(r); n > 0; n--) {
			T t = make.get();
			t.Receive(r);
			l.add(t);
		}
		return l;
	}

	static void sendItems(Wire w, List<? extends DS_Sendable> l) throws IOException {
		send_long(w, l.size());
		for (DS_Sendable s : l)
			s.Send(w);
	}

	/** One client connection: reads each message whole, answers every request. */
	class Connection {
		final Socket socket;
		OutputStream out;
		int session;
		int pushSeq = 1;

		Connection(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try (Socket s = socket) {
				out = s.getOutputStream();
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				for (int b; (b = in.read()) >= 0;) {
					if (b != 0xFF)
						continue;
					byte[] head = new byte[32];
					head[0] = (byte) b;
					in.readFully(head, 1, 31);
					Wire hw = new Wire(head);
					DS_ApiHeader h = new DS_ApiHeader();
					h.Receive(hw);
					DS_ApiRequest q = new DS_ApiRequest();
					q.Receive(hw);
					if ((q.function & 1) != 0) {
						// the client's answer to a push: its error text (msglen holds its char count), msglen, payload
						in.skipNBytes((2 * q.msglen + 3) / 4 * 4);
						in.skipNBytes(in.readInt());
						continue;
					}
					byte[] p = new byte[(int) q.msglen];
					in.readFully(p);
					handle(h, q, new Wire(p));
				}
			} catch (EOFException e) {
				// the client went away mid-message
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		void handle(DS_ApiHeader h, DS_ApiRequest q, Wire r) throws Exception {
			switch ((int) q.function) {
			case 10: // KeepAlive
				answer(h, q, 0, null);
				break;
			case 24: // LoginW
				login(h, q, r);
				break;
			case 4426: // EscrowEncKey: no escrow of the client's keys
				answer(h, q, 0, w -> send_long(w, 0));
				break;
			case 5118: { // DSClientContact: e-mail and description
				StringBuilder sb = new StringBuilder();
				for (DSClientContact_List c : items(r, DSClientContact_List::new))
					sb.append(c.EMail).append('\t').append(c.Description).append('\n');
				put("contact.txt", sb);
				answer(h, q, 0, null);
				break;
			}
			case 468: { // DSClientInfo: attribute id, name, value
				new Api_DSClientInfo().ReceiveRequest(r);
				StringBuilder sb = new StringBuilder();
				for (DSClientInfo_List i : items(r, DSClientInfo_List::new))
					sb.append(i.AttributeID).append('\t').append(i.Name).append('\t').append(i.Value).append('\n');
				put("clientinfo.txt", sb);
				answer(h, q, 0, null);
				break;
			}
			case 324: // Version
				answer(h, q, 0, w -> sendItems(w, List.of(version("dssys.exe", "version"),
						version("Min. Android DS-Client", "minClientVersion"))));
				break;
			case 4470: // RegisterClientCluster
				answer(h, q, 0, null);
				break;
			case 5284: // RestoreCapacity: R_REQUEST answers the restore flag: no recovery licence here; R_ADD
				answer(h, q, 0, q.operation == Api_RestoreCapacity.R_REQUEST.Operation ? w -> send_long(w, 0) : null);
				break;
			case 484: { // ClientQuota
				ClientQuota_List c = fill(new ClientQuota_List(), "clientQuota");
				c.DSBoxNumber = conf.getProperty("client");
				c.AccountNum = conf.getProperty("account");
				c.StorageUsage = usage(store.data);
				answer(h, q, 0, w -> sendItems(w, List.of(c)));
				break;
			}
			case 482: { // CustomerQuota
				CustomerQuota_List c = fill(new CustomerQuota_List(), "customerQuota");
				c.AccountNum = conf.getProperty("account");
				long used = 0;
				for (File client : home.getParentFile().listFiles())
					used += usage(new File(client, "data"));
				c.StorageUsage = used;
				answer(h, q, 0, w -> sendItems(w, List.of(c)));
				break;
			}
			case 4628: { // ActivityStatus
				Api_ActivityStatus a = new Api_ActivityStatus();
				a.ReceiveRequest(r);
				append("activity.txt", "session " + session + " type " + a.reqActivityType + " status " + a.reqStatus
						+ " errors " + a.reqErrors + " warnings " + a.reqWarnings);
				answer(h, q, 0, null);
				break;
			}
			case 260: { // Complete: the status and the client's event records (u16 LE count first)
				Api_Complete c = new Api_Complete();
				c.ReceiveRequest(r);
				int events = 0;
				for (Complete_List l : items(r, Complete_List::new))
					events += (l.FileBuffer[0] & 0xFF) | (l.FileBuffer[1] & 0xFF) << 8;
				append("activity.txt", "session " + session + " complete, status " + c.reqStatus + ", " + events + " events");
				answer(h, q, 0, null);
				break;
			}
			case 110: // StartBackup: a generation starts; no box permissions to list
				answer(h, q, 0, w -> send_long(w, 0));
				break;
			case 480: { // BackupFileW
				Api_BackupFileW b = new Api_BackupFileW();
				b.ReceiveRequest(r);
				if (q.operation == Api_BackupFileW.R_REQUESTDIR.Operation)
					store.dir(b.reqDirID, b.reqDirName);
				if (q.operation == Api_BackupFileW.R_LIST.Operation) // no library copy, no delta base: always a master
					answer(h, q, 1, w -> send_long(w, 0));
				else {
					if (q.operation != Api_BackupFileW.R_REQUESTDIR.Operation) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						for (BackupFileW_List l : items(r, BackupFileW_List::new))
							bytes.write(l.FileBuffer);
						store.chunk(b.reqDirID, b.reqFileID, b.reqBackupTime.getTime() / 1000, bytes.toByteArray(),
								q.operation == Api_BackupFileW.R_REQUEST.Operation,
								q.operation == Api_BackupFileW.R_CLOSE.Operation || (b.reqBackupType & CLOSE) != 0);
					}
					answer(h, q, 0, null);
				}
				break;
			}
			case 5054: // BackupSizeCookie: the bytes stored
				answer(h, q, 0, w -> send_WString(w, "" + usage(store.data)));
				break;
			case 222: { // DeleteRequest: R_ACTIVATE starts a delete; R_REQUEST removes generations, a directory or all
				Api_DeleteRequest d = new Api_DeleteRequest();
				d.ReceiveRequest(r);
				if (q.operation == Api_DeleteRequest.R_REQUEST.Operation) {
					List<long[]> which = new ArrayList<>();
					for (DeleteRequest_List l : items(r, DeleteRequest_List::new))
						which.add(new long[] {l.FileID, l.GenID});
					int n = store.delete(d.reqApplID == 0 ? 0 : d.reqDirID, which);
					answer(h, q, 0, w -> {
						send_long(w, n);
						send_long(w, 0);
					});
				} else
					answer(h, q, 0, null);
				break;
			}
			case 422: { // SyncDir
				Api_SyncDir m = new Api_SyncDir();
				m.ReceiveRequest(r);
				if (q.operation == Api_SyncDir.R_REQUESTSYNCTIME.Operation) {
					// the latest generation, or flags 7: nothing stored
					SyncDir_List l = new SyncDir_List();
					l.LastSeen = new Date(store.lastGen() * 1000);
					answer(h, q, store.lastGen() == 0 ? 7 : 0, w -> sendItems(w, store.lastGen() == 0 ? List.of() : List.of(l)));
				} else {
					answer(h, q, 0, null); // first: the client waits for this before it takes pushes
					if (m.reqReqID == -1)
						syncRecords();
					else
						syncDirs(m.reqDirName);
				}
				break;
			}
			case 204: // RestoreRequest: R_ACTIVATE starts a restore
				answer(h, q, 0, null);
				break;
			case 114: { // RestoreReqFiles: each generation asked for goes back in the stream restore reads
				Api_RestoreReqFiles m = new Api_RestoreReqFiles();
				m.ReceiveRequest(r);
				List<RestoreReqFiles_List> files = items(r, RestoreReqFiles_List::new);
				// no answer: the client drops this request's wait entry at once and waits for the pushes
				for (RestoreReqFiles_List f : files) {
					File g = store.gen(m.reqDirIDReq, f.FileID, f.BackupType);
					if (!g.exists()) { // R_CANCEL: not here
						push(480, 4, Api_BackupFileW.R_CANCEL.Operation, w -> {
							new Api_BackupFileW().Send(w);
							send_long(w, 0);
						});
						continue;
					}
					byte[] s = Store.restoreStream(g);
					List<byte[]> chunks = new ArrayList<>();
					for (int i = 0; i < s.length; i += CHUNK)
						chunks.add(Arrays.copyOfRange(s, i, Math.min(s.length, i + CHUNK)));
					pushChunks(m.reqDirIDReq, f.FileID, f.BackupType, chunks);
				}
				break;
			}
			case 5332: { // RestoreReason: the reasons the user gave
				new Api_RestoreReason().ReceiveRequest(r);
				append("activity.txt", "session " + session + " restore reasons: " + items(r, RestoreReason_List::new).size());
				answer(h, q, 0, null);
				break;
			}
			case 5436: { // BoxGeoLocInfo: R_REQUEST answers the tracing setting and interval; R_UPDATE brings a location
				if (q.operation == Api_BoxGeoLocInfo.R_REQUEST.Operation) {
					BoxGeoLocInfo_List l = fill(new BoxGeoLocInfo_List(), "location");
					answer(h, q, 0, w -> sendItems(w, List.of(l)));
					break;
				}
				new Api_BoxGeoLocInfo().ReceiveRequest(r);
				for (BoxGeoLocInfo_List l : items(r, BoxGeoLocInfo_List::new))
					append("locations.txt", l.Latitude + "\t" + l.Longitude + "\taccuracy " + l.Accuracy + "\tfix " + l.TimeStamp + "\t" + l.ComputerName);
				answer(h, q, 0, null);
				break;
			}
			case 5438: { // BoxRemoteWipe: the operator's mark is the file "wipe" (empty: 2, initialized); R_UPDATE writes the client's status in it
				File mark = new File(home, "wipe");
				if (q.operation == Api_BoxRemoteWipe.R_REQUEST.Operation) {
					BoxRemoteWipe_List l = new BoxRemoteWipe_List();
					String status = mark.exists() ? new String(Files.readAllBytes(mark.toPath())).trim() : "";
					l.Status = status.isEmpty() ? 2 : Long.parseLong(status);
					answer(h, q, 0, w -> sendItems(w, mark.exists() ? List.of(l) : List.of()));
					break;
				}
				new Api_BoxRemoteWipe().ReceiveRequest(r);
				for (BoxRemoteWipe_List l : items(r, BoxRemoteWipe_List::new)) {
					put("wipe", "" + l.Status);
					append("activity.txt", "remote wipe status " + l.Status);
				}
				answer(h, q, 0, null);
				break;
			}
			default:
				refuse(h, q, "Function " + q.function + " is not served");
			}
		}

		/** Pushes one BackupDir with every directory stored; its DirType 3 tells the client it is the last. */
		void syncDirs(String name) throws Exception {
			List<BackupDir_List> l = new ArrayList<>();
			for (long d : store.dirIds()) {
				BackupDir_List i = new BackupDir_List();
				i.DirID = d;
				i.DirType = 40;
				i.DirName = store.dirName(d);
				l.add(i);
			}
			Api_BackupDir m = new Api_BackupDir();
			m.reqDirName = name;
			m.reqDirType = 3;
			push(214, m.getVersion(), Api_BackupDir.R_REQUEST.Operation, w -> {
				m.Send(w);
				sendItems(w, l);
			});
		}

		/** Pushes each directory's file records, in the order of syncDirs, whole records to a chunk. */
		void syncRecords() throws Exception {
			for (long d : store.dirIds()) {
				List<byte[]> chunks = new ArrayList<>();
				ByteArrayOutputStream c = new ByteArrayOutputStream();
				for (File f : store.gens(d)) {
					byte[] rec = Store.syncRecord(f);
					if (c.size() > 0 && c.size() + rec.length > CHUNK) {
						chunks.add(c.toByteArray());
						c.reset();
					}
					c.write(rec);
				}
				chunks.add(c.toByteArray());
				pushChunks(d, 0, 0, chunks);
			}
		}

		/** Pushes BackupFileW requests carrying the chunks: R_REQUEST, R_ADD..., R_CLOSE; the last has the close bit. */
		void pushChunks(long dirId, long fileId, long genId, List<byte[]> chunks) throws Exception {
			for (int i = 0; i < chunks.size(); i++) {
				boolean last = i == chunks.size() - 1;
				Api_BackupFileW b = new Api_BackupFileW();
				b.reqDirID = dirId;
				b.reqDirName = store.dirName(dirId);
				b.reqFileID = fileId;
				b.reqGenID = genId;
				b.reqBackupType = last ? CLOSE : 0;
				BackupFileW_List item = new BackupFileW_List();
				item.FileBuffer = chunks.get(i);
				push(480, b.getVersion(), (i == 0 ? Api_BackupFileW.R_REQUEST : last ? Api_BackupFileW.R_CLOSE : Api_BackupFileW.R_ADD).Operation, w -> {
					b.Send(w);
					sendItems(w, List.of(item));
				});
			}
		}

		Version_List version(String description, String key) {
			Version_List v = new Version_List();
			v.Description = description;
			v.Buffer = conf.getProperty(key);
			return v;
		}

		/** LoginW: the account and client number must be the configured ones. */
		void login(DS_ApiHeader h, DS_ApiRequest q, Wire r) throws Exception {
			Api_LoginW m = new Api_LoginW();
			m.ReceiveRequest(r);
			String client = DecodeString(m.reqPassword).replace("\0", "");
			if (!m.reqUserID.equals(conf.getProperty("account")) || !client.equals(conf.getProperty("client"))) {
				refuse(h, q, "Account " + m.reqUserID + " has no DS-Client " + client);
				return;
			}
			String profile = "";
			if (m.reqApplication.charAt(0) == '\uffff') {
				// first login: psw(server tick) | the client's tick (its appInfo[0..3] is psw of it) |
				// bandwidth 0 | the activity id, each LE
				session = nextSession();
				byte[] tick = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) System.nanoTime()).array();
				profile = new String(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).put(psw(tick))
						.put(psw(Arrays.copyOf(m.reqAppInfo, 4))).putInt(0).putInt(session).array(), StandardCharsets.ISO_8859_1);
			}
			String appProfile = profile; // the second login's is empty: the client keeps its number
			answer(h, q, 0, w -> {
				send_Date(w, null);
				send_long(w, 0);
				send_String(w, appProfile, 8096);
				send_long(w, 0);
			});
		}

		/** Sends the answer to request q: status 0, the given flags and the body. */
		void answer(DS_ApiHeader h, DS_ApiRequest q, long flags, Body body) throws Exception {
			Wire w = new Wire(null);
			if (body != null)
				body.write(w);
			respond(h, q, 0, flags, "", w);
		}

		/** An error answer: its text, and no payload (the client reads none after an error text). */
		void refuse(DS_ApiHeader h, DS_ApiRequest q, String text) throws IOException {
			respond(h, q, 1, 0, text, new Wire(null));
		}

		void respond(DS_ApiHeader h, DS_ApiRequest q, long status, long flags, String text, Wire body) throws IOException {
			DS_ApiResponse r = new DS_ApiResponse();
			r.function = q.function + 1;
			r.status = status;
			r.flags = flags;
			r.ErrorText = text;
			r.msglen = body.out.size();
			DS_ApiHeader a = new DS_ApiHeader();
			a.setVersion(h.getVersion());
			a.setSequenceNumber(h.getSequenceNumber());
			a.setDataLength(r.msglen + r.getSize());
			Wire o = new Wire(null);
			a.Send(o);
			r.Send(o);
			body.out.writeTo(o.out);
			write(o);
		}

		/** Sends a request of the server's own (function, version, operation) with the given body. */
		void push(int function, int version, long operation, Body body) throws Exception {
			Wire w = new Wire(null);
			body.write(w);
			DS_ApiRequest r = new DS_ApiRequest();
			r.function = function;
			r.operation = operation;
			r.msglen = w.out.size();
			DS_ApiHeader a = new DS_ApiHeader();
			a.setVersion(version);
			a.setSequenceNumber(pushSeq += 2);
			a.setDataLength(r.msglen + r.getSize());
			Wire o = new Wire(null);
			a.Send(o);
			r.Send(o);
			w.out.writeTo(o.out);
			write(o);
		}

		synchronized void write(Wire o) throws IOException {
			o.out.writeTo(out);
			out.flush();
		}
	}
}
