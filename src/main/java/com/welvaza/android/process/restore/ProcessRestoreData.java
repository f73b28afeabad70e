/*
 * Rebuilds one backed-up file from the chunks of a restore stream. initRestore resets the state,
 * and each chunk then goes to parseFileBuffer. The first chunk carries a little-endian header
 * giving compression, encryption, ACL length, flags and the IV. The ACL bytes after it are
 * gathered in aclHandler even when they spill into later chunks, and the remaining bytes are file
 * data. Regular data is decrypted as one stream in COMPLETE_LENGTH multiples. Master or delta data
 * is cut into blocks with 6-byte headers, and each block is decrypted and inflated on its own. A
 * close flag or an R_CLOSE operation ends the file through finishRestore and the overridable
 * openOutputFile and writeFinalFile.
 */
package com.welvaza.android.process.restore;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.welvaza.welvaza13.AppSettings;
import com.welvaza.welvaza13.DSCipher;
import com.welvaza.welvaza13.DSFileInfo;
import com.welvaza.welvaza13.Utils;
import com.welvaza.welvaza13.utils.CompressUtils;

import ds.api.Api_BackupFileW;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The super class of restore data process. It is responsible for storing the file info and writing buffers.
 *
 */

public class ProcessRestoreData
{
    /**
     * Bytes held back from the previous chunk: a tail shorter than COMPLETE_LENGTH on the regular
     * path, or an unfinished block or header on the delta path.
     */
    protected byte[] restBuffer;
    /**
     * ACL bytes still expected in later chunks when the first chunk ended inside the ACL data.
     */
    protected int restAclLen;
    protected String tmpFileName = "dsbr0001.tmp";
    protected OutputStream tmpOutFile;
    public int compressType = AppSettings.COMP_TYPE_NONE; // Compress type
    /**
     * bFirstBlock marks the header chunk. bFileFirstBlock marks the first chunk with file data,
     * which opens the output and the cipher. bWriteFile means the ACL is complete and data may be
     * written.
     */
    protected boolean bFirstBlock = false;
    protected boolean bFileFirstBlock = false;
    protected boolean bWriteFile = false;
    protected boolean bFinished = false;
    CompressUtils compressUtils;

    public ProcessRestoreData()
    { }

    public ProcessRestoreData(DSFileInfo fileInfo)
    {
        curFileInfo = fileInfo;
        
        String fileDir = Utils.getDeviceDir(fileInfo.DirName);
        curFileInfo.FilePath = fileDir + fileInfo.FileName;
        curFileInfo.FileDir = fileDir;            
    }
    
    /**
     * Must run before the first parseFileBuffer call for a file, because it arms header parsing.
     * It also replaces aclHandler, so ACL bytes from an earlier file are dropped.
     */
    public void initRestore() throws Exception {
    	try {
	        bFirstBlock = true;
	        restBuffer = new byte[0];
	        bFileFirstBlock = false;
	        bWriteFile = false;
	        fileTransmitSize = 0;
	        
	        aclHandler = new ACLHeaderHandler();	        
	    	
    	} catch (Exception ex) {
            Log.e("initRestore", ex.toString());
            throw ex;
        }
    }
    
    /**
     * Base output: compressed regular data goes to the cache temp file, and anything else goes
     * straight to a private app file named FileName.
     */
    protected void openOutputFile(ContextWrapper contextWrapper) throws Exception {
    	try {			
			if (isRegular && (compressType==AppSettings.COMP_TYPE_ZLIB)) {
				File tmpFile = new File(contextWrapper.getCacheDir(),tmpFileName);				
				tmpOutFile = new FileOutputStream(tmpFile);
                
			} else {								
				tmpOutFile = contextWrapper.openFileOutput(curFileInfo.FileName,Context.MODE_PRIVATE);
			}
							
		} catch(Exception ex) {
            Log.e("initRestore", ex.toString());
            throw ex;
        }
    }

