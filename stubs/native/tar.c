/*
 * Stand-in for the maker's closed archive engines (JwarEngineJNI, JwgtEngineJNI), which no
 * registry serves. The stand-in's archives are plain tar files; they are not encrypted, so the
 * password the Java side passes is not used. See tar.h.
 *
 * Reads ustar and GNU tar as GNU tar writes them: 512-byte headers with octal (or base-256)
 * sizes, the ustar name prefix, GNU long names ('L') and pax "path" records ('x').
 */
#define _XOPEN_SOURCE 700
#include "tar.h"

#include <fcntl.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define BLOCK 512

typedef struct {
    char *name;
    uint64_t offset; /* of the data in the file */
    uint64_t size;
    size_t seq;      /* position in the archive, so that the later of two equal names wins */
} tar_entry;

struct tar_archive {
    int fd;
    tar_entry *entries;
    size_t count;
};

typedef struct handle_node {
    int64_t id;
    tar_archive *archive;
    struct handle_node *next;
} handle_node;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static handle_node *g_handles = NULL;
static int64_t g_next_id = 1;

static const char *skip_dot_slash(const char *name) {
    while (name[0] == '.' && name[1] == '/') {
        name += 2;
    }
    return name;
}

static int read_full(int fd, void *buf, size_t len, uint64_t offset) {
    size_t done = 0;
    while (done < len) {
        ssize_t n = pread(fd, (char *) buf + done, len - done, (off_t) (offset + done));
        if (n <= 0) {
            return -1;
        }
        done += (size_t) n;
    }
    return 0;
}

/* An octal field (spaces/NULs around it), or GNU base-256 when the first byte has its top bit. */
static int parse_number(const unsigned char *f, size_t len, uint64_t *out) {
    uint64_t v = 0;
    size_t i = 0;
    if (f[0] & 0x80) {
        v = f[0] & 0x3F;
        for (i = 1; i < len; i++) {
            v = (v << 8) | f[i];
        }
        *out = v;
        return 0;
    }
    while (i < len && (f[i] == ' ' || f[i] == 0)) {
        i++;
    }
    if (i == len) {
        *out = 0;
        return 0;
    }
    for (; i < len && f[i] >= '0' && f[i] <= '7'; i++) {
        v = (v << 3) | (uint64_t) (f[i] - '0');
    }
    for (; i < len; i++) {
        if (f[i] != ' ' && f[i] != 0) {
            return -1;
        }
    }
    *out = v;
    return 0;
}

static int is_zero_block(const unsigned char *b) {
    for (int i = 0; i < BLOCK; i++) {
        if (b[i]) {
            return 0;
        }
    }
    return 1;
}

static int checksum_ok(const unsigned char *h) {
    uint64_t stored;
    long unsigned_sum = 0, signed_sum = 0;
    if (parse_number(h + 148, 8, &stored) != 0) {
        return 0;
    }
    for (int i = 0; i < BLOCK; i++) {
        unsigned char c = (i >= 148 && i < 156) ? ' ' : h[i];
        unsigned_sum += c;
        signed_sum += (signed char) c;
    }
    return (uint64_t) unsigned_sum == stored || (uint64_t) signed_sum == stored;
}

static char *field_string(const unsigned char *f, size_t len) {
    size_t n = 0;
    while (n < len && f[n]) {
        n++;
    }
    char *s = malloc(n + 1);
    if (s) {
        memcpy(s, f, n);
        s[n] = 0;
    }
    return s;
}

/* The value of the "path" record of a pax extended header ("<len> path=<value>\n" records). */
static char *pax_path(const char *data, size_t len) {
    size_t pos = 0;
    while (pos < len) {
        size_t rec = 0, p = pos;
        while (p < len && data[p] >= '0' && data[p] <= '9') {
            rec = rec * 10 + (size_t) (data[p++] - '0');
        }
        if (rec == 0 || pos + rec > len || p >= len || data[p] != ' ') {
            return NULL;
        }
        p++;
        const char *kv = data + p;
        size_t kvlen = pos + rec - p; /* includes the closing newline */
        if (kvlen > 5 && memcmp(kv, "path=", 5) == 0) {
            char *s = malloc(kvlen - 5);
            if (s) {
                memcpy(s, kv + 5, kvlen - 6);
                s[kvlen - 6] = 0;
            }
            return s;
        }
        pos += rec;
    }
    return NULL;
}

