/*
 * Stand-in for RTSPClient's natives in the native library "ffmpeg" (built into libffmpeg.so with
 * ffmpeg.c), written from the Java callers. The RTSP client is Debian's libavformat (RTP
 * interleaved over TCP); GetURIFromONVIFJNI is a small ONVIF client (SOAP over HTTP, plain sockets,
 * WS-Security UsernameToken digest) asking the camera's device service for GetProfiles and
 * GetStreamUri.
 * Calls back RTSPClient's static methods on the calling thread:
 *   PutFrameData(Annex B access unit, length, seconds now, 0, ch, pts s, dev, is_ipcam, key, h265)
 *     ch: IPCAM the one Java passes (camera - 1); DVR video: the n-th video stream of the session
 *     is the n-th camera set in the mask; a key frame starts with the SDP's SPS/PPS.
 *   PutAudioData(16-bit LE mono PCM, sample rate) while audio is switched on
 *   RTSPAlertHandler(code, dev): -1 connect fail, 40960 login refused (401), -4 no H.264/H.265 video
 *     (or no decodable audio for an audio stream), -2 stream lost (then retried every second),
 *     -3 stream back.
 *   PutProfilesInfo(widths, heights, total, dev, uri1..uri4) with the profiles' URIs rewritten to
 *     rtsp://user:pass@ip:rtsp_port/path (the address the user entered).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <netdb.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libavutil/sha.h>
#include <libavutil/base64.h>
#include <libavutil/random_seed.h>

#define FN(name) JNICALL Java_bellevio_com_atecsubsystem_RTSPClient_##name

struct rtsp {
    char *dev, *url;
    jlong ch;
    int is_audio, is_ipcam;
    volatile int closing, play_audio, had_audio;
    AVCodecContext *adec;
    jmethodID put_frame, is_i_frame, put_audio;  /* looked up by each OpenRTSPJNI */
};

static char *dup_str(JNIEnv *env, jstring s)
{
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void alert(JNIEnv *env, jclass cls, jstring dev, int code)
{
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "RTSPAlertHandler", "(ILjava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, cls, m, code, dev);
}

JNIEXPORT jlong FN(InitRTSPJNI)(JNIEnv *env, jobject o, jstring dev, jstring url, jlong ch, jboolean is_audio,
        jboolean is_ipcam)
{
    struct rtsp *r = calloc(1, sizeof *r);
    avformat_network_init();
    r->dev = dup_str(env, dev);
    r->url = dup_str(env, url);
    r->ch = ch;
    r->is_audio = is_audio;
    r->is_ipcam = is_ipcam;
    return (jlong)(intptr_t)r;
}

static int interrupted(void *p)
{
    return ((struct rtsp *)p)->closing;
}

/* opens the session; 0, or the alert code */
static int open_session(struct rtsp *r, AVFormatContext **fmt)
{
    AVDictionary *opt = NULL;
    int ret, found = 0;

    *fmt = avformat_alloc_context();
    (*fmt)->interrupt_callback.callback = interrupted;
    (*fmt)->interrupt_callback.opaque = r;
    av_dict_set(&opt, "rtsp_transport", "tcp", 0);
    av_dict_set(&opt, "timeout", "5000000", 0);
    ret = avformat_open_input(fmt, r->url, NULL, &opt);
    av_dict_free(&opt);
    if (ret < 0) return ret == AVERROR_HTTP_UNAUTHORIZED ? 40960 : -1;
    for (unsigned i = 0; i < (*fmt)->nb_streams; i++) {
        AVCodecParameters *p = (*fmt)->streams[i]->codecpar;
        if (r->is_audio ? p->codec_type == AVMEDIA_TYPE_AUDIO && avcodec_find_decoder(p->codec_id)
                : p->codec_id == AV_CODEC_ID_H264 || p->codec_id == AV_CODEC_ID_HEVC)
            found = 1;
    }
    if (!found) {
        avformat_close_input(fmt);
        return -4;
    }
    return 0;
}

/* the camera (0-based) of the n-th video stream: the n-th bit set in a DVR's mask */
static int camera_of(struct rtsp *r, int n)
{
    if (r->is_ipcam) return (int)r->ch;
    for (int i = 0; i < 64; i++)
        if ((r->ch >> i & 1) && n-- == 0) return i;
    return -1;
}

/* an IRAP picture (NAL types 16..21) */
static int hevc_key(const uint8_t *d, int n)
{
    for (int i = 0; i + 4 < n; i++)
        if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1 && (d[i + 3] >> 1 & 0x3f) >= 16 && (d[i + 3] >> 1 & 0x3f) <= 21)
            return 1;
    return 0;
}