    /**
     * Each call handles one chunk. It parses the header on the first call, routes ACL bytes,
     * places the bytes to write in writeBuffer, and then decrypts and writes them. Delta data
     * leaves early through writeDeltaBuffer. fileTransmitSize counts every raw byte, header and
     * ACL included.
     */
    public void parseFileBuffer(byte[] fileBuffer, long lprotocolid, long ldwFlags, ContextWrapper contextWrapper, byte[] iv) throws Exception {
        byte[] writeBuffer = new byte[0];
        
        fileTransmitSize += fileBuffer.length;

        try {
            // The fixed header runs to byte 79: the fields up to dptr end at byte 63, and a
            // 16-byte IV follows. A shorter first chunk is not parsed and only clears bFirstBlock
            // below.
            if (bFirstBlock && fileBuffer.length > 79) {
                ByteBuffer bf = ByteBuffer.wrap(fileBuffer);
                bf = bf.order(ByteOrder.LITTLE_ENDIAN);
                int indx = 0;
                bf.get();
                indx += 1;
                bf.get();
                indx += 1;

                bf.get();
                indx += 1;
                // Byte 3 is the compression type and byte 4 the encryption type. The ACL length
                // starts at byte 7 and the file flags at byte 11. The other fields are read only
                // to move the position.
                compressType = bf.get(); //compress type
                indx += 1;

                m_encType = bf.get(); //encryption type
                indx += 1;
                bf.getShort();
                indx += 2;
                int aclLen = bf.getInt(); // ACL data length
                indx += 4;
                int fileFlags = bf.getInt();
                indx += 4;

                bf.getInt();
                indx += 4;
                bf.getInt();
                indx += 4;
                bf.getInt();
                indx += 4;
                bf.getInt();
                indx += 4;
                bf.getInt();
                indx += 4;
                bf.getLong();
                indx += 8;
                bf.getLong();
                indx += 8;
                bf.getInt();
                indx += 4;
                bf.getInt();
                indx += 4;
                int dptr = bf.getInt();
                indx += 4;

                // Fills the caller's iv array in place, and this IV is used for every later
                // decryption of the file. The 16 added to indx assumes a 16-byte array.
                bf.get(iv); // encryption IV
                indx += 16;

                // Optional header parts follow: 17 more bytes when dptr bit 3 is set, and 16 more
                // when the signature flag is set. After them indx points at the ACL data.
                if ((dptr & 8) != 0) {
                    indx += 17;
                }

                // Master and delta backups take the block path in writeDeltaBuffer instead of the
                // regular stream path.
                if ((fileFlags & (AppSettings.BACKUP_OPT_MASTER | AppSettings.BACKUP_OPT_DELTA)) != 0) {
                    isRegular = false;
                }

                // Account backups decrypt with the account key instead of the default private key.
                if ((fileFlags & (AppSettings.BACKUP_OPT_ACCLIB | AppSettings.BACKUP_OPT_ACCOUNT)) != 0) {
                    m_encKey = AppSettings.ACCOUNT_KEY;
                }

                if ((fileFlags & AppSettings.BACKUP_OPT_SIGNATURE) != 0) {
                    indx += 16;
                }

                // Length of file data after the header and ACL data
                int datalen = fileBuffer.length - indx - aclLen;

                // The ACL continues past this chunk. Example: a 100-byte chunk with indx 79 and
                // aclLen 50 gives datalen -29, so the 21 ACL bytes present are stored and
                // restAclLen becomes 29 for the next chunk.
                if (datalen < 0) {
                    restAclLen = indx - fileBuffer.length + aclLen;					                	
                	byte[] aclBuff = new byte[fileBuffer.length-indx];
                    System.arraycopy(fileBuffer, indx, aclBuff, 0, aclBuff.length);
                    aclHandler.parseACLData(aclBuff);	
                                    	
                    bFirstBlock = false;
                    return;
                }

                byte[] aclBuff = new byte[aclLen];
                System.arraycopy(fileBuffer, indx, aclBuff, 0, aclBuff.length);
                aclHandler.parseACLData(aclBuff);
                
                bWriteFile = true;
                bFileFirstBlock = true;
                
                if (!isRegular) {
                	// Here and in the regular path below, a closing chunk whose header had no file
                	// flags ends with 16 bytes that are not written as file data.
                	if(fileFlags==0 && (ldwFlags&AppSettings.BACKUP_FILE_CLOSE)!=0)
                		writeBuffer = new byte[datalen-16]; // skip trailing 16 bytes
                	else
                		writeBuffer = new byte[datalen];
                    System.arraycopy(fileBuffer, indx+aclLen, writeBuffer, 0, writeBuffer.length);
                
                    writeDeltaBuffer(writeBuffer, lprotocolid, ldwFlags, contextWrapper, iv);
                
                    return;
                }
                                
                // On the regular path, only whole COMPLETE_LENGTH multiples are decrypted before
                // the end, and the remainder waits in restBuffer. Example with COMPLETE_LENGTH 16:
                // a datalen of 100 writes 96 bytes and holds 4. A closing chunk holds nothing
                // back.
                int restbuffer_len = ((ldwFlags&AppSettings.BACKUP_FILE_CLOSE)!=0 || lprotocolid == Api_BackupFileW.R_CLOSE.Operation) ? 0 : datalen % AppSettings.COMPLETE_LENGTH;
                if(fileFlags==0 && (ldwFlags&AppSettings.BACKUP_FILE_CLOSE)!=0) {
                	writeBuffer = new byte[datalen - restbuffer_len - 16]; // skip trailing 16 bytes
                } else {
                	writeBuffer = new byte[datalen - restbuffer_len];				
                }
                
                System.arraycopy(fileBuffer, indx+aclLen, writeBuffer, 0, writeBuffer.length);
                
                if (restbuffer_len > 0) {
                    restBuffer = new byte[restbuffer_len];
                    System.arraycopy(fileBuffer, indx+aclLen+writeBuffer.length, restBuffer, 0, restBuffer.length);
                }
            }

            // A parsed header chunk has already filled writeBuffer. Clearing the flag sends later
            // chunks to the continuation branches.
            if (bFirstBlock) {
                bFirstBlock = false;

            } else if (bWriteFile) {
            	if (!isRegular) {
                	
                    writeDeltaBuffer(fileBuffer, lprotocolid, ldwFlags, contextWrapper, iv);
                	
                	return;
               
                } else {            		

                	// The closing chunk is written whole after the held bytes, because
                	// decryptDataFinal takes the last bytes of the stream in any length.
                	if(lprotocolid == Api_BackupFileW.R_CLOSE.Operation || (ldwFlags&AppSettings.BACKUP_FILE_CLOSE)!=0){
	                
	                	int restLength = restBuffer.length;
	                	writeBuffer = new byte[restBuffer.length+fileBuffer.length];
	                	if(restLength>0)
	                		System.arraycopy(restBuffer,0,writeBuffer,0,restLength);
	                
	                	System.arraycopy(fileBuffer,0,writeBuffer,restLength,fileBuffer.length);
                	
                	} else {

		                int restLength = restBuffer.length;		                
		                // The held bytes are put first, and the new remainder is taken from the
		                // end of this chunk. Example with COMPLETE_LENGTH 16: 4 held plus 30 new
		                // makes 34, so 32 are written (the 4 held and 28 new) and the last 2 new
		                // bytes are held.
		                int restbuffer_len = (restBuffer.length+fileBuffer.length) % AppSettings.COMPLETE_LENGTH;
		                writeBuffer = new byte[restBuffer.length+fileBuffer.length-restbuffer_len];
		                
		                if (restLength > 0) {
		                    System.arraycopy(restBuffer, 0, writeBuffer, 0, restLength);
		                }
		                
		                System.arraycopy(fileBuffer, 0, writeBuffer, restLength, writeBuffer.length-restLength);
		                
		                if (restbuffer_len > 0) {
		                    restBuffer = new byte[restbuffer_len];
		                    System.arraycopy(fileBuffer, writeBuffer.length-restLength, restBuffer, 0, restbuffer_len);
		                } else {
		                    restBuffer = new byte[0];
		                }
                	}
                }

            } else {
                // Deal for second part of file acl data
                if (restAclLen > fileBuffer.length) {
                    // The chunk lies wholly inside the ACL, so it is stored and the remaining
                    // count shrinks. A chunk that ends the ACL exactly goes to the else branch
                    // with zero file bytes.
                    restAclLen = restAclLen - fileBuffer.length;
                    aclHandler.parseACLData(fileBuffer);
                    
                    return;
                
                } else {
                    byte[] aclBuff = new byte[restAclLen];
                    System.arraycopy(fileBuffer, 0, aclBuff, 0, aclBuff.length);
                    aclHandler.parseACLData(aclBuff);
                    bWriteFile = true;
                    bFileFirstBlock = true;
                    
                    if (!isRegular) {
                    	
                        writeBuffer = new byte[fileBuffer.length - restAclLen];
                        System.arraycopy(fileBuffer, restAclLen, writeBuffer, 0, writeBuffer.length);
                    	
                    	writeDeltaBuffer(writeBuffer, lprotocolid, ldwFlags, contextWrapper, iv);
                    	
                    	return;
                    
                	} else  {
                        // Applies the same holdback rule as the first chunk to the bytes after the
                        // ACL. restAclLen is then cleared, and bWriteFile keeps later chunks out
                        // of this branch.
                        int restbuffer_len = ((ldwFlags&AppSettings.BACKUP_FILE_CLOSE)!=0 || lprotocolid == Api_BackupFileW.R_CLOSE.Operation) ? 0 : (fileBuffer.length - restAclLen) % AppSettings.COMPLETE_LENGTH;	                
		                writeBuffer = new byte[fileBuffer.length - restAclLen - restbuffer_len];
		                restBuffer = new byte[restbuffer_len];               
	
		                System.arraycopy(fileBuffer, restAclLen, writeBuffer, 0, fileBuffer.length - restAclLen - restbuffer_len);
		                System.arraycopy(fileBuffer, restAclLen + writeBuffer.length, restBuffer, 0, restBuffer.length);	
		                
		                restAclLen = 0;
                	}
                }
            }

            if (bWriteFile) {
            	
                // The cipher and the output are set up only when the first file bytes arrive. By
                // then the header has supplied the IV, the key and the compression type that
                // openOutputFile depends on.
                if (bFileFirstBlock) {
                   
                	if (m_encType != AppSettings.ENC_NONE) {
			            restoreCipher = new DSCipher();
			            restoreCipher.initDecrypt(iv, m_encKey.getBytes());
			        }
                	
                    bFileFirstBlock = false;
                    // begin to restore data.
                    openOutputFile(contextWrapper);                    
                }
                
                // The closing chunk finalises decryption, writes the result and finishes the file.
                // Other chunks use decryptUpdate, so the cipher state carries across chunks.
                if((ldwFlags&AppSettings.BACKUP_FILE_CLOSE)!=0 || lprotocolid == Api_BackupFileW.R_CLOSE.Operation) {
	                byte[] decryptBuffer = null;
	                if (restoreCipher != null) {
	                	decryptBuffer = restoreCipher.decryptDataFinal(writeBuffer);
	                } else {
	                	decryptBuffer = writeBuffer;
	                }
	                
	                tmpOutFile.write(decryptBuffer);
	                tmpOutFile.flush();
	                finishRestore(contextWrapper);
                
                } else {
                	byte[] decryptBuffer = null;
    		        if (restoreCipher != null)     			        	
    		        	decryptBuffer = restoreCipher.decryptUpdate(writeBuffer);		            
    		        else 
    		        	decryptBuffer = writeBuffer;		        
    		        
                	tmpOutFile.write(decryptBuffer);	                
	                tmpOutFile.flush();
                }
            }
            
        } catch(Exception ex) {
            Log.e("parsefinishRestore", ex.toString());
            // Closes the output on any failure, so the stream is released before the exception
            // propagates.
            if (tmpOutFile != null) {
                try {
                    tmpOutFile.close();
                } catch (IOException ignored) {
                }
            }
            throw ex;
        }
    }    
    
