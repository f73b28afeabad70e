package com.welvaza.android.process.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welvaza.android.process.restore.ProcessRestoreData;
import com.welvaza.welvaza13.AppSettings;
import com.welvaza.welvaza13.BackupData;
import com.welvaza.welvaza13.DSCipher;
import com.welvaza.welvaza13.DSFileInfo;
import com.welvaza.welvaza13.data.model.DSDeltaInfo;

import ds.api.Api_BackupFileW;
import ds.api.BackupFileW_List;
import ds.api.abstractapi.DS_ApiManager;
import ds.api.abstractapi.DS_ApiRequest;
import ds.api.abstractapi.DS_ApiResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A file of 32 KiB and more goes through libnative as a master block stream, a smaller one as
 * one encrypted run; both come back through ProcessRestoreData.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessBackupDataTest {
	@Test
	public void backupStreamsRestoreToTheSameBytes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppSettings.PRIVATE_KEY = "0123456789abcdef";
		for (int size : new int[] {70000, 20000}) {
			byte[] data = new byte[size];
			new Random(size).nextBytes(data);
			Arrays.fill(data, 0, 10000, (byte) 'a');
			File src = new File(app.getCacheDir(), "src.bin");
			Files.write(src.toPath(), data);

			// Collects each chunk sent, and answers the library probe with flags 1 (no library, so
			// a master), as the server of stubs/ does.
			ByteArrayOutputStream sent = new ByteArrayOutputStream();
			DS_ApiManager manager = (DS_ApiManager) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] {DS_ApiManager.class}, (proxy, method, args) -> {
				Api_BackupFileW msg = (Api_BackupFileW) args[0];
				if (args[1] == Api_BackupFileW.R_LIST) {
					msg.Request = new DS_ApiRequest();
					msg.Response = new DS_ApiResponse();
					msg.Response.flags = 1;
				}
				for (Object l : msg.RequestList)
					sent.write(((BackupFileW_List) l).FileBuffer);
				return null;
			});
			BackupData backupData = new BackupData();
			backupData.fileID = 1;
			backupData.localFilePath = src.getPath();
			backupData.fileName = "file" + size + ".bin";
			backupData.backupDate = new Date();
			backupData.encIV = new byte[16];
			DSDeltaInfo deltaInfo = new DSDeltaInfo();
			new ProcessBackupData().backup(backupData, deltaInfo, new Api_BackupFileW(), new DSCipher(), manager, app);

			// What the server sends back: the header, 16 bytes where restore skips them, the ACL and
			// the content, without the name and the signatures at the end.
			byte[] s = sent.toByteArray();
			ByteBuffer h = ByteBuffer.wrap(s).order(ByteOrder.LITTLE_ENDIAN);
			int content = 79 + 2 * h.getShort(5) + h.getInt(7);
			ByteArrayOutputStream back = new ByteArrayOutputStream();
			back.write(s, 0, 79);
			back.write(new byte[16]);
			back.write(s, 79 + 2 * h.getShort(5), s.length - 79 - 2 * h.getShort(5) - (size < 32768 ? 16 : 32));
			if (size >= 32768) {
				// Three blocks, each digested as it is sent.
				assertEquals(3 * 16, deltaInfo.DeltaLen);
				byte[] block = Arrays.copyOfRange(s, content + 6, content + 6 + h.getInt(content + 2));
				assertArrayEquals(MessageDigest.getInstance("MD5").digest(block), Arrays.copyOf(deltaInfo.Data, 16));
			}

			ProcessRestoreData restore = new ProcessRestoreData();
			restore.curFileInfo = new DSFileInfo();
			restore.curFileInfo.FileName = backupData.fileName;
			restore.initRestore();
			byte[] r = back.toByteArray();
			for (int off = 0; off < r.length; off += 32800) {
				boolean last = off + 32800 >= r.length;
				restore.parseFileBuffer(Arrays.copyOfRange(r, off, Math.min(r.length, off + 32800)),
						off == 0 ? Api_BackupFileW.R_REQUEST.Operation : last ? Api_BackupFileW.R_CLOSE.Operation : Api_BackupFileW.R_ADD.Operation,
						last ? 0x80000000L : 0, app, new byte[16]);
			}
			assertTrue(restore.isFinished());
			assertArrayEquals(data, Files.readAllBytes(new File(app.getFilesDir(), backupData.fileName).toPath()));
		}
	}

	@Test
	public void anUnencryptedFileInOneChunkRestoresWhole() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		byte[] data = new byte[40000];
		Arrays.fill(data, (byte) 'a');
		ByteArrayOutputStream zlib = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(zlib)) {
			d.write(data);
		}
		// What the server sends back for a public library file as the app writes it: compressed,
		// not encrypted, so its content need not fill whole cipher blocks.
		ByteBuffer s = ByteBuffer.allocate(79 + 16 + zlib.size()).order(ByteOrder.LITTLE_ENDIAN);
		s.put((byte) 'D').put((byte) 'S').put((byte) 23).put((byte) 2).put((byte) AppSettings.ENC_NONE).putShort((short) 0).putInt(0).putInt(0x3000);
		s.position(79 + 16);
		s.put(zlib.toByteArray());

		ProcessRestoreData restore = new ProcessRestoreData();
		restore.curFileInfo = new DSFileInfo();
		restore.curFileInfo.FileName = "public.bin";
		restore.initRestore();
		restore.parseFileBuffer(s.array(), Api_BackupFileW.R_REQUEST.Operation, 0x80000000L, app, new byte[16]);
		assertTrue(restore.isFinished());
		assertArrayEquals(data, Files.readAllBytes(new File(app.getFilesDir(), "public.bin").toPath()));
	}
}
