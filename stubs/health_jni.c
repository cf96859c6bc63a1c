/*
 * Stand-in for the native library health_jni, which no package serves: the IEEE 11073-20601
 * manager that HealthService feeds with Bluetooth channel bytes, and the USB serial driver with
 * the glucose meter behind it. The build compiles it into libhealth_jni.so, which the service's
 * own System.loadLibrary("health_jni") loads. Events go back to Java through
 * HealthService.postHealthEventFromNative.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#define MAX_AGENTS 16
#define UID_SIZE 64

struct agent {
    int used;
    char uid[UID_SIZE];
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jclass service_class;
static jobject service_ref;
static jmethodID post_event;
static int manager_running;
static struct agent agents[MAX_AGENTS];

/* ---- agents ---- */

static struct agent *find_agent(const char *uid)
{
    for (int i = 0; i < MAX_AGENTS; i++) {
        if (agents[i].used && strcmp(agents[i].uid, uid) == 0)
            return &agents[i];
    }
    return NULL;
}

static void forget_agent(JNIEnv *env, jstring juid)
{
    if (juid == NULL)
        return;
    const char *uid = (*env)->GetStringUTFChars(env, juid, NULL);
    pthread_mutex_lock(&lock);
    struct agent *a = find_agent(uid);
    if (a != NULL)
        memset(a, 0, sizeof(*a));
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, juid, uid);
}

/* ---- lifecycle ---- */

JNIEXPORT void JNICALL Java_com_samsung_health_HealthService_nativeSetup(JNIEnv *env, jclass clazz,
        jobject health_ref)
{
    pthread_mutex_lock(&lock);
    if (service_class == NULL)
        service_class = (*env)->NewGlobalRef(env, clazz);
    if (service_ref != NULL)
        (*env)->DeleteGlobalRef(env, service_ref);
    service_ref = (*env)->NewGlobalRef(env, health_ref);
    post_event = (*env)->GetStaticMethodID(env, service_class, "postHealthEventFromNative",
            "(Ljava/lang/Object;Ljava/lang/String;II[B)V");
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_samsung_health_HealthService_nativeStart(JNIEnv *env, jclass clazz)
{
    pthread_mutex_lock(&lock);
    manager_running = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_samsung_health_HealthService_nativeRelease(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    manager_running = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_samsung_health_HealthService_nativeStop(JNIEnv *env, jclass clazz,
        jstring uid)
{
    forget_agent(env, uid);
}

JNIEXPORT void JNICALL Java_com_samsung_health_HealthService_nativeCloseConnect(JNIEnv *env,
        jclass clazz, jstring uid, jint flags)
{
    forget_agent(env, uid);
}