static void put_frame(JNIEnv *env, jclass cls, struct rtsp *r, jstring dev, AVStream *st, AVPacket *pkt, int ch)
{
    int h265 = st->codecpar->codec_id == AV_CODEC_ID_HEVC, key, len;
    jbyteArray a;

    a = (*env)->NewByteArray(env, pkt->size);
    (*env)->SetByteArrayRegion(env, a, 0, pkt->size, (jbyte *)pkt->data);
    key = h265 ? hevc_key(pkt->data, pkt->size) : (*env)->CallStaticBooleanMethod(env, cls, r->is_i_frame, a, pkt->size);
    if (key && st->codecpar->extradata_size > 4 && st->codecpar->extradata[0] == 0) {
        len = st->codecpar->extradata_size;
        (*env)->DeleteLocalRef(env, a);
        a = (*env)->NewByteArray(env, len + pkt->size);
        (*env)->SetByteArrayRegion(env, a, 0, len, (jbyte *)st->codecpar->extradata);
        (*env)->SetByteArrayRegion(env, a, len, pkt->size, (jbyte *)pkt->data);
    }
    (*env)->CallStaticVoidMethod(env, cls, r->put_frame, a, (*env)->GetArrayLength(env, a), (jlong)time(NULL), (jbyte)0,
            ch, (jfloat)(pkt->pts == AV_NOPTS_VALUE ? 0 : pkt->pts * av_q2d(st->time_base)), dev,
            (jboolean)r->is_ipcam, (jboolean)key, (jboolean)h265);
    (*env)->DeleteLocalRef(env, a);
}

/* decodes to 16-bit mono (the first channel) and hands it on */
static void put_audio(JNIEnv *env, jclass cls, struct rtsp *r, AVStream *st, AVPacket *pkt, AVFrame *f)
{
    const AVCodec *c;

    if (!r->adec) {
        if (!(c = avcodec_find_decoder(st->codecpar->codec_id))) return;
        r->adec = avcodec_alloc_context3(c);
        avcodec_parameters_to_context(r->adec, st->codecpar);
        if (avcodec_open2(r->adec, c, NULL) < 0) { avcodec_free_context(&r->adec); return; }
    }
    avcodec_send_packet(r->adec, pkt);
    while (avcodec_receive_frame(r->adec, f) == 0) {
        int n = f->nb_samples, fmt = f->format, chs = f->ch_layout.nb_channels;
        jbyteArray a = (*env)->NewByteArray(env, n * 2);
        int16_t *s = (*env)->GetPrimitiveArrayCritical(env, a, NULL);
        for (int i = 0; i < n; i++)
            s[i] = fmt == AV_SAMPLE_FMT_S16P ? ((int16_t *)f->data[0])[i]
                 : fmt == AV_SAMPLE_FMT_S16 ? ((int16_t *)f->data[0])[i * chs]
                 : fmt == AV_SAMPLE_FMT_FLTP ? av_clip_int16(((float *)f->data[0])[i] * 32767)
                 : fmt == AV_SAMPLE_FMT_FLT ? av_clip_int16(((float *)f->data[0])[i * chs] * 32767) : 0;
        (*env)->ReleasePrimitiveArrayCritical(env, a, s, 0);
        r->had_audio = 1;
        (*env)->CallStaticVoidMethod(env, cls, r->put_audio, a, f->sample_rate);
        (*env)->DeleteLocalRef(env, a);
        av_frame_unref(f);
    }
}

/* blocks until CloseRTSPJNI: streams, and after a loss retries every second */
JNIEXPORT void FN(OpenRTSPJNI)(JNIEnv *env, jobject o, jlong ctx, jstring dev)
{
    struct rtsp *r = (struct rtsp *)(intptr_t)ctx;
    jclass cls = (*env)->GetObjectClass(env, o);
    AVFormatContext *fmt = NULL;
    AVPacket *pkt = av_packet_alloc();
    AVFrame *f = av_frame_alloc();
    int ret = open_session(r, &fmt);

    r->put_frame = (*env)->GetStaticMethodID(env, cls, "PutFrameData", "([BIJBIFLjava/lang/String;ZZZ)V");
    r->is_i_frame = (*env)->GetStaticMethodID(env, cls, "IsIFrame", "([BI)Z");
    r->put_audio = (*env)->GetStaticMethodID(env, cls, "PutAudioData", "([BI)V");

    if (ret != 0) {
        if (!r->closing) alert(env, cls, dev, ret);
        goto out;
    }
    while (!r->closing) {
        if (!fmt) {
            for (int i = 0; i < 10 && !r->closing; i++) usleep(100000);
            if (r->closing || open_session(r, &fmt) != 0) continue;
            alert(env, cls, dev, -3);
        }
        while (!r->closing && av_read_frame(fmt, pkt) >= 0) {
            AVStream *st = fmt->streams[pkt->stream_index];
            if (st->codecpar->codec_type == AVMEDIA_TYPE_VIDEO && !r->is_audio) {
                int n = 0;
                for (int i = 0; i < pkt->stream_index; i++)
                    n += fmt->streams[i]->codecpar->codec_type == AVMEDIA_TYPE_VIDEO;
                if (camera_of(r, n) >= 0 && (st->codecpar->codec_id == AV_CODEC_ID_H264
                        || st->codecpar->codec_id == AV_CODEC_ID_HEVC))
                    put_frame(env, cls, r, dev, st, pkt, camera_of(r, n));
            } else if (st->codecpar->codec_type == AVMEDIA_TYPE_AUDIO && r->play_audio)
                put_audio(env, cls, r, st, pkt, f);
            av_packet_unref(pkt);
        }
        avformat_close_input(&fmt);
        avcodec_free_context(&r->adec);
        if (!r->closing) alert(env, cls, dev, -2);
    }
out:
    avformat_close_input(&fmt);
    av_packet_free(&pkt);
    av_frame_free(&f);
}

