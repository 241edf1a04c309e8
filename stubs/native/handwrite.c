/*
 * Stand-in for the closed handwriting recogniser (native library VanhonHandleWriteJNI) that
 * jxw.ime.handlewrite.HandleWriteDecoder loads. It is not the real engine: it knows only the
 * characters listed in its data file and ranks them by plain point-cloud distance.
 *
 * Natives (class jxw.ime.handlewrite.HandleWriteDecoder):
 *   init(FileDescriptor fd, long offset, long len)  reads len bytes at offset of fd (the asset
 *       handwrite/aiwrite.mp3, opened with AssetManager.openFd; len < 0: up to the end of the
 *       file) and parses them; true when at least one character was read.
 *   setParam(int id, long value)  stores the value; always true. iHCR_PARAM_MAXCANDNUM (3) with
 *       a value of 1..5 limits the number of candidates.
 *   recognize(int[] xy)  flat x,y pairs as HandleWriteView collects them; a (-1,-1) pair ends a
 *       stroke and is skipped. Returns the best characters, at most five, best first, with '\0'
 *       between them; null before init, for a null array or when no point is left.
 *   free()  releases what init read.
 *
 * Data format (a UTF-8 text file, despite the .mp3 name that keeps it uncompressed in the APK):
 *   - one character per line: the character, then its strokes on a grid (0..10, x to the right,
 *     y downwards); a stroke is a polyline of points "x,y" separated by spaces, strokes are
 *     separated by " / ":   十 0,4 10,4 / 5,0 5,10
 *   - numbers may have decimals; empty lines and lines starting with '#' are ignored.
 *   - a character may have several lines (variant forms); each line is ranked on its own, so a
 *     character can be named more than once (HandleWriteView keeps its first place).
 *
 * Recognition: the written points (consecutive points are joined and filled in; when no (-1,-1)
 * marks the stroke ends, a gap wider than a fifth of the box counts as a pen lift, since
 * HandleWriteView marks only lifts outside the pad) and each character's strokes (sampled along the
 * polylines) are both scaled into a unit box keeping their aspect ratio, centred. The score is
 * the mean distance from each written point to the nearest reference point plus the mean
 * distance from each reference point to the nearest written point; lowest score first.
 */
#include <jni.h>
#include <errno.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define MAX_CAND 5
#define MAX_DATA (4 * 1024 * 1024)
#define STEP 0.02f      /* sampling step in the unit box */
#define JOIN_GAP 0.2f   /* written points closer than this are one stroke */
#define MAX_INPUT 4000  /* written points kept after filling in */
#define NPARAM 16

typedef struct { float x, y; } pt;

typedef struct {
    jchar ch;
    pt *pts;    /* sampled reference points, in the unit box */
    int n;
} glyph;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static glyph *glyphs;
static int nglyphs;
static jlong params[NPARAM];
static int params_set[NPARAM];

/* ---- growable point list ---- */
typedef struct { pt *p; int n, cap; } ptlist;

static int push(ptlist *l, float x, float y)
{
    if (l->n == l->cap) {
        int cap = l->cap ? l->cap * 2 : 64;
        pt *np = realloc(l->p, cap * sizeof(pt));
        if (!np) return 0;
        l->p = np;
        l->cap = cap;
    }
    l->p[l->n].x = x;
    l->p[l->n].y = y;
    l->n++;
    return 1;
}

/* Scale/offset that put the box of pts[0..n) into the unit box, aspect kept, centred. */
static void unit_box(const pt *p, int n, float *sx, float *ox, float *oy)
{
    float minx = p[0].x, maxx = p[0].x, miny = p[0].y, maxy = p[0].y;
    for (int i = 1; i < n; i++) {
        if (p[i].x < minx) minx = p[i].x;
        if (p[i].x > maxx) maxx = p[i].x;
        if (p[i].y < miny) miny = p[i].y;
        if (p[i].y > maxy) maxy = p[i].y;
    }
    float w = maxx - minx, h = maxy - miny;
    float s = w > h ? w : h;
    if (s <= 0) s = 1;
    *sx = 1.0f / s;
    *ox = -minx / s + (1.0f - w / s) / 2;
    *oy = -miny / s + (1.0f - h / s) / 2;
}

