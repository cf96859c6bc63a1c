/*
 * Stand-in for the native library health_jni, which no package serves: a small IEEE 11073-20601
 * manager that HealthService feeds with Bluetooth channel bytes, and the USB serial driver with
 * the glucose meter behind it. The build compiles it into libhealth_jni.so, which the service's
 * own System.loadLibrary("health_jni") loads. Events go back to Java through
 * HealthService.postHealthEventFromNative: 200 data (type 1000 agent information, 1001
 * readings), 201 association released, 202 association accepted, 203 aborted, 300 bytes for the
 * agent.
 *
 * The manager knows the two standard configurations 700 (blood-pressure monitor) and 1500
 * (weighing scale), in MDER. The meter is described by the file that the system property
 * health.meter names (see stubs/meter.txt), read at each open.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_AGENTS 16
#define UID_SIZE 64
#define APDU_BUFFER 8192
#define TEXT_SIZE 4096

typedef unsigned char u8;

struct agent {
    int used;
    char uid[UID_SIZE];
    int associated;
    int dev_config;
    unsigned invoke_id;
    u8 buf[APDU_BUFFER];
    size_t len;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jclass service_class;
static jobject service_ref;
static jmethodID post_event;
static int manager_running;
static struct agent agents[MAX_AGENTS];

static const u8 manager_system_id[8] = { 0x00, 0x16, 0x48, 0x45, 0x41, 0x4C, 0x54, 0x48 };

static unsigned be16(const u8 *p)
{
    return (p[0] << 8) | p[1];
}

static unsigned long be32(const u8 *p)
{
    return ((unsigned long) p[0] << 24) | (p[1] << 16) | (p[2] << 8) | p[3];
}

static void put16(u8 *p, unsigned v)
{
    p[0] = v >> 8;
    p[1] = v;
}

/* ---- events to Java ---- */

static void post(JNIEnv *env, const char *uid, int event, int type, const void *data, size_t len)
{
    if (service_class == NULL || post_event == NULL || (*env)->ExceptionCheck(env))
        return;
    jstring juid = (*env)->NewStringUTF(env, uid);
    jbyteArray bytes = NULL;
    if (data != NULL) {
        bytes = (*env)->NewByteArray(env, len);
        (*env)->SetByteArrayRegion(env, bytes, 0, len, data);
    }
    (*env)->CallStaticVoidMethod(env, service_class, post_event, service_ref, juid, event, type,
            bytes);
    (*env)->DeleteLocalRef(env, juid);
    if (bytes != NULL)
        (*env)->DeleteLocalRef(env, bytes);
}

static void send_to_agent(JNIEnv *env, struct agent *a, const u8 *apdu, size_t len)
{
    post(env, a->uid, 300, 0, apdu, len);
}

static void post_text(JNIEnv *env, struct agent *a, int type, const char *text)
{
    post(env, a->uid, 200, type, text, strlen(text));
}

/* ---- agents ---- */

static struct agent *find_agent(const char *uid, int create)
{
    struct agent *free_slot = NULL;
    for (int i = 0; i < MAX_AGENTS; i++) {
        if (agents[i].used && strcmp(agents[i].uid, uid) == 0)
            return &agents[i];
        if (!agents[i].used && free_slot == NULL)
            free_slot = &agents[i];
    }
    if (!create || free_slot == NULL || strlen(uid) >= UID_SIZE)
        return NULL;
    memset(free_slot, 0, sizeof(*free_slot));
    free_slot->used = 1;
    strcpy(free_slot->uid, uid);
    return free_slot;
}

/* The associated agent with this uid, with the lock held; NULL, lock released, when none. */
static struct agent *lock_associated(JNIEnv *env, jstring juid)
{
    if (juid == NULL)
        return NULL;
    const char *uid = (*env)->GetStringUTFChars(env, juid, NULL);
    pthread_mutex_lock(&lock);
    struct agent *a = find_agent(uid, 0);
    (*env)->ReleaseStringUTFChars(env, juid, uid);
    if (a == NULL || !a->associated) {
        pthread_mutex_unlock(&lock);
        return NULL;
    }
    return a;
}

