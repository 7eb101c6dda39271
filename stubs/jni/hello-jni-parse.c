/*
 * Stand-in for the native hello-jni-parse library, which can't be had. The UUID getters keep the
 * device's UUIDs hidden: each gives a random UUID, made once per process, and the device
 * stand-ins serve whatever BLEstr holds. praseAdv parses a thermometer's advertising data for
 * real: "LINKTC-" and the 6-character id after "LinkTC-", a colon, and the temperature in 1/100
 * degree Celsius, little-endian at bytes 27 and 28; NULL for any other data.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jstring random_uuid(JNIEnv *env, char *kept)
{
	if (!kept[0]) {
		unsigned char b[16];
		FILE *f = fopen("/dev/urandom", "rb");
		if (!f || fread(b, 1, sizeof b, f) != sizeof b) {
			if (f)
				fclose(f);
			return NULL;
		}
		fclose(f);
		b[6] = (b[6] & 0x0f) | 0x40;
		b[8] = (b[8] & 0x3f) | 0x80;
		sprintf(kept, "%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
			b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7],
			b[8], b[9], b[10], b[11], b[12], b[13], b[14], b[15]);
	}
	return (*env)->NewStringUTF(env, kept);
}

#define GETTER(name) \
	JNIEXPORT jstring JNICALL Java_com_zendatro_bleutil_BLEstr_##name(JNIEnv *env, jclass cls) \
	{ static char kept[37]; return random_uuid(env, kept); }

GETTER(getServiceUUID)
GETTER(getQRCodeServiceUUID)
GETTER(getBattUUID)
GETTER(getTempUUID)
GETTER(getBattMeasUUID)
GETTER(getTempMeasUUID)
GETTER(getConnConfirmUUID)
GETTER(getReadQRCodeUUID)

JNIEXPORT jstring JNICALL Java_com_zendatro_bleutil_ParseByte_praseAdv(JNIEnv *env, jobject self,
	jbyteArray value)
{
	jsize len = (*env)->GetArrayLength(env, value);
	jbyte *data;
	char text[256], result[32];
	int n = 0, i, temp;
	char *name, *dash;

	if (len < 29)
		return NULL;
	data = (*env)->GetByteArrayElements(env, value, NULL);
	/* the printable characters of the data, as the phone's own scan reads the name */
	for (i = 0; i < len && n < (int)sizeof text - 1; i++)
		if (data[i] >= 0x21 && data[i] <= 0x7a)
			text[n++] = data[i];
	text[n] = 0;
	temp = (data[28] & 0xff) << 8 | (data[27] & 0xff);
	(*env)->ReleaseByteArrayElements(env, value, data, JNI_ABORT);
	name = strstr(text, "LinkTC");
	dash = name ? strchr(text, '-') : NULL;
	if (!dash || strlen(dash + 1) < 6)
		return NULL;
	snprintf(result, sizeof result, "LINKTC-%.6s:%d", dash + 1, temp);
	return (*env)->NewStringUTF(env, result);
}