JNIEXPORT void FN(CloseRTSPJNI)(JNIEnv *env, jobject o, jlong ctx)
{
    ((struct rtsp *)(intptr_t)ctx)->closing = 1;
}

JNIEXPORT void FN(FreeRTSPJNI)(JNIEnv *env, jobject o, jlong ctx)
{
    struct rtsp *r = (struct rtsp *)(intptr_t)ctx;
    free(r->dev);
    free(r->url);
    free(r);
}

JNIEXPORT void FN(SetRTSPPlayAudioJNI)(JNIEnv *env, jobject o, jlong ctx, jboolean on)
{
    ((struct rtsp *)(intptr_t)ctx)->play_audio = on;
}

JNIEXPORT jboolean FN(HasRTSPAudioDataJNI)(JNIEnv *env, jobject o, jlong ctx)
{
    return ((struct rtsp *)(intptr_t)ctx)->had_audio;
}

/* ---- ONVIF ---- */

/* one SOAP call to http://ip:port/onvif/device_service; the answer body, or NULL (free it) */
static char *soap(const char *ip, const char *port, const char *user, const char *pass, const char *body)
{
    uint8_t nonce[16], sha[20];
    char created[32], nonce64[32], digest64[32], *env = NULL, *req = NULL, *resp = NULL;
    struct AVSHA *ctx = av_sha_alloc();
    struct addrinfo *ai = NULL;
    struct timeval tv = { 5, 0 };
    time_t now = time(NULL);
    int fd = -1, n, len = 0;

    for (int i = 0; i < 16; i += 4) { uint32_t v = av_get_random_seed(); memcpy(nonce + i, &v, 4); }
    strftime(created, sizeof created, "%Y-%m-%dT%H:%M:%SZ", gmtime(&now));
    av_sha_init(ctx, 160);
    av_sha_update(ctx, nonce, 16);
    av_sha_update(ctx, (const uint8_t *)created, strlen(created));
    av_sha_update(ctx, (const uint8_t *)pass, strlen(pass));
    av_sha_final(ctx, sha);
    av_free(ctx);
    av_base64_encode(nonce64, sizeof nonce64, nonce, 16);
    av_base64_encode(digest64, sizeof digest64, sha, 20);
    n = asprintf(&env, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\""
        " xmlns:tt=\"http://www.onvif.org/ver10/schema\"><s:Header>"
        "<Security s:mustUnderstand=\"1\" xmlns=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
        "<UsernameToken><Username>%s</Username>"
        "<Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest\">%s</Password>"
        "<Nonce EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\">%s</Nonce>"
        "<Created xmlns=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">%s</Created>"
        "</UsernameToken></Security></s:Header><s:Body>%s</s:Body></s:Envelope>", user, digest64, nonce64, created, body);
    asprintf(&req, "POST /onvif/device_service HTTP/1.1\r\nHost: %s:%s\r\n"
        "Content-Type: application/soap+xml; charset=utf-8\r\nContent-Length: %d\r\nConnection: close\r\n\r\n%s",
        ip, port, n, env);
    free(env);
    if (getaddrinfo(ip, port, NULL, &ai) != 0) goto out;
    fd = socket(ai->ai_family, SOCK_STREAM, 0);
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
    if (connect(fd, ai->ai_addr, ai->ai_addrlen) != 0 || send(fd, req, strlen(req), MSG_NOSIGNAL) < 0) goto out;
    resp = malloc(65537);
    while (len < 65536 && (n = recv(fd, resp + len, 65536 - len, 0)) > 0) len += n;
    resp[len] = 0;
    if (strncmp(resp, "HTTP/1.1 200", 12) && strncmp(resp, "HTTP/1.0 200", 12)) { free(resp); resp = NULL; }
out:
    if (ai) freeaddrinfo(ai);
    if (fd >= 0) close(fd);
    free(req);
    return resp;
}

