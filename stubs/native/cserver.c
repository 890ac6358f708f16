/*
 * Stand-in for the maker's native local content server libcserver: the natives of
 * LocalContentsServer, handed to the Java stand-in dlna.ContentServer (an HTTP server that
 * serves what is published to the addresses allowed for it). See standin.h.
 */
#include "standin.h"

#define LCS(name) Java_com_zendanor_ConsoletteLib_service_LocalContentsServer_JNI_1##name

static const char *SERVER = "dlna.ContentServer";

JNIEXPORT jboolean JNICALL LCS(start)(JNIEnv *env, jobject self, jstring ip, jshort port,
		jstring name)
{
	return unbox_boolean(env, standin_call(env, self, SERVER, "start", 3, ip,
			box_short(env, port), name));
}

JNIEXPORT jboolean JNICALL LCS(stop)(JNIEnv *env, jobject self)
{
	return unbox_boolean(env, standin_call(env, self, SERVER, "stop", 0));
}

JNIEXPORT jboolean JNICALL LCS(addContent)(JNIEnv *env, jobject self, jstring path, jstring file,
		jstring mime)
{
	return unbox_boolean(env, standin_call(env, self, SERVER, "addContent", 3, path, file, mime));
}

JNIEXPORT void JNICALL LCS(setRendererAccessControl)(JNIEnv *env, jobject self, jstring dmrIp,
		jstring dmrUdn, jstring path)
{
	standin_call(env, self, SERVER, "setRendererAccessControl", 3, dmrIp, dmrUdn, path);
}
