/*
 * Stand-in for the native library "ffmpeg" (loaded by MapCtrl, H264Decoder, RTSPClient), written
 * from the Java callers. It holds H264Decoder's natives and hands the decoding to Debian's FFmpeg
 * (libavcodec for H.264/H.265, libswscale for the RGB565 picture). One decoder per slot 0..63.
 * H264DecoderThread calls them as InitDecoder(width, height, slot) and
 * DecoderNal(frame, len, pixels, outW[1], outH[1], slot, screenW, screenH, singleView, isH265).
 * The picture keeps its own size, halved until it fits the pixel buffer; the view scales it.
 * RTSPClient's natives are in rtsp.c, built into the same library.
 */
#include <jni.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>

#define FN(name) JNICALL Java_bellevio_com_atecsubsystem_H264Decoder_##name
#define SLOTS 64

static struct slot {
    AVCodecContext *ctx;
    AVFrame *frame;
    AVPacket *pkt;
    struct SwsContext *sws;
} slots[SLOTS];

static void close_slot(struct slot *d)
{
    avcodec_free_context(&d->ctx);
    av_frame_free(&d->frame);
    av_packet_free(&d->pkt);
    sws_freeContext(d->sws);
    d->sws = NULL;
}

static int open_slot(struct slot *d, enum AVCodecID id)
{
    const AVCodec *codec = avcodec_find_decoder(id);
    d->ctx = avcodec_alloc_context3(codec);
    d->ctx->thread_count = 1;
    d->ctx->flags |= AV_CODEC_FLAG_LOW_DELAY;
    d->frame = av_frame_alloc();
    d->pkt = av_packet_alloc();
    if (avcodec_open2(d->ctx, codec, NULL) < 0) {
        close_slot(d);
        return -1;
    }
    return 0;
}

JNIEXPORT void FN(Init)(JNIEnv *env, jclass c)
{
    av_log_set_level(AV_LOG_FATAL);
}

JNIEXPORT void FN(Uninit)(JNIEnv *env, jclass c)
{
    for (int i = 0; i < SLOTS; i++)
        close_slot(&slots[i]);
}

/* the codec (H.264 or H.265) is known only with the first frame, so the slot opens in DecoderNal */
JNIEXPORT jint FN(InitDecoder)(JNIEnv *env, jclass c, jint width, jint height, jint slot)
{
    if (slot < 0 || slot >= SLOTS) return -1;
    close_slot(&slots[slot]);
    return 0;
}

JNIEXPORT jint FN(UninitDecoder)(JNIEnv *env, jclass c, jint slot)
{
    if (slot < 0 || slot >= SLOTS) return -1;
    close_slot(&slots[slot]);
    return 0;
}

/* returns the RGB565 byte count written (> 0) with the size in outW[0]/outH[0], 0 while no picture
 * is ready, < 0 on error */
JNIEXPORT jint FN(DecoderNal)(JNIEnv *env, jclass c, jbyteArray in, jint insize, jbyteArray out, jintArray out_w,
        jintArray out_h, jint slot, jint screen_w, jint screen_h, jboolean single_view, jboolean is_h265)
{
    enum AVCodecID id = is_h265 ? AV_CODEC_ID_HEVC : AV_CODEC_ID_H264;
    struct slot *d;
    int w, h, cap;
    uint8_t *dst[4] = { NULL };
    int stride[4] = { 0 };

    if (slot < 0 || slot >= SLOTS) return -1;
    d = &slots[slot];
    if (d->ctx && d->ctx->codec_id != id) close_slot(d);
    if (!d->ctx && open_slot(d, id) < 0) return -1;

    if (insize > (*env)->GetArrayLength(env, in)) insize = (*env)->GetArrayLength(env, in);
    if (insize <= 0 || av_new_packet(d->pkt, insize) < 0) return -1;
    (*env)->GetByteArrayRegion(env, in, 0, insize, (jbyte *)d->pkt->data);
    avcodec_send_packet(d->ctx, d->pkt);
    av_packet_unref(d->pkt);
    if (avcodec_receive_frame(d->ctx, d->frame) < 0) return 0;

    w = d->frame->width;
    h = d->frame->height;
    cap = (*env)->GetArrayLength(env, out) / 2;
    while ((long)w * h > cap) { w /= 2; h /= 2; }
    if (w <= 0 || h <= 0) return 0;
    d->sws = sws_getCachedContext(d->sws, d->frame->width, d->frame->height, d->frame->format,
            w, h, AV_PIX_FMT_RGB565LE, SWS_BILINEAR, NULL, NULL, NULL);
    if (!d->sws) return -1;
    dst[0] = (*env)->GetPrimitiveArrayCritical(env, out, NULL);
    stride[0] = w * 2;
    sws_scale(d->sws, (const uint8_t * const *)d->frame->data, d->frame->linesize, 0, d->frame->height, dst, stride);
    (*env)->ReleasePrimitiveArrayCritical(env, out, dst[0], 0);
    av_frame_unref(d->frame);
    (*env)->SetIntArrayRegion(env, out_w, 0, 1, &w);
    (*env)->SetIntArrayRegion(env, out_h, 0, 1, &h);
    return w * h * 2;
}
