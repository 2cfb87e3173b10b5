/*
 * Stand-in for the maker's native library "native-lib-imagetext" (JniUtils), which is not available.
 * decryptResByNameJNI returns the bytes of the named asset exactly as they are stored (the real assets and
 * their encoding are absent; the placeholder assets are stored plain), and encodeBytesJNI returns its input.
 * It decodes nothing.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_com_fennotro_imagetextmodule_utils_JniUtils_decryptResByNameJNI(JNIEnv *env, jclass clazz,
                                                                    jobject context, jstring assetName) {
    jclass contextClass = (*env)->GetObjectClass(env, context);
    jmethodID getAssets = (*env)->GetMethodID(env, contextClass, "getAssets",
                                              "()Landroid/content/res/AssetManager;");
    jobject assets = (*env)->CallObjectMethod(env, context, getAssets);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jmethodID open = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, assets), "open",
                                         "(Ljava/lang/String;)Ljava/io/InputStream;");
    jobject in = (*env)->CallObjectMethod(env, assets, open, assetName);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jclass streamClass = (*env)->GetObjectClass(env, in);
    jmethodID readAll = (*env)->GetMethodID(env, streamClass, "readAllBytes", "()[B");
    jobject bytes = (*env)->CallObjectMethod(env, in, readAll);
    jthrowable failure = (*env)->ExceptionOccurred(env);
    if (failure) (*env)->ExceptionClear(env);
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, streamClass, "close", "()V"));
    if (failure) {
        (*env)->ExceptionClear(env);
        (*env)->Throw(env, failure);
        return NULL;
    }
    return (jbyteArray) bytes;
}

JNIEXPORT jbyteArray JNICALL
Java_com_fennotro_imagetextmodule_utils_JniUtils_encodeBytesJNI(JNIEnv *env, jclass clazz, jbyteArray bytes) {
    return bytes;
}
