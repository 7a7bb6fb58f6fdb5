/*
 * Stand-in for the game engine's native side (the host's C++ engine, which cannot be had here).
 * It implements the native methods that the library's Java code calls; each prints one line to
 * stderr naming the call and its arguments, and does nothing else. Built by pom.xml into
 * target/native/libengine.so and loaded by the example's Activity.
 */
#include <jni.h>
#include <stdio.h>

static void print_string(JNIEnv *env, const char *name, jstring value)
{
	if (value == NULL) {
		fprintf(stderr, " %s=null", name);
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	fprintf(stderr, " %s=%s", name, chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
}

static void print_object(JNIEnv *env, const char *name, jobject value)
{
	if (value == NULL) {
		fprintf(stderr, " %s=null", name);
		return;
	}
	jclass cls = (*env)->GetObjectClass(env, value);
	jmethodID toString = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
	jstring text = (jstring)(*env)->CallObjectMethod(env, value, toString);
	print_string(env, name, text);
}

JNIEXPORT void JNICALL Java_com_pelvotia_lib_NativeBridge_callNativeStaticMethod(
	JNIEnv *env, jclass cls, jstring className, jstring methodName, jobject params)
{
	fprintf(stderr, "[engine] NativeBridge.callNativeStaticMethod");
	print_string(env, "className", className);
	print_string(env, "methodName", methodName);
	print_object(env, "params", params);
	fprintf(stderr, "\n");
}

static void share_result(JNIEnv *env, const char *call, jstring errStr, jint errCode)
{
	fprintf(stderr, "[engine] ShareSDK.%s", call);
	print_string(env, "errStr", errStr);
	fprintf(stderr, " errCode=%d\n", (int)errCode);
}

JNIEXPORT void JNICALL Java_com_pelvotia_lib_ShareSDK_didShareFinish(JNIEnv *env, jclass cls, jstring errStr, jint errCode)
{
	share_result(env, "didShareFinish", errStr, errCode);
}

JNIEXPORT void JNICALL Java_com_pelvotia_lib_ShareSDK_didLikeFinish(JNIEnv *env, jclass cls, jstring errStr, jint errCode)
{
	share_result(env, "didLikeFinish", errStr, errCode);
}

JNIEXPORT void JNICALL Java_com_pelvotia_lib_ShareSDK_didInviteFinish(JNIEnv *env, jclass cls, jstring errStr, jint errCode)
{
	share_result(env, "didInviteFinish", errStr, errCode);
}

static void task_completion(JNIEnv *env, const char *task, jint taskId, jobject response, jobject error)
{
	fprintf(stderr, "[engine] %s.didNativeComlection taskId=%d", task, (int)taskId);
	print_object(env, "response", response);
	print_object(env, "error", error);
	fprintf(stderr, "\n");
}

static void task_progress(const char *task, jint taskId, jlong current, jlong total)
{
	fprintf(stderr, "[engine] %s.didNativeProgress taskId=%d current=%lld total=%lld\n",
		task, (int)taskId, (long long)current, (long long)total);
}

JNIEXPORT void JNICALL Java_com_pelvotia_lib_HttpDownloadTask_didNativeComlection(
	JNIEnv *env, jclass cls, jint taskId, jobject response, jobject error)
{
	task_completion(env, "HttpDownloadTask", taskId, response, error);
}

JNIEXPORT void JNICALL Java_com_pelvotia_lib_HttpDownloadTask_didNativeProgress(
	JNIEnv *env, jclass cls, jint taskId, jlong current, jlong total)
{
	task_progress("HttpDownloadTask", taskId, current, total);
}

JNIEXPORT void JNICALL Java_com_pelvotia_lib_HttpUploadTask_didNativeComlection(
	JNIEnv *env, jclass cls, jint taskId, jobject response, jobject error)
{
	task_completion(env, "HttpUploadTask", taskId, response, error);
}

JNIEXPORT void JNICALL Java_com_pelvotia_lib_HttpUploadTask_didNativeProgress(
	JNIEnv *env, jclass cls, jint taskId, jlong current, jlong total)
{
	task_progress("HttpUploadTask", taskId, current, total);
}

JNIEXPORT void JNICALL Java_com_pelvotia_lib_RemotePushSDK_didRegisterFinish(JNIEnv *env, jclass cls, jstring info)
{
	fprintf(stderr, "[engine] RemotePushSDK.didRegisterFinish");
	print_string(env, "strInfo", info);
	fprintf(stderr, "\n");
}