/* Appends the points from a to b (b included, a not) at about STEP apart. */
static int fill_segment(ptlist *out, pt a, pt b)
{
    float dx = b.x - a.x, dy = b.y - a.y;
    int k = (int) (sqrtf(dx * dx + dy * dy) / STEP);
    for (int i = 1; i <= k; i++) {
        float t = (float) i / (k + 1);
        if (!push(out, a.x + dx * t, a.y + dy * t)) return 0;
    }
    return push(out, b.x, b.y);
}

static void release(void)
{
    for (int i = 0; i < nglyphs; i++) free(glyphs[i].pts);
    free(glyphs);
    glyphs = NULL;
    nglyphs = 0;
}

/* Decodes one UTF-8 character at s; returns its length, 0 when not a BMP character. */
static int utf8_char(const unsigned char *s, const unsigned char *end, jchar *out)
{
    if (s >= end) return 0;
    if (s[0] < 0x80) { *out = s[0]; return 1; }
    if ((s[0] & 0xE0) == 0xC0 && s + 1 < end) {
        *out = (jchar) (((s[0] & 0x1F) << 6) | (s[1] & 0x3F));
        return 2;
    }
    if ((s[0] & 0xF0) == 0xE0 && s + 2 < end) {
        *out = (jchar) (((s[0] & 0x0F) << 12) | ((s[1] & 0x3F) << 6) | (s[2] & 0x3F));
        return 3;
    }
    return 0;
}

/* Parses one data line (without its newline); adds a glyph when it holds a character and points. */
static int parse_line(const char *line, const char *end, glyph *g)
{
    jchar ch;
    int len = utf8_char((const unsigned char *) line, (const unsigned char *) end, &ch);
    if (len == 0 || ch == '#' || ch == ' ' || ch == '\t' || ch == '\r') return 0;

    /* the vertices, with stroke starts marked */
    ptlist v = {0};
    int *starts = NULL, nstarts = 0, cap = 0, newstroke = 1;
    char buf[64];
    const char *s = line + len;
    while (s < end) {
        while (s < end && (*s == ' ' || *s == '\t' || *s == '\r')) s++;
        if (s >= end) break;
        if (*s == '/') { newstroke = 1; s++; continue; }
        const char *t = s;
        while (t < end && *t != ' ' && *t != '\t' && *t != '\r' && *t != '/') t++;
        size_t n = (size_t) (t - s) < sizeof buf - 1 ? (size_t) (t - s) : sizeof buf - 1;
        memcpy(buf, s, n);
        buf[n] = 0;
        s = t;
        char *comma, *rest;
        float x = strtof(buf, &comma);
        if (comma == buf || *comma != ',') continue;
        float y = strtof(comma + 1, &rest);
        if (rest == comma + 1 || *rest) continue;
        if (newstroke) {
            if (nstarts == cap) {
                cap = cap ? cap * 2 : 8;
                int *ns = realloc(starts, cap * sizeof(int));
                if (!ns) goto fail;
                starts = ns;
            }
            starts[nstarts++] = v.n;
            newstroke = 0;
        }
        if (!push(&v, x, y)) goto fail;
    }
    if (v.n == 0) { free(starts); return 0; }

    float sc, ox, oy;
    unit_box(v.p, v.n, &sc, &ox, &oy);
    for (int i = 0; i < v.n; i++) {
        v.p[i].x = v.p[i].x * sc + ox;
        v.p[i].y = v.p[i].y * sc + oy;
    }
    ptlist out = {0};
    for (int k = 0; k < nstarts; k++) {
        int from = starts[k], to = k + 1 < nstarts ? starts[k + 1] : v.n;
        if (!push(&out, v.p[from].x, v.p[from].y)) { free(out.p); goto fail; }
        for (int i = from + 1; i < to; i++)
            if (!fill_segment(&out, v.p[i - 1], v.p[i])) { free(out.p); goto fail; }
    }
    free(v.p);
    free(starts);
    g->ch = ch;
    g->pts = out.p;
    g->n = out.n;
    return 1;
fail:
    free(v.p);
    free(starts);
    return -1;
}

