/*
 * Stand-in for the maker's closed resource-archive engine (libJwgtEngineJNI), which no registry
 * serves: the JNI side of com.garsavel.engine.JwgtEngine. Its archive is a plain tar file (not
 * encrypted, so the password passed to nativeOpen is not used). nativeRead(path) gives the bytes
 * of the tar entry named path (xml/menu.xml, json/menu.json, cover.jpg, mp3/a1.mp3, ...).
 */
#include <jni.h>
#include <stdlib.h>

#include "tar.h"

static char *utf8_of(JNIEnv *env, jstring s) {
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

JNIEXPORT jlong JNICALL Java_com_garsavel_engine_JwgtEngine_nativeOpen(JNIEnv *env, jobject self,
        jstring path, jstring password) {
    (void) self;
    (void) password; /* the stand-in's archives are not encrypted */
    char *p = utf8_of(env, path);
    jlong handle = p ? (jlong) tar_handle_open(p) : 0;
    free(p);
    return handle;
}

JNIEXPORT void JNICALL Java_com_garsavel_engine_JwgtEngine_nativeClose(JNIEnv *env, jobject self,
        jlong handle) {
    (void) env;
    (void) self;
    tar_handle_close((int64_t) handle);
}

JNIEXPORT jbyteArray JNICALL Java_com_garsavel_engine_JwgtEngine_nativeRead(JNIEnv *env, jobject self,
        jlong handle, jstring relativePath) {
    (void) self;
    char *name = utf8_of(env, relativePath);
    size_t len = 0;
    tar_lock();
    unsigned char *data = name ? tar_read(tar_handle_get((int64_t) handle), name, &len) : NULL;
    tar_unlock();
    free(name);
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
