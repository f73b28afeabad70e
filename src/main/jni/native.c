/*
 * libnative: the content of files of 32 KiB and more, as ProcessBackupData.backup streams it
 * (System.loadLibrary("native")).
 *
 * readBuffer gathers the data it is given into blocks of 32768 bytes and hands each block to
 * the Java method writeBuffer(block, true). That compresses the block (one zlib stream per
 * block), encrypts it with a fresh AES cipher and calls dataProcessed with the result, before it
 * queues the result for sending. dataProcessed first queues the block's header through
 * writeBuffer(header, false), then adds the block's MD5 to the digest. closeDigest hands on the
 * last, shorter block. So the content is, for each block:
 *	u16 0 | u32 N, little-endian | N bytes of the encrypted block
 * as ProcessRestoreData.blockBegin and writeDeltaBuffer read it.
 *
 * getDigestBuf returns the digest: the MD5 of each encrypted block, 16 bytes a block, in order.
 * Every block is sent whole, so the stream is the same for a master and a delta; the digest of
 * the previous backup that initDelta is given is not used.
 *
 * One file is streamed at a time, so the state is kept here.
 */
#include <jni.h>
#include <stdlib.h>
#include <openssl/evp.h>

#define BLOCK_SIZE 32768
#define BLOCK_HEADER_LEN 6
#define MD5_LEN 16

static jbyte pending[BLOCK_SIZE];
static jsize pendingLen = 0;
static unsigned char *digest = NULL;
static jsize digestLen = 0;
static jsize digestSize = 0;

// Calls writeBuffer(buf[0..len), cmpenc); false if it fails or throws.
static jboolean writeBuffer(JNIEnv *env, jobject obj, const jbyte *buf, jsize len, jboolean cmpenc)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID mid = (*env)->GetMethodID(env, cls, "writeBuffer", "([BZ)Z");
	jbyteArray arr;
	jboolean ret;

	(*env)->DeleteLocalRef(env, cls);
	if (mid == NULL)
		return JNI_FALSE;
	arr = (*env)->NewByteArray(env, len);
	if (arr == NULL)
		return JNI_FALSE;
	(*env)->SetByteArrayRegion(env, arr, 0, len, buf);
	ret = (*env)->CallBooleanMethod(env, obj, mid, arr, cmpenc);
	(*env)->DeleteLocalRef(env, arr);
	return ret && !(*env)->ExceptionCheck(env);
}

JNIEXPORT void JNICALL Java_com_welvaza_android_process_backup_ProcessBackupData_initDelta(JNIEnv *env,
		jobject obj, jbyteArray data, jlong fileSize)
{
	pendingLen = 0;
	digestLen = 0;
}

JNIEXPORT jlong JNICALL Java_com_welvaza_android_process_backup_ProcessBackupData_readBuffer(JNIEnv *env,
		jobject obj, jbyteArray buf)
{
	jsize len = (*env)->GetArrayLength(env, buf);
	jsize off = 0;
	jsize n;

	while (off < len) {
		n = BLOCK_SIZE - pendingLen;
		if (n > len - off)
			n = len - off;
		(*env)->GetByteArrayRegion(env, buf, off, n, pending + pendingLen);
		pendingLen += n;
		off += n;
		if (pendingLen == BLOCK_SIZE) {
			pendingLen = 0;
			if (!writeBuffer(env, obj, pending, BLOCK_SIZE, JNI_TRUE))
				return -1;
		}
	}
	return len;
}

JNIEXPORT jboolean JNICALL Java_com_welvaza_android_process_backup_ProcessBackupData_dataProcessed(JNIEnv *env,
		jobject obj, jbyteArray data)
{
	jsize len = (*env)->GetArrayLength(env, data);
	jbyte header[BLOCK_HEADER_LEN] = { 0, 0, (jbyte) len, (jbyte) (len >> 8), (jbyte) (len >> 16), (jbyte) (len >> 24) };
	jbyte *bytes;

	if (!writeBuffer(env, obj, header, BLOCK_HEADER_LEN, JNI_FALSE))
		return JNI_FALSE;
	if (digestLen + MD5_LEN > digestSize) {
		unsigned char *grown = realloc(digest, (size_t) digestSize + 64 * MD5_LEN);
		if (grown == NULL) {
			(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "digest");
			return JNI_FALSE;
		}
		digest = grown;
		digestSize += 64 * MD5_LEN;
	}
	bytes = (*env)->GetByteArrayElements(env, data, NULL);
	if (bytes == NULL)
		return JNI_FALSE;
	EVP_Digest(bytes, (size_t) len, digest + digestLen, NULL, EVP_md5(), NULL);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	digestLen += MD5_LEN;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_welvaza_android_process_backup_ProcessBackupData_closeDigest(JNIEnv *env,
		jobject obj, jlong firstContentOffset, jlong prevTime)
{
	jsize n = pendingLen;

	pendingLen = 0;
	if (n > 0)
		return writeBuffer(env, obj, pending, n, JNI_TRUE);
	return JNI_TRUE;
}

JNIEXPORT jbyteArray JNICALL Java_com_welvaza_android_process_backup_ProcessBackupData_getDigestBuf(JNIEnv *env,
		jobject obj)
{
	jbyteArray arr = (*env)->NewByteArray(env, digestLen);

	if (arr != NULL)
		(*env)->SetByteArrayRegion(env, arr, 0, digestLen, (jbyte *) digest);
	return arr;
}