static int parse(const char *data, size_t size)
{
    const char *s = data, *end = data + size;
    if (size >= 3 && memcmp(s, "\xEF\xBB\xBF", 3) == 0) s += 3;
    int cap = 0;
    while (s < end) {
        const char *e = memchr(s, '\n', (size_t) (end - s));
        if (!e) e = end;
        if (nglyphs == cap) {
            cap = cap ? cap * 2 : 64;
            glyph *ng = realloc(glyphs, cap * sizeof(glyph));
            if (!ng) return 0;
            glyphs = ng;
        }
        if (parse_line(s, e, &glyphs[nglyphs]) > 0) nglyphs++;
        s = e + 1;
    }
    return nglyphs > 0;
}

/* File descriptor number of a java.io.FileDescriptor: Android names the field descriptor, the
 * desktop JVM fd. */
static int fd_of(JNIEnv *env, jobject fdobj)
{
    if (!fdobj) return -1;
    jclass c = (*env)->GetObjectClass(env, fdobj);
    jfieldID f = (*env)->GetFieldID(env, c, "descriptor", "I");
    if (!f) {
        (*env)->ExceptionClear(env);
        f = (*env)->GetFieldID(env, c, "fd", "I");
        if (!f) {
            (*env)->ExceptionClear(env);
            return -1;
        }
    }
    return (*env)->GetIntField(env, fdobj, f);
}

