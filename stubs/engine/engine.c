/*
 * Stand-in for the game's native engine (C++ through JNI), which is not part of this project.
 * It implements every `native` method the Java side declares; each only reports its name and
 * arguments as one line on Java's System.out ("native Class.method(arg, ...)"), where the
 * engine runner and the tests read it.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void report(JNIEnv *env, const char *fmt, ...)
{
	va_list ap;
	va_start(ap, fmt);
	int n = vsnprintf(NULL, 0, fmt, ap);
	va_end(ap);
	char *line = malloc(n + 1);
	va_start(ap, fmt);
	vsnprintf(line, n + 1, fmt, ap);
	va_end(ap);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass printStream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, text);
	(*env)->DeleteLocalRef(env, text);
	free(line);
}

/* The text of a Java object (String.valueOf), released by done(). */
static const char *text(JNIEnv *env, jobject value, jstring *held)
{
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
	*held = (jstring)(*env)->CallStaticObjectMethod(env, string, valueOf, value);
	return (*env)->GetStringUTFChars(env, *held, NULL);
}

static void done(JNIEnv *env, jstring held, const char *chars)
{
	(*env)->ReleaseStringUTFChars(env, held, chars);
}

static jint length(JNIEnv *env, jbyteArray data)
{
	return data == NULL ? -1 : (*env)->GetArrayLength(env, data);
}

#define APP(name) Java_com_daldavel_actionpuzzletown_normal_freefull_google_global_android_common_##name

JNIEXPORT void JNICALL APP(AGImageCache_jniResultPostImageFromUrl)(JNIEnv *env, jclass c, jstring url,
	jlong callbackRef, jbyteArray imgData, jint size, jint width, jint height)
{
	jstring h; const char *u = text(env, url, &h);
	report(env, "native AGImageCache.jniResultPostImageFromUrl(%s, %lld, bytes:%d, %d, %d, %d)",
		u, (long long)callbackRef, length(env, imgData), size, width, height);
	done(env, h, u);
}

JNIEXPORT void JNICALL APP(CUserDefined_nativeAKCDNAndroidThreadDownloadProgress)(JNIEnv *env, jclass c, jint result)
{
	report(env, "native CUserDefined.nativeAKCDNAndroidThreadDownloadProgress(%d)", result);
}

JNIEXPORT void JNICALL APP(CUserDefined_GameCenterCallback)(JNIEnv *env, jclass c, jint type)
{
	report(env, "native CUserDefined.GameCenterCallback(%d)", type);
}

JNIEXPORT void JNICALL APP(CUserDefined_LeaderboardClosed)(JNIEnv *env, jclass c)
{
	report(env, "native CUserDefined.LeaderboardClosed()");
}

JNIEXPORT void JNICALL APP(CUserDefined_AchievementClosed)(JNIEnv *env, jclass c)
{
	report(env, "native CUserDefined.AchievementClosed()");
}

JNIEXPORT void JNICALL APP(CUserDefined_GameCenterQuestCompletedCallback)(JNIEnv *env, jclass c, jstring questId, jstring milestoneId)
{
	jstring h1, h2; const char *q = text(env, questId, &h1), *m = text(env, milestoneId, &h2);
	report(env, "native CUserDefined.GameCenterQuestCompletedCallback(%s, %s)", q, m);
	done(env, h1, q); done(env, h2, m);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_C2SModuleResultDelegateJNI_JNIResultDelegate(JNIEnv *env, jclass c,
	jlong nativePointer, jint cmd, jstring json, jint code, jstring message)
{
	jstring h1, h2; const char *j = text(env, json, &h1), *m = text(env, message, &h2);
	report(env, "native C2SModuleResultDelegateJNI.JNIResultDelegate(%lld, %d, %s, %d, %s)",
		(long long)nativePointer, cmd, j, code, m);
	done(env, h1, j); done(env, h2, m);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_C2SModuleCompletionHandlerJNI_JNIComplete(JNIEnv *env, jobject self,
	jlong handler, jstring json, jint code, jstring message)
{
	jstring h1, h2; const char *j = text(env, json, &h1), *m = text(env, message, &h2);
	report(env, "native C2SModuleCompletionHandlerJNI.JNIComplete(%lld, %s, %d, %s)", (long long)handler, j, code, m);
	done(env, h1, j); done(env, h2, m);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_socialmedia_SocialMedia_jniInitialize(JNIEnv *env, jclass c, jobject socialMedia)
{
	report(env, "native SocialMedia.jniInitialize(%s)", socialMedia == NULL ? "null" : "SocialMedia");
}

JNIEXPORT void JNICALL Java_com_daldavel_module_socialmedia_SocialMedia_jniResultPostSocialMedia(JNIEnv *env, jclass c,
	jint actionType, jint subApiID, jint resultCode, jstring msg, jobject data1, jobject data2, jobject data3)
{
	jstring h0, h1, h2, h3;
	const char *m = text(env, msg, &h0), *d1 = text(env, data1, &h1), *d2 = text(env, data2, &h2), *d3 = text(env, data3, &h3);
	report(env, "native SocialMedia.jniResultPostSocialMedia(%d, %d, %d, %s, %s, %s, %s)",
		actionType, subApiID, resultCode, m, d1, d2, d3);
	done(env, h0, m); done(env, h1, d1); done(env, h2, d2); done(env, h3, d3);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_socialmedia_SocialMedia_jniResultPostImageFromUrl(JNIEnv *env, jclass c,
	jstring url, jint err, jbyteArray data, jint size, jint quality, jint imageType)
{
	jstring h; const char *u = text(env, url, &h);
	report(env, "native SocialMedia.jniResultPostImageFromUrl(%s, %d, bytes:%d, %d, %d, %d)",
		u, err, length(env, data), size, quality, imageType);
	done(env, h, u);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_socialmedia_SocialMedia_jniUninitialize(JNIEnv *env, jclass c)
{
	report(env, "native SocialMedia.jniUninitialize()");
}
