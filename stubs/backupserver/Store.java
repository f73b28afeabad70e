package backupserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * Part of the stand-in replacement for the DS-System backup server, which can't be had (see
 * BackupServer). What one client backed up, on disk under its folder: data/DIRID/FILEID.GENID
 * holds each generation's stream as the client sent it (header, name, ACL, content, signatures),
 * dirs.properties the name of each directory id.
 */
final class Store {
	static final int HEADER = 79;
	final File data;
	private final File dirsFile;
	private final Properties dirs = new Properties();

	Store(File home) throws IOException {
		data = new File(home, "data");
		dirsFile = new File(home, "dirs.properties");
		if (dirsFile.exists())
			try (Reader r = new FileReader(dirsFile, StandardCharsets.UTF_8)) {
				dirs.load(r);
			}
	}

	synchronized void dir(long id, String name) throws IOException {
		dirs.setProperty("" + id, name);
		try (Writer w = new FileWriter(dirsFile, StandardCharsets.UTF_8)) {
			dirs.store(w, "directory id = name");
		}
	}

	String dirName(long id) {
		return dirs.getProperty("" + id, "");
	}

	/** Appends one chunk of file fileId's generation genId; the first chunk starts it, the last makes it a stored generation. */
	synchronized void chunk(long dirId, long fileId, long genId, byte[] bytes, boolean first, boolean last) throws IOException {
		File part = new File(data, dirId + "/" + fileId + "." + genId + ".part");
		part.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(part, !first)) {
			o.write(bytes);
		}
		if (last)
			Files.move(part.toPath(), gen(dirId, fileId, genId).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	File gen(long dirId, long fileId, long genId) {
		return new File(data, dirId + "/" + fileId + "." + genId);
	}

	/** The directory ids that hold stored generations, in order. */
	synchronized List<Long> dirIds() {
		List<Long> l = new ArrayList<>();
		for (File d : list(data))
			if (!gens(Long.parseLong(d.getName())).isEmpty())
				l.add(Long.parseLong(d.getName()));
		l.sort(null);
		return l;
	}

	/** The stored generations of a directory, by file id, then generation. */
	synchronized List<File> gens(long dirId) {
		List<File> l = new ArrayList<>();
		for (File f : list(new File(data, "" + dirId)))
			if (!f.getName().endsWith(".part"))
				l.add(f);
		l.sort(Comparator.comparingLong((File f) -> id(f, 0)).thenComparingLong(f -> id(f, 1)));
		return l;
	}

	/** The file id (part 0) or generation id (part 1) of a stored generation. */
	static long id(File f, int part) {
		return Long.parseLong(f.getName().split("\\.")[part]);
	}

	private static List<File> list(File d) {
		File[] f = d.listFiles();
		return f == null ? List.of() : Arrays.asList(f);
	}

	/** The latest generation id stored, 0 if none. */
	synchronized long lastGen() {
		long last = 0;
		for (long d : dirIds())
			for (File f : gens(d))
				last = Math.max(last, id(f, 1));
		return last;
	}

	/**
	 * Removes the given generations ({fileId, genId} pairs) of directory dirId, or with none given
	 * the whole directory, or with dirId 0 everything; returns how many generations went.
	 */
	synchronized int delete(long dirId, List<long[]> which) {
		List<File> gone = new ArrayList<>();
		for (long d : dirIds())
			for (File f : gens(d))
				if (which.isEmpty() ? dirId == 0 || dirId == d
						: which.stream().anyMatch(g -> g[0] == id(f, 0) && g[1] == id(f, 1)))
					gone.add(f);
		for (File f : gone)
			f.delete();
		return gone.size();
	}

	/** The stored stream's little-endian header fields. */
	static ByteBuffer header(byte[] s) {
		return ByteBuffer.wrap(s).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * The file record a catalogue sync reads for one stored generation: its header's fields, its
	 * name (NUL-ended) and its ACL.
	 */
	static byte[] syncRecord(File f) throws IOException {
		byte[] s = Files.readAllBytes(f.toPath());
		ByteBuffer h = header(s);
		int name = 2 * h.getShort(5), acl = h.getInt(7);
		ByteBuffer r = ByteBuffer.allocate(72 + name + 2 + 4 + acl).order(ByteOrder.LITTLE_ENDIAN);
		r.putInt((int) id(f, 0)).putInt(32).putInt((int) id(f, 1)).putInt(h.getInt(11));
		r.putLong(h.getLong(35)).putLong(h.getLong(43)).putLong(h.getLong(27));
		r.putInt((int) id(f, 1)).putInt(0).putInt(0).putInt(0).put(s, 63, 16);
		r.put(s, HEADER, name).putShort((short) 0).putInt(acl).put(s, HEADER + name, acl);
		return r.array();
	}

	/**
	 * The stream restore reads for one stored generation: the header, 16 bytes restore skips (the
	 * encrypted signature), the ACL and the content; not the name, nor the signatures at the end
	 * (16 bytes, 32 for a file of 32 KiB and more).
	 */
	static byte[] restoreStream(File f) throws IOException {
		byte[] s = Files.readAllBytes(f.toPath());
		ByteBuffer h = header(s);
		int name = 2 * h.getShort(5), end = s.length - (h.getLong(35) < 32768 ? 16 : 32);
		ByteBuffer r = ByteBuffer.allocate(HEADER + 16 + end - HEADER - name);
		r.put(s, 0, HEADER).put(s, end, 16).put(s, HEADER + name, end - HEADER - name);
		return r.array();
	}
}
