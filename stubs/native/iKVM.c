/*
 * Stand-in for the native console library and the managed server's console device, which are not
 * rebuilt here: the natives of RMConnection and RemoteVideo that the jobs reach.
 *   standin.screen    the remote screen, a binary PPM file (P6, maxval 255); absent: no video yet;
 *                     empty: no signal
 *   standin.user, standin.password   the account (ADMIN and ADMIN when unset)
 *   standin.videoOnly "true": the device grants video only
 *   standin.platform  the platform version getPlatVer() reports
 */
#include <ctype.h>
#include <stdlib.h>
#include <sys/stat.h>
#include "device.h"

/* The system property NAME copied into buf, or NULL when it is not set. */
static char *getprop(JNIEnv *env, const char *name, char *buf, size_t size)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, name));
	if (value == NULL)
		return NULL;
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return buf;
}

/* The string result of calling the no-argument getter NAME on obj, copied into buf. */
static char *get_string(JNIEnv *env, jobject obj, const char *name, char *buf, size_t size)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jstring value = (jstring)(*env)->CallObjectMethod(env, obj,
		(*env)->GetMethodID(env, cls, name, "()Ljava/lang/String;"));
	buf[0] = 0;
	if (value != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
		snprintf(buf, size, "%s", chars);
		(*env)->ReleaseStringUTFChars(env, value, chars);
	}
	return buf;
}

#define RV(name) JNICALL Java_tw_com_obterel_ikvm_ui_RemoteVideo_##name
#define RM(name) JNICALL Java_tw_com_obterel_ikvm_jni_RMConnection_##name

static unsigned char *frame;
static jlong frameSize;
static volatile int needFrame, catching, leds, frames, mouseMode, quality, screenMode;

/* ---- RMConnection ---- */

JNIEXPORT void RM(init)(JNIEnv *env, jclass cls, jclass connInfo, jclass userInfo)
{
}

JNIEXPORT jboolean RM(keepActive)(JNIEnv *env, jclass cls, jobject connInfo)
{
	char ip[256];
	jint port = (*env)->CallIntMethod(env, connInfo,
		(*env)->GetMethodID(env, (*env)->GetObjectClass(env, connInfo), "getPort", "()I"));
	return tcp_reachable(get_string(env, connInfo, "getIp", ip, sizeof ip), port);
}

JNIEXPORT jboolean RM(checkValidUser)(JNIEnv *env, jclass cls, jobject userInfo)
{
	char user[256], password[256], want[256];
	get_string(env, userInfo, "getUserName", user, sizeof user);
	get_string(env, userInfo, "getPassword", password, sizeof password);
	if (strcmp(user, getprop(env, "standin.user", want, sizeof want) ? want : "ADMIN") != 0)
		return JNI_FALSE;
	return strcmp(password, getprop(env, "standin.password", want, sizeof want) ? want : "ADMIN") == 0;
}

/* ---- RemoteVideo ---- */

JNIEXPORT void RV(init)(JNIEnv *env, jobject self, jclass caller, jobject frameBuffer, jobject cursorBuffer)
{
	char value[16];
	jclass cls = (*env)->GetObjectClass(env, self);
	jbyte config[2] = { 0, 1 };
	jbyteArray array = (*env)->NewByteArray(env, 2);

	frame = (*env)->GetDirectBufferAddress(env, frameBuffer);
	frameSize = (*env)->GetDirectBufferCapacity(env, frameBuffer);
	needFrame = 1;
	catching = 1;
	if (getprop(env, "standin.videoOnly", value, sizeof value) && strcmp(value, "true") == 0)
		config[1] = 0;
	(*env)->SetByteArrayRegion(env, array, 0, 2, config);
	(*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "setViewerConfig", "(I[B)V"), 0, array);
	(*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "setNormalStart", "(I)V"), 1);
}

JNIEXPORT void RV(destory)(JNIEnv *env, jobject self)
{
	needFrame = 0;
	catching = 0;
}

/* The next number of a PPM header, past white space and comments. */
static int ppm_number(FILE *f)
{
	int c, n = 0;
	while ((c = fgetc(f)) != EOF && (isspace(c) || c == '#'))
		if (c == '#')
			while ((c = fgetc(f)) != EOF && c != '\n')
				;
	if (!isdigit(c))
		return -1;
	for (; isdigit(c); c = fgetc(f))
		n = n * 10 + c - '0';
	return n;
}