static int entry_cmp(const void *x, const void *y) {
    const tar_entry *a = x, *b = y;
    int c = strcmp(a->name, b->name);
    if (c) {
        return c;
    }
    return a->seq < b->seq ? -1 : (a->seq > b->seq);
}

static void archive_free(tar_archive *a) {
    if (!a) {
        return;
    }
    for (size_t i = 0; i < a->count; i++) {
        free(a->entries[i].name);
    }
    free(a->entries);
    if (a->fd >= 0) {
        close(a->fd);
    }
    free(a);
}

static int add_entry(tar_archive *a, size_t *cap, char *name, uint64_t offset, uint64_t size) {
    if (a->count == *cap) {
        size_t ncap = *cap ? *cap * 2 : 64;
        tar_entry *ne = realloc(a->entries, ncap * sizeof *ne);
        if (!ne) {
            return -1;
        }
        a->entries = ne;
        *cap = ncap;
    }
    const char *bare = skip_dot_slash(name);
    if (bare != name) {
        memmove(name, bare, strlen(bare) + 1);
    }
    a->entries[a->count].name = name;
    a->entries[a->count].offset = offset;
    a->entries[a->count].size = size;
    a->entries[a->count].seq = a->count;
    a->count++;
    return 0;
}

static tar_archive *archive_open(const char *path) {
    struct stat st;
    unsigned char h[BLOCK];
    size_t cap = 0;
    char *long_name = NULL;
    tar_archive *a = calloc(1, sizeof *a);
    if (!a) {
        return NULL;
    }
    a->fd = open(path, O_RDONLY);
    if (a->fd < 0 || fstat(a->fd, &st) != 0 || !S_ISREG(st.st_mode) || st.st_size < BLOCK) {
        archive_free(a);
        return NULL;
    }
    uint64_t file_size = (uint64_t) st.st_size, pos = 0;
    int headers = 0, end_mark = 0;
    while (pos + BLOCK <= file_size) {
        if (read_full(a->fd, h, BLOCK, pos) != 0) {
            break;
        }
        if (is_zero_block(h)) {
            end_mark = 1;
            break;
        }
        uint64_t size;
        if (!checksum_ok(h) || parse_number(h + 124, 12, &size) != 0 || pos + BLOCK + size > file_size) {
            if (headers == 0) { /* not a tar file */
                archive_free(a);
                return NULL;
            }
            break; /* a damaged tail: keep what came before */
        }
        headers++;
        uint64_t data = pos + BLOCK;
        char type = (char) h[156];
        if (type == 'L' || type == 'x') {
            char *buf = size < (1u << 20) ? malloc((size_t) size + 1) : NULL;
            if (buf && read_full(a->fd, buf, (size_t) size, data) == 0) {
                buf[size] = 0;
                free(long_name);
                if (type == 'L') {
                    long_name = buf;
                    buf = NULL;
                } else {
                    long_name = pax_path(buf, (size_t) size);
                }
            }
            free(buf);
        } else if (type == '0' || type == '\0' || type == '7') {
            char *name = long_name;
            long_name = NULL;
            if (!name) {
                char *base = field_string(h, 100);
                int posix = memcmp(h + 257, "ustar\0", 6) == 0 && h[345];
                if (base && posix) {
                    char *prefix = field_string(h + 345, 155);
                    name = prefix ? malloc(strlen(prefix) + strlen(base) + 2) : NULL;
                    if (name) {
                        strcpy(name, prefix);
                        strcat(name, "/");
                        strcat(name, base);
                    }
                    free(prefix);
                    free(base);
                } else {
                    name = base;
                }
            }
            if (!name || add_entry(a, &cap, name, data, size) != 0) {
                free(name);
                free(long_name);
                archive_free(a);
                return NULL;
            }
        } else if (type != 'K' && type != 'g') {
            free(long_name); /* a directory, link or device: its long name is used up */
            long_name = NULL;
        }
        pos = data + ((size + BLOCK - 1) / BLOCK) * BLOCK;
    }
    free(long_name);
    if (headers == 0 && !end_mark) {
        archive_free(a);
        return NULL;
    }
    /* sort by name, keep the last of each name */
    if (a->count > 1) {
        qsort(a->entries, a->count, sizeof *a->entries, entry_cmp);
    }
    size_t out = 0;
    for (size_t i = 0; i < a->count; i++) {
        if (i + 1 < a->count && strcmp(a->entries[i].name, a->entries[i + 1].name) == 0) {
            free(a->entries[i].name);
            continue;
        }
        a->entries[out++] = a->entries[i];
    }
    a->count = out;
    return a;
}