static void forget_agent(JNIEnv *env, jstring juid)
{
    if (juid == NULL)
        return;
    const char *uid = (*env)->GetStringUTFChars(env, juid, NULL);
    pthread_mutex_lock(&lock);
    struct agent *a = find_agent(uid, 0);
    if (a != NULL)
        memset(a, 0, sizeof(*a));
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, juid, uid);
}

/* ---- 11073-20601 manager ---- */

static void send_mds_get(JNIEnv *env, struct agent *a)
{
    u8 apdu[] = { 0xE7, 0x00, 0x00, 0x0E, 0x00, 0x0C, 0, 0, 0x01, 0x03, 0x00, 0x06,
                  0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    put16(apdu + 6, a->invoke_id++);
    send_to_agent(env, a, apdu, sizeof(apdu));
}

static void send_release_request(JNIEnv *env, struct agent *a)
{
    static const u8 rlrq[] = { 0xE4, 0x00, 0x00, 0x02, 0x00, 0x00 };
    send_to_agent(env, a, rlrq, sizeof(rlrq));
}

/* The dev-config-id of the 20601 data protocol in an association request, or -1. */
static int requested_config(const u8 *p, size_t n)
{
    if (n < 12)
        return -1;
    unsigned count = be16(p + 8);
    size_t off = 12;
    for (unsigned i = 0; i < count && off + 4 <= n; i++) {
        unsigned id = be16(p + off);
        size_t info_len = be16(p + off + 2);
        const u8 *info = p + off + 4;
        if (off + 4 + info_len > n)
            return -1;
        if (id == 0x5079 && info_len >= 20) {
            size_t sys_id_len = be16(info + 18);
            if (20 + sys_id_len + 2 <= info_len)
                return be16(info + 20 + sys_id_len);
        }
        off += 4 + info_len;
    }
    return -1;
}

static void handle_association_request(JNIEnv *env, struct agent *a, const u8 *p, size_t n)
{
    int config = requested_config(p, n);
    if (config != 700 && config != 1500) {
        static const u8 rejected[] = { 0xE3, 0x00, 0x00, 0x06, 0x00, 0x01, 0x00, 0x00, 0x00,
                                       0x00 };
        send_to_agent(env, a, rejected, sizeof(rejected));
        return;
    }
    u8 aare[48] = { 0xE3, 0x00, 0x00, 0x2C, 0x00, 0x00, 0x50, 0x79, 0x00, 0x26,
                    0x80, 0x00, 0x00, 0x00, 0x80, 0x00, 0x80, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x80, 0x00, 0x00, 0x00, 0x00, 0x08 };
    memcpy(aare + 30, manager_system_id, sizeof(manager_system_id));
    a->associated = 1;
    a->dev_config = config;
    send_to_agent(env, a, aare, sizeof(aare));
    post(env, a->uid, 202, 0, NULL, 0);
    send_mds_get(env, a);
}

/* Appends an octet string (length and bytes) to text, without padding NULs. */
static int append_octets(char *text, size_t size, const u8 *p, const u8 *end)
{
    if (p + 2 > end || p + 2 + be16(p) > end)
        return -1;
    size_t len = be16(p);
    while (len > 0 && p[1 + len] == 0)
        len--;
    size_t used = strlen(text);
    if (used + len >= size)
        return -1;
    memcpy(text + used, p + 2, len);
    text[used + len] = 0;
    return 2 + be16(p);
}

/* rors-cmip-get on the MDS: its system type list and model make the agent information. */
static void handle_get_response(JNIEnv *env, struct agent *a, const u8 *p, const u8 *end)
{
    char types[256] = "0";
    char model[512] = "2:80:";
    if (p + 6 > end || be16(p) != 0)
        return;
    unsigned count = be16(p + 2);
    p += 6;
    for (unsigned i = 0; i < count && p + 4 <= end; i++) {
        unsigned id = be16(p);
        const u8 *value = p + 4;
        const u8 *value_end = value + be16(p + 2);
        if (value_end > end)
            return;
        if (id == 0x0A5A && value + 4 <= value_end) {
            unsigned n = be16(value);
            snprintf(types, sizeof(types), "%u", n);
            for (unsigned t = 0; t < n && value + 8 + 4 * t <= value_end; t++) {
                size_t used = strlen(types);
                snprintf(types + used, sizeof(types) - used, ":%u", be16(value + 4 + 4 * t));
            }
        } else if (id == 0x0928) {
            int used = append_octets(model, sizeof(model), value, value_end);
            strcat(model, ":81:");
            if (used < 0 || append_octets(model, sizeof(model), value + used, value_end) < 0)
                return;
        }
        p = value_end;
    }
    char text[TEXT_SIZE];
    snprintf(text, sizeof(text), "%s|200|1000|%s|%s", a->uid, types, model);
    post_text(env, a, 1000, text);
}

/* A reading's value in decimal; a special value stays its raw unsigned mantissa. */
static void format_value(char *out, size_t size, long mantissa, int exponent, long raw_mantissa,
        long special_low, long special_high)
{
    if (exponent == 0 && raw_mantissa >= special_low && raw_mantissa <= special_high) {
        snprintf(out, size, "%ld", raw_mantissa);
        return;
    }
    double value = mantissa;
    for (int i = 0; i < exponent; i++)
        value *= 10;
    for (int i = 0; i > exponent; i--)
        value /= 10;
    snprintf(out, size, "%.*f", exponent < 0 ? -exponent : 0, value);
}

static void format_sfloat(char *out, size_t size, const u8 *p)
{
    unsigned raw = be16(p);
    int exponent = (raw >> 12) & 0x0F;
    long mantissa = raw & 0x0FFF;
    long signed_mantissa = mantissa >= 0x0800 ? mantissa - 0x1000 : mantissa;
    format_value(out, size, signed_mantissa, exponent >= 8 ? exponent - 16 : exponent, mantissa,
            0x07FE, 0x0802);
}

static void format_float(char *out, size_t size, const u8 *p)
{
    unsigned long raw = be32(p);
    int exponent = (signed char) (raw >> 24);
    long mantissa = raw & 0xFFFFFF;
    long signed_mantissa = mantissa >= 0x800000 ? mantissa - 0x1000000 : mantissa;
    format_value(out, size, signed_mantissa, exponent, mantissa, 0x7FFFFE, 0x800002);
}

static int bcd(u8 b)
{
    return (b >> 4) * 10 + (b & 0x0F);
}

static void format_time(char *out, size_t size, const u8 *t)
{
    snprintf(out, size, "2448:%d:%02d:%02d:%02d:%02d:%02d", bcd(t[0]) * 100 + bcd(t[1]),
            bcd(t[2]), bcd(t[3]), bcd(t[4]), bcd(t[5]), bcd(t[6]));
}

/* One object of the standard configuration's fixed scan report, as an observation string. */
static int format_observation(char *out, size_t size, int config, unsigned handle,
        const u8 *v, size_t len)
{
    char time[64], v1[32], v2[32], v3[32];
    if (config == 700 && handle == 1 && len >= 18 && be16(v) == 3) {
        format_sfloat(v1, sizeof(v1), v + 4);
        format_sfloat(v2, sizeof(v2), v + 6);
        format_sfloat(v3, sizeof(v3), v + 8);
        format_time(time, sizeof(time), v + 10);
        snprintf(out, size, "%s,18949:%s:3872,18950:%s:3872,18951:%s:3872", time, v1, v2, v3);
        return 1;
    }
    if (config == 700 && handle == 2 && len >= 10) {
        format_sfloat(v1, sizeof(v1), v);
        format_time(time, sizeof(time), v + 2);
        snprintf(out, size, "%s,18474:%s:2720", time, v1);
        return 1;
    }
    if (config == 1500 && handle == 1 && len >= 12) {
        format_float(v1, sizeof(v1), v);
        format_time(time, sizeof(time), v + 4);
        snprintf(out, size, "%s,57664:%s:1731", time, v1);
        return 1;
    }
    return 0;
}

/* An event report's MDC_NOTI_SCAN_REPORT_FIXED: readings, and the reply when confirmed. */
static void handle_event_report(JNIEnv *env, struct agent *a, unsigned invoke_id, int confirmed,
        const u8 *p, const u8 *end)
{
    if (p + 10 > end || be16(p + 6) != 0x0D1D)
        return;
    const u8 *info = p + 10;
    if (info + 8 > end)
        return;
    unsigned count = be16(info + 4);
    const u8 *obs = info + 8;
    char observations[TEXT_SIZE] = "";
    int found = 0;
    for (unsigned i = 0; i < count && obs + 4 <= end; i++) {
        unsigned handle = be16(obs);
        size_t len = be16(obs + 2);
        if (obs + 4 + len > end)
            break;
        char one[512];
        size_t used = strlen(observations);
        if (format_observation(one, sizeof(one), a->dev_config, handle, obs + 4, len)
                && used + strlen(one) + 2 < sizeof(observations)) {
            snprintf(observations + used, sizeof(observations) - used, "|%s", one);
            found++;
        }
        obs += 4 + len;
    }
    if (found > 0) {
        char text[TEXT_SIZE + 128];
        snprintf(text, sizeof(text), "%s|200|1001|%d|%d%s", a->uid,
                a->dev_config == 700 ? 4103 : 4111, found, observations);
        post_text(env, a, 1001, text);
    }
    if (confirmed) {
        u8 reply[] = { 0xE7, 0x00, 0x00, 0x12, 0x00, 0x10, 0, 0, 0x02, 0x01, 0x00, 0x0A,
                       0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0D, 0x1D, 0x00, 0x00 };
        put16(reply + 6, invoke_id);
        send_to_agent(env, a, reply, sizeof(reply));
    }
}

static void handle_data(JNIEnv *env, struct agent *a, const u8 *p, const u8 *end)
{
    /* octet string length, invoke-id, choice, length, then the choice's content */
    if (p + 8 > end)
        return;
    unsigned invoke_id = be16(p + 2);
    unsigned choice = be16(p + 4);
    const u8 *content = p + 8;
    if (content + be16(p + 6) < end)
        end = content + be16(p + 6);
    if (choice == 0x0203)
        handle_get_response(env, a, content, end);
    else if (choice == 0x0100 || choice == 0x0101)
        handle_event_report(env, a, invoke_id, choice == 0x0101, content, end);
}

static void handle_apdu(JNIEnv *env, struct agent *a, const u8 *p, size_t n)
{
    static const u8 rlre[] = { 0xE5, 0x00, 0x00, 0x02, 0x00, 0x00 };
    switch (be16(p)) {
    case 0xE200:
        handle_association_request(env, a, p, n);
        break;
    case 0xE400:
        send_to_agent(env, a, rlre, sizeof(rlre));
        a->associated = 0;
        post(env, a->uid, 201, 0, NULL, 0);
        break;
    case 0xE500:
        a->associated = 0;
        post(env, a->uid, 201, 0, NULL, 0);
        break;
    case 0xE600:
        a->associated = 0;
        post(env, a->uid, 203, 0, NULL, 0);
        break;
    case 0xE700:
        if (a->associated)
            handle_data(env, a, p + 4, p + n);
        break;
    }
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

/* Channel bytes from an agent; APDUs may arrive split or several at once. */
JNIEXPORT void JNICALL Java_com_samsung_health_HealthService_nativeSendRawData(JNIEnv *env,
        jclass clazz, jstring juid, jbyteArray data, jint channel)
{
    if (juid == NULL || data == NULL)
        return;
    const char *uid = (*env)->GetStringUTFChars(env, juid, NULL);
    jsize n = (*env)->GetArrayLength(env, data);
    pthread_mutex_lock(&lock);
    struct agent *a = manager_running ? find_agent(uid, 1) : NULL;
    if (a != NULL) {
        if (a->len + n > sizeof(a->buf))
            a->len = 0;
        if (a->len + n <= sizeof(a->buf)) {
            (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) a->buf + a->len);
            a->len += n;
        }
        while (a->used && a->len >= 4 && a->len >= 4 + (size_t) be16(a->buf + 2)) {
            size_t apdu_len = 4 + be16(a->buf + 2);
            u8 apdu[APDU_BUFFER];
            memcpy(apdu, a->buf, apdu_len);
            memmove(a->buf, a->buf + apdu_len, a->len - apdu_len);
            a->len -= apdu_len;
            handle_apdu(env, a, apdu, apdu_len);
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, juid, uid);
}

/* ---- commands to an agent ---- */

JNIEXPORT void JNICALL Java_com_samsung_health_HealthService_nativeDisconnect(JNIEnv *env,
        jclass clazz, jstring uid)
{
    struct agent *a = lock_associated(env, uid);
    if (a != NULL) {
        send_release_request(env, a);
        pthread_mutex_unlock(&lock);
    }
}

JNIEXPORT void JNICALL Java_com_samsung_health_HealthService_nativeSendGetAttributes(JNIEnv *env,
        jclass clazz, jstring uid)
{
    struct agent *a = lock_associated(env, uid);
    if (a != NULL) {
        send_mds_get(env, a);
        pthread_mutex_unlock(&lock);
    }
}

/* MDC_ACT_SET_TIME with the date in BCD. Java passes Date.getYear() and getMonth(): years since
 * 1900 and months from 0. */
JNIEXPORT void JNICALL Java_com_samsung_health_HealthService_nativeSetSystemTime(JNIEnv *env,
        jclass clazz, jstring uid, jint year, jint month, jint day, jint hour, jint minute,
        jint second)
{
    int full_year = year + 1900;
    int values[8] = { full_year / 100, full_year % 100, month + 1, day, hour, minute, second, 0 };
    u8 apdu[30] = { 0xE7, 0x00, 0x00, 0x1A, 0x00, 0x18, 0, 0, 0x01, 0x07, 0x00, 0x12,
                    0x00, 0x00, 0x0C, 0x17, 0x00, 0x0C };
    for (int i = 0; i < 8; i++)
        apdu[18 + i] = (values[i] / 10) << 4 | values[i] % 10;
    struct agent *a = lock_associated(env, uid);
    if (a != NULL) {
        put16(apdu + 6, a->invoke_id++);
        send_to_agent(env, a, apdu, sizeof(apdu));
        pthread_mutex_unlock(&lock);
    }
}

/*
 * The standard configurations have no PM-store, scanner or USB agent, so these commands have no
 * object to act on: each prints its call and sends nothing.
 */
static void not_in_configuration(JNIEnv *env, jstring juid, const char *call, const char *args)
{
    const char *uid = juid == NULL ? NULL : (*env)->GetStringUTFChars(env, juid, NULL);
    printf("health_jni: %s(uid=%s%s): not in the agent's configuration, nothing sent\n", call,
            uid == NULL ? "null" : uid, args);
    fflush(stdout);
    if (uid != NULL)
        (*env)->ReleaseStringUTFChars(env, juid, uid);
}

#define UID_ONLY_COMMAND(name) \
    JNIEXPORT void JNICALL Java_com_samsung_health_HealthService_##name(JNIEnv *env, \
            jclass clazz, jstring uid) \
    { \
        not_in_configuration(env, uid, #name, ""); \
    }

UID_ONLY_COMMAND(nativeRequestPMStore)
UID_ONLY_COMMAND(nativeRequestMeasuredData)
UID_ONLY_COMMAND(nativeSendClearAllSegments)
UID_ONLY_COMMAND(nativeSendClearAbsTimeSegments)
UID_ONLY_COMMAND(nativeSendGetSegmentsInfoAll)
UID_ONLY_COMMAND(nativeSendGetSegmentsInfoAbsTime)

#define INDEX_COMMAND(name) \
    JNIEXPORT void JNICALL Java_com_samsung_health_HealthService_##name(JNIEnv *env, \
            jclass clazz, jstring uid, jint index) \
    { \
        char args[64]; \
        snprintf(args, sizeof(args), ", index=%d", index); \
        not_in_configuration(env, uid, #name, args); \
    }

#define TIME_RANGE_COMMAND(name) \
    JNIEXPORT void JNICALL Java_com_samsung_health_HealthService_##name(JNIEnv *env, \
            jclass clazz, jstring uid, jlong start, jlong end, jint offset) \
    { \
        char args[128]; \
        snprintf(args, sizeof(args), ", start=%lld, end=%lld, offset=%d", (long long) start, \
                (long long) end, offset); \
        not_in_configuration(env, uid, #name, args); \
    }

INDEX_COMMAND(nativeSendClearSegIdSegments)
INDEX_COMMAND(nativeSendGetSegmentsInfoSegId)
TIME_RANGE_COMMAND(nativeSendClearBOTimeSegments)
TIME_RANGE_COMMAND(nativeSendGetSegmentsInfoBOTime)

JNIEXPORT void JNICALL Java_com_samsung_health_HealthService_nativeSendSetScannerState(
        JNIEnv *env, jclass clazz, jstring uid, jint handle, jint enable)
{
    char args[64];
    snprintf(args, sizeof(args), ", handle=%d, enable=%d", handle, enable);
    not_in_configuration(env, uid, "nativeSendSetScannerState", args);
}

JNIEXPORT void JNICALL Java_com_samsung_health_HealthService_nativeSendRequestToUsbAgent(
        JNIEnv *env, jclass clazz, jstring uid, jint request, jstring data)
{
    const char *text = data == NULL ? NULL : (*env)->GetStringUTFChars(env, data, NULL);
    char args[512];
    snprintf(args, sizeof(args), ", request=%d, data=%s", request, text == NULL ? "null" : text);
    if (text != NULL)
        (*env)->ReleaseStringUTFChars(env, data, text);
    not_in_configuration(env, uid, "nativeSendRequestToUsbAgent", args);
}

/* ---- USB serial and the glucose meter behind it ---- */

#define MAX_RECORDS 500
#define METER_QUEUE 4096

struct meter {
    int handle;
    char version[40];
    char serial[40];
    unsigned long unit;
    unsigned long date_format;
    unsigned long clock;
    int count;
    unsigned long record_time[MAX_RECORDS];
    unsigned long record_value[MAX_RECORDS];
    char broken_reply[32];
    int split;
    int held;
    u8 queue[METER_QUEUE];
    size_t queued;
};

static pthread_mutex_t meter_lock = PTHREAD_MUTEX_INITIALIZER;
static struct meter meter;
static int last_handle;

/* CRC-CCITT: polynomial 0x1021 from 0xFFFF, most significant bit first. */
static unsigned crc16(const u8 *p, size_t n)
{
    unsigned crc = 0xFFFF;
    for (size_t i = 0; i < n; i++) {
        crc ^= p[i] << 8;
        for (int bit = 0; bit < 8; bit++)
            crc = (crc & 0x8000) ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
    }
    return crc;
}

/* Queues STX LEN LINK message ETX CRC16 (low byte first); broken flips the CRC. */
static void queue_frame(u8 link, const u8 *message, size_t len, int broken)
{
    size_t frame_len = len + 6;
    if (meter.queued + frame_len > sizeof(meter.queue))
        return;
    u8 *f = meter.queue + meter.queued;
    f[0] = 0x02;
    f[1] = frame_len;
    f[2] = link;
    memcpy(f + 3, message, len);
    f[3 + len] = 0x03;
    unsigned crc = crc16(f, frame_len - 2) ^ (broken ? 0xFFFF : 0);
    f[frame_len - 2] = crc & 0xFF;
    f[frame_len - 1] = crc >> 8;
    meter.queued += frame_len;
}

static size_t put_le32(u8 *p, unsigned long v)
{
    for (int i = 0; i < 4; i++)
        p[i] = v >> (8 * i);
    return 4;
}

static void reply(const char *name, const u8 *message, size_t len)
{
    int broken = strcmp(meter.broken_reply, name) == 0;
    if (broken)
        meter.broken_reply[0] = 0;
    queue_frame(0x02, message, len, broken);
}

/* A command from the host: the meter's ACK, then its reply. */
static void meter_command(const u8 *m, size_t len)
{
    static const u8 ack[] = { 0 };
    u8 r[64] = { 0x05, 0x06 };
    size_t n = 2;
    queue_frame(0x06, ack, 0, 0);
    if (len >= 3 && m[0] == 0x05 && m[1] == 0x0D && m[2] == 0x02) {
        r[2] = 0x11;
        n = 3 + strlen(meter.version);
        memcpy(r + 3, meter.version, n - 3);
        reply("info", r, n);
    } else if (len >= 3 && m[0] == 0x05 && m[1] == 0x0B && m[2] == 0x02) {
        n += strlen(meter.serial);
        memcpy(r + 2, meter.serial, n - 2);
        reply("serial", r, n);
    } else if (len >= 3 && m[0] == 0x05 && m[1] == 0x08 && m[2] == 0x02) {
        n += put_le32(r + 2, meter.date_format);
        reply("dateformat", r, n);
    } else if (len >= 4 && m[0] == 0x05 && m[1] == 0x09 && m[2] == 0x02 && m[3] == 0x09) {
        n += put_le32(r + 2, meter.unit);
        reply("unit", r, n);
    } else if (len >= 4 && m[0] == 0x05 && m[1] == 0x1F && m[2] == 0xF5 && m[3] == 0x01) {
        r[1] = 0x0F;
        r[2] = meter.count & 0xFF;
        r[3] = meter.count >> 8;
        reply("count", r, 4);
    } else if (len >= 4 && m[0] == 0x05 && m[1] == 0x1F) {
        int i = m[2] | m[3] << 8;
        if (i < meter.count) {
            n += put_le32(r + 2, meter.record_time[i]);
            n += put_le32(r + 6, meter.record_value[i]);
            reply("record", r, n);
        }
    } else if (len >= 2 && m[0] == 0x05 && m[1] == 0x1A) {
        meter.count = 0;
        reply("delete", r, n);
    } else if (len >= 3 && m[0] == 0x05 && m[1] == 0x20 && m[2] == 0x02) {
        n += put_le32(r + 2, meter.clock);
        reply("readclock", r, n);
    } else if (len >= 7 && m[0] == 0x05 && m[1] == 0x20 && m[2] == 0x01) {
        meter.clock = m[3] | m[4] << 8 | m[5] << 16 | (unsigned long) m[6] << 24;
        n += put_le32(r + 2, meter.clock);
        reply("writeclock", r, n);
    }
}

static void meter_frame(const u8 *f, size_t n)
{
    static const u8 none[] = { 0 };
    if (n < 6 || f[0] != 0x02 || f[1] != n || f[n - 3] != 0x03)
        return;
    if (crc16(f, n - 2) != (unsigned) (f[n - 2] | f[n - 1] << 8))
        return;
    if (n == 6) {
        if (f[2] == 0x08)
            queue_frame(0x0C, none, 0, 0);  /* disconnect: answered, the host's ACK is not */
        return;
    }
    meter_command(f + 3, n - 6);
}

/*
 * The meter file, a line each: "version <text>", "serial <text>", "unit <0 mg/dL | 1 mmol/L>",
 * "dateformat <0 US | 1 EU>", "record <seconds since 1970> <value>", "badcrc <reply>" to send
 * that reply (info, serial, dateformat, unit, count, record, ...) once with a broken CRC, and
 * "split 1" to make every other read bring one byte only, as a serial line may.
 */
static int load_meter(const char *path)
{
    FILE *file = fopen(path, "r");
    if (file == NULL)
        return -1;
    char line[256];
    memset(&meter, 0, sizeof(meter));
    while (fgets(line, sizeof(line), file) != NULL) {
        line[strcspn(line, "\r\n")] = 0;
        char *value = strchr(line, ' ');
        if (value == NULL)
            continue;
        *value++ = 0;
        if (strcmp(line, "version") == 0) {
            snprintf(meter.version, sizeof(meter.version), "%s", value);
        } else if (strcmp(line, "serial") == 0) {
            snprintf(meter.serial, sizeof(meter.serial), "%s", value);
        } else if (strcmp(line, "unit") == 0) {
            meter.unit = strtoul(value, NULL, 10);
        } else if (strcmp(line, "dateformat") == 0) {
            meter.date_format = strtoul(value, NULL, 10);
        } else if (strcmp(line, "split") == 0) {
            meter.split = strtoul(value, NULL, 10);
        } else if (strcmp(line, "badcrc") == 0) {
            snprintf(meter.broken_reply, sizeof(meter.broken_reply), "%s", value);
        } else if (strcmp(line, "record") == 0 && meter.count < MAX_RECORDS) {
            char *rest;
            meter.record_time[meter.count] = strtoul(value, &rest, 10);
            meter.record_value[meter.count] = strtoul(rest, NULL, 10);
            meter.count++;
        }
    }
    fclose(file);
    return 0;
}

/* Opens the meter that the system property health.meter describes; -1 when there is none. */
JNIEXPORT jint JNICALL Java_com_samsung_health_HealthService_nativeUsbSppOpen(JNIEnv *env,
        jclass clazz)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get_property = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "health.meter");
    jstring jpath = (jstring) (*env)->CallStaticObjectMethod(env, system, get_property, key);
    if ((*env)->ExceptionCheck(env) || jpath == NULL)
        return -1;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    pthread_mutex_lock(&meter_lock);
    int handle = -1;
    if (load_meter(path) == 0) {
        meter.handle = ++last_handle;
        handle = meter.handle;
    }
    pthread_mutex_unlock(&meter_lock);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return handle;
}

