/*
 * Stand-in for libloc.so, the native page locator of the SDK
 * (com.dravaren.basesdk.service.loc.impl.alg.LocNativeAPI, instance natives, handle in its `loc` field).
 * Written from its Java callers (LocNativeAPI, AlgLocNativeService, FingerDataHelper), not from the
 * vendor's library. The location packet of a recognised page is the ASCII text "<imageCols> <imageRows>";
 * a point in image pixels projects to page coordinates (x / cols, y / rows), the space of the page's
 * hot-spot polygons (finger.json `position.shape`). The hit tests find the polygon that holds the point
 * and the polygons near it: any direction, or only along the vertical through the point (method 1).
 * Every call tolerates handle 0: nothing is kept, points are copied unchanged, nothing is hit.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

typedef struct {
    int cols, rows;   /* image size from the last location packet, 0 before any */
    int n;            /* hot-spot polygons */
    float **poly;     /* poly[i] = x0,y0,x1,y1,... */
    int *len;         /* vertices of poly[i] */
} Loc;

#define LOC(h) ((Loc *) (intptr_t) (h))

JNIEXPORT jlong JNICALL
Java_com_dravaren_basesdk_service_loc_impl_alg_LocNativeAPI_nEdgeLocInit(JNIEnv *env, jobject self,
        jstring cloudParams, jstring imageParams, jint flag)
{
    return (jlong) (intptr_t) calloc(1, sizeof(Loc));
}

JNIEXPORT jint JNICALL
Java_com_dravaren_basesdk_service_loc_impl_alg_LocNativeAPI_nEdgeLocSetImagesize(JNIEnv *env, jobject self,
        jlong loc, jint width, jint height)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_dravaren_basesdk_service_loc_impl_alg_LocNativeAPI_nEdgeLocPackMaxsize(JNIEnv *env, jobject self,
        jlong loc)
{
    return 32;
}

JNIEXPORT jint JNICALL
Java_com_dravaren_basesdk_service_loc_impl_alg_LocNativeAPI_nEdgeLocUnpack(JNIEnv *env, jobject self,
        jlong loc, jbyteArray buff)
{
    char text[32] = { 0 };
    jsize n = (*env)->GetArrayLength(env, buff);
    int cols, rows;
    if (!loc)
        return -1;
    (*env)->GetByteArrayRegion(env, buff, 0, n < 31 ? n : 31, (jbyte *) text);
    if (sscanf(text, "%d %d", &cols, &rows) != 2 || cols <= 0 || rows <= 0)
        return -1;
    LOC(loc)->cols = cols;
    LOC(loc)->rows = rows;
    return 0;
}

JNIEXPORT void JNICALL
Java_com_dravaren_basesdk_service_loc_impl_alg_LocNativeAPI_nEdgeLocSetHotspot(JNIEnv *env, jobject self,
        jlong loc, jobjectArray hs, jintArray index)
{
    Loc *l = LOC(loc);
    int i;
    if (!l)
        return;
    for (i = 0; i < l->n; i++)
        free(l->poly[i]);
    free(l->poly);
    free(l->len);
    l->n = (*env)->GetArrayLength(env, hs);
    l->poly = calloc(l->n + 1, sizeof(float *));
    l->len = calloc(l->n + 1, sizeof(int));
    for (i = 0; i < l->n; i++) {
        jfloatArray a = (jfloatArray) (*env)->GetObjectArrayElement(env, hs, i);
        jsize m = (*env)->GetArrayLength(env, a);
        l->len[i] = m / 2;
        l->poly[i] = malloc((m + 1) * sizeof(float));
        (*env)->GetFloatArrayRegion(env, a, 0, m, l->poly[i]);
        (*env)->DeleteLocalRef(env, a);
    }
}

JNIEXPORT void JNICALL
Java_com_dravaren_basesdk_service_loc_impl_alg_LocNativeAPI_nEdgeLocPointsProject(JNIEnv *env, jobject self,
        jlong loc, jobjectArray in, jobjectArray out)
{
    Loc *l = LOC(loc);
    jsize n = (*env)->GetArrayLength(env, in), m = (*env)->GetArrayLength(env, out), i;
    for (i = 0; i < n && i < m; i++) {
        jobject p = (*env)->GetObjectArrayElement(env, in, i), q = (*env)->GetObjectArrayElement(env, out, i);
        jclass c = (*env)->GetObjectClass(env, p);
        jfieldID fx = (*env)->GetFieldID(env, c, "x", "F"), fy = (*env)->GetFieldID(env, c, "y", "F");
        float x = (*env)->GetFloatField(env, p, fx), y = (*env)->GetFloatField(env, p, fy);
        if (l && l->cols > 0) {
            x /= l->cols;
            y /= l->rows;
        }
        (*env)->SetFloatField(env, q, fx, x);
        (*env)->SetFloatField(env, q, fy, y);
        (*env)->DeleteLocalRef(env, c);
        (*env)->DeleteLocalRef(env, p);
        (*env)->DeleteLocalRef(env, q);
    }
}

