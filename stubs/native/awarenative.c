/*
 * Stand-in for the sensor hub's native libraries libawareserviceclientjni, libawarenativehelperjni,
 * libdtwgesturejni and libawarenative, which v2.NativeLoader copies from the assets and loads before
 * it starts the engine. build/native.sh builds this file once for the host and installs it under each
 * of those names. The work of their Java faces (AwareNative2, AwareNative, AwareNativeHelper,
 * AwareServiceClientJni, DTWGestureJni) is done by the Java stand-ins in stubs/ on the SensorHub
 * stand-in device, so the library only tells the VM which JNI version it needs.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
