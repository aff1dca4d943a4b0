/*
 * Stand-in for the native face recognition library PvlJniLibs behind
 * com.intel.context.provider.device.facerecognition.FaceRecognitionProvider.
 *
 * The face registry is built from the training folders the provider is given: each binary PGM
 * (P5, 8-bit) image file in a person's folder is one face of that person. A camera frame (NV21)
 * is searched for each registered face in its luminance plane by normalised cross-correlation;
 * a person counts as recognised when one of their faces matches somewhere with a correlation of
 * at least 0.9.
 */
#include <jni.h>
#include <dirent.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MIN_CORRELATION 0.9

typedef struct face {
    int person, width, height;
    unsigned char *pixels;
    struct face *next;
} face;

static face *registry = NULL;

JNIEXPORT jboolean JNICALL Java_com_intel_context_provider_device_facerecognition_FaceRecognitionProvider_InitFR(
        JNIEnv *env, jobject self) {
    while (registry != NULL) {
        face *next = registry->next;
        free(registry->pixels);
        free(registry);
        registry = next;
    }
    return JNI_TRUE;
}

/* Reads one header number of a PGM file, skipping blanks and comments. */
static int pgmNumber(FILE *f) {
    int c, value;
    while ((c = fgetc(f)) != EOF) {
        if (c == '#') {
            while ((c = fgetc(f)) != EOF && c != '\n');
        } else if (c > ' ') {
            ungetc(c, f);
            break;
        }
    }
    return fscanf(f, "%d", &value) == 1 ? value : -1;
}

static face *readPgm(const char *path, int person) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    face *result = NULL;
    if (fgetc(f) == 'P' && fgetc(f) == '5') {
        int width = pgmNumber(f), height = pgmNumber(f), maxval = pgmNumber(f);
        if (width > 0 && height > 0 && maxval > 0 && maxval < 256) {
            fgetc(f);
            unsigned char *pixels = malloc((size_t) width * height);
            if (fread(pixels, 1, (size_t) width * height, f) == (size_t) width * height) {
                result = malloc(sizeof *result);
                result->person = person;
                result->width = width;
                result->height = height;
                result->pixels = pixels;
            } else {
                free(pixels);
            }
        }
    }
    fclose(f);
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_intel_context_provider_device_facerecognition_FaceRecognitionProvider_BuildFaceRegistry(
        JNIEnv *env, jobject self, jint personId, jstring personImagesPath) {
    const char *folder = (*env)->GetStringUTFChars(env, personImagesPath, NULL);
    int faces = 0;
    DIR *dir = opendir(folder);
    if (dir != NULL) {
        struct dirent *entry;
        char path[4096];
        while ((entry = readdir(dir)) != NULL) {
            snprintf(path, sizeof path, "%s/%s", folder, entry->d_name);
            face *image = readPgm(path, personId);
            if (image != NULL) {
                image->next = registry;
                registry = image;
                faces++;
            }
        }
        closedir(dir);
    }
    (*env)->ReleaseStringUTFChars(env, personImagesPath, folder);
    return faces > 0 ? JNI_TRUE : JNI_FALSE;
}

/* Best normalised cross-correlation of the face over every position in the luminance plane. */
static double bestMatch(const unsigned char *luma, int width, int height, const face *image) {
    int n = image->width * image->height;
    double mean = 0, norm = 0, best = -1;
    for (int i = 0; i < n; i++) mean += image->pixels[i];
    mean /= n;
    for (int i = 0; i < n; i++) norm += (image->pixels[i] - mean) * (image->pixels[i] - mean);
    for (int y = 0; y + image->height <= height; y++) {
        for (int x = 0; x + image->width <= width; x++) {
            double sum = 0, sumSq = 0, cross = 0;
            for (int v = 0; v < image->height; v++) {
                const unsigned char *row = luma + (size_t) (y + v) * width + x;
                const unsigned char *t = image->pixels + v * image->width;
                for (int u = 0; u < image->width; u++) {
                    sum += row[u];
                    sumSq += (double) row[u] * row[u];
                    cross += row[u] * (t[u] - mean);
                }
            }
            double variance = sumSq - sum * sum / n;
            if (variance > 0 && norm > 0) {
                double r = cross / sqrt(variance * norm);
                if (r > best) best = r;
            }
        }
    }
    return best;
}

JNIEXPORT jobject JNICALL Java_com_intel_context_provider_device_facerecognition_FaceRecognitionProvider_RunFROnImage(
        JNIEnv *env, jobject self, jint width, jint height, jbyteArray data) {
    jclass itemClass = (*env)->FindClass(env, "com/intel/context/provider/device/facerecognition/FaceRecognitionItem");
    if (itemClass == NULL) return NULL;
    jobject item = (*env)->NewObject(env, itemClass, (*env)->GetMethodID(env, itemClass, "<init>", "()V"));
    if (item == NULL) return NULL;
    int recognised = 0;
    if ((*env)->GetArrayLength(env, data) >= width * height) {
        jbyte *frame = (*env)->GetByteArrayElements(env, data, NULL);
        int counted[1024];
        int persons = 0;
        for (face *image = registry; image != NULL; image = image->next) {
            int seen = 0;
            for (int i = 0; i < persons; i++) if (counted[i] == image->person) seen = 1;
            if (!seen && persons < 1024
                    && bestMatch((const unsigned char *) frame, width, height, image) >= MIN_CORRELATION) {
                counted[persons++] = image->person;
                recognised++;
            }
        }
        (*env)->ReleaseByteArrayElements(env, data, frame, JNI_ABORT);
    }
    (*env)->SetIntField(env, item, (*env)->GetFieldID(env, itemClass, "numPersonsRecognized", "I"), recognised);
    return item;
}
