/* Stand-in for libJniReader, the native half of com.rennevik.device.RennevikJniReader (not to be
 * had). Frames to the reader go through RennevikJniReader.SendRecvData(byte[]), which owns the link:
 *   to the reader:   AA AA AA 96 69, LEN (2 bytes, high first, counting what follows), CMD, PARA,
 *                    data, XOR of LEN up to the data
 *   from the reader: AA AA AA 96 69, LEN, SW1 SW2 SW3 (SW3 0x90 ok, 0x9F card found), data, XOR
 * Commands: 20 01 find card, 20 02 select card, 30 01 read text and photo, 40 01 power the SIM,
 * 40 02 pass an APDU to the SIM (the reply data is the SIM's answer with its status word).
 * ID card (JniStartRead, in a thread of its own): the reply to 30 01 goes to the decoding server at
 * hostname:port as a 4-byte length (high first) and the frame; the server answers a 4-byte code
 * (0 = ok) and a 4-byte length, then 256 text and 1024 photo bytes, or else an error text (UTF-8).
 * The outcome goes back through DoneReadCard(255, text, photo) or DoneWithError(code, message). */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define REPLY_MAX 2048

static JavaVM *vm;

/* Sends one frame; copies the reply into out and returns its length, or -1 when none came. */
static int transact(JNIEnv *env, jobject reader, int cmd, int para, const unsigned char *data, int n,
                    unsigned char *out)
{
    int len = 2 + n + 1, i, got = -1;
    unsigned char frame[7 + 2 + 512 + 1] = {0xAA, 0xAA, 0xAA, 0x96, 0x69};
    unsigned char sum = 0;
    if (n > 512) return -1;
    frame[5] = len >> 8; frame[6] = len & 0xFF; frame[7] = cmd; frame[8] = para;
    if (n > 0) memcpy(frame + 9, data, n);
    for (i = 5; i < 9 + n; i++) sum ^= frame[i];
    frame[9 + n] = sum;

    jclass cls = (*env)->GetObjectClass(env, reader);
    jmethodID mid = (*env)->GetMethodID(env, cls, "SendRecvData", "([B)[B");
    jbyteArray in = (*env)->NewByteArray(env, 10 + n);
    (*env)->SetByteArrayRegion(env, in, 0, 10 + n, (jbyte *) frame);
    jbyteArray reply = (*env)->CallObjectMethod(env, reader, mid, in);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    } else if (reply != NULL) {
        got = (*env)->GetArrayLength(env, reply);
        if (got < 11 || got > REPLY_MAX) got = -1;
        else (*env)->GetByteArrayRegion(env, reply, 0, got, (jbyte *) out);
    }
    (*env)->DeleteLocalRef(env, in);
    (*env)->DeleteLocalRef(env, cls);
    if (reply != NULL) (*env)->DeleteLocalRef(env, reply);
    return got;
}