/* 1 when (x, y) lies inside the polygon of m vertices (even-odd rule) */
static int inside(const float *p, int m, float x, float y)
{
    int i, j, in = 0;
    for (i = 0, j = m - 1; i < m; j = i++)
        if ((p[2 * i + 1] > y) != (p[2 * j + 1] > y)
                && x < (p[2 * j] - p[2 * i]) * (y - p[2 * i + 1]) / (p[2 * j + 1] - p[2 * i + 1]) + p[2 * i])
            in = !in;
    return in;
}

/* distance from (x, y) to the polygon's edges, or along the vertical through x only; -1 if none */
static float distance(const float *p, int m, float x, float y, int vertical)
{
    float best = -1, d;
    int i, j;
    for (i = 0, j = m - 1; i < m; j = i++) {
        float ax = p[2 * j], ay = p[2 * j + 1], bx = p[2 * i], by = p[2 * i + 1];
        float dx = bx - ax, dy = by - ay;
        if (vertical) {
            if (x < fminf(ax, bx) || x > fmaxf(ax, bx))
                continue;
            d = dx != 0 ? fabsf(ay + (x - ax) * dy / dx - y)
                    : (y < fminf(ay, by) ? fminf(ay, by) - y : y > fmaxf(ay, by) ? y - fmaxf(ay, by) : 0);
        } else {
            float t = dx * dx + dy * dy > 0 ? ((x - ax) * dx + (y - ay) * dy) / (dx * dx + dy * dy) : 0;
            t = t < 0 ? 0 : t > 1 ? 1 : t;
            d = hypotf(ax + t * dx - x, ay + t * dy - y);
        }
        if (best < 0 || d < best)
            best = d;
    }
    return best;
}

/* HitId: the first polygon that holds the point; HitIdseq/HitInnb/HitNbdist: the polygons within
 * `thre` of it (none for method 0, the nearest one only when unique), HitInnb 1 for one that holds it;
 * Nbdist: the distance to the nearest polygon, -1 if none */
static jobject hit(JNIEnv *env, jlong loc, float x, float y, int method, float thre, int unique)
{
    Loc *l = LOC(loc);
    int n = l ? l->n : 0, k = 0, i, hitId = -1;
    int *ids = malloc((n + 1) * sizeof(int)), *innb = malloc((n + 1) * sizeof(int));
    float *dist = malloc((n + 1) * sizeof(float)), nbdist = -1;
    jclass c = (*env)->FindClass(env, "com/dravaren/basesdk/service/loc/impl/alg/HitResult");
    jobject r = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    jintArray aIds, aInnb;
    jfloatArray aDist;
    for (i = 0; i < n; i++) {
        int in = inside(l->poly[i], l->len[i], x, y);
        float d = in ? 0 : distance(l->poly[i], l->len[i], x, y, method == 1);
        if (in && hitId < 0)
            hitId = i;
        if (d < 0)
            continue;
        if (nbdist < 0 || d < nbdist)
            nbdist = d;
        if (method != 0 && d <= thre && !(unique && k > 0 && d >= dist[0])) {
            k = unique ? 0 : k;
            ids[k] = i;
            innb[k] = in;
            dist[k++] = d;
        }
    }
    aIds = (*env)->NewIntArray(env, k);
    aInnb = (*env)->NewIntArray(env, k);
    aDist = (*env)->NewFloatArray(env, k);
    (*env)->SetIntArrayRegion(env, aIds, 0, k, ids);
    (*env)->SetIntArrayRegion(env, aInnb, 0, k, innb);
    (*env)->SetFloatArrayRegion(env, aDist, 0, k, dist);
    (*env)->SetIntField(env, r, (*env)->GetFieldID(env, c, "HitId", "I"), hitId);
    (*env)->SetFloatField(env, r, (*env)->GetFieldID(env, c, "Nbdist", "F"), nbdist);
    (*env)->SetObjectField(env, r, (*env)->GetFieldID(env, c, "HitIdseq", "[I"), aIds);
    (*env)->SetObjectField(env, r, (*env)->GetFieldID(env, c, "HitInnb", "[I"), aInnb);
    (*env)->SetObjectField(env, r, (*env)->GetFieldID(env, c, "HitNbdist", "[F"), aDist);
    free(ids);
    free(innb);
    free(dist);
    return r;
}

JNIEXPORT jobject JNICALL
Java_com_dravaren_basesdk_service_loc_impl_alg_LocNativeAPI_nEdgeLocPointIdNb(JNIEnv *env, jobject self,
        jlong loc, jfloat x, jfloat y, jint method, jfloat argv)
{
    return hit(env, loc, x, y, method, argv, 0);
}

JNIEXPORT jobject JNICALL
Java_com_dravaren_basesdk_service_loc_impl_alg_LocNativeAPI_nEdgeLocPointIdNbUnique(JNIEnv *env, jobject self,
        jlong loc, jfloat x, jfloat y, jint method, jfloat argv)
{
    return hit(env, loc, x, y, method, argv, 1);
}
