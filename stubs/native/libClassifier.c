/*
 * Stand-in for the native audio classifier libClassifier behind
 * com.intel.context.provider.audio.Classifier (8 kHz, 16-bit mono frames).
 *
 * It reads its model from <modelDir>/classifier.txt (ModelInstaller copies it from the assets'
 * Audio_Models folder). Lines, '#' starts a comment:
 *   voicing <min normalised autocorrelation of a voiced chunk, 0..1>
 *   min_level <min chunk level in dBFS for speech>
 *   max_zcr <max zero crossings per sample for speech>
 *   class <name> <features values: mean level in dBFS of each equal band of 0..4 kHz>
 * A frame is split into chunks. A chunk is speech when it is loud enough, voiced (pitch 80-400 Hz
 * by autocorrelation) and crosses zero seldom enough. The frame's band levels, averaged over its
 * chunks, score each class by minus their distance to the class's model (nearest scores highest).
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_CLASSES 16
#define MAX_FEATURES 64

typedef struct {
    int chunks, features, classes;
    float voicing, minLevel, maxZcr;
    float model[MAX_CLASSES][MAX_FEATURES];
    float *scores, *pitches;
    int *results;
} classifier;

static classifier *get(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    return (classifier *) (intptr_t) (*env)->GetLongField(env, self, (*env)->GetFieldID(env, cls, "handle", "J"));
}

static void fail(JNIEnv *env, const char *message) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), message);
}

JNIEXPORT jlong JNICALL Java_com_intel_context_provider_audio_Classifier_init(JNIEnv *env, jobject self,
        jstring modelDir, jint chunks, jint features) {
    const char *dir = (*env)->GetStringUTFChars(env, modelDir, NULL);
    char path[4096], line[1024];
    snprintf(path, sizeof path, "%s/classifier.txt", dir);
    (*env)->ReleaseStringUTFChars(env, modelDir, dir);
    FILE *f = fopen(path, "r");
    if (f == NULL || chunks <= 0 || features <= 0 || features > MAX_FEATURES) {
        if (f != NULL) fclose(f);
        fail(env, "classifier model not found");
        return 0;
    }
    classifier *c = calloc(1, sizeof *c);
    c->chunks = chunks;
    c->features = features;
    c->voicing = 0.6f;
    c->minLevel = -50.0f;
    c->maxZcr = 0.15f;
    while (fgets(line, sizeof line, f) != NULL) {
        char *hash = strchr(line, '#');
        if (hash != NULL) *hash = 0;
        char key[64];
        int used;
        if (sscanf(line, "%63s%n", key, &used) != 1) continue;
        if (strcmp(key, "voicing") == 0) sscanf(line + used, "%f", &c->voicing);
        else if (strcmp(key, "min_level") == 0) sscanf(line + used, "%f", &c->minLevel);
        else if (strcmp(key, "max_zcr") == 0) sscanf(line + used, "%f", &c->maxZcr);
        else if (strcmp(key, "class") == 0 && c->classes < MAX_CLASSES) {
            char *p = line + used, name[64];
            int n;
            sscanf(p, "%63s%n", name, &n);
            p += n;
            for (int i = 0; i < features; i++) {
                if (sscanf(p, "%f%n", &c->model[c->classes][i], &n) != 1) {
                    c->model[c->classes][i] = -100.0f;
                    n = 0;
                }
                p += n;
            }
            c->classes++;
        }
    }
    fclose(f);
    c->scores = calloc(c->classes > 0 ? c->classes : 1, sizeof(float));
    c->pitches = calloc(chunks, sizeof(float));
    c->results = calloc(chunks, sizeof(int));
    return (jlong) (intptr_t) c;
}

JNIEXPORT jint JNICALL Java_com_intel_context_provider_audio_Classifier_classify(JNIEnv *env, jobject self,
        jshortArray frame) {
    classifier *c = get(env, self);
    if (c == NULL) {
        fail(env, "classifier not initialised");
        return 0;
    }
    int length = (*env)->GetArrayLength(env, frame);
    jshort *samples = (*env)->GetShortArrayElements(env, frame, NULL);
    int size = length / c->chunks;
    float *x = malloc(sizeof(float) * (length > 0 ? length : 1));
    for (int i = 0; i < length; i++) x[i] = samples[i] / 32768.0f;
    (*env)->ReleaseShortArrayElements(env, frame, samples, JNI_ABORT);

    double bands[MAX_FEATURES] = {0};
    int bins = size / 2, speech = 0;
    for (int k = 0; k < c->chunks; k++) {
        const float *s = x + k * size;
        double energy = 0;
        int crossings = 0;
        for (int i = 0; i < size; i++) {
            energy += s[i] * s[i];
            if (i > 0 && (s[i] >= 0) != (s[i - 1] >= 0)) crossings++;
        }
        double level = 10 * log10(energy / (size > 0 ? size : 1) + 1e-12);

        /* Pitch: the best normalised autocorrelation over lags of 80-400 Hz, on a window of two chunks. */
        int window = 2 * size;
        if (k * size + window > length) window = length - k * size;
        double best = 0;
        int bestLag = 0;
        for (int lag = 20; lag <= 100 && lag < window; lag++) {
            double r = 0, e0 = 0, e1 = 0;
            for (int i = 0; i + lag < window; i++) {
                r += s[i] * s[i + lag];
                e0 += s[i] * s[i];
                e1 += s[i + lag] * s[i + lag];
            }
            if (e0 > 0 && e1 > 0 && r / sqrt(e0 * e1) > best + 1e-3) {
                best = r / sqrt(e0 * e1);
                bestLag = lag;
            }
        }
        int voiced = best >= c->voicing && level >= c->minLevel;
        c->pitches[k] = voiced ? 8000.0f / bestLag : 0.0f;
        c->results[k] = voiced && crossings / (double) size <= c->maxZcr;
        speech += c->results[k];

        /* Band levels: power of the chunk's DFT bins, summed into equal bands. */
        for (int b = 1; b <= bins; b++) {
            double re = 0, im = 0;
            for (int i = 0; i < size; i++) {
                re += s[i] * cos(2 * M_PI * b * i / size);
                im -= s[i] * sin(2 * M_PI * b * i / size);
            }
            int band = (b - 1) * c->features / bins;
            bands[band] += (re * re + im * im) / ((double) size * size);
        }
    }
    free(x);
    for (int j = 0; j < c->classes; j++) {
        double distance = 0;
        for (int i = 0; i < c->features; i++) {
            double d = 10 * log10(bands[i] / c->chunks + 1e-12) - c->model[j][i];
            distance += d * d;
        }
        c->scores[j] = (float) -sqrt(distance / c->features);
    }
    return speech;
}

static int count(JNIEnv *env, jarray out, int available) {
    int length = (*env)->GetArrayLength(env, out);
    return length < available ? length : available;
}

JNIEXPORT void JNICALL Java_com_intel_context_provider_audio_Classifier_readScores(JNIEnv *env, jobject self,
        jfloatArray scores) {
    classifier *c = get(env, self);
    if (c != NULL) (*env)->SetFloatArrayRegion(env, scores, 0, count(env, scores, c->classes), c->scores);
}

JNIEXPORT void JNICALL Java_com_intel_context_provider_audio_Classifier_readPitches(JNIEnv *env, jobject self,
        jfloatArray pitches) {
    classifier *c = get(env, self);
    if (c != NULL) (*env)->SetFloatArrayRegion(env, pitches, 0, count(env, pitches, c->chunks), c->pitches);
}

JNIEXPORT void JNICALL Java_com_intel_context_provider_audio_Classifier_readChunkResults(JNIEnv *env, jobject self,
        jintArray results) {
    classifier *c = get(env, self);
    if (c != NULL) (*env)->SetIntArrayRegion(env, results, 0, count(env, results, c->chunks), c->results);
}
