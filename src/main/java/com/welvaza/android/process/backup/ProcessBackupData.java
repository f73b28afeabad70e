/*
 * Backs up one local file to the server as a single request stream: a fixed little-endian header,
 * the UTF-16LE file name, an ACL block, then the content and its signature. Before sending, the
 * file is classed by server queries as a library copy, a master or delta digest, or a plain file.
 * That class decides the flags, the encryption key and whether the content goes through native
 * delta hashing. All output is queued through sendData, which cuts it into fixed-size chunks.
 * Per-file state lives in instance fields, so backup must run to completion before writeBuffer or
 * another backup uses the same object.
 */
package com.welvaza.android.process.backup;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import com.welvaza.welvaza13.AppSettings;
import com.welvaza.welvaza13.BackupData;
import com.welvaza.welvaza13.DSCipher;
import com.welvaza.welvaza13.MusicFilesData;
import com.welvaza.welvaza13.UserAppsData;
import com.welvaza.welvaza13.Utils;
import com.welvaza.welvaza13.data.model.DSDeltaInfo;
import com.welvaza.welvaza13.utils.CompressUtils;
import com.welvaza.welvaza13.utils.FileTime;
import com.welvaza.welvaza13.utils.MD5Utils;

import ds.api.Api_BackupFileW;
import ds.api.BackupFileW_List;
import ds.api.abstractapi.DS_ApiManager;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public class ProcessBackupData {
	private static String LIB_NAME = "native";
	/**
	 * Both the read block size for file content and the base for network chunks, which sendData
	 * sizes at MD_FILE_SIZE+32 = 32800 bytes; backup also treats files of at least this size as
	 * library or delta candidates.
	 */
	public static final int MD_FILE_SIZE = 32768;
	/**
	 * Length of the leading block whose MD5 becomes m_firstSig; a file whose first read returns
	 * fewer bytes is not treated as a library file.
	 */
	private static final int FIRST_SIGNATURE_DATA_SIZE = 8192;
	
	/**
	 * Bits OR-ed into reqBackupType in backup: NEW, PRIVATE, PUBLIC and one SEND destination bit.
	 */
	private static final int BACKUP_FILE_CLOSE = 0x80000000;
	private static final int BACKUP_FILE_LAST = 0x40000000;
	private static final int BACKUP_FILE_RECONSTRUCT = 0x08000000;
	private static final int BACKUP_FILE_PUBLIC = 0x10000000;
	private static final int BACKUP_FILE_SENDPUB = 0x01000000;
	private static final int BACKUP_FILE_SENDACC = 0x02000000;
	private static final int BACKUP_FILE_SENDBOX = 0x04000000;
	private static final int BACKUP_FILE_PRIVATE = 0x20000000;
	private static final int BACKUP_FILE_NEW = 0x00800000;
	private static final int BACKUP_FILE_ACL = 0x00400000;
	private static final int BACKUP_FILE_ADJUST_SIZE = 0x00400000;
	
	/**
	 * Bits of LibraryEntry.flags tested in checkForLibrary: PRESENT bits are OR-ed and SAME bits
	 * AND-ed across matching entries, PUBLIC_IS_PRIVATE_FILE marks the entry carrying the library
	 * count, and PUBLIC_NEEDS_RESEND clears the public ID.
	 */
	private static final int PUBLIC_ACC_PRESENT =		0x01;
	private static final int PUBLIC_ACC_SAME =			0x02;
	private static final int PUBLIC_BOX_PRESENT =		0x04;
	private static final int PUBLIC_BOX_SAME =			0x08;
	private static final int PUBLIC_NOT_ACTIVE =		0x10;
	private static final int PUBLIC_IS_PRIVATE_FILE =	0x20;
	private static final int PUBLIC_NEEDS_RESEND =		0x40;

	/**
	 * Values of m_deltaType: IsUncheck until a size check or server query decides; IsMaster and
	 * IsDelta send content through the native digest, IsRegular sends it directly, possibly
	 * compressed and encrypted.
	 */
	private static final int IsMaster = 0;
	private static final int IsDelta = 1;
	private static final int IsRegular = 2;
	private static final int IsUncheck = -1;
	private static boolean BACKUP_REGULAR = false;

	private DS_ApiManager m_manager;
	private Api_BackupFileW m_backupFileW;
	/**
	 * Bytes queued by sendData but not yet sent because fewer than 32800 are pending; initFileRead
	 * empties it.
	 */
	private byte[] m_restData;
	private byte[] m_encIV;
	private DSCipher m_cipher;
	private int m_deltaType;
	private CompressUtils compressUtil;
	private byte[] m_firstSig = null;
	/**
	 * Whole-file MD5 from checkForLibrary; when set, backup uses it as the file signature instead
	 * of the stream digest.
	 */
	private byte[] m_fullSig = null;
	private boolean m_bIsLib = false;
	private int m_nPublicFileID = 0;
	/**
	 * Destination chosen by checkForLibrary: 1 box, 2 account, any other value public, matching
	 * the SEND bits in backup and the options in getBackupHeaderData.
	 */
	private int m_nDestPublic = 0;
	/**
	 * Where a library copy is already held; isExistingLibrary compares it with m_nDestPublic.
	 */
	private int m_nCurrPublic = 0;
	/**
	 * Decides whether sendData opens the transfer with R_REQUEST or continues with R_ADD or
	 * R_CLOSE.
	 */
	private boolean m_bIsFirstBlock = true;
	private long m_lTransmitAmount = 0;
	/**
	 * Chosen per file in getBackupHeaderData; null means content and signature are sent
	 * unencrypted.
	 */
	private String m_encKey = null;

	static {
		// Loads the JNI library that implements the native digest methods at the end of the class,
		// once at class initialisation.
		System.loadLibrary(LIB_NAME); 
	}

	/**
	 * Queues one extra buffer into the current transfer; with cmpenc it is deflated, encrypted
	 * with a fresh cipher from m_encIV and m_encKey, and fed to the native digest first. It never
	 * ends the transfer. It relies on backup having set m_encIV, m_encKey, m_backupFileW and
	 * m_manager; exceptions are logged and reported as false.
	 */
	public boolean writeBuffer(byte[] inputBuf, boolean cmpenc) {
		boolean ret = false;
		try {
			byte[] dataAfterEncrypt = inputBuf;
			if (cmpenc) {
				byte[] data = CompressUtils.deflateBytes(inputBuf);
				m_cipher = new DSCipher();
				m_cipher.initEncrypt(m_encIV, m_encKey.getBytes());
				dataAfterEncrypt = m_cipher.encryptDataFinal(data);
				dataProcessed(dataAfterEncrypt);	// for message digest
			}
			sendData(dataAfterEncrypt, false);
			ret = true;
		} catch (Exception ex) {
			Log.e("ProcessBackupData", ex.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * Picks library, master, delta or regular handling, then sends header, name and ACL, followed
	 * by content and signature unless the server already holds the file as a library copy. When
	 * the delta path ran, deltaInfo receives the new digest. Any exception is logged and rethrown.
	 */
	public void backup(BackupData backupData, DSDeltaInfo deltaInfo, Api_BackupFileW backupFileW, 
			DSCipher dsCipher, DS_ApiManager manager, 
			ContextWrapper cw)
					throws Exception {
		try{
			m_deltaType = IsUncheck;
			m_manager = manager;
			m_encIV = backupData.encIV;
			FileInputStream fis = null;
			boolean bDelta = false;
			File file = new File(backupData.localFilePath);
			long fileSize = file.length();
			backupData.fileSize = fileSize;
			backupData.writeTime = file.lastModified();

			DSDeltaInfo dbDeltaInfo = new DSDeltaInfo();
			boolean bPotentialLib = false;
			// file content
			if (fileSize>=32768) {
				bPotentialLib = true;
				backupData.compType = AppSettings.COMP_TYPE_ZLIB;
				fis = new FileInputStream(file);
				bDelta = true;
				// checkForLibrary also sets m_deltaType from the server reply, so checkForDelta
				// below runs only when that method returned before querying and left IsUncheck.
				checkForLibrary(manager, backupFileW, backupData, dbDeltaInfo);
				if (m_bIsLib) {
					bDelta = false;
					m_deltaType = IsRegular;
				}
				else {
					// Without a stored digest (null or zero length) a master digest is built.
					dbDeltaInfo = AppSettings.getDeltaInfo(backupData.fileID);
					if ((dbDeltaInfo == null) || (dbDeltaInfo.DeltaLen == 0)) {
						m_deltaType = IsMaster;
					}
					else if (bDelta) {
						if (m_deltaType == IsUncheck) 
							checkForDelta(manager, backupFileW, backupData, dbDeltaInfo);
					}
				}
			}
			else {
				m_deltaType = IsRegular;
			}
			if (m_deltaType == IsRegular) {
				if (backupData.compType == AppSettings.COMP_TYPE_ZLIB) {
					// Regular zlib content is compressed to a cache file first; its signature goes
					// to backupData.signature, and the compressed file replaces the source for
					// reading and for the end-of-data test in the content loop.
					String outCompressFile = cw.getCacheDir() + "/dsbf0001.tmp";
					backupData.signature = CompressUtils.compressFileWithSig(backupData.localFilePath, outCompressFile);
					file = new File(outCompressFile);
				}
				else {
					file = new File(backupData.localFilePath);
				}
				// Closes the stream on the uncompressed source so the regular path reads the file
				// chosen above.
				if (fis != null)
					fis.close();
				fis = new FileInputStream(file);
			}
			// The digest covers exactly the bytes read, which is the compressed file on the zlib
			// path; it serves only when no signature exists by the end.
			MessageDigest md5 = (new MD5Utils()).getMD5();
			DigestInputStream dis = new DigestInputStream(fis, md5);
			int aclLen = 0;

			// File Header
			backupFileW.reqFileID = backupData.fileID; 
			backupFileW.reqBackupTime = backupData.backupDate; 
			backupFileW.reqFileDelta = 0;
			backupFileW.reqPrevBakTime = dbDeltaInfo.BackupType;
			backupFileW.reqBackupType = 0;
			// A zero previous backup time marks the file as new on the server.
			if (dbDeltaInfo.BackupType == 0) 
				backupFileW.reqBackupType |= BACKUP_FILE_NEW;
			// An existing library copy gets neither PRIVATE nor PUBLIC; otherwise each large file
			// is flagged PRIVATE, and a library file also gets PUBLIC plus one destination bit
			// from m_nDestPublic.
			if (!isExistingLibrary()) {
				if (bPotentialLib)
					backupFileW.reqBackupType |= BACKUP_FILE_PRIVATE;
				if (m_bIsLib) {
					backupFileW.reqBackupType |= BACKUP_FILE_PUBLIC;
					switch (m_nDestPublic) {
					case 1:
						backupFileW.reqBackupType |= BACKUP_FILE_SENDBOX;
						break;
					case 2:
						backupFileW.reqBackupType |= BACKUP_FILE_SENDACC;
						break;
					default:
						backupFileW.reqBackupType |= BACKUP_FILE_SENDPUB;
					}						
				}
			}

			if (m_deltaType == IsDelta)
				backupFileW.reqID = dbDeltaInfo.BackupType;
			else
				backupFileW.reqID = 0;
			// Resets send state before the first sendData; the block count rounds up to 32768-byte
			// blocks, e.g. 100000 bytes gives ceil(3.05) = 4.
			initFileRead(backupFileW, (int) Math.ceil(fileSize/(double)MD_FILE_SIZE), backupData.encIV);

			// This call also builds backupData.aclData and picks m_encKey, so it must run before
			// the ACL is sent and before the content cipher is created.
			byte[] header  = getBackupHeaderData(backupData, cw);
			byte[] bFileName = backupData.fileName.getBytes("UTF-16LE");
			if (backupData.aclData != null && backupData.aclData.length>0)
				aclLen = backupData.aclData.length;
			else
				backupData.aclData = new byte[0];

			sendData(header, false);
			sendData(bFileName, false);

			// When the server already holds this library copy, the ACL ends the transfer and no
			// content or signature follows.
			if (m_bIsLib && isExistingLibrary()) {
				sendData(backupData.aclData, true);
			}
			else {
				sendData(backupData.aclData, false);
				// Offset where content starts in the stream, passed to closeDigest; e.g. a 79-byte
				// header, name "a.txt" (10 UTF-16LE bytes) and a 40-byte ACL give 129.
				long lFirstDeltaPos = header.length + bFileName.length + aclLen;
				header = null;

				byte[] data = new byte[MD_FILE_SIZE];
				if (bDelta && !m_bIsLib) {
					// A master starts the native digest with no previous data; a delta starts from
					// the stored digest.
					if (m_deltaType == IsMaster || dbDeltaInfo.DeltaLen == 0) 
						initDelta(null, backupData.fileSize);
					else 
						initDelta(dbDeltaInfo.Data, backupData.fileSize);
				}
				int nTotalRead = 0;
				DSCipher cipher = null;
				if (m_encKey != null) {
					cipher = new DSCipher();
					cipher.initEncrypt(backupData.encIV, m_encKey.getBytes());
				}
				compressUtil = new CompressUtils(CompressUtils.TYPE_DEFLATE);
				while (true) {
					int iBytesRead = dis.read(data);
					if (iBytesRead == -1)
						break;
					nTotalRead += iBytesRead;
					// The last partial block is copied to an exact-length array so only bytes
					// actually read are hashed, encrypted or sent.
					if (iBytesRead != MD_FILE_SIZE) {
						byte[] smallerData = new byte[iBytesRead];
						System.arraycopy(data, 0, smallerData, 0, iBytesRead);
						data = smallerData;
					}					
					if (bDelta) {
						readBuffer(data);
					}
					else if (cipher!=null)  {
						byte[] dataAfterEncrypt;
						// Encryption is finalised on the block that brings the total to the file
						// length: for a 40000-byte file, the 32768-byte block uses encryptUpdate
						// and the 7232-byte rest encryptDataFinal.
						if (nTotalRead<file.length())
							dataAfterEncrypt = cipher.encryptUpdate(data);
						else 
							dataAfterEncrypt = cipher.encryptDataFinal(data);
						sendData(dataAfterEncrypt, false);
					}
					else
						sendData(data, false);
				}
				// closeDigest gets the previous backup time for a delta and 0 for a master; the
				// digest then goes into deltaInfo with this backup's time so the next run can send
				// a delta.
				if (bDelta) {
					if (m_deltaType == IsMaster)
						closeDigest(lFirstDeltaPos, 0);
					else if (m_deltaType == IsDelta)
						closeDigest(lFirstDeltaPos, dbDeltaInfo.BackupType);
					deltaInfo.FileID = backupData.fileID;
					deltaInfo.BackupType = backupData.backupTime;
					deltaInfo.Data = getDigestBuf();
					deltaInfo.DeltaLen = deltaInfo.Data.length;
				}
				
				dis.close();
				// end of content
				if (m_fullSig == null) {
					if (backupData.signature==null)
						backupData.signature = md5.digest();
					m_fullSig = backupData.signature;
				}
				m_backupFileW.reqSignature = bytesToString(m_fullSig); 
				byte[] sigAfterEncrypt  = m_fullSig;
				// The signature is encrypted on its own with the same IV and key; with no key
				// (public destination) it is sent as is.
				if (m_encKey != null) {
					sigAfterEncrypt = m_cipher.encrypt(m_fullSig, backupData.encIV, m_encKey.getBytes());
				}
				m_backupFileW.reqStreamSize = fileSize + aclLen;
				// Large files append the first-block MD5 as the final piece; smaller files end
				// with the signature.
				if (m_bIsLib || bPotentialLib) {
					sendData(sigAfterEncrypt, false);
					sendData(m_firstSig, true);
				} else {
					sendData(sigAfterEncrypt, true);
				}
			}
		}
		catch(Exception ex){
			Log.e("backup", ex.getLocalizedMessage());
			throw ex;
		}
	}

	/**
	 * Builds the 79-byte little-endian file header and, through genAclData, backupData.aclData;
	 * also sets m_encKey and the encryption type. Types 7 and 8 attach a MediaStore mini thumbnail
	 * for oriID, 9 data for packageName, 13 music file data; other types get an ACL with no
	 * payload.
	 */
	private byte[] getBackupHeaderData(BackupData backupData, 
			ContextWrapper cw) throws Exception{
		String filename;
		long fileSize;
		try
		{
			filename = backupData.fileName;
			fileSize = backupData.fileSize;
			byte[] aclMainData = null;
			if (backupData.type==7) {
				Bitmap bitmap=MediaStore.Images.Thumbnails.getThumbnail(cw.getContentResolver(),
						backupData.oriID,
						MediaStore.Images.Thumbnails.MINI_KIND,
						null);
				if (bitmap!=null) {
					aclMainData = Utils.transBitmapToByteArray(bitmap);
				}
			}
			else if (backupData.type==8) {
				Bitmap bitmap=MediaStore.Video.Thumbnails.getThumbnail(cw.getContentResolver(),
						backupData.oriID, 
						MediaStore.Video.Thumbnails.MINI_KIND,
						null);
				if (bitmap!=null) {
					aclMainData = Utils.transBitmapToByteArray(bitmap);
				}
			} 
			else if (backupData.type==9) {
				UserAppsData userAppsData = new UserAppsData();
				String packageName = backupData.packageName;
				aclMainData = userAppsData.getACLData(cw, packageName);
			} 
			else if(backupData.type==13)
			{
				MusicFilesData musicFilesData=new MusicFilesData();
				aclMainData=musicFilesData.getACLData(cw, backupData.localFilePath);
			}
			int aclLen = genAclData(backupData, aclMainData);
			int m_nCompression = backupData.compType;    
			int m_nEncryption = AppSettings.ENC_AES128_IV;
			// Counts UTF-16 chars, matching the UTF-16LE name sent after the header at two bytes
			// per char.
			int m_nNameLength = filename.length();
			int m_nACLLength = aclLen;
			int m_nLinkID = 0;
			int m_nOptions = AppSettings.BACKUP_OPT_SIGNATURE;    //DSFile_Options_Options;
			m_encKey = AppSettings.PRIVATE_KEY;    
			if (m_deltaType == IsMaster) {
				m_nOptions |= AppSettings.BACKUP_OPT_MASTER;   //DSFile_Options_MasterHash; 
			}
			else if (m_deltaType == IsDelta) {
				m_nOptions |= AppSettings.BACKUP_OPT_DELTA;   // DSFile_Options_DeltaHash; 
			}
			else  // Regular file
			{	
				// Box keeps the private key, account switches to ACCOUNT_KEY, public drops
				// encryption. When the copy already exists at the destination, options are reset
				// to the library and destination flags with the signature bit cleared.
				if (m_bIsLib) {
					m_nLinkID = m_nPublicFileID;
					switch (m_nDestPublic) {
					case 1:
						if (isExistingLibrary()) {
							m_nOptions |= AppSettings.BACKUP_OPT_BOXLIB;   // DSFile_Options_BoxSaved;
							m_nOptions &= ~AppSettings.BACKUP_OPT_SIGNATURE;    
						}					
						break;
					case 2:
						m_encKey = AppSettings.ACCOUNT_KEY;    
						m_nOptions |= AppSettings.BACKUP_OPT_ACCOUNT;   // DSFile_Options_Saved;
						if (isExistingLibrary()) {
							m_nOptions = AppSettings.BACKUP_OPT_ACCLIB | AppSettings.BACKUP_OPT_SIGNATURE | AppSettings.BACKUP_OPT_ACCOUNT;   // DSFile_Options_AccountSaved
							m_nOptions &= ~AppSettings.BACKUP_OPT_SIGNATURE;    
						}
						break;
					default:
						m_encKey = null;
						m_nEncryption = AppSettings.ENC_NONE;    
						m_nOptions |= AppSettings.BACKUP_OPT_PUBLIC;   // DSFile_Options_Public; 
						if (isExistingLibrary()) {
							m_nOptions = AppSettings.BACKUP_OPT_PUBLIB | AppSettings.BACKUP_OPT_SIGNATURE | AppSettings.BACKUP_OPT_PUBLIC;  // DSFile_Options_PublicSaved; 
							m_nOptions &= ~AppSettings.BACKUP_OPT_SIGNATURE;    
						}					
						break;
					} 
				}
			}

			FileTime fileTime = new FileTime();
			Date lastModifiedDate = new Date(backupData.writeTime);
			fileTime.fromDate(lastModifiedDate);

			// FileTime splits the modification time into two 32-bit halves written separately.
			long m_ftLastWriteTime_dwLowDateTime = fileTime.getLowDateTime();
			long m_ftLastWriteTime_dwHighDateTime = fileTime.getHighDateTime();
			long m_nFileSize = fileSize;  
			long m_nStreamSize = fileSize + aclLen;
			long m_tBackupTime = backupData.backupTime;
			byte[] m_pEncryptionIV = new byte[AppSettings.IV_LENGTH];
			System.arraycopy(backupData.encIV, 0, m_pEncryptionIV, 0, AppSettings.IV_LENGTH);

			// Fields before the IV take 63 bytes (5 single bytes, a short, 10 ints, 2 longs),
			// leaving exactly 16 bytes for the IV.
			byte[] buf = new byte[79];
			ByteBuffer bb = ByteBuffer.wrap(buf);
			bb= bb.order(ByteOrder.LITTLE_ENDIAN); 

			bb.put((byte) 'D');
			bb.put((byte) 'S');
			bb.put((byte) 23);
			bb.put((byte)m_nCompression);
			bb.put((byte)m_nEncryption);
			bb.putShort((short)m_nNameLength);
			bb.putInt(m_nACLLength);
			bb.putInt(m_nOptions);
			bb.putInt(32); // m_nOSVersion
			bb.putInt(-309015488); // m_nUser
			bb.putInt(30141602); // m_nGroup
			bb.putInt((int)m_ftLastWriteTime_dwLowDateTime);
			bb.putInt((int)m_ftLastWriteTime_dwHighDateTime);
			bb.putLong(m_nFileSize);
			bb.putLong(m_nStreamSize);
			// Only the low 32 bits of the backup time are written.
			bb.putInt((int)m_tBackupTime);
			bb.putInt(m_nLinkID);
			bb.putInt(0);
			bb.put(m_pEncryptionIV);       
			return buf;
		}catch(Exception ex){
			Log.e("getBackupHeaderData", ex.toString());
			throw ex;
		}
	}

	/**
	 * Replaces backupData.aclData with a little-endian block: version int, signature (16 zero
	 * bytes when none), payload length and payload; returns its total length. ACL_HEADER_LEN must
	 * cover the fixed fields (24 bytes with a 16-byte signature), e.g. a 1000-byte thumbnail gives
	 * ACL_HEADER_LEN+1000.
	 */
	private int genAclData(BackupData backupData, byte[] aclMainData)
	{
		int aclMainDataLen = 0;
		if (aclMainData != null) {
			aclMainDataLen = aclMainData.length;
		}
		backupData.aclData = new byte[AppSettings.ACL_HEADER_LEN+aclMainDataLen];   
		ByteBuffer bbAcl = ByteBuffer.wrap(backupData.aclData);
		bbAcl = bbAcl.order(ByteOrder.LITTLE_ENDIAN); 
		bbAcl.putInt(AppSettings.ACL_STREAM_VERSION);
		if (backupData.signature != null) {
			bbAcl.put(backupData.signature);
		}
		else {
			bbAcl.put(new byte[16]);
		}
		bbAcl.putInt(aclMainDataLen);
		if (aclMainData != null) {
			bbAcl.put(aclMainData);
		}
		return backupData.aclData.length;
	}

	/**
	 * Maps each byte to the char of its unsigned value, one char per byte, e.g. byte -1 becomes
	 * char 255.
	 */
	private String bytesToString(byte[] signature) {
	    StringBuffer sb2 = new StringBuffer("");
	    for(int j=0; j < signature.length; j++) {
	    	int ch = signature[j];
	    	if (ch<0) 
	    		ch += 256;
	        sb2.append((char)ch);
	    }
		return sb2.toString();
  }

	/**
	 * Resets the per-transfer state used by sendData and builds m_cipher from the current
	 * m_encKey; must run before a file's first sendData. Exceptions are ignored.
	 */
	private void initFileRead(Api_BackupFileW backupFileW, int nSendBlocks, byte[] encIV) {
		try{
			m_backupFileW = backupFileW;
			m_bIsFirstBlock = true;
			m_lTransmitAmount = 0;
			m_cipher = new DSCipher();
			if (m_encKey!=null)
				m_cipher.initEncrypt(encIV, m_encKey.getBytes());
			m_restData = new byte[0];
		}catch(Exception ex){
		}
	}

	/**
	 * Appends data to m_restData and sends it in 32800-byte chunks, keeping the rest; with last it
	 * also sends the rest and closes. E.g. 70000 pending bytes send two chunks (65600) and keep
	 * 4400.
	 */
	private void sendData(byte[] dataAfterEncrypt, boolean last)
			throws Exception {
		try{
			byte[] tempData = m_restData;

			m_restData = new byte[tempData.length + dataAfterEncrypt.length];
			System.arraycopy(tempData, 0, m_restData, 0, tempData.length);					
			System.arraycopy(dataAfterEncrypt, 0, m_restData, tempData.length, dataAfterEncrypt.length);	

			tempData = null;
			while (m_restData.length >= MD_FILE_SIZE+32) {
				BackupFileW_List l = new BackupFileW_List();

				m_backupFileW.RequestList.clear();
				m_backupFileW.RequestList.add(l);
				l.FileBuffer = new byte[MD_FILE_SIZE+32];
				System.arraycopy(m_restData, 0, l.FileBuffer, 0, MD_FILE_SIZE+32); 
				tempData = m_restData;
				m_restData = new byte[m_restData.length - (MD_FILE_SIZE+32)];
				System.arraycopy(tempData, MD_FILE_SIZE+32, m_restData, 0, m_restData.length);					

				// The first chunk opens the transfer with R_REQUEST and flag 8; later chunks use
				// R_ADD.
				if (m_bIsFirstBlock)
				{
					m_backupFileW.reqFlag = 8; 
					m_manager.SendRequest(m_backupFileW, Api_BackupFileW.R_REQUEST, false);
					m_bIsFirstBlock = false;
				}
				else
				{
					m_backupFileW.reqFlag = 0; 
					m_manager.SendRequest(m_backupFileW, Api_BackupFileW.R_ADD, false);
				}
				m_lTransmitAmount += MD_FILE_SIZE+32;
				m_backupFileW.RequestList.clear();
				tempData = null;
			}

			if (last)
			{
				BackupFileW_List l = new BackupFileW_List();
				m_backupFileW.RequestList.clear();
				m_backupFileW.RequestList.add(l);
				l.FileBuffer = m_restData;
				m_lTransmitAmount += m_restData.length;
				m_backupFileW.reqTransmitAmount = m_lTransmitAmount; 
				// If nothing was sent yet, one R_REQUEST carries everything with the close bit;
				// otherwise R_CLOSE ends the transfer. reqTransmitAmount then holds the total
				// bytes sent.
				if (m_bIsFirstBlock)
				{
					m_backupFileW.reqBackupType |= AppSettings.BACKUP_FILE_CLOSE;
					m_backupFileW.reqFlag = 8; 
					m_manager.SendRequest(m_backupFileW, Api_BackupFileW.R_REQUEST, true);
				}
				else
				{
					m_backupFileW.reqFlag = 0; 
					m_manager.SendRequest(m_backupFileW, Api_BackupFileW.R_CLOSE, true);
				}
				m_backupFileW.RequestList.clear();
			}
		}catch(Exception ex){
			throw ex;
		}
	}

	/**
	 * Queries the server with R_LIST keyed by reqFileDelta and the previous backup time: equal
	 * request and response flags give IsDelta, otherwise IsMaster. Does nothing once m_deltaType
	 * is decided.
	 */
	private void checkForDelta(DS_ApiManager manager, Api_BackupFileW backupFileW, BackupData backupData,
			DSDeltaInfo dbDeltaInfo) throws Exception {
		if (m_deltaType == IsUncheck) {
			try{
				Api_BackupFileW backupFileWForDelta = new Api_BackupFileW();
				backupFileWForDelta.reqFileDelta = backupData.fileID;
				backupFileWForDelta.reqDirID = backupFileW.reqDirID;
				backupFileWForDelta.reqSetID = backupFileW.reqSetID;
				backupFileWForDelta.reqStreamSize = backupData.fileSize;
				backupFileWForDelta.reqBackupType = dbDeltaInfo.BackupType;
				backupFileWForDelta.reqFlag = 0x20; 
				backupFileWForDelta.reqFileID = 0;
				backupFileWForDelta.reqSignature = "0000000000000000";
				backupFileWForDelta.RequestList.clear();
				manager.SendRequest(backupFileWForDelta, Api_BackupFileW.R_LIST, true);
					if (backupFileWForDelta.Response.flags == backupFileWForDelta.Request.flags)
						m_deltaType = IsDelta;
					else
						m_deltaType = IsMaster;
			}catch(Exception ex){
				throw ex;
			}
		}
	}

	/**
	 * Decides whether the file matches library copies on the server, setting m_bIsLib,
	 * m_nPublicFileID, m_nDestPublic and m_nCurrPublic; along the way it sets m_deltaType from the
	 * reply, m_firstSig and m_fullSig.
	 */
	private void checkForLibrary(DS_ApiManager manager, Api_BackupFileW backupFileW, BackupData backupData,
			DSDeltaInfo dbDeltaInfo) throws Exception {
		m_bIsLib = false;
		m_nPublicFileID = 0;
		m_nDestPublic = 0;
		m_nCurrPublic = 0;
		
		FileInputStream fis = new FileInputStream(backupData.localFilePath);
		byte[] firstData = new byte[FIRST_SIGNATURE_DATA_SIZE];
		// A short first read returns with the file not a library copy and m_deltaType unchanged.
		if (fis.read(firstData) != firstData.length) {
			fis.close();
			return;
		}
		fis.close();

		MD5Utils md5Util = new MD5Utils();
		m_firstSig = md5Util.md5Digest(firstData);
		try{
			Api_BackupFileW backupFileWForDelta = new Api_BackupFileW();
			backupFileWForDelta.reqFileDelta = backupData.fileID;
			backupFileWForDelta.reqDirID = backupFileW.reqDirID;
			backupFileWForDelta.reqSetID = backupFileW.reqSetID;
			backupFileWForDelta.reqStreamSize = backupData.fileSize;
			backupFileWForDelta.reqBackupType = dbDeltaInfo.BackupType;
			backupFileWForDelta.reqFlag =0;
			backupFileWForDelta.reqFileID = 0;
			backupFileWForDelta.reqSignature = bytesToString(m_firstSig);
			backupFileWForDelta.RequestList.clear();
			manager.SendRequest(backupFileWForDelta, Api_BackupFileW.R_LIST, true);
				if (backupFileWForDelta.Response.flags == backupFileWForDelta.Request.flags)
					m_deltaType = IsDelta;
				else
					m_deltaType = IsMaster;
				// Each LibraryEntry.getSize() step parses one entry from the rest of the buffer;
				// libCount stays 3 unless a private-flagged entry supplies it.
				Vector<LibraryEntry> libraryEntries = new Vector<LibraryEntry>();
				if (backupFileWForDelta.ResponseList.size() == 0) {
					return;
				}
				// This may just get the first entry in list 
				BackupFileW_List respList = backupFileWForDelta.getResponseList(0);
				int buffSize = respList.FileBuffer.length;
				long libCount = 3;
				for (int i = 0; i < buffSize; i += LibraryEntry.getSize()) {
					LibraryEntry entry = new LibraryEntry();
					byte[] restBuffer = new byte[buffSize - i];
					System.arraycopy(respList.FileBuffer, i, restBuffer, 0, restBuffer.length);
					entry.Read(restBuffer);
					if ((entry.flags & PUBLIC_IS_PRIVATE_FILE) != 0) {
						libCount = entry.publicID; // This is actually library count for private file, not ID
						entry.publicID = 0;
					}
					libraryEntries.add(entry);
				}
				if (libraryEntries.size() == 0) 
					return;
				// Possible library file, check all data for match
				md5Util.init();
				fis = new FileInputStream(backupData.localFilePath);
				byte[] buff = new byte[MD_FILE_SIZE];
				int readSize = 0;
				// m_fullSig is kept even when the checks below reject the file, and backup then
				// uses it as the signature.
				for (int totalSize = 0; totalSize < backupData.fileSize; totalSize += readSize) {
					readSize = fis.read(buff);
					if (readSize == buff.length) {
						md5Util.update(buff);
					}
					else {
						byte[] smallBuff = new byte[readSize];
						System.arraycopy(buff, 0, smallBuff, 0, readSize);
						md5Util.update(smallBuff);
					}
				}
				fis.close();
				m_fullSig = md5Util.digest();
				m_nCurrPublic = 0;
				m_nDestPublic = 0;
				int count = 0;
				boolean presBOX = false;
				boolean presACC = false;
				boolean sameBOX = true;
				boolean sameACC = true;
				// Only entries whose digest equals the whole-file MD5 count; PRESENT results are
				// true if any match has the bit, SAME results only if every match has it.
				for (LibraryEntry entry : libraryEntries) {
					if (Arrays.equals(m_fullSig, entry.digest)) {
						count++;
						if ((entry.flags & PUBLIC_NEEDS_RESEND) != 0) {
							count += libCount;
							m_nPublicFileID = 0;
						}
						else if (m_nPublicFileID == 0) 
							m_nPublicFileID = entry.publicID;
						if (presACC || (entry.flags & PUBLIC_ACC_PRESENT) != 0) 
							presACC = true;
						else
							presACC = false;
						if (presBOX || (entry.flags & PUBLIC_BOX_PRESENT) != 0) 
							presBOX = true;
						else
							presBOX = false;
						if (sameACC && (entry.flags & PUBLIC_ACC_SAME) != 0) 
							sameACC = true;
						else
							sameACC = false;
						if (sameBOX && (entry.flags & PUBLIC_BOX_SAME) != 0) 
							sameBOX = true;
						else
							sameBOX = false;
					}
				}
				// Rejects only when matches fall short of libCount-1 and no public ID was found.
				// With libCount 3, one plain match with publicID 0 (count 1 < 2) returns; a
				// NEEDS_RESEND match adds 3 (count 4) and goes on with public ID 0, so the content
				// is sent in full.
				if (count < libCount - 1) {
					if (m_nPublicFileID <= 0) {
						return;
					}					
				}
				// Nothing present gives 3; account copies only give 2 if same, else 3; with box
				// copies present it is 1 if box copies are the same, else 2 if account copies are,
				// else 3.
				if (!presACC && !presBOX)
					m_nDestPublic = 3;
				else if (presACC && !presBOX) {
					if (sameACC)
						m_nDestPublic = 2;
					else
						m_nDestPublic = 3;
				}
				else if (presACC && presBOX) {
					if (sameBOX)
						m_nDestPublic = 1;
					else if (sameACC)
						m_nDestPublic = 2;
					else
						m_nDestPublic = 3;
				}
				else 
				{
					if (sameBOX)
						m_nDestPublic = 1;
					else if (sameACC)
						m_nDestPublic = 2;
					else
						m_nDestPublic = 3;
				}
				// 0 without a public ID, 3 with no account copy, 2 or 5 with account copies only,
				// 1 or 4 with both, by whether those copies are the same; e.g. both present with
				// matching box copies gives 1, equal to destination 1.
				if (m_nPublicFileID == 0)
					m_nCurrPublic = 0;
				else if (!presACC)
					m_nCurrPublic = 3;
				else if (!presBOX) {
					if (sameACC)
						m_nCurrPublic = 2;
					else
						m_nCurrPublic = 5;
				}
				else {
					if (sameBOX)
						m_nCurrPublic = 1;
					else
						m_nCurrPublic = 4;
				}
				m_bIsLib = true;
				m_deltaType = IsRegular;
		}catch(Exception ex){
			throw ex;
		}
	}

	/**
	 * True when a public ID is known and the current holder equals the destination; backup then
	 * sends only header, name and ACL.
	 */
	private boolean isExistingLibrary() {
		return m_nPublicFileID != 0 && m_nCurrPublic == m_nDestPublic;
	}

	// Calculate the message digest of the packed or encrypted data
	public native boolean dataProcessed(byte data[]);
	// For other kind of data, could be of any length
	public native long readBuffer(byte buf[]); 

	/**
	 * Returns the digest built since initDelta; backup stores it as deltaInfo.Data.
	 */
	public native byte[] getDigestBuf();
	
	/**
	 * null starts a master digest, stored data starts a delta; the second argument is the file
	 * size.
	 */
	public native void initDelta(byte data[], long fileIndex);
	
	/**
	 * Receives the content start offset and the previous backup time, 0 for a master.
	 */
	public native boolean closeDigest(long fileIndex, long prevTime);
}
