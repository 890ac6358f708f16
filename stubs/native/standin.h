/*
 * Shared by the native stand-ins (dandm.c, cserver.c), which stand in for the maker's native
 * libraries. Each JNI function hands its call to a static method of a Java stand-in class in
 * stubs/ with the shape
 *     public static Object name(Object self, Object[] args)
 * The class is loaded through the class loader of the calling object's class, so that under
 * Robolectric the sandbox's copy of the stand-in class (and of the app classes it uses) is the
 * one called. No native threads: the Java stand-in does all threading and callbacks.
 */
#ifndef STANDIN_H
#define STANDIN_H

#include <jni.h>
#include <stdarg.h>

/* Calls cls.method(self, {args...}) and returns its result (NULL if it threw). */
static inline jobject standin_call(JNIEnv *env, jobject self, const char *cls, const char *method,
		int argc, ...)
{
	jclass selfClass = (*env)->GetObjectClass(env, self);
	jclass classClass = (*env)->FindClass(env, "java/lang/Class");
	jmethodID getLoader = (*env)->GetMethodID(env, classClass, "getClassLoader",
			"()Ljava/lang/ClassLoader;");
	jobject loader = (*env)->CallObjectMethod(env, selfClass, getLoader);
	jclass loaderClass = (*env)->FindClass(env, "java/lang/ClassLoader");
	jmethodID loadClass = (*env)->GetMethodID(env, loaderClass, "loadClass",
			"(Ljava/lang/String;)Ljava/lang/Class;");
	jclass target = (jclass) (*env)->CallObjectMethod(env, loader, loadClass,
			(*env)->NewStringUTF(env, cls));
	if ((*env)->ExceptionCheck(env)) {
		return NULL;
	}
	jmethodID m = (*env)->GetStaticMethodID(env, target, method,
			"(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
	if (m == NULL) {
		return NULL;
	}
	jobjectArray args = (*env)->NewObjectArray(env, argc,
			(*env)->FindClass(env, "java/lang/Object"), NULL);
	va_list ap;
	va_start(ap, argc);
	for (int i = 0; i < argc; i++) {
		(*env)->SetObjectArrayElement(env, args, i, va_arg(ap, jobject));
	}
	va_end(ap);
	return (*env)->CallStaticObjectMethod(env, target, m, self, args);
}

static inline jobject box_int(JNIEnv *env, jint v)
{
	jclass c = (*env)->FindClass(env, "java/lang/Integer");
	return (*env)->CallStaticObjectMethod(env, c,
			(*env)->GetStaticMethodID(env, c, "valueOf", "(I)Ljava/lang/Integer;"), v);
}

static inline jobject box_short(JNIEnv *env, jshort v)
{
	jclass c = (*env)->FindClass(env, "java/lang/Short");
	return (*env)->CallStaticObjectMethod(env, c,
			(*env)->GetStaticMethodID(env, c, "valueOf", "(S)Ljava/lang/Short;"), v);
}

static inline jobject box_boolean(JNIEnv *env, jboolean v)
{
	jclass c = (*env)->FindClass(env, "java/lang/Boolean");
	return (*env)->CallStaticObjectMethod(env, c,
			(*env)->GetStaticMethodID(env, c, "valueOf", "(Z)Ljava/lang/Boolean;"), v);
}

/* false for null or when an exception is pending */
static inline jboolean unbox_boolean(JNIEnv *env, jobject o)
{
	if (o == NULL || (*env)->ExceptionCheck(env)) {
		return JNI_FALSE;
	}
	jclass c = (*env)->FindClass(env, "java/lang/Boolean");
	return (*env)->CallBooleanMethod(env, o, (*env)->GetMethodID(env, c, "booleanValue", "()Z"));
}

/* dflt for null or when an exception is pending */
static inline jint unbox_int(JNIEnv *env, jobject o, jint dflt)
{
	if (o == NULL || (*env)->ExceptionCheck(env)) {
		return dflt;
	}
	jclass c = (*env)->FindClass(env, "java/lang/Integer");
	return (*env)->CallIntMethod(env, o, (*env)->GetMethodID(env, c, "intValue", "()I"));
}

#endif
