/* Stand-in for libwlt2bmp, the vendor's native ID-card photo decoder behind com.lzw.qlhs.Wlt2bmp
 * (not to be had). The vendor's secret photo format is not decoded: picUnpack checks the sizes and
 * fills the 102 x 126 pixels (3 bytes each: red, green, blue) with one grey, then reports 1 (ok). */
#include <jni.h>
#include <string.h>

#define PIXEL_BYTES (102 * 126 * 3)

JNIEXPORT jint JNICALL Java_com_lzw_qlhs_Wlt2bmp_picUnpack(JNIEnv *env, jclass cls, jbyteArray wlt, jbyteArray bmp)
{
    if (wlt == NULL || bmp == NULL || (*env)->GetArrayLength(env, wlt) < 1024
            || (*env)->GetArrayLength(env, bmp) < PIXEL_BYTES)
        return 0;
    jbyte *out = (*env)->GetByteArrayElements(env, bmp, NULL);
    memset(out, 0xB0, PIXEL_BYTES);
    (*env)->ReleaseByteArrayElements(env, bmp, out, 0);
    return 1;
}