JNIEXPORT jint RV(runImage)(JNIEnv *env, jobject self)
{
	char path[4096];
	struct stat st;
	int width, height, i;
	FILE *f;
	jmethodID change = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "changeResolution", "(II)V");

	if (!needFrame || !getprop(env, "standin.screen", path, sizeof path) || stat(path, &st) != 0) {
		usleep(100000);
		return -1;
	}
	if (st.st_size == 0) {
		needFrame = 0;
		(*env)->CallVoidMethod(env, self, change, 0, 0);
		return 0;
	}
	f = fopen(path, "rb");
	if (f == NULL || fgetc(f) != 'P' || fgetc(f) != '6' || (width = ppm_number(f)) < 1
			|| (height = ppm_number(f)) < 1 || ppm_number(f) != 255 || (jlong)width * height * 4 > frameSize) {
		report(env, "screen file %s is not a P6 PPM of at most 1920x1200", path);
		if (f != NULL)
			fclose(f);
		usleep(100000);
		return -1;
	}
	for (i = 0; i < width * height; i++) {
		unsigned char rgb[3] = { 0, 0, 0 };
		if (fread(rgb, 1, 3, f) != 3)
			break;
		frame[i * 4] = 0;
		frame[i * 4 + 1] = rgb[2];
		frame[i * 4 + 2] = rgb[1];
		frame[i * 4 + 3] = rgb[0];
	}
	fclose(f);
	needFrame = 0;
	frames++;
	(*env)->CallVoidMethod(env, self, change, width, height);
	return 0;
}

/* Caps (0x39), Num (0x53) and Scroll (0x47) Lock toggle the LED bits 0x4, 0x2 and 0x1. */
static void toggle_led(int scanKey)
{
	if (scanKey == 0x39)
		leds ^= 0x4;
	else if (scanKey == 0x53)
		leds ^= 0x2;
	else if (scanKey == 0x47)
		leds ^= 0x1;
}

JNIEXPORT void RV(keyboardAction)(JNIEnv *env, jobject self, jint virtualKey, jint scanKey, jint extended,
		jint down, jint numLock, jint capsLock, jint scrollLock)
{
	report(env, "key 0x%02x %s", scanKey, down ? "down" : "up");
	if (down)
		toggle_led(scanKey);
}

JNIEXPORT void RV(changeLEDstate)(JNIEnv *env, jobject self, jint virtualKey, jint scanKey, jint extended,
		jint down, jint numLock, jint capsLock, jint scrollLock)
{
	toggle_led(scanKey);
}

JNIEXPORT jint RV(getLEDstate)(JNIEnv *env, jobject self) { return leds; }

JNIEXPORT jint RV(getPlatVer)(JNIEnv *env, jobject self)
{
	char value[32];
	return getprop(env, "standin.platform", value, sizeof value) ? (jint)strtol(value, NULL, 0) : 0;
}

JNIEXPORT void RV(setQosParameter)(JNIEnv *env, jobject self, jint latency, jint loss, jint mode)
{
	report(env, "qos %d %d %d", latency, loss, mode);
}

JNIEXPORT void RV(setScreenUILang)(JNIEnv *env, jobject self, jint langSelect, jint kbSelect)
{
	report(env, "ui language %d keyboard %d", langSelect, kbSelect);
}

JNIEXPORT void RV(setMouseMode)(JNIEnv *env, jobject self, jint mode)
{
	mouseMode = mode;
	report(env, "mouse mode %d", mode);
}

JNIEXPORT void RV(changeScreenInfo)(JNIEnv *env, jobject self, jint level, jint mode)
{
	quality = level;
	screenMode = mode;
	report(env, "screen quality %d mode %d", level, mode);
}

JNIEXPORT jint RV(getMouseMode)(JNIEnv *env, jobject self) { return mouseMode; }
JNIEXPORT jint RV(getScreenLevel)(JNIEnv *env, jobject self) { return quality; }
JNIEXPORT jint RV(getScreenMode)(JNIEnv *env, jobject self) { return screenMode; }
JNIEXPORT jint RV(getFPS)(JNIEnv *env, jobject self) { return frames; }
JNIEXPORT void RV(resetFPS)(JNIEnv *env, jobject self) { frames = 0; }
JNIEXPORT jint RV(getDecodeImage)(JNIEnv *env, jobject self, jint resultCode) { return 0; }

JNIEXPORT void RV(catchLoop)(JNIEnv *env, jobject self)
{
	while (catching)
		usleep(100000);
}

JNIEXPORT void RV(stopCatch)(JNIEnv *env, jobject self) { catching = 0; }
JNIEXPORT void RV(refresh)(JNIEnv *env, jobject self) { }
JNIEXPORT void RV(updateInfo)(JNIEnv *env, jobject self) { }
JNIEXPORT void RV(updateImage)(JNIEnv *env, jobject self) { }
JNIEXPORT void RV(syncMouse)(JNIEnv *env, jobject self) { }
JNIEXPORT void RV(sendKeepAliveAck)(JNIEnv *env, jobject self) { }
