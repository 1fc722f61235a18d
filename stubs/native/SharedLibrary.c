/*
 * Stand-in for the native virtual media library and the managed server's virtual media device,
 * which are not rebuilt here: the natives of VirtualStorage. JASetUNamePwdIPPort connects to the
 * virtual media port; the device answers through NFGetMsgID (indices into
 * InfoRepository.getVMStatusString(): 0 connected, 1 connection failed, 2 plugged in, 3 image
 * cannot be opened, 4 plugged out, 5 drive type not supported) and NFChangeGUIObject (the state
 * of a device's buttons). VUSPlugIn opens the image file for real.
 */
#include <pthread.h>
#include <time.h>
#include "device.h"

#define VS(name) JNICALL Java_tw_com_obterel_vstorage_VirtualStorage_##name

#define MSG_CONNECTED 0
#define MSG_CONNECT_FAILED 1
#define MSG_PLUGGED_IN 2
#define MSG_CANNOT_OPEN 3
#define MSG_PLUGGED_OUT 4
#define MSG_UNSUPPORTED 5

/* button bits of NFChangeGUIObject */
#define GUI_PLUGIN 0x1
#define GUI_PLUGOUT 0x2
#define GUI_REFRESH 0x4
#define GUI_CB 0x10
#define GUI_FILE_PATH_FIELD 0x20

#define QUEUE_SIZE 64

struct queue {
	int items[QUEUE_SIZE];
	int head, count;
};

static const char *driveTypes[] = { "ISO Image", "Floppy Image", "Hard Disk Image" };
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;
static struct queue messages, states;
static int connected, terminated, devices = 3;
static FILE *image[3];

static void push(struct queue *q, int item)
{
	if (q->count < QUEUE_SIZE) {
		q->items[(q->head + q->count) % QUEUE_SIZE] = item;
		q->count++;
		pthread_cond_broadcast(&changed);
	}
}

/* Queues a message and the button state of device dev; the caller holds the lock. */
static void answer(int dev, int message)
{
	int state = GUI_REFRESH | GUI_CB;
	if (image[dev] != NULL)
		state = GUI_PLUGOUT;
	else if (connected)
		state |= GUI_PLUGIN | GUI_FILE_PATH_FIELD;
	if (message >= 0)
		push(&messages, (dev << 29) | message);
	push(&states, (dev << 29) | state);
}

/* Waits up to a second for the next item of q; -1 when none came. */
static int next(struct queue *q)
{
	struct timespec until;
	int item = -1;
	clock_gettime(CLOCK_REALTIME, &until);
	until.tv_sec += 1;
	pthread_mutex_lock(&lock);
	while (q->count == 0 && !terminated && pthread_cond_timedwait(&changed, &lock, &until) == 0)
		;
	if (q->count > 0) {
		item = q->items[q->head];
		q->head = (q->head + 1) % QUEUE_SIZE;
		q->count--;
	}
	pthread_mutex_unlock(&lock);
	return item;
}

static void wait_terminate(void)
{
	pthread_mutex_lock(&lock);
	while (!terminated)
		pthread_cond_wait(&changed, &lock);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void VS(JASWInit)(JNIEnv *env, jobject self, jint platformVer, jint companyId, jint boardId)
{
	int dev;
	pthread_mutex_lock(&lock);
	/* platforms 0x59 and 0x61 have two devices */
	devices = (platformVer == 0x59 || platformVer == 0x61) ? 2 : 3;
	terminated = 0;
	messages.count = states.count = 0;
	for (dev = 0; dev < 3; dev++) {
		if (image[dev] != NULL)
			fclose(image[dev]);
		image[dev] = NULL;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void VS(JASetUNamePwdIPPort)(JNIEnv *env, jobject self, jstring user, jstring password, jstring ip, jint port)
{
	const char *host = (*env)->GetStringUTFChars(env, ip, NULL);
	int ok = tcp_reachable(host, port);
	int dev;
	report(env, "virtual media %s:%d %s", host, port, ok ? "connected" : "connection failed");
	(*env)->ReleaseStringUTFChars(env, ip, host);
	pthread_mutex_lock(&lock);
	connected = ok;
	for (dev = 0; dev < devices; dev++)
		answer(dev, ok ? MSG_CONNECTED : MSG_CONNECT_FAILED);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void VS(RefreshDevCBContents)(JNIEnv *env, jobject self, jint dev, jint mode, jobjectArray list)
{
	int i;
	for (i = 0; i < 3; i++)
		(*env)->SetObjectArrayElement(env, list, i, (*env)->NewStringUTF(env, driveTypes[i]));
}

JNIEXPORT void VS(ChangeCBSelect)(JNIEnv *env, jobject self, jint dev, jint index)
{
	pthread_mutex_lock(&lock);
	answer(dev, -1);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void VS(VUSPlugIn)(JNIEnv *env, jobject self, jint dev, jstring path, jint index, jstring type)
{
	const char *file = path == NULL ? NULL : (*env)->GetStringUTFChars(env, path, NULL);
	int message;
	pthread_mutex_lock(&lock);
	if (!connected)
		message = MSG_CONNECT_FAILED;
	else if (index < 0 || index > 2)
		message = MSG_UNSUPPORTED;
	else if (image[dev] == NULL && (file == NULL || (image[dev] = fopen(file, "rb")) == NULL))
		message = MSG_CANNOT_OPEN;
	else
		message = MSG_PLUGGED_IN;
	answer(dev, message);
	pthread_mutex_unlock(&lock);
	if (message == MSG_PLUGGED_IN)
		report(env, "device %d plugged in %s as %s", dev + 1, file, driveTypes[index]);
	if (file != NULL)
		(*env)->ReleaseStringUTFChars(env, path, file);
}

JNIEXPORT void VS(VUSPlugOut)(JNIEnv *env, jobject self, jint dev, jint index)
{
	pthread_mutex_lock(&lock);
	if (image[dev] != NULL)
		fclose(image[dev]);
	image[dev] = NULL;
	answer(dev, MSG_PLUGGED_OUT);
	pthread_mutex_unlock(&lock);
	report(env, "device %d plugged out", dev + 1);
}

JNIEXPORT void VS(StartShowMsgThread)(JNIEnv *env, jobject self)
{
	int message = next(&messages);
	if (message >= 0)
		(*env)->CallVoidMethod(env, self,
			(*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "NFGetMsgID", "(I)V"), message);
}

JNIEXPORT void VS(StartChangeGUIObjectThread)(JNIEnv *env, jobject self)
{
	int state = next(&states);
	if (state >= 0)
		(*env)->CallVoidMethod(env, self,
			(*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "NFChangeGUIObject", "(I)V"), state);
}

JNIEXPORT void VS(StartDev1Thread)(JNIEnv *env, jobject self) { wait_terminate(); }
JNIEXPORT void VS(StartDev2Thread)(JNIEnv *env, jobject self) { wait_terminate(); }
JNIEXPORT void VS(StartDev3Thread)(JNIEnv *env, jobject self) { wait_terminate(); }
JNIEXPORT void VS(StartCheckDevExistThread)(JNIEnv *env, jobject self) { wait_terminate(); }

JNIEXPORT void VS(JThterminate)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	terminated = 1;
	pthread_cond_broadcast(&changed);
	pthread_mutex_unlock(&lock);
}
