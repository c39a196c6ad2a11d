/*
 * The app's native strings: the ad and service ids, "::"-separated. The real values are not part
 * of this source; each field is a placeholder of the right count.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_mobi_ixvenex_calculator_FireBaseInitializeApp_StringAdmobCode(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "unset::unset::unset::unset::unset::unset::unset::unset");
}

JNIEXPORT jstring JNICALL
Java_mobi_ixvenex_calculator_FireBaseInitializeApp_StringFBCode(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "unset::unset::unset::unset");
}