    /**
     * Closes the output before writeFinalFile, so an override reads a complete file. It then adds
     * this file's raw byte count to the restore total and marks the restore finished.
     */
    protected void finishRestore(ContextWrapper contextWrapper) throws Exception {
        try {
        	tmpOutFile.flush();
			tmpOutFile.close();
			
			writeFinalFile(contextWrapper);        
            AppSettings.appendRestoreAmount(fileTransmitSize);
            fileTransmitSize = 0;
                        
            bFinished = true;
            
        } catch (Exception ex) {
            Log.e("finishRestore", ex.toString());
            throw ex;
        }
    }
    
    /**
     * Base final step: only zlib regular data needs work. The cache temp file is inflated into the
     * app files directory, after a canonical check that FileName stays inside it. Direct writes
     * need nothing here.
     */
    protected void writeFinalFile(ContextWrapper contextWrapper) throws Exception{
    	try {
    		if (isRegular && (compressType==AppSettings.COMP_TYPE_ZLIB)) {
    			File target = new File(contextWrapper.getFilesDir(), curFileInfo.FileName);
    			String dirPath = contextWrapper.getFilesDir().getCanonicalPath() + File.separator;
    			if (!target.getCanonicalPath().startsWith(dirPath))
    				throw new IOException("File path outside of " + dirPath + ": " + curFileInfo.FileName);
                CompressUtils.decompressFile(contextWrapper.getCacheDir() + "/" + tmpFileName, 
                		contextWrapper.getFilesDir() + "/" + curFileInfo.FileName);
            }   
    		
    	} catch (Exception ex) {
    		Log.e(this.getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName() + "() " + ex.toString());
    		throw ex;
    	}
    }
    
