/*
 * Stand-in for the maker's native local content server libcserver. Its JNI functions
 * (LocalContentsServer) come with the service work.
 */
#include <jni.h>
