/*
 * Part of the stand-ins for the maker's closed archive engines (see tar.h): the JNI helpers
 * that jwar.c and jwgt.c share.
 */
#include <stdlib.h>

#include "tar.h"
#include "tarjni.h"

char *tarjni_utf8(JNIEnv *env, jstring s) {
    if (!s) {
        return NULL;
    }
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *chars = (*env)->GetStringChars(env, s, NULL);
    if (!chars) {
        return NULL;
    }
    char *out = tar_utf16_to_utf8((const uint16_t *) chars, (size_t) n);
    (*env)->ReleaseStringChars(env, s, chars);
    return out;
}

jlong tarjni_open(JNIEnv *env, jstring path) {
    char *p = tarjni_utf8(env, path);
    jlong handle = p ? (jlong) tar_handle_open(p) : 0;
    free(p);
    return handle;
}

jbyteArray tarjni_read(JNIEnv *env, jlong handle, const char *name) {
    size_t len = 0;
    tar_lock();
    unsigned char *data = name ? tar_read(tar_handle_get((int64_t) handle), name, &len) : NULL;
    tar_unlock();
    if (!data) {
        return NULL;
    }
    jbyteArray result = (*env)->NewByteArray(env, (jsize) len);
    if (result) {
        (*env)->SetByteArrayRegion(env, result, 0, (jsize) len, (const jbyte *) data);
    }
    free(data);
    return result;
}
