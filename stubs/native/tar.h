/*
 * Stand-in for the maker's closed archive engines (JwarEngineJNI, JwgtEngineJNI), which no
 * registry serves. The stand-in's archives are plain tar files (ustar, GNU or pax, as written by
 * `tar`); they are not encrypted, so the password the Java side passes is not used.
 *
 * A small tar reader: it opens a file, indexes its regular-file entries by name (a leading "./"
 * is ignored; of two entries with one name the later wins, as tar extracts them) and reads an
 * entry's bytes on demand. Archives are reached through handles (1, 2, 3, ...), never through raw
 * pointers, so a stale or repeated close and a read on a closed handle are harmless.
 */
#ifndef STUB_TAR_H
#define STUB_TAR_H

#include <stddef.h>
#include <stdint.h>

typedef struct tar_archive tar_archive;

/* Opens and indexes a tar file; returns a non-zero handle, or 0 when the file cannot be read or
 * is not a tar file. */
int64_t tar_handle_open(const char *path);
/* Frees the archive behind a handle; does nothing for 0 or an unknown handle. */
void tar_handle_close(int64_t handle);

/* All calls below run between tar_lock() and tar_unlock(); the archive from tar_handle_get stays
 * valid until tar_unlock(). */
void tar_lock(void);
void tar_unlock(void);
/* The open archive behind a handle, NULL for 0 or an unknown handle. */
tar_archive *tar_handle_get(int64_t handle);

/* Number of indexed entries, and the name of entry i (0 <= i < count). */
size_t tar_count(const tar_archive *a);
const char *tar_name(const tar_archive *a, size_t i);
/* Reads the entry called name (a leading "./" ignored) into a new buffer (free() it) and stores
 * its length in *len; returns NULL when there is no such entry or it cannot be read. */
unsigned char *tar_read(const tar_archive *a, const char *name, size_t *len);

/* UTF-16 (as Java holds strings) to a new NUL-terminated UTF-8 string (free() it). */
char *tar_utf16_to_utf8(const uint16_t *s, size_t n);

#endif
