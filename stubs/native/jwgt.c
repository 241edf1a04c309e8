/*
 * Stand-in for the maker's closed resource-archive engine (libJwgtEngineJNI), which no registry
 * serves: the JNI side of com.garsavel.engine.JwgtEngine. Its archive is a plain tar file (not
 * encrypted, so the password passed to nativeOpen is not used). nativeRead(path) gives the bytes
 * of the tar entry named path (xml/menu.xml, json/menu.json, cover.jpg, mp3/a1.mp3, ...).
 */
#include <jni.h>
#include <stdlib.h>

#include "tar.h"
#include "tarjni.h"

JNIEXPORT jlong JNICALL Java_com_garsavel_engine_JwgtEngine_nativeOpen(JNIEnv *env, jobject self,
        jstring path, jstring password) {
    (void) self;
    (void) password; /* the stand-in's archives are not encrypted */
    return tarjni_open(env, path);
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
    char *name = tarjni_utf8(env, relativePath);
    jbyteArray result = tarjni_read(env, handle, name);
    free(name);
    return result;
}