int64_t tar_handle_open(const char *path) {
    if (!path) {
        return 0;
    }
    tar_archive *a = archive_open(path);
    handle_node *node = a ? malloc(sizeof *node) : NULL;
    if (!node) {
        archive_free(a);
        return 0;
    }
    tar_lock();
    node->id = g_next_id++;
    node->archive = a;
    node->next = g_handles;
    g_handles = node;
    tar_unlock();
    return node->id;
}

void tar_handle_close(int64_t handle) {
    tar_lock();
    for (handle_node **p = &g_handles; *p; p = &(*p)->next) {
        if ((*p)->id == handle) {
            handle_node *node = *p;
            *p = node->next;
            archive_free(node->archive);
            free(node);
            break;
        }
    }
    tar_unlock();
}

void tar_lock(void) {
    pthread_mutex_lock(&g_lock);
}

void tar_unlock(void) {
    pthread_mutex_unlock(&g_lock);
}

tar_archive *tar_handle_get(int64_t handle) {
    for (handle_node *n = g_handles; n && handle != 0; n = n->next) {
        if (n->id == handle) {
            return n->archive;
        }
    }
    return NULL;
}

size_t tar_count(const tar_archive *a) {
    return a ? a->count : 0;
}

const char *tar_name(const tar_archive *a, size_t i) {
    return (a && i < a->count) ? a->entries[i].name : NULL;
}

unsigned char *tar_read(const tar_archive *a, const char *name, size_t *len) {
    if (!a || !name) {
        return NULL;
    }
    tar_entry key;
    key.name = (char *) skip_dot_slash(name);
    size_t lo = 0, hi = a->count;
    while (lo < hi) {
        size_t mid = lo + (hi - lo) / 2;
        int c = strcmp(a->entries[mid].name, key.name);
        if (c == 0) {
            const tar_entry *e = &a->entries[mid];
            unsigned char *buf = malloc(e->size ? (size_t) e->size : 1);
            if (!buf || read_full(a->fd, buf, (size_t) e->size, e->offset) != 0) {
                free(buf);
                return NULL;
            }
            *len = (size_t) e->size;
            return buf;
        }
        if (c < 0) {
            lo = mid + 1;
        } else {
            hi = mid;
        }
    }
    return NULL;
}

char *tar_utf16_to_utf8(const uint16_t *s, size_t n) {
    char *out = malloc(n * 3 + 1);
    size_t o = 0;
    if (!out) {
        return NULL;
    }
    for (size_t i = 0; i < n; i++) {
        uint32_t c = s[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && s[i + 1] >= 0xDC00 && s[i + 1] < 0xE000) {
            c = 0x10000 + ((c - 0xD800) << 10) + (s[++i] - 0xDC00);
        }
        if (c < 0x80) {
            out[o++] = (char) c;
        } else if (c < 0x800) {
            out[o++] = (char) (0xC0 | (c >> 6));
            out[o++] = (char) (0x80 | (c & 0x3F));
        } else if (c < 0x10000) {
            out[o++] = (char) (0xE0 | (c >> 12));
            out[o++] = (char) (0x80 | ((c >> 6) & 0x3F));
            out[o++] = (char) (0x80 | (c & 0x3F));
        } else {
            out[o++] = (char) (0xF0 | (c >> 18));
            out[o++] = (char) (0x80 | ((c >> 12) & 0x3F));
            out[o++] = (char) (0x80 | ((c >> 6) & 0x3F));
            out[o++] = (char) (0x80 | (c & 0x3F));
        }
    }
    out[o] = 0;
    return out;
}