static void done_error(JNIEnv *env, jobject reader, int code, const char *msg)
{
    jclass cls = (*env)->GetObjectClass(env, reader);
    jmethodID mid = (*env)->GetMethodID(env, cls, "DoneWithError", "(ILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, reader, mid, code, (*env)->NewStringUTF(env, msg));
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
}

static void done_read(JNIEnv *env, jobject reader, const unsigned char *text, const unsigned char *photo)
{
    jclass cls = (*env)->GetObjectClass(env, reader);
    jmethodID mid = (*env)->GetMethodID(env, cls, "DoneReadCard", "(I[B[B)V");
    jbyteArray t = (*env)->NewByteArray(env, 256), p = (*env)->NewByteArray(env, 1024);
    (*env)->SetByteArrayRegion(env, t, 0, 256, (const jbyte *) text);
    (*env)->SetByteArrayRegion(env, p, 0, 1024, (const jbyte *) photo);
    (*env)->CallVoidMethod(env, reader, mid, 255, t, p);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
}

static int io_all(int fd, unsigned char *buf, int n, int sending)
{
    int done = 0, r;
    while (done < n) {
        r = sending ? send(fd, buf + done, n - done, 0) : recv(fd, buf + done, n - done, 0);
        if (r <= 0) return -1;
        done += r;
    }
    return 0;
}

static int connect_server(const char *host, int port)
{
    struct addrinfo hints, *res, *a;
    struct timeval tv = {10, 0};
    char service[16];
    int fd = -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if (getaddrinfo(host, service, &hints, &res) != 0) return -1;
    for (a = res; a != NULL; a = a->ai_next) {
        fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd < 0) continue;
        if (connect(fd, a->ai_addr, a->ai_addrlen) == 0) break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    if (fd >= 0) setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    return fd;
}

static void read_card(JNIEnv *env, jobject reader, const char *host, int port)
{
    unsigned char reply[REPLY_MAX], head[8], answer[4096];
    int n, fd, code, len;

    n = transact(env, reader, 0x20, 0x01, NULL, 0, reply);
    if (n < 0) { done_error(env, reader, 40001, "读卡器无响应"); return; }
    if (reply[9] != 0x9F) { done_error(env, reader, 40002, "未找到身份证"); return; }
    n = transact(env, reader, 0x20, 0x02, NULL, 0, reply);
    if (n < 0 || reply[9] != 0x90) { done_error(env, reader, 40003, "选卡失败"); return; }
    n = transact(env, reader, 0x30, 0x01, NULL, 0, reply);
    if (n < 0 || reply[9] != 0x90) { done_error(env, reader, 40003, "读卡失败"); return; }

    fd = connect_server(host, port);
    if (fd < 0) { done_error(env, reader, 40004, "连接解码服务器失败"); return; }
    head[0] = n >> 24; head[1] = n >> 16; head[2] = n >> 8; head[3] = n;
    if (io_all(fd, head, 4, 1) || io_all(fd, reply, n, 1) || io_all(fd, head, 8, 0)) {
        close(fd);
        done_error(env, reader, 40005, "解码服务器无应答");
        return;
    }
    code = (head[0] << 24) | (head[1] << 16) | (head[2] << 8) | head[3];
    len = (head[4] << 24) | (head[5] << 16) | (head[6] << 8) | head[7];
    if (len < 0 || len >= (int) sizeof answer || io_all(fd, answer, len, 0)) {
        close(fd);
        done_error(env, reader, 40005, "解码服务器无应答");
        return;
    }
    close(fd);
    if (code == 0 && len == 1280) {
        done_read(env, reader, answer, answer + 256);
    } else {
        answer[len] = 0;
        done_error(env, reader, code != 0 ? code : 40005, (char *) answer);
    }
}

struct job {
    jobject reader;
    char host[256];
    int port;
};

static void *read_thread(void *arg)
{
    struct job *job = arg;
    JNIEnv *env;
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) == JNI_OK) {
        read_card(env, job->reader, job->host, job->port);
        (*env)->DeleteGlobalRef(env, job->reader);
        (*vm)->DetachCurrentThread(vm);
    }
    free(job);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_rennevik_device_RennevikJniReader_JniStartRead(
        JNIEnv *env, jobject thiz, jobject reader, jstring hostname, jint port, jint readerType)
{
    pthread_t thread;
    struct job *job;
    const char *host;
    if (reader == NULL || hostname == NULL || (*env)->GetJavaVM(env, &vm) != 0) return 0;
    job = calloc(1, sizeof *job);
    host = (*env)->GetStringUTFChars(env, hostname, NULL);
    snprintf(job->host, sizeof job->host, "%s", host);
    (*env)->ReleaseStringUTFChars(env, hostname, host);
    job->port = port;
    job->reader = (*env)->NewGlobalRef(env, reader);
    if (pthread_create(&thread, NULL, read_thread, job) != 0) {
        (*env)->DeleteGlobalRef(env, job->reader);
        free(job);
        return 0;
    }
    pthread_detach(thread);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_rennevik_device_RennevikJniReader_JniConnectSIM(
        JNIEnv *env, jobject thiz, jobject reader)
{
    unsigned char reply[REPLY_MAX];
    int n = transact(env, reader, 0x40, 0x01, NULL, 0, reply);
    return (n >= 0 && reply[9] == 0x90) ? 1 : 0;
}

JNIEXPORT jstring JNICALL Java_com_rennevik_device_RennevikJniReader_JniTransCommand2SIM(
        JNIEnv *env, jobject thiz, jobject reader, jstring command)
{
    unsigned char apdu[512], reply[REPLY_MAX];
    char hex[2 * REPLY_MAX + 1];
    unsigned int byte;
    int n = 0, i;
    const char *cmd = (*env)->GetStringUTFChars(env, command, NULL);
    while (n < (int) sizeof apdu && sscanf(cmd + 2 * n, "%2x", &byte) == 1) apdu[n++] = byte;
    (*env)->ReleaseStringUTFChars(env, command, cmd);
    int got = transact(env, reader, 0x40, 0x02, apdu, n, reply);
    hex[0] = 0;
    if (got >= 0 && reply[9] == 0x90)
        for (i = 10; i < got - 1; i++) sprintf(hex + 2 * (i - 10), "%02X", reply[i]);
    return (*env)->NewStringUTF(env, hex);
}
