/*
 * Stand-in for the device security library (native, not served) that the app loads as libtpd.so
 * and libdlm.so (System.loadLibrary("tpd") / ("dlm")): dm.TamperDetector's three native checks.
 * Built by the build into both libraries. Each check looks at this machine:
 *   root      - an su binary in one of the usual Android places,
 *   debug     - a tracer attached to this process (non-zero TracerPid in /proc/self/status),
 *   integrity - a hooking framework mapped into this process (/proc/self/maps).
 * 1 = detected, 0 = not detected, -1 = could not be checked.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <unistd.h>

static const char *SU_PATHS[] = {
    "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/sd/xbin/su",
    "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
    "/su/bin/su", "/vendor/bin/su", NULL
};

static const char *HOOKS[] = { "frida", "xposed", "substrate", NULL };

JNIEXPORT jint JNICALL
Java_com_vallatia_banyan_devices_sdk_android_dm_TamperDetector_rootDetected(JNIEnv *env, jobject self)
{
    for (int i = 0; SU_PATHS[i] != NULL; i++) {
        if (access(SU_PATHS[i], F_OK) == 0) {
            return 1;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_vallatia_banyan_devices_sdk_android_dm_TamperDetector_debugDetected(JNIEnv *env, jobject self)
{
    FILE *f = fopen("/proc/self/status", "r");
    if (f == NULL) {
        return -1;
    }
    char line[256];
    int result = -1;
    while (fgets(line, sizeof line, f) != NULL) {
        if (strncmp(line, "TracerPid:", 10) == 0) {
            result = atoi(line + 10) != 0 ? 1 : 0;
            break;
        }
    }
    fclose(f);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_vallatia_banyan_devices_sdk_android_dm_TamperDetector_integrityDetected(JNIEnv *env, jobject self)
{
    FILE *f = fopen("/proc/self/maps", "r");
    if (f == NULL) {
        return -1;
    }
    char line[4096];
    int result = 0;
    while (result == 0 && fgets(line, sizeof line, f) != NULL) {
        for (char *p = line; *p; p++) {
            *p = (char) tolower((unsigned char) *p);
        }
        for (int i = 0; HOOKS[i] != NULL; i++) {
            if (strstr(line, HOOKS[i]) != NULL) {
                result = 1;
                break;
            }
        }
    }
    fclose(f);
    return result;
}
