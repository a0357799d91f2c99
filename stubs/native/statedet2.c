/*
 * Stand-in for libstatedet2.so, the native frame-state detector of the SDK
 * (com.dravaren.basesdk.recognize.alg.VTStateDetector, static natives). Written from its Java callers
 * (VTStateDetector, AlgStateDetectService, RecognizeManagerImpl), not from the vendor's library.
 * nStateDetect compares the frame's grey plane, sampled every ds_factor pixels inside the ROI, with the
 * previous frame's: a mean absolute difference above thresh means the scene changes (state 1, else 0).
 * nStateBuildContext asks for an upload right after init or a re-init (1, book/page), then at most once
 * per uploadGap ms while frames change (1, or 3 = book/page and finger when finger support is on).
 * nStateGetImage gives the frame's grey plane (the first w*h bytes, also of NV21) as a binary PGM image
 * and sets retWidth/retHeight. nStateGetJson reports the state the Java side gave back, as JSON.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int roi_x, roi_y, roi_w, roi_h, ds_factor, thresh, finger, upload_gap;
static unsigned char *prev; /* the samples of the last frame */
static int prev_n;
static int reinit, changed, dstate;
static jlong now, last_upload;
static int book_id = -1, page_id = -1, brs_value, finger_x = -1, finger_y = -1;

JNIEXPORT void JNICALL
Java_com_dravaren_basesdk_recognize_alg_VTStateDetector_nStateInit(JNIEnv *env, jclass cls,
        jint width, jint height, jint channels, jint rx, jint ry, jint rw, jint rh, jint ds, jint th,
        jint fingerType, jint outType, jint outQuality, jint fingerOn, jint handleEdge, jint proposeHand,
        jint fingerConfirmDelay, jint frontGap, jint coverGap, jint uploadGap)
{
    roi_x = rx; roi_y = ry; roi_w = rw; roi_h = rh;
    ds_factor = ds > 0 ? ds : 1;
    thresh = th;
    finger = fingerOn;
    upload_gap = uploadGap;
    prev_n = 0;
    reinit = 1;
}

JNIEXPORT jint JNICALL
Java_com_dravaren_basesdk_recognize_alg_VTStateDetector_nStateDetect(JNIEnv *env, jclass cls,
        jbyteArray buf, jint w, jint h, jint inType, jlong ts)
{
    jsize len = (*env)->GetArrayLength(env, buf);
    int x0 = roi_x > 0 ? roi_x : 0, y0 = roi_y > 0 ? roi_y : 0;
    int x1 = roi_x + roi_w < w ? roi_x + roi_w : w, y1 = roi_y + roi_h < h ? roi_y + roi_h : h;
    int n = 0, x, y, moved;
    long sum = 0;
    jbyte *p;
    if (x0 >= x1 || y0 >= y1) {
        x0 = y0 = 0;
        x1 = w;
        y1 = h;
    }
    for (y = y0; y < y1; y += ds_factor)
        for (x = x0; x < x1 && (jlong) y * w + x < len; x += ds_factor)
            n++;
    moved = n != prev_n;
    if (moved) {
        free(prev);
        prev = calloc(n + 1, 1);
        prev_n = n;
    }
    p = (*env)->GetByteArrayElements(env, buf, NULL);
    n = 0;
    for (y = y0; y < y1; y += ds_factor)
        for (x = x0; x < x1 && (jlong) y * w + x < len; x += ds_factor, n++) {
            unsigned char v = (unsigned char) p[y * w + x];
            sum += v > prev[n] ? v - prev[n] : prev[n] - v;
            prev[n] = v;
        }
    (*env)->ReleaseByteArrayElements(env, buf, p, JNI_ABORT);
    moved = moved || sum > (long) thresh * n;
    changed = changed || moved;
    now = ts;
    return dstate = moved;
}

JNIEXPORT void JNICALL
Java_com_dravaren_basesdk_recognize_alg_VTStateDetector_nStateUpdateImgState(JNIEnv *env, jclass cls,
        jlong ts, jint type, jint action)
{
    now = ts;
    dstate = type;
    if (action == 1)
        reinit = 1;
}

JNIEXPORT jint JNICALL
Java_com_dravaren_basesdk_recognize_alg_VTStateDetector_nStateBuildContext(JNIEnv *env, jclass cls)
{
    if (reinit) {
        reinit = changed = 0;
        last_upload = now;
        return 1;
    }
    if (!changed || now - last_upload < upload_gap)
        return 0;
    changed = 0;
    last_upload = now;
    return finger ? 3 : 1;
}

JNIEXPORT jstring JNICALL
Java_com_dravaren_basesdk_recognize_alg_VTStateDetector_nStateGetJson(JNIEnv *env, jclass cls)
{
    char json[160];
    snprintf(json, sizeof json,
            "{\"dstate\":%d,\"bookId\":%d,\"pageId\":%d,\"value\":%d,\"fingerX\":%d,\"fingerY\":%d}",
            dstate, book_id, page_id, brs_value, finger_x, finger_y);
    return (*env)->NewStringUTF(env, json);
}

static int number(JNIEnv *env, jstring s)
{
    const char *c;
    int v;
    if (!s)
        return -1;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    v = atoi(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return v;
}

JNIEXPORT void JNICALL
Java_com_dravaren_basesdk_recognize_alg_VTStateDetector_nStateUpdateBrsState__JLjava_lang_String_2Ljava_lang_String_2(
        JNIEnv *env, jclass cls, jlong ts, jstring status, jstring message)
{
    book_id = number(env, status);
    page_id = number(env, message);
}

JNIEXPORT void JNICALL
Java_com_dravaren_basesdk_recognize_alg_VTStateDetector_nStateUpdateBrsState__JLjava_lang_String_2Ljava_lang_String_2I(
        JNIEnv *env, jclass cls, jlong ts, jstring status, jstring message, jint bid)
{
    book_id = number(env, status);
    page_id = number(env, message);
    brs_value = bid;
}

JNIEXPORT void JNICALL
Java_com_dravaren_basesdk_recognize_alg_VTStateDetector_nStateUpdateFdsState(JNIEnv *env, jclass cls,
        jlong ts, jint status, jint fid)
{
    finger_x = status;
    finger_y = fid;
}

JNIEXPORT jbyteArray JNICALL
Java_com_dravaren_basesdk_recognize_alg_VTStateDetector_nStateGetImage(JNIEnv *env, jclass cls,
        jbyteArray frame, jint w, jint h, jint outType)
{
    char head[40];
    jsize hn = snprintf(head, sizeof head, "P5\n%d %d\n255\n", (int) w, (int) h);
    jsize n = w * h, len = (*env)->GetArrayLength(env, frame);
    jbyteArray img = (*env)->NewByteArray(env, hn + n);
    jbyte *p;
    if (!img)
        return NULL;
    (*env)->SetByteArrayRegion(env, img, 0, hn, (const jbyte *) head);
    p = (*env)->GetByteArrayElements(env, frame, NULL);
    (*env)->SetByteArrayRegion(env, img, hn, len < n ? len : n, p);
    (*env)->ReleaseByteArrayElements(env, frame, p, JNI_ABORT);
    (*env)->SetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, "retWidth", "I"), w);
    (*env)->SetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, "retHeight", "I"), h);
    return img;
}