JNIEXPORT void JNICALL Java_com_samsung_health_HealthService_nativeUsbSppClose(JNIEnv *env,
        jclass clazz, jint driver)
{
    pthread_mutex_lock(&meter_lock);
    if (driver > 0 && driver == meter.handle) {
        meter.handle = 0;
        meter.queued = 0;
    }
    pthread_mutex_unlock(&meter_lock);
}

/* What the meter has queued, up to maxread bytes; empty when nothing waits. */
JNIEXPORT jbyteArray JNICALL Java_com_samsung_health_HealthService_nativeUsbSppRead(JNIEnv *env,
        jclass clazz, jint driver, jbyteArray readbuf, jint maxread)
{
    u8 bytes[METER_QUEUE];
    size_t n = 0;
    pthread_mutex_lock(&meter_lock);
    if (driver > 0 && driver == meter.handle && maxread > 0) {
        n = meter.queued < (size_t) maxread ? meter.queued : (size_t) maxread;
        if (meter.split && n > 1 && !meter.held)
            n = 1;
        meter.held = n == 1;
        memcpy(bytes, meter.queue, n);
        memmove(meter.queue, meter.queue + n, meter.queued - n);
        meter.queued -= n;
    }
    pthread_mutex_unlock(&meter_lock);
    jbyteArray result = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, result, 0, n, (jbyte *) bytes);
    return result;
}

JNIEXPORT jint JNICALL Java_com_samsung_health_HealthService_nativeUsbSppWrite(JNIEnv *env,
        jclass clazz, jint driver, jbyteArray writebuf, jint size)
{
    u8 frame[256];
    if (writebuf == NULL || size < 0 || size > (jint) sizeof(frame)
            || size > (*env)->GetArrayLength(env, writebuf))
        return -1;
    (*env)->GetByteArrayRegion(env, writebuf, 0, size, (jbyte *) frame);
    pthread_mutex_lock(&meter_lock);
    int written = -1;
    if (driver > 0 && driver == meter.handle) {
        meter_frame(frame, size);
        written = size;
    }
    pthread_mutex_unlock(&meter_lock);
    return written;
}
