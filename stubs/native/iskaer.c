/* Stand-in for libiskaer, a vendor library that com.brisara.client.BtReaderClient loads (not to be
 * had). No Java class declares a native method from it, so it only has to load. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
