/*
 * Wraps java.util.zip to compress and decompress byte arrays and files in zlib format. Instance
 * methods reuse the single Deflater or Inflater picked by the constructor, so an instance serves
 * one direction only and its other field stays null. Static methods create and end their own
 * engine on each call. Byte-array methods log failures and return null, while the file methods log
 * and rethrow.
 */
package com.welvaza.welvaza13.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class CompressUtils {
	public static int TYPE_DEFLATE = 0; 
	public static int TYPE_INFLATE = 1;
	public Deflater m_deflater;
	public Inflater m_decompressor;
	
	/**
	 * Any type other than TYPE_DEFLATE produces an inflating instance.
	 */
	public CompressUtils(int type) {
		if ( type == TYPE_DEFLATE ) {
			m_deflater		= new Deflater();
		} else {
			m_decompressor	= new Inflater();
		}
	}
	
	/**
	 * compress bytes 
	 * @param input bytes to deflate
	 * @return compressed data 
	 */
	public byte[] deflate(byte[] input) {
		try {
			// Reset discards the previous stream so that each call yields an independent, complete
			// compressed stream.
			m_deflater.reset();
			m_deflater.setInput(input);
			// finish marks the input as complete, so the loop runs until the whole stream, trailer
			// included, has been written out.
			m_deflater.finish();
			// The input length is only an initial capacity; the buffer grows as needed.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
			byte[] buf = new byte[32000];

			while(!m_deflater.finished()) {
				int count = m_deflater.deflate(buf);
				bos.write(buf, 0, count);
			}

				bos.close();

        
            byte[] compressedArray = bos.toByteArray();

            return compressedArray;

        }
        catch(Exception ex) {
        	Log.e("CompressUtils",ex.toString());
            return null;
        }
	}
	
	/**
	 * compress bytes 
	 * @param input bytes to deflate
	 * @return compressed data 
	 */
	public static byte[] deflateBytes(byte[] input) {
		
		try {
			//Compressor
			Deflater deflater = new Deflater();
	
			deflater.setInput(input);
			deflater.finish();
	
			ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
			byte[] buf = new byte[32768];

			while(!deflater.finished()) {
				int count = deflater.deflate(buf);
				bos.write(buf, 0, count);
			}
			// end frees the engine's native memory once all output has been collected.
			deflater.end();

				bos.close();

        
            byte[] compressedArray = bos.toByteArray();

            return compressedArray;

        }
        catch(Exception ex) {
        	Log.e("CompressUtils",ex.toString());
            return null;
        }
	}
	
	/**
	 * Decompress bytes
	 * @param input data to be decompressed
	 * @return decompressed data
	 */
	public byte[] inflate(byte[] input) {
		try {
			byte[] decompressedData=null;
			// Reset lets the same inflater start on a new stream on each call.
			m_decompressor.reset();
			m_decompressor.setInput(input);

			ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
			byte[] buf = new byte[32768];
			// The loop ends when the zlib end-of-stream marker has been inflated; input that stops
			// short of it is an error.
			while(!m_decompressor.finished()) {
				int count = m_decompressor.inflate(buf);
				if (count == 0 && !m_decompressor.finished() && m_decompressor.needsInput()) {
					throw new DataFormatException("Incomplete compressed data");
				}
				bos.write(buf, 0, count);
			}

			bos.close();

			decompressedData = bos.toByteArray();

			return decompressedData;
		}
		catch (DataFormatException ex) {
			Log.e("ContactsData", "Failed to prepare restore when decompress data", ex);
		}
		catch (IOException ex) {
			Log.e("ContactsData", "Failed to prepare restore when write buffer", ex);
		}
		catch (Exception ex) {
	    	Log.e("CompressUtils",ex.toString());
		}
		
		// Every failure ends here with null, including a call on an instance built for deflating,
		// whose inflater field is null.
		return null;
	}

	/**
	 * Decompress bytes
	 * @param input data to be decompressed
	 * @return decompressed data
	 */
	public static byte[] inflateBytes(byte[] input) {
		
		try {
			//Decompressor
			Inflater decompressor = new Inflater();
			
			byte[] decompressedData=null;
			// A fresh inflater needs no reset; end below releases it after use.
			decompressor.setInput(input);

			ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
			byte[] buf = new byte[32768];
			while(!decompressor.finished()) {
				int count = decompressor.inflate(buf);
				if (count == 0 && !decompressor.finished() && decompressor.needsInput()) {
					throw new DataFormatException("Incomplete compressed data");
				}
				bos.write(buf, 0, count);
			}
			decompressor.end();

			bos.close();

			decompressedData = bos.toByteArray();

			return decompressedData;
		}
		catch (DataFormatException ex) {
			Log.e("ContactsData", "Failed to prepare restore when decompress data", ex);
		}
		catch (IOException ex) {
			Log.e("ContactsData", "Failed to prepare restore when write buffer", ex);
		}
		catch (Exception ex) {
	    	Log.e("CompressUtils",ex.toString());
		}
		
		return null;
	}
	
	/**
	 * Compress a file with MD5 Signature
	 * @param sInputFile	input file
	 * @param sOutputFile	output file
	 * @return byte[16] MD5 Signature 
	 * @throws Exception 
	 */
	public static byte[] compressFileWithSig( String sInputFile, String sOutputFile) throws Exception {
		// The streams are declared outside the try so the catch block can close whichever ones
		// were opened.
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try
		{
			fis		= new FileInputStream(sInputFile);
			
			MD5Utils md5UtilOut 	= new MD5Utils();
			MessageDigest md5Out	= md5UtilOut.getMD5();
			fos	= new FileOutputStream(sOutputFile);
	        Deflater dfl 			= new Deflater();
	        DeflaterOutputStream dflos = new DeflaterOutputStream(fos, dfl);
	        // The digest stream wraps the deflater stream, so the MD5 covers the original file
	        // bytes rather than the compressed output.
	        DigestOutputStream digos  = new DigestOutputStream(dflos, md5Out); 
			
			byte[] buf = new byte[32768];
			int iRead = 0;
            while((iRead=fis.read(buf))!=-1){
            	digos.write(buf, 0, iRead);
        	}
            fis.close();
            // Closing the digest stream closes the deflater stream, which writes the zlib trailer
            // and closes the file. The deflater was supplied by the caller, so it must still be
            // ended separately.
            digos.close();
            dfl.end();
            // Returns the 16-byte MD5 of the uncompressed input and resets the digest.
            return md5Out.digest();
		}
		catch(Exception ex)
		{
			Log.e("compressFileWithSig",ex.toString());
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
			throw ex;
		}
	}
	
	/**
	 * Decompress a file
	 * @param sInputFile	input file
	 * @param sOutputFile	output file
	 * @throws Exception 
	 */
	public static void decompressFile( String sInputFile, String sOutputFile) throws Exception {
		FileInputStream fis = null; 
		FileOutputStream fos = null;
		InflaterInputStream iflis = null;
		
		try
		{
			fis = new FileInputStream(sInputFile);
			fos = new FileOutputStream(sOutputFile);
	        // This stream uses its own default Inflater, which closing the stream releases.
	        iflis = new InflaterInputStream(fis);
	        
	        int iRead;
	        byte[] buf = new byte[32768];
	        
	        // read returns -1 only after the end marker; input cut short raises EOFException
	        // instead.
	        while(true) {
                iRead = iflis.read(buf, 0, buf.length);
                if (iRead == -1){
                    break;
                }
                fos.write(buf, 0, iRead);

            }
		}
		catch(EOFException eofe) {
			// compressed stream ended before its end marker
			Log.e("decompressFile",eofe.toString());
			throw eofe;
		}
		catch(Exception ex)
		{
			Log.e("decompressFile",ex.toString());
			throw ex;
		} finally {
            // Runs on success and on failure alike; the output is flushed before it is closed.
            if (fis != null) {
                fis.close();
            }
            if (iflis != null) {
                iflis.close();
            }
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        }
		
	}
	
	
	
}
