/*
 * Stand-in for the app's absent JNI library "native-lib" (loaded by utility/EmailUtil).
 * It answers the two native methods the app declares, from one setting instead of the
 * library's own hidden values: Java system property "iot.native", else env IOT_NATIVE.
 *   EmailUtil.emailform()        -> the setting itself (EmailUtil cuts it into the two
 *                                   Cognito identity pool ids, so it needs >= 64 characters)
 *   AESEncryption.intVal(serial) -> FNV-1a 32-bit hash of setting + serial (the module key seed)
 * stubs/device.js derives the same number from the same setting, so both sides agree on a key.
 * Build: stubs/native-lib/build.sh (writes libnative-lib.so beside this file).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static jstring setting(JNIEnv *env) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "iot.native"));
    if (value == NULL && getenv("IOT_NATIVE") != NULL && *getenv("IOT_NATIVE"))
        value = (*env)->NewStringUTF(env, getenv("IOT_NATIVE"));
    if (value == NULL)
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"),
                         "native-lib stand-in: set -Diot.native or IOT_NATIVE (stubs/README.md)");
    return value;
}

JNIEXPORT jstring JNICALL
Java_com_syroza_internetofthings_utility_EmailUtil_emailform(JNIEnv *env, jobject self) {
    return setting(env);
}

JNIEXPORT jint JNICALL
Java_com_syroza_internetofthings_utility_AESEncryption_intVal(JNIEnv *env, jobject self, jstring serial) {
    jstring value = setting(env);
    if (value == NULL) return 0;
    unsigned int h = 2166136261u;
    jstring parts[2] = {value, serial};
    for (int i = 0; i < 2; i++) {
        if (parts[i] == NULL) continue;
        const char *s = (*env)->GetStringUTFChars(env, parts[i], NULL);
        for (const char *p = s; *p; p++) h = (h ^ (unsigned char) *p) * 16777619u;
        (*env)->ReleaseStringUTFChars(env, parts[i], s);
    }
    return (jint) h;
}
