/*
 * Stand-in for the native library "rpek", which can't be had here (see README). The real one is
 * hidden by design; this one only computes a request key from the book id it is given: the id
 * followed by a 32-bit FNV-1a hash of it, in hex.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

JNIEXPORT jstring JNICALL Java_com_velrarel_cloud_RpekUtil_rpek(JNIEnv *env, jclass cls, jstring bookId) {
    const char *id = (*env)->GetStringUTFChars(env, bookId, NULL);
    uint32_t hash = 2166136261u;
    for (const unsigned char *p = (const unsigned char *) id; *p; p++) {
        hash = (hash ^ *p) * 16777619u;
    }
    char key[300];
    snprintf(key, sizeof key, "%.255s-%08x", id, hash);
    (*env)->ReleaseStringUTFChars(env, bookId, id);
    return (*env)->NewStringUTF(env, key);
}