    public boolean isFinished(){
    	return bFinished;
    }
    
    public int getCompressType() { return compressType; }    
    
    /**
     * Delta and master data arrive as blocks. Each block is a 6-byte header (a 2-byte prefix and a
     * 4-byte little-endian size) followed by that many encrypted, compressed bytes. The held bytes
     * are joined with the new data, each block that is complete and followed by a full next header
     * is written, and the rest is held. isDeltaBlockBegin tells whether the held bytes start with
     * a header.
     */
    private void writeDeltaBuffer(byte[] bufData, long lprotocolid, long ldwFlags, ContextWrapper contextWrapper, byte[] iv) throws Exception {
    	int restLength = restBuffer.length;
    	
    	try {
        	if (bFirstBlock)
        		bFirstBlock = false;
        	
        	if (bFileFirstBlock) {
        		
        		bFileFirstBlock = false;
        		// begin to restore data.
                openOutputFile(contextWrapper);
                
                // There are too few bytes to hold a block header, so they are all held until the
                // next chunk.
                if (bufData.length <= BLOCK_HEADER_LEN) {
                	restBuffer = bufData;                	
                	
                	if ((ldwFlags&AppSettings.BACKUP_FILE_CLOSE)!=0 || lprotocolid == Api_BackupFileW.R_CLOSE.Operation)
                		finishRestore(contextWrapper);
                
            		return;
            	}
        	}
        	
        	// rest buffer + data buffer
        	int size = restBuffer.length+bufData.length;
        	byte[] blockData = new byte[size];
            if (restLength > 0)
            	System.arraycopy(restBuffer, 0, blockData, 0, restLength);
            System.arraycopy(bufData, 0, blockData, restLength, bufData.length);
            
            if (isDeltaBlockBegin) {
            	blockBegin(blockData, iv);
            	blockData = rightBuffer(blockData, BLOCK_HEADER_LEN);
            }
            
            byte[] fileBlock = null;
            int unprocessBlockSize = curBlockSize-processedBlockSize;
            // Example: a block of size 10 with 18 bytes after its header leaves 8 bytes, which is
            // enough for the next header. So 10 bytes are written and the next header is parsed.
            // With 2 bytes left and a next size of 5, the loop stops.
            while (true) {
            	if (blockData.length-unprocessBlockSize >= BLOCK_HEADER_LEN) {
            		fileBlock = new byte[unprocessBlockSize];
					System.arraycopy(blockData, 0, fileBlock, 0, fileBlock.length);
					
					isDeltaBlockEnd = true;
					writeFileData(fileBlock);
					
					blockData = rightBuffer(blockData, fileBlock.length);
					blockBegin(blockData, iv);
					blockData = rightBuffer(blockData, BLOCK_HEADER_LEN);
					
					unprocessBlockSize = curBlockSize-processedBlockSize;
            	} else {
            		break;
            	}
            }
            
            // Here the current block is complete but no full header follows, so it is written and
            // any leftover bytes are held as the start of the next header. Otherwise the partial
            // block is held. In the example above, 3 more bytes complete the 5-byte block on the
            // next call.
            if (blockData.length >= unprocessBlockSize) {
	            fileBlock = new byte[unprocessBlockSize];
				System.arraycopy(blockData, 0, fileBlock, 0, fileBlock.length);
				isDeltaBlockEnd = true;
				writeFileData(fileBlock);
				blockData = rightBuffer(blockData, fileBlock.length);
				
				processedBlockSize += fileBlock.length;
				isDeltaBlockBegin = true;
				restBuffer = blockData;
            	
            } else {
            	restBuffer = blockData;
            	isDeltaBlockBegin = false;
            }
        	
            if((ldwFlags&AppSettings.BACKUP_FILE_CLOSE)!=0 || lprotocolid == Api_BackupFileW.R_CLOSE.Operation)
        		finishRestore(contextWrapper);
    		
    	} catch (Exception ex) {
			throw ex;
		}
    }
    
