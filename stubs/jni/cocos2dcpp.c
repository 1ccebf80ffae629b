/*
 * Stand-in for the game's native library (the C++ side of the cocos2d-x game): it holds no
 * public key, and prints each purchase callback through Java's System.out, so that a run shows
 * what the game was told.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *callback, jstring pid, const char *rest)
{
	char line[512];
	const char *sku = (*env)->GetStringUTFChars(env, pid, NULL);
	snprintf(line, sizeof line, "%s %s%s", callback, sku, rest);
	(*env)->ReleaseStringUTFChars(env, pid, sku);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT jstring JNICALL Java_com_telredor_bowman_IabWrapper_nativeGetPublicKey(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_telredor_bowman_IabWrapper_nativeOnPurchaseComplete(JNIEnv *env, jclass cls, jstring pid)
{
	say(env, "nativeOnPurchaseComplete", pid, "");
}

JNIEXPORT void JNICALL Java_com_telredor_bowman_IabWrapper_nativeOnPurchaseCancel(JNIEnv *env, jclass cls, jstring pid)
{
	say(env, "nativeOnPurchaseCancel", pid, "");
}

JNIEXPORT void JNICALL Java_com_telredor_bowman_IabWrapper_nativeOnPurchaseInventory(JNIEnv *env, jclass cls, jstring productId, jboolean owned)
{
	say(env, "nativeOnPurchaseInventory", productId, owned ? " true" : " false");
}
