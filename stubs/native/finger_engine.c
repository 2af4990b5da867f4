/*
 * Stand-in for the maker's native finger detector (native-lib, android_dlib, TouchlessCapture),
 * which can't be had. It holds the JNI functions of
 * br.com.calrivo.captureexample.engine.FingerEngine's native methods and works from the bytes it
 * is given: pixels of luminance 128 or more are finger, the picture is cut into four equal
 * columns and a column with at least 1% finger pixels gives one finger. The build compiles it
 * into libnative-lib.so; android_dlib and TouchlessCapture are empty libraries.
 *
 * Frames and pictures come as the camera stores them, `height` wide; callers read them upright,
 * x spanning `width` and y spanning `height`: pixel (x, y) is byte (width - 1 - x) * height + y.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <sys/stat.h>
#include <string.h>
#include <time.h>

/* FingerEngine.E_TouchlessFingerState ordinals */
enum {
    NO_DETECTION, MISSING_FINGERS, TOO_CLOSE, TOO_FAR, OK, STOPPED, PROCESSING, MODEL_NOT_FOUND
};

#define MAX_FINGERS 4

typedef struct {
    int model_found;
    int min_fingers;
    int time_to_capture; /* milliseconds */
    int running;
    int captured;
    int waiting;
    long long ok_since; /* milliseconds, monotonic */
    int finger_count;
    int rects[MAX_FINGERS * 4]; /* x, y, width, height of each finger */
    jobject status_target;
    jobject capture_target;
} Manager;

static Manager *manager(jlong fm) {
    return (Manager *) (intptr_t) fm;
}

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static int luminance(const jbyte *y, int width, int height, int x, int row) {
    return (unsigned char) y[(long) (width - 1 - x) * height + row];
}

/* Fills rects with the fingers found, left to right, and returns how many. */
static int find_fingers(const jbyte *y, int width, int height, int *rects) {
    int count = 0;
    for (int column = 0; column < 4; ++column) {
        int x0 = column * width / 4, x1 = (column + 1) * width / 4;
        long pixels = (long) (x1 - x0) * height, found = 0;
        int left = x1, top = height, right = -1, bottom = -1;
        for (int x = x0; x < x1; ++x) {
            for (int row = 0; row < height; ++row) {
                if (luminance(y, width, height, x, row) >= 128) {
                    ++found;
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (row < top) top = row;
                    if (row > bottom) bottom = row;
                }
            }
        }
        if (pixels > 0 && found > 0 && found * 100 >= pixels) {
            int *r = rects + count * 4;
            r[0] = left;
            r[1] = top;
            r[2] = right - left + 1;
            r[3] = bottom - top + 1;
            ++count;
        }
    }
    return count;
}

static int fits(JNIEnv *env, jbyteArray in, jint width, jint height) {
    return width > 0 && height > 0 && (long) width * height <= (*env)->GetArrayLength(env, in);
}

/* Adds to list one RGBA copy (luminance in R, G and B, alpha 255) of the upright area. */
static void add_rgba(JNIEnv *env, jobject list, const jbyte *y, int width, int height,
                     int ax, int ay, int aw, int ah) {
    jsize size = aw * ah * 4;
    jbyte *rgba = malloc(size);
    if (rgba == NULL) return;
    for (int row = 0; row < ah; ++row) {
        for (int x = 0; x < aw; ++x) {
            jbyte v = (jbyte) luminance(y, width, height, ax + x, ay + row);
            jbyte *p = rgba + ((long) row * aw + x) * 4;
            p[0] = p[1] = p[2] = v;
            p[3] = (jbyte) 255;
        }
    }
    jbyteArray image = (*env)->NewByteArray(env, size);
    if (image != NULL) {
        (*env)->SetByteArrayRegion(env, image, 0, size, rgba);
        jclass listClass = (*env)->GetObjectClass(env, list);
        jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
        (*env)->CallBooleanMethod(env, list, add, image);
        (*env)->DeleteLocalRef(env, listClass);
        (*env)->DeleteLocalRef(env, image);
    }
    free(rgba);
}

