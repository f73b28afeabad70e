/*
 * libds-jni: the natives DSApi calls (System.loadLibrary("ds-jni")).
 *
 * pswEncrypt and pswDecrypt: dst[i] = src[i] XOR 0x5A for every byte of src. The result has the
 * length of src, and the one transform undoes itself, so pswDecrypt(pswEncrypt(x)) is x. The
 * DS-System server of stubs/ applies the same XOR to what it sends and receives this way.
 *
 * md5Digest: the MD5 of src into dst[0..15], from OpenSSL's libcrypto. A null src throws
 * NullPointerException.
 */
#include <jni.h>
#include <openssl/evp.h>

#define PSW_MASK 0x5A

static void psw(JNIEnv *env, jbyteArray src, jbyteArray dst)
{
	jsize len = (*env)->GetArrayLength(env, src);
	jbyte *data = (*env)->GetByteArrayElements(env, src, NULL);
	jsize i;

	if (data == NULL)
		return;
	for (i = 0; i < len; i++)
		data[i] ^= PSW_MASK;
	(*env)->SetByteArrayRegion(env, dst, 0, len, data);
	(*env)->ReleaseByteArrayElements(env, src, data, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_welvaza_android_DSApi_pswEncrypt(JNIEnv *env, jobject obj,
		jbyteArray src, jbyteArray dst)
{
	psw(env, src, dst);
}

JNIEXPORT void JNICALL Java_com_welvaza_android_DSApi_pswDecrypt(JNIEnv *env, jobject obj,
		jbyteArray src, jbyteArray dst)
{
	psw(env, src, dst);
}

JNIEXPORT void JNICALL Java_com_welvaza_android_DSApi_md5Digest(JNIEnv *env, jobject obj,
		jbyteArray src, jbyteArray dst)
{
	unsigned char md[EVP_MAX_MD_SIZE];
	unsigned int mdLen = 0;
	jbyte *data;

	// getKeyCookie passes null when the key has a bad length.
	if (src == NULL) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"),
				"md5Digest: src is null");
		return;
	}
	data = (*env)->GetByteArrayElements(env, src, NULL);
	if (data == NULL)
		return;
	EVP_Digest(data, (size_t) (*env)->GetArrayLength(env, src), md, &mdLen, EVP_md5(), NULL);
	(*env)->ReleaseByteArrayElements(env, src, data, JNI_ABORT);
	(*env)->SetByteArrayRegion(env, dst, 0, (jsize) mdLen, (jbyte *) md);
}
