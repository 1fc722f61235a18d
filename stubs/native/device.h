/*
 * Stand-in for the managed server's console device, which is not rebuilt here: the helpers that
 * iKVM.c and SharedLibrary.c share. What the device reports goes to Java's System.out, one line
 * each, starting "device:".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <sys/socket.h>

/* Prints "device: <message>" through System.out. */
static void report(JNIEnv *env, const char *format, ...)
{
	char line[1024] = "device: ";
	va_list args;
	va_start(args, format);
	vsnprintf(line + 8, sizeof line - 8, format, args);
	va_end(args);
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys,
		(*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jclass ps = (*env)->GetObjectClass(env, out);
	(*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V"),
		(*env)->NewStringUTF(env, line));
}

/* Whether a TCP connection to host:port opens within two seconds. */
static int tcp_reachable(const char *host, int port)
{
	struct addrinfo hints = { 0 }, *res, *ai;
	char service[16];
	int ok = 0;
	hints.ai_socktype = SOCK_STREAM;
	snprintf(service, sizeof service, "%d", port);
	if (getaddrinfo(host, service, &hints, &res) != 0)
		return 0;
	for (ai = res; ai != NULL && !ok; ai = ai->ai_next) {
		int fd = socket(ai->ai_family, SOCK_STREAM, 0);
		if (fd < 0)
			continue;
		fcntl(fd, F_SETFL, O_NONBLOCK);
		if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) {
			ok = 1;
		} else {
			struct pollfd p = { fd, POLLOUT, 0 };
			int err = 0;
			socklen_t len = sizeof err;
			if (poll(&p, 1, 2000) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) == 0 && err == 0)
				ok = 1;
		}
		close(fd);
	}
	freeaddrinfo(res);
	return ok;
}