/* the start tag <[prefix:]name ...> at or after p, or NULL */
static const char *tag(const char *p, const char *name)
{
    size_t n = strlen(name);
    for (; (p = strchr(p, '<')); p++) {
        const char *q = p + 1, *c = strpbrk(q, ":> /");
        if (c && *c == ':') q = c + 1;
        if (!strncmp(q, name, n) && strchr(" >/", q[n])) return p;
    }
    return NULL;
}

/* the text of element name at or after p into out (&amp; undone); 0 if found before limit */
static int text(const char *p, const char *limit, const char *name, char *out, int cap)
{
    int n = 0;
    if (!(p = tag(p, name)) || (limit && p > limit)) return -1;
    for (p = strchr(p, '>') + 1; *p && *p != '<' && n < cap - 1; p++) {
        out[n++] = *p;
        if (!strncmp(p, "&amp;", 5)) p += 4;
    }
    out[n] = 0;
    return 0;
}

JNIEXPORT jint FN(GetURIFromONVIFJNI)(JNIEnv *env, jobject o, jlong ctx, jstring dev, jstring juser, jstring jpass,
        jstring jip, jstring jrtsp_port, jstring jonvif_port, jstring jres)
{
    struct rtsp *r = (struct rtsp *)(intptr_t)ctx;
    char *user = dup_str(env, juser), *pass = dup_str(env, jpass), *ip = dup_str(env, jip);
    char *rtsp_port = dup_str(env, jrtsp_port), *port = dup_str(env, jonvif_port), *res = dup_str(env, jres);
    char token[4][64], uri[4][512], num[16], body[512], *resp;
    const char *p, *next;
    jint w[4], h[4];
    int total = 0, best = -1, want_w = 0, want_h = 0, ret = -1;
    jclass cls = (*env)->GetObjectClass(env, o);
    jstring u[4];

    sscanf(res, "%dx%d", &want_w, &want_h);
    if (!(resp = soap(ip, port, user, pass, "<trt:GetProfiles/>"))) goto out;
    for (p = tag(resp, "Profiles"); p && total < 4; p = next) {
        const char *t = strstr(p, "token=\"");
        next = tag(p + 1, "Profiles");
        if (!t || t > strchr(p, '>')) continue;
        sscanf(t + 7, "%63[^\"]", token[total]);
        if (text(p, next, "Width", num, sizeof num)) continue;
        w[total] = atoi(num);
        if (text(p, next, "Height", num, sizeof num)) continue;
        h[total++] = atoi(num);
    }
    free(resp);
    for (int i = 0; i < total; i++) {
        char path[512];
        snprintf(body, sizeof body, "<trt:GetStreamUri><trt:StreamSetup><tt:Stream>RTP-Unicast</tt:Stream>"
            "<tt:Transport><tt:Protocol>RTSP</tt:Protocol></tt:Transport></trt:StreamSetup>"
            "<trt:ProfileToken>%s</trt:ProfileToken></trt:GetStreamUri>", token[i]);
        if (!(resp = soap(ip, port, user, pass, body))) goto out;
        if (text(resp, NULL, "Uri", path, sizeof path) || !(p = strstr(path, "://"))) { free(resp); goto out; }
        free(resp);
        p = strchr(p + 3, '/');
        snprintf(uri[i], sizeof uri[i], "rtsp://%s%s%s%s%s:%s%s", user, *pass ? ":" : "", pass, *user ? "@" : "",
            ip, rtsp_port, p ? p : "/");
        if (best < 0 || abs(w[i] - want_w) + abs(h[i] - want_h) < abs(w[best] - want_w) + abs(h[best] - want_h))
            best = i;
    }
    if (best < 0) goto out;
    free(r->url);
    r->url = strdup(uri[best]);
    {
        jintArray jw = (*env)->NewIntArray(env, total), jh = (*env)->NewIntArray(env, total);
        (*env)->SetIntArrayRegion(env, jw, 0, total, w);
        (*env)->SetIntArrayRegion(env, jh, 0, total, h);
        for (int i = 0; i < 4; i++) u[i] = (*env)->NewStringUTF(env, i < total ? uri[i] : "");
        (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "PutProfilesInfo",
            "([I[IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"),
            jw, jh, total, dev, u[0], u[1], u[2], u[3]);
    }
    ret = 0;
out:
    free(user); free(pass); free(ip); free(rtsp_port); free(port); free(res);
    return ret;
}
