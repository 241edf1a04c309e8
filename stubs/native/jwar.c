/*
 * Stand-in for the maker's closed book-archive engine (libJwarEngineJNI), which no registry
 * serves: the JNI side of com.garsavel.engine.JwarEngine. Its archive is a plain tar file (not
 * encrypted, so the password passed to nativeOpen is not used).
 *
 * Item `index` of a classify is the tar entry "<classify>/<index>" (zici/0, zici/1, ...; the
 * classify "mp3 " keeps its trailing space: "mp3 /5"). The page odd/even attribute of a classify
 * is the number written as text in the entry "<classify>/attr" (decimal, or hex with 0x).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "tar.h"
#include "tarjni.h"

/* "<classify>/<suffix>" as a new string. */
static char *item_name(const char *classify, const char *suffix) {
    char *name = malloc(strlen(classify) + strlen(suffix) + 2);
    if (name) {
        sprintf(name, "%s/%s", classify, suffix);
    }
    return name;
}

JNIEXPORT jlong JNICALL Java_com_garsavel_engine_JwarEngine_nativeOpen(JNIEnv *env, jobject self,
        jstring path, jstring password) {
    (void) self;
    (void) password; /* the stand-in's archives are not encrypted */
    return tarjni_open(env, path);
}

JNIEXPORT void JNICALL Java_com_garsavel_engine_JwarEngine_nativeClose(JNIEnv *env, jobject self,
        jlong handle) {
    (void) env;
    (void) self;
    tar_handle_close((int64_t) handle);
}

/* Counts the entries "<classify>/<n>", n a decimal number without leading zeros. */
JNIEXPORT jint JNICALL Java_com_garsavel_engine_JwarEngine_nativeItemTotal(JNIEnv *env, jobject self,
        jlong handle, jstring top) {
    (void) self;
    char *classify = tarjni_utf8(env, top);
    jint total = 0;
    if (!classify) {
        return 0;
    }
    size_t len = strlen(classify);
    tar_lock();
    tar_archive *a = tar_handle_get((int64_t) handle);
    for (size_t i = 0; i < tar_count(a); i++) {
        const char *name = tar_name(a, i);
        if (strncmp(name, classify, len) != 0 || name[len] != '/') {
            continue;
        }
        const char *n = name + len + 1;
        size_t digits = strspn(n, "0123456789");
        if (digits > 0 && n[digits] == 0 && (n[0] != '0' || digits == 1)) {
            total++;
        }
    }
    tar_unlock();
    free(classify);
    return total;
}

JNIEXPORT jbyteArray JNICALL Java_com_garsavel_engine_JwarEngine_nativeItemContent(JNIEnv *env,
        jobject self, jlong handle, jstring top, jint index) {
    (void) self;
    char digits[16];
    char *classify = tarjni_utf8(env, top);
    if (!classify || index < 0) {
        free(classify);
        return NULL;
    }
    snprintf(digits, sizeof digits, "%d", (int) index);
    char *name = item_name(classify, digits);
    free(classify);
    jbyteArray result = tarjni_read(env, handle, name);
    free(name);
    return result;
}

JNIEXPORT jint JNICALL Java_com_garsavel_engine_JwarEngine_nativeItemAttr(JNIEnv *env, jobject self,
        jlong handle, jstring top) {
    (void) self;
    char *classify = tarjni_utf8(env, top);
    char *name = classify ? item_name(classify, "attr") : NULL;
    free(classify);
    size_t len = 0;
    tar_lock();
    unsigned char *data = name ? tar_read(tar_handle_get((int64_t) handle), name, &len) : NULL;
    tar_unlock();
    free(name);
    if (!data) {
        return 0;
    }
    char text[32];
    size_t n = len < sizeof text - 1 ? len : sizeof text - 1;
    memcpy(text, data, n);
    text[n] = 0;
    free(data);
    const char *s = text + strspn(text, " \t\r\n");
    int hex = s[0] == '0' && (s[1] == 'x' || s[1] == 'X');
    return (jint) strtol(s, NULL, hex ? 16 : 10);
}
