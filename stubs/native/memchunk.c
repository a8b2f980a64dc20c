/*
 * Stand-in for Fresco 0.10.0's libmemchunk.so, whose served builds are Android-only and do not
 * load in the JVM that hosts the app under Robolectric. It backs
 * com.facebook.imagepipeline.memory.NativeMemoryChunk with plain malloc'd memory.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define CHUNK(pointer) ((jbyte *) (intptr_t) (pointer))

JNIEXPORT jlong JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeAllocate(
        JNIEnv *env, jclass clazz, jint size) {
    return (jlong) (intptr_t) malloc(size);
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeFree(
        JNIEnv *env, jclass clazz, jlong pointer) {
    free(CHUNK(pointer));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeCopyToByteArray(
        JNIEnv *env, jclass clazz, jlong pointer, jbyteArray array, jint offset, jint count) {
    (*env)->SetByteArrayRegion(env, array, offset, count, CHUNK(pointer));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeCopyFromByteArray(
        JNIEnv *env, jclass clazz, jlong pointer, jbyteArray array, jint offset, jint count) {
    (*env)->GetByteArrayRegion(env, array, offset, count, CHUNK(pointer));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeMemcpy(
        JNIEnv *env, jclass clazz, jlong destination, jlong source, jint count) {
    memmove(CHUNK(destination), CHUNK(source), count);
}

JNIEXPORT jbyte JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeReadByte(
        JNIEnv *env, jclass clazz, jlong pointer) {
    return *CHUNK(pointer);
}
