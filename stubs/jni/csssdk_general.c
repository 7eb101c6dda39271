/*
 * Stand-in for the native csssdk_general library, which can't be had: every host getter of
 * CSSApi gives the address of the local cloud server stand-in, read from the system property
 * "css.host" (set in surefire's configuration), so that no fixed address is called.
 */
#include <jni.h>

static jstring host(JNIEnv *env)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
		"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return (jstring)(*env)->CallStaticObjectMethod(env, system, get,
		(*env)->NewStringUTF(env, "css.host"), (*env)->NewStringUTF(env, "127.0.0.1:8103"));
}

#define GETTER(name) \
	JNIEXPORT jstring JNICALL Java_com_zendatro_API_CSSApi_##name(JNIEnv *env, jclass cls) \
	{ return host(env); }

GETTER(getHost)
GETTER(getDownloadHost)
GETTER(getGenTkHost)
GETTER(getHost2)
GETTER(getDownloadHost2)
GETTER(getGenTkHost2)
GETTER(getHost3)
GETTER(getDownloadHost3)
GETTER(getGenTkHost3)
