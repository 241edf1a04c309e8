/*
 * The JNI side that the two archive stand-ins (jwar.c, jwgt.c) share: Java strings to UTF-8,
 * opening a book, and an entry's bytes as a Java byte array.
 */
#ifndef STUB_TARJNI_H
#define STUB_TARJNI_H

#include <jni.h>

/* A Java string as a new UTF-8 string (free() it); NULL for NULL. */
char *tarjni_utf8(JNIEnv *env, jstring s);
/* Opens the tar file at path: a non-zero handle, or 0. */
jlong tarjni_open(JNIEnv *env, jstring path);
/* The bytes of the entry called name in the archive behind handle, or NULL when there is none
 * (name may be NULL). */
jbyteArray tarjni_read(JNIEnv *env, jlong handle, const char *name);

#endif
