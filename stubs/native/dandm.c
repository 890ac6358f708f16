/*
 * Stand-in for the maker's native DLNA library libdandm: the natives of DlnaManagerService
 * (renderer discovery, handed to the Java stand-in dlna.Renderers) and of
 * ContentPlayerManagerImpl (media servers: dlna.MediaServers; renderer play state and its
 * monitoring: dlna.Player). Each function only hands the call on; see standin.h.
 */
#include "standin.h"

#define DMS(name) Java_com_zendanor_ConsoletteLib_service_DlnaManagerService_JNI_1##name
#define CPM(name) Java_com_zendanor_ConsoletteLib_service_ContentPlayerManagerImpl_JNI_1##name

static const char *RENDERERS = "dlna.Renderers";
static const char *SERVERS = "dlna.MediaServers";
static const char *PLAYER = "dlna.Player";

/* ---- DlnaManagerService ---- */

JNIEXPORT jint JNICALL DMS(start)(JNIEnv *env, jobject self, jobject obj, jstring lastDevice)
{
	return unbox_int(env, standin_call(env, self, RENDERERS, "start", 2, obj, lastDevice), 0);
}

JNIEXPORT void JNICALL DMS(stop)(JNIEnv *env, jobject self)
{
	standin_call(env, self, RENDERERS, "stop", 0);
}

JNIEXPORT void JNICALL DMS(searchDevice)(JNIEnv *env, jobject self)
{
	standin_call(env, self, RENDERERS, "searchDevice", 0);
}

JNIEXPORT void JNICALL DMS(refreshDmrInfoList)(JNIEnv *env, jobject self)
{
	standin_call(env, self, RENDERERS, "refreshDmrInfoList", 0);
}

JNIEXPORT jobject JNICALL DMS(getRendererByUdn)(JNIEnv *env, jobject self, jstring udn)
{
	return standin_call(env, self, RENDERERS, "getRendererByUdn", 1, udn);
}

JNIEXPORT jboolean JNICALL DMS(isLastDeviceFind)(JNIEnv *env, jobject self, jstring mac)
{
	return unbox_boolean(env, standin_call(env, self, RENDERERS, "isLastDeviceFind", 1, mac));
}

/* ---- ContentPlayerManagerImpl: media servers ---- */

JNIEXPORT void JNICALL CPM(addServerNotifyListener)(JNIEnv *env, jobject self)
{
	standin_call(env, self, SERVERS, "addServerNotifyListener", 0);
}

JNIEXPORT void JNICALL CPM(removeServerNotifyListener)(JNIEnv *env, jobject self)
{
	standin_call(env, self, SERVERS, "removeServerNotifyListener", 0);
}

JNIEXPORT jobjectArray JNICALL CPM(getServerList)(JNIEnv *env, jobject self)
{
	return (jobjectArray) standin_call(env, self, SERVERS, "getServerList", 0);
}

JNIEXPORT void JNICALL CPM(refreshDmsInfoList)(JNIEnv *env, jobject self)
{
	standin_call(env, self, SERVERS, "refreshDmsInfoList", 0);
}

JNIEXPORT jobjectArray JNICALL CPM(getContentList)(JNIEnv *env, jobject self, jstring udn,
		jstring id, jint offset, jint count, jstring filter)
{
	return (jobjectArray) standin_call(env, self, SERVERS, "getContentList", 5, udn, id,
			box_int(env, offset), box_int(env, count), filter);
}

JNIEXPORT jobjectArray JNICALL CPM(searchContentList)(JNIEnv *env, jobject self, jstring udn,
		jstring id, jint offset, jint count, jstring filter, jstring key, jint kind)
{
	return (jobjectArray) standin_call(env, self, SERVERS, "searchContentList", 7, udn, id,
			box_int(env, offset), box_int(env, count), filter, key, box_int(env, kind));
}

JNIEXPORT jint JNICALL CPM(getLastContentListCount)(JNIEnv *env, jobject self)
{
	return unbox_int(env, standin_call(env, self, SERVERS, "getLastContentListCount", 0), 0);
}

/* ---- ContentPlayerManagerImpl: renderer ---- */

JNIEXPORT jboolean JNICALL CPM(play)(JNIEnv *env, jobject self, jstring udn)
{
	return unbox_boolean(env, standin_call(env, self, PLAYER, "play", 1, udn));
}