    /**
     * Each call here comes right after isDeltaBlockEnd is set, so a block is decrypted in one
     * final call and then inflated with its own inflater.
     */
    private void writeFileData(byte[] fileBlock) throws Exception {
    	try {
    		byte[] decryptBuffer = null;
        	if (isDeltaBlockEnd)			        	
        		decryptBuffer = restoreCipher.decryptDataFinal(fileBlock);
        	else
        		decryptBuffer = restoreCipher.decryptUpdate(fileBlock);
	        
            byte[] fileData = compressUtils.inflate(decryptBuffer);
	        
	        tmpOutFile.write(fileData);
	        tmpOutFile.flush();
	        
    	} catch (Exception ex) {
			throw ex;
		}
    }
    
    /**
     * The size of the current block, read from its header, and how many of its bytes have been
     * written.
     */
    int curBlockSize;
    int processedBlockSize;
    /**
     * Each block gets a fresh cipher with the same IV and key, and a fresh inflater, so blocks
     * share no cipher or compression state.
     */
    private void blockBegin(byte[] blockData, byte[] iv) throws Exception {
    	try {
    		isDeltaBlockEnd = false;
    		
    		byte blockHeaderBuffer[] = new byte[BLOCK_HEADER_LEN]; //2 byte prefix + 4 byte block size
    		System.arraycopy(blockData, 0, blockHeaderBuffer, 0, BLOCK_HEADER_LEN);
    		
    		curBlockSize = getBlockSize(blockHeaderBuffer);
    		processedBlockSize = 0;
    		
    		restoreCipher = new DSCipher();
            restoreCipher.initDecrypt(iv, m_encKey.getBytes());
    		
            compressUtils = new CompressUtils(CompressUtils.TYPE_INFLATE);
    		
		} catch (Exception ex) {
			throw ex;
		}
    }
    