static void set_size(JNIEnv *env, jintArray sizes, int index, int width, int height) {
    if (index + 1 < (*env)->GetArrayLength(env, sizes)) {
        jint pair[2] = {width, height};
        (*env)->SetIntArrayRegion(env, sizes, index, 2, pair);
    }
}

static void call_back(JNIEnv *env, jobject target, const char *name, const char *signature,
                      jint value) {
    if (target == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, target);
    jmethodID method = (*env)->GetMethodID(env, cls, name, signature);
    (*env)->DeleteLocalRef(env, cls);
    if (signature[1] == 'Z') {
        (*env)->CallVoidMethod(env, target, method, (jboolean) value);
    } else {
        (*env)->CallVoidMethod(env, target, method, value);
    }
}

static void report_status(JNIEnv *env, Manager *m, int state) {
    call_back(env, m->status_target, "StatusEventHandler", "(I)V", state);
}

static void keep_target(JNIEnv *env, jobject *slot, jobject target) {
    if (*slot != NULL) (*env)->DeleteGlobalRef(env, *slot);
    *slot = (*env)->NewGlobalRef(env, target);
}

#define FN(name) Java_br_com_calrivo_captureexample_engine_FingerEngine_##name

JNIEXPORT jlong JNICALL FN(createFingerManager)(JNIEnv *env, jclass cls, jstring folder) {
    Manager *m = calloc(1, sizeof(Manager));
    if (m == NULL) return 0;
    m->min_fingers = 4;
    m->time_to_capture = 1000;
    const char *path = (*env)->GetStringUTFChars(env, folder, NULL);
    size_t length = strlen(path);
    char *model = malloc(length + sizeof "detector.svm");
    if (model != NULL) {
        memcpy(model, path, length);
        strcpy(model + length, "detector.svm");
        struct stat st;
        m->model_found = stat(model, &st) == 0 && S_ISREG(st.st_mode);
        free(model);
    }
    (*env)->ReleaseStringUTFChars(env, folder, path);
    return (jlong) (intptr_t) m;
}

JNIEXPORT void JNICALL FN(setCallbackStatus)(JNIEnv *env, jobject thiz, jlong fm) {
    Manager *m = manager(fm);
    if (m != NULL) keep_target(env, &m->status_target, thiz);
}

JNIEXPORT void JNICALL FN(setCallbackCapture)(JNIEnv *env, jobject thiz, jlong fm) {
    Manager *m = manager(fm);
    if (m != NULL) keep_target(env, &m->capture_target, thiz);
}

JNIEXPORT void JNICALL FN(start)(JNIEnv *env, jclass cls, jlong fm) {
    Manager *m = manager(fm);
    if (m == NULL) return;
    m->running = 1;
    m->captured = 0;
    m->waiting = 0;
}

JNIEXPORT void JNICALL FN(stop)(JNIEnv *env, jclass cls, jlong fm) {
    Manager *m = manager(fm);
    if (m == NULL) return;
    m->running = 0;
    report_status(env, m, STOPPED);
}

