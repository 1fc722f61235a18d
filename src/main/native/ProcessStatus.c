/* ProcessStatus: fills tw.com.obterel.util.ProcessTimes with this process's CPU times. */
#include <jni.h>
#include <sys/resource.h>

JNIEXPORT void JNICALL Java_tw_com_obterel_util_ProcessStatus__1getProcessTimes(JNIEnv *env, jclass cls, jobject times)
{
	struct rusage ru;
	jclass tc = (*env)->GetObjectClass(env, times);
	getrusage(RUSAGE_SELF, &ru);
	(*env)->SetLongField(env, times, (*env)->GetFieldID(env, tc, "userTime", "J"),
		(jlong)ru.ru_utime.tv_sec * 1000000 + ru.ru_utime.tv_usec);
	(*env)->SetLongField(env, times, (*env)->GetFieldID(env, tc, "kernelTime", "J"),
		(jlong)ru.ru_stime.tv_sec * 1000000 + ru.ru_stime.tv_usec);
}