JNIEXPORT jboolean JNICALL Java_jxw_ime_handlewrite_HandleWriteDecoder_init
  (JNIEnv *env, jclass cls, jobject fdobj, jlong offset, jlong len)
{
    (void) cls;
    int fd = fd_of(env, fdobj);
    if (fd < 0 || offset < 0) return JNI_FALSE;
    if (len < 0) {
        struct stat st;
        if (fstat(fd, &st) != 0 || st.st_size < offset) return JNI_FALSE;
        len = st.st_size - offset;
    }
    if (len == 0 || len > MAX_DATA) return JNI_FALSE;
    char *data = malloc((size_t) len);
    if (!data) return JNI_FALSE;
    size_t got = 0;
    while (got < (size_t) len) {
        ssize_t r = pread(fd, data + got, (size_t) len - got, (off_t) (offset + got));
        if (r < 0 && errno == EINTR) continue;
        if (r <= 0) break;
        got += (size_t) r;
    }
    pthread_mutex_lock(&lock);
    release();
    int ok = got == (size_t) len && parse(data, got);
    if (!ok) release();
    pthread_mutex_unlock(&lock);
    free(data);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_jxw_ime_handlewrite_HandleWriteDecoder_setParam
  (JNIEnv *env, jclass cls, jint id, jlong value)
{
    (void) env; (void) cls;
    pthread_mutex_lock(&lock);
    if (id >= 0 && id < NPARAM) {
        params[id] = value;
        params_set[id] = 1;
    }
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/* Mean distance from each point of a to its nearest point of b. */
static float mean_nearest(const pt *a, int na, const pt *b, int nb)
{
    double sum = 0;
    for (int i = 0; i < na; i++) {
        float best = 1e30f;
        for (int j = 0; j < nb; j++) {
            float dx = a[i].x - b[j].x, dy = a[i].y - b[j].y, d = dx * dx + dy * dy;
            if (d < best) best = d;
        }
        sum += sqrtf(best);
    }
    return (float) (sum / na);
}

/* The written points in the unit box, gaps within a stroke filled in; n = 0 when there are none. */
static ptlist written(const jint *xy, jsize len)
{
    ptlist raw = {0}, out = {0};
    ptlist none = {0};
    int *lift = NULL;   /* lift[i]: a stroke end lies between raw point i-1 and i */
    int liftcap = 0, pending = 0;
    for (jsize i = 0; i + 1 < len; i += 2) {
        if (xy[i] == -1 && xy[i + 1] == -1) { pending = 1; continue; }
        if (!push(&raw, (float) xy[i], (float) xy[i + 1])) goto fail;
        if (raw.n > liftcap) {
            liftcap = raw.cap;
            int *nl = realloc(lift, liftcap * sizeof(int));
            if (!nl) goto fail;
            lift = nl;
        }
        lift[raw.n - 1] = pending;
        pending = 0;
    }
    if (raw.n == 0) goto fail;
    int marked = 0;   /* with stroke ends marked, every gap inside a stroke is filled in */
    for (int i = 0; i < raw.n; i++) marked |= lift[i];
    marked |= pending;
    float sc, ox, oy;
    unit_box(raw.p, raw.n, &sc, &ox, &oy);
    for (int i = 0; i < raw.n; i++) {
        pt p = { raw.p[i].x * sc + ox, raw.p[i].y * sc + oy };
        int ok;
        if (i > 0 && !lift[i]
                && (marked || hypotf(p.x - out.p[out.n - 1].x, p.y - out.p[out.n - 1].y) < JOIN_GAP))
            ok = fill_segment(&out, out.p[out.n - 1], p);
        else
            ok = push(&out, p.x, p.y);
        if (!ok) { free(out.p); goto fail; }
    }
    free(raw.p);
    free(lift);
    if (out.n > MAX_INPUT) {   /* keep an even spread of at most MAX_INPUT points */
        int k = 0;
        for (int i = 0; i < MAX_INPUT; i++) out.p[k++] = out.p[(long) i * out.n / MAX_INPUT];
        out.n = k;
    }
    return out;
fail:
    free(raw.p);
    free(lift);
    return none;
}

JNIEXPORT jcharArray JNICALL Java_jxw_ime_handlewrite_HandleWriteDecoder_recognize
  (JNIEnv *env, jclass cls, jintArray events)
{
    (void) cls;
    if (!events) return NULL;
    jsize len = (*env)->GetArrayLength(env, events);
    jint *xy = (*env)->GetIntArrayElements(env, events, NULL);
    if (!xy) return NULL;
    ptlist in = written(xy, len);
    (*env)->ReleaseIntArrayElements(env, events, xy, JNI_ABORT);
    if (in.n == 0) return NULL;

    jchar best[MAX_CAND];
    float bestscore[MAX_CAND];
    int nbest = 0, limit = MAX_CAND;
    pthread_mutex_lock(&lock);
    if (params_set[3] && params[3] >= 1 && params[3] < MAX_CAND) limit = (int) params[3];
    for (int g = 0; g < nglyphs; g++) {
        float score = mean_nearest(in.p, in.n, glyphs[g].pts, glyphs[g].n)
                    + mean_nearest(glyphs[g].pts, glyphs[g].n, in.p, in.n);
        int pos = nbest;   /* insertion into the sorted best list; ties keep data order */
        while (pos > 0 && score < bestscore[pos - 1]) pos--;
        if (pos >= limit) continue;
        if (nbest < limit) nbest++;
        for (int k = nbest - 1; k > pos; k--) {
            best[k] = best[k - 1];
            bestscore[k] = bestscore[k - 1];
        }
        best[pos] = glyphs[g].ch;
        bestscore[pos] = score;
    }
    pthread_mutex_unlock(&lock);
    free(in.p);
    if (nbest == 0) return NULL;   /* not initialised */

    jchar out[2 * MAX_CAND];
    int n = 0;
    for (int k = 0; k < nbest; k++) {
        if (k > 0) out[n++] = 0;
        out[n++] = best[k];
    }
    jcharArray result = (*env)->NewCharArray(env, n);
    if (result) (*env)->SetCharArrayRegion(env, result, 0, n, out);
    return result;
}

JNIEXPORT void JNICALL Java_jxw_ime_handlewrite_HandleWriteDecoder_free
  (JNIEnv *env, jclass cls)
{
    (void) env; (void) cls;
    pthread_mutex_lock(&lock);
    release();
    pthread_mutex_unlock(&lock);
}