    /**
     * Reads the size from bytes 2 to 5 little-endian, after the 2-byte prefix. A header of the
     * wrong length yields 0.
     */
    private int getBlockSize(byte[] headerBuffer) throws Exception {
    	try {
    		int blockSize = 0;
    		if (headerBuffer.length != BLOCK_HEADER_LEN)
    			return blockSize;
    		
    		ByteBuffer bFlate = ByteBuffer.wrap(headerBuffer);
    		bFlate = bFlate.order(ByteOrder.LITTLE_ENDIAN);
    		blockSize = bFlate.getInt(2);
    		
    		return blockSize;
    		
		} catch (Exception ex) {
			throw ex;
		}
    }
    
    /**
     * Returns a copy of the bytes after the first leftLen. A leftLen larger than the buffer
     * throws.
     */
    private byte[] rightBuffer(byte[] buffer, int leftLen) throws Exception {
    	try {
    		int size = buffer.length-leftLen;
    		byte[] rightBuffer = new byte[size];
    		System.arraycopy(buffer, leftLen, rightBuffer, 0, rightBuffer.length);
    		
    		return rightBuffer;
    		
		} catch (Exception ex) {
			throw ex;
		}
    }
    
    private final int BLOCK_HEADER_LEN = 6;
    /**
     * True when the held or incoming bytes begin with a block header that has not been parsed yet.
     */
    boolean isDeltaBlockBegin = true;
    boolean isDeltaBlockEnd = false;
    
	/**
	 * Cleared by the master or delta header flags, and selects the block path.
	 */
	boolean isRegular = true;
    private int m_encType = AppSettings.ENC_AES128_IV;
    public ACLHeaderHandler aclHandler = new ACLHeaderHandler();
    public DSFileInfo curFileInfo;
    
    protected DSCipher restoreCipher = null;
    private String m_encKey = AppSettings.PRIVATE_KEY;
    
    /**
     * Raw bytes received for the current file. It is reset after being added to the restore total.
     */
    protected int fileTransmitSize = 0;
}