JNIEXPORT jboolean JNICALL CPM(pause)(JNIEnv *env, jobject self, jstring udn)
{
	return unbox_boolean(env, standin_call(env, self, PLAYER, "pause", 1, udn));
}

JNIEXPORT jboolean JNICALL CPM(stop)(JNIEnv *env, jobject self, jstring udn)
{
	return unbox_boolean(env, standin_call(env, self, PLAYER, "stop", 1, udn));
}

JNIEXPORT jboolean JNICALL CPM(next)(JNIEnv *env, jobject self, jstring udn)
{
	return unbox_boolean(env, standin_call(env, self, PLAYER, "next", 1, udn));
}

JNIEXPORT jboolean JNICALL CPM(previous)(JNIEnv *env, jobject self, jstring udn)
{
	return unbox_boolean(env, standin_call(env, self, PLAYER, "previous", 1, udn));
}

JNIEXPORT void JNICALL CPM(seek)(JNIEnv *env, jobject self, jstring udn, jint sec)
{
	standin_call(env, self, PLAYER, "seek", 2, udn, box_int(env, sec));
}

JNIEXPORT jint JNICALL CPM(setContent)(JNIEnv *env, jobject self, jstring renderer,
		jstring server, jstring objectId)
{
	return unbox_int(env, standin_call(env, self, PLAYER, "setContent", 3, renderer, server,
			objectId), -1);
}

JNIEXPORT jint JNICALL CPM(setLocalContent)(JNIEnv *env, jobject self, jstring renderer,
		jstring publishUri, jstring didl)
{
	return unbox_int(env, standin_call(env, self, PLAYER, "setLocalContent", 3, renderer,
			publishUri, didl), -1);
}

JNIEXPORT void JNICALL CPM(startStateMonitoring)(JNIEnv *env, jobject self, jstring udn,
		jobject obj, jboolean isHLS)
{
	standin_call(env, self, PLAYER, "startStateMonitoring", 3, udn, obj, box_boolean(env, isHLS));
}

JNIEXPORT void JNICALL CPM(setMonitoringFlag)(JNIEnv *env, jobject self, jint flag)
{
	standin_call(env, self, PLAYER, "setMonitoringFlag", 1, box_int(env, flag));
}

JNIEXPORT void JNICALL CPM(endStateMonitoring)(JNIEnv *env, jobject self)
{
	standin_call(env, self, PLAYER, "endStateMonitoring", 0);
}

JNIEXPORT jobject JNICALL CPM(getContentPlayerStatus)(JNIEnv *env, jobject self, jstring udn,
		jint zone, jboolean isHLS, jint fields)
{
	return standin_call(env, self, PLAYER, "getContentPlayerStatus", 4, udn, box_int(env, zone),
			box_boolean(env, isHLS), box_int(env, fields));
}

JNIEXPORT jboolean JNICALL CPM(setPlayZone)(JNIEnv *env, jobject self, jstring udn, jstring zone)
{
	return unbox_boolean(env, standin_call(env, self, PLAYER, "setPlayZone", 2, udn, zone));
}

JNIEXPORT jboolean JNICALL CPM(setMute)(JNIEnv *env, jobject self, jstring udn, jint zone,
		jboolean mute, jboolean isHLS)
{
	return unbox_boolean(env, standin_call(env, self, PLAYER, "setMute", 4, udn,
			box_int(env, zone), box_boolean(env, mute), box_boolean(env, isHLS)));
}

JNIEXPORT jobject JNICALL CPM(setVolume)(JNIEnv *env, jobject self, jstring udn, jint zone,
		jstring level, jboolean isHLS)
{
	return standin_call(env, self, PLAYER, "setVolume", 4, udn, box_int(env, zone), level,
			box_boolean(env, isHLS));
}

JNIEXPORT void JNICALL CPM(favorites)(JNIEnv *env, jobject self, jstring favorites)
{
	standin_call(env, self, PLAYER, "favorites", 1, favorites);
}

JNIEXPORT jobject JNICALL CPM(getContent)(JNIEnv *env, jobject self, jstring udn, jstring ip,
		jboolean isHLS)
{
	return standin_call(env, self, PLAYER, "getContent", 3, udn, ip, box_boolean(env, isHLS));
}
