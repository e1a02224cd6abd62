/*
 * Stand-in for the MakSekure native library that LoadMakSekure loads. The real library hides the
 * ad service address; this one holds no address: MitAdsService returns the Java system property
 * ads.service.url, or "" when it is unset, so runs and tests point it at a service on this machine.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_word_flow_keyboard_train_MitUtils_LoadMakSekure_MitAdsService(JNIEnv *env, jobject self)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "ads.service.url"), (*env)->NewStringUTF(env, ""));
}
