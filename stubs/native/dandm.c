/*
 * Stand-in for the maker's native DLNA library libdandm. Its JNI functions
 * (DlnaManagerService, ContentPlayerManagerImpl) come with the service work.
 */
#include <jni.h>