JNIEXPORT void JNICALL FN(sendImage)(JNIEnv *env, jclass cls, jlong fm, jbyteArray in,
                                     jlong timestamp, jint width, jint height, jboolean hasFocus) {
    Manager *m = manager(fm);
    if (m == NULL || !m->running) return;

    m->finger_count = 0;
    if (m->model_found && fits(env, in, width, height)) {
        jbyte *y = (*env)->GetByteArrayElements(env, in, NULL);
        m->finger_count = find_fingers(y, width, height, m->rects);
        (*env)->ReleaseByteArrayElements(env, in, y, JNI_ABORT);
    }

    int state;
    if (!m->model_found) {
        state = MODEL_NOT_FOUND;
    } else if (m->captured) {
        state = PROCESSING;
    } else if (m->finger_count == 0) {
        state = NO_DETECTION;
    } else if (m->finger_count < m->min_fingers) {
        state = MISSING_FINGERS;
    } else {
        long heights = 0;
        for (int i = 0; i < m->finger_count; ++i) heights += m->rects[i * 4 + 3];
        double mean = (double) heights / m->finger_count;
        if (mean > height * 3.0 / 4.0) state = TOO_CLOSE;
        else if (mean < height / 4.0) state = TOO_FAR;
        else state = OK;
    }

    int capture = 0;
    if (state == OK && hasFocus) {
        long long now = now_ms();
        if (!m->waiting) {
            m->waiting = 1;
            m->ok_since = now;
        }
        if (now - m->ok_since >= m->time_to_capture) {
            capture = 1;
            m->captured = 1;
            m->waiting = 0;
        }
    } else {
        m->waiting = 0;
    }

    report_status(env, m, state);
    if (capture && !(*env)->ExceptionCheck(env)) {
        call_back(env, m->capture_target, "CaptureEventHandler", "(Z)V", JNI_TRUE);
    }
}

JNIEXPORT jintArray JNICALL FN(getFingerRects)(JNIEnv *env, jclass cls, jlong fm) {
    Manager *m = manager(fm);
    int count = m == NULL ? 0 : m->finger_count * 4;
    jintArray rects = (*env)->NewIntArray(env, count);
    if (rects != NULL && count > 0) (*env)->SetIntArrayRegion(env, rects, 0, count, m->rects);
    return rects;
}

JNIEXPORT void JNICALL FN(convertPictureImage)(JNIEnv *env, jclass cls, jlong fm, jbyteArray in,
                                               jlong timestamp, jint width, jint height,
                                               jobject list, jintArray sizes) {
    if (!fits(env, in, width, height)) return;
    jbyte *y = (*env)->GetByteArrayElements(env, in, NULL);
    add_rgba(env, list, y, width, height, 0, 0, width, height);
    (*env)->ReleaseByteArrayElements(env, in, y, JNI_ABORT);
    set_size(env, sizes, 0, width, height);
}

JNIEXPORT void JNICALL FN(segmentation)(JNIEnv *env, jclass cls, jlong fm, jbyteArray in,
                                        jlong timestamp, jint width, jint height,
                                        jobject list, jintArray sizes) {
    if (!fits(env, in, width, height)) return;
    int rects[MAX_FINGERS * 4];
    jbyte *y = (*env)->GetByteArrayElements(env, in, NULL);
    int count = find_fingers(y, width, height, rects);
    for (int i = 0; i < count; ++i) {
        int *r = rects + i * 4;
        add_rgba(env, list, y, width, height, r[0], r[1], r[2], r[3]);
        set_size(env, sizes, i * 2, r[2], r[3]);
    }
    (*env)->ReleaseByteArrayElements(env, in, y, JNI_ABORT);
}

JNIEXPORT void JNICALL FN(setTimeToCapture)(JNIEnv *env, jobject thiz, jlong fm, jint time) {
    Manager *m = manager(fm);
    if (m != NULL) m->time_to_capture = time;
}

JNIEXPORT jint JNICALL FN(getTimeToCapture)(JNIEnv *env, jobject thiz, jlong fm) {
    Manager *m = manager(fm);
    return m == NULL ? 0 : m->time_to_capture;
}

JNIEXPORT void JNICALL FN(setMinFingerToCapture)(JNIEnv *env, jobject thiz, jlong fm, jint n) {
    Manager *m = manager(fm);
    if (m != NULL) m->min_fingers = n;
}

JNIEXPORT jint JNICALL FN(getMinFingerToCapture)(JNIEnv *env, jobject thiz, jlong fm) {
    Manager *m = manager(fm);
    return m == NULL ? 0 : m->min_fingers;
}
