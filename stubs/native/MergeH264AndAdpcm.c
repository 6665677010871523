/*
 * Stand-in for the native library "MergeH264AndAdpcm" (loaded by GraphCtrl, MapCtrl, H264Decoder,
 * RTSPClient), written from the Java callers. It holds the audio codecs and the P2P client:
 *  - G.711 mu-law / A-law -> 16-bit PCM and IMA-ADPCM -> PCM for GraphCtrl and LocalPB
 *    (GraphCtrl loads only this library, LocalPB loads none);
 *  - PCM -> IMA-ADPCM for MapCtrl.Pcm2AdpcmEncoder;
 *  - MapCtrl.StunClientApp*: P2P needs a rendezvous server that can't be had here, so this is a plain
 *    stand-in: init succeeds locally, every query reports at once (MapCtrl.StunClientAppResult) that
 *    no server answered, so devices are reached directly.
 * IMA-ADPCM: 4 bits a sample, the first sample of a byte in the high nibble; valprev/index are the
 * state carried in the one-element arrays of ADPCM_STATE and updated in place.
 */
#include <jni.h>

#define FN(cls, name) JNICALL Java_bellevio_com_atecsubsystem_##cls##_##name

static const short step_table[89] = {
    7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66,
    73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449,
    494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272,
    2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493,
    10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };
static const int index_table[8] = { -1, -1, -1, -1, 2, 4, 6, 8 };

static int clamp(int v, int lo, int hi) { return v < lo ? lo : v > hi ? hi : v; }
static int min3(int a, int b, int c) { return a < b ? (a < c ? a : c) : (b < c ? b : c); }

static short ulaw2pcm(unsigned char u)
{
    int t;
    u = ~u;
    t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
    return (short)((u & 0x80) ? 0x84 - t : t - 0x84);
}

static short alaw2pcm(unsigned char a)
{
    int seg, t;
    a ^= 0x55;
    seg = (a & 0x70) >> 4;
    t = (a & 0x0f) << 4;
    t = seg == 0 ? t + 8 : (t + 0x108) << (seg - 1);
    return (short)((a & 0x80) ? t : -t);
}

/* one nibble through the predictor; the encoder uses it too, so both sides track the same state */
static int adpcm_step(int code, int *pred, int *index)
{
    int step = step_table[*index], diff = step >> 3;
    if (code & 4) diff += step;
    if (code & 2) diff += step >> 1;
    if (code & 1) diff += step >> 2;
    *pred = clamp((code & 8) ? *pred - diff : *pred + diff, -32768, 32767);
    *index = clamp(*index + index_table[code & 7], 0, 88);
    return *pred;
}

static void g711_decode(JNIEnv *env, jbyteArray src, jshortArray dst, jint n, int alaw)
{
    jbyte *in;
    jshort *out;
    int i;
    n = min3(n, (*env)->GetArrayLength(env, src), (*env)->GetArrayLength(env, dst));
    in = (*env)->GetByteArrayElements(env, src, NULL);
    out = (*env)->GetShortArrayElements(env, dst, NULL);
    for (i = 0; i < n; i++)
        out[i] = alaw ? alaw2pcm((unsigned char)in[i]) : ulaw2pcm((unsigned char)in[i]);
    (*env)->ReleaseShortArrayElements(env, dst, out, 0);
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
}

/* n ADPCM bytes -> 2n samples */
static void adpcm_decode(JNIEnv *env, jbyteArray src, jshortArray dst, jint n, jshortArray valprev, jshortArray idx)
{
    jbyte *in;
    jshort *out, s[2];
    int i, pred, index;
    n = min3(n, (*env)->GetArrayLength(env, src), (*env)->GetArrayLength(env, dst) / 2);
    (*env)->GetShortArrayRegion(env, valprev, 0, 1, &s[0]);
    (*env)->GetShortArrayRegion(env, idx, 0, 1, &s[1]);
    pred = s[0];
    index = clamp(s[1], 0, 88);
    in = (*env)->GetByteArrayElements(env, src, NULL);
    out = (*env)->GetShortArrayElements(env, dst, NULL);
    for (i = 0; i < n; i++) {
        out[2 * i] = (jshort)adpcm_step(((unsigned char)in[i]) >> 4, &pred, &index);
        out[2 * i + 1] = (jshort)adpcm_step(in[i] & 0x0f, &pred, &index);
    }
    (*env)->ReleaseShortArrayElements(env, dst, out, 0);
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    s[0] = (jshort)pred;
    s[1] = (jshort)index;
    (*env)->SetShortArrayRegion(env, valprev, 0, 1, &s[0]);
    (*env)->SetShortArrayRegion(env, idx, 0, 1, &s[1]);
}

JNIEXPORT void FN(GraphCtrl, G711uLaw2PcmDecoder)(JNIEnv *env, jobject o, jbyteArray src, jshortArray dst, jint n)
{ g711_decode(env, src, dst, n, 0); }
JNIEXPORT void FN(GraphCtrl, G711ALaw2PcmDecoder)(JNIEnv *env, jobject o, jbyteArray src, jshortArray dst, jint n)
{ g711_decode(env, src, dst, n, 1); }
JNIEXPORT void FN(GraphCtrl, Adpcm2PcmDecoder)(JNIEnv *env, jobject o, jbyteArray src, jshortArray dst, jint n, jshortArray valprev, jshortArray idx)
{ adpcm_decode(env, src, dst, n, valprev, idx); }
JNIEXPORT void FN(LocalPB, G711uLaw2PcmDecoder)(JNIEnv *env, jobject o, jbyteArray src, jshortArray dst, jint n)
{ g711_decode(env, src, dst, n, 0); }
JNIEXPORT void FN(LocalPB, G711ALaw2PcmDecoder)(JNIEnv *env, jobject o, jbyteArray src, jshortArray dst, jint n)
{ g711_decode(env, src, dst, n, 1); }
JNIEXPORT void FN(LocalPB, Adpcm2PcmDecoder)(JNIEnv *env, jobject o, jbyteArray src, jshortArray dst, jint n, jshortArray valprev, jshortArray idx)
{ adpcm_decode(env, src, dst, n, valprev, idx); }

/* nbytes is the ADPCM byte count, as InBytes is for the decoder: 2*nbytes little-endian 16-bit
 * samples (4*nbytes PCM bytes) are read, so MapCtrl's 4096-byte PCM buffer fills its 1024-byte
 * ADPCM block */
JNIEXPORT void FN(MapCtrl, Pcm2AdpcmEncoder)(JNIEnv *env, jclass c, jbyteArray pcm, jbyteArray adpcm, jint nbytes, jshortArray valprev, jshortArray idx)
{
    jbyte *in, *out;
    jshort s[2];
    int i, k, pred, index, n;
    n = min3(nbytes, (*env)->GetArrayLength(env, pcm) / 4, (*env)->GetArrayLength(env, adpcm));
    (*env)->GetShortArrayRegion(env, valprev, 0, 1, &s[0]);
    (*env)->GetShortArrayRegion(env, idx, 0, 1, &s[1]);
    pred = s[0];
    index = clamp(s[1], 0, 88);
    in = (*env)->GetByteArrayElements(env, pcm, NULL);
    out = (*env)->GetByteArrayElements(env, adpcm, NULL);
    for (i = 0; i < n; i++) {
        int byte = 0;
        for (k = 0; k < 2; k++) {
            int j = 4 * i + 2 * k;
            int sample = (short)((in[j] & 0xff) | (in[j + 1] << 8));
            int diff = sample - pred, step = step_table[index], code = 0;
            if (diff < 0) { code = 8; diff = -diff; }
            if (diff >= step) { code |= 4; diff -= step; }
            if (diff >= step >> 1) { code |= 2; diff -= step >> 1; }
            if (diff >= step >> 2) code |= 1;
            adpcm_step(code, &pred, &index);
            byte = (byte << 4) | code;
        }
        out[i] = (jbyte)byte;
    }
    (*env)->ReleaseByteArrayElements(env, adpcm, out, 0);
    (*env)->ReleaseByteArrayElements(env, pcm, in, JNI_ABORT);
    s[0] = (jshort)pred;
    s[1] = (jshort)index;
    (*env)->SetShortArrayRegion(env, valprev, 0, 1, &s[0]);
    (*env)->SetShortArrayRegion(env, idx, 0, 1, &s[1]);
}

JNIEXPORT jint FN(MapCtrl, StunClientAppInit)(JNIEnv *env, jclass c, jstring server, jint port, jstring local_ip, jint p1, jint p2)
{ return 0; }

JNIEXPORT jint FN(MapCtrl, StunClientAppExit)(JNIEnv *env, jclass c)
{ return 0; }

/* no rendezvous server answers: the result (-1, no address, no ports) goes straight back */
JNIEXPORT jint FN(MapCtrl, StunClientAppQueryStart)(JNIEnv *env, jclass c, jint p1, jstring dev_name, jstring qr_code,
        jint timeout, jboolean is_ctrl, jint connect_type, jint local_port)
{
    jmethodID m = (*env)->GetStaticMethodID(env, c, "StunClientAppResult", "(Ljava/lang/String;Ljava/lang/String;IIIIZI)V");
    if (m == NULL) return -1;
    (*env)->CallStaticVoidMethod(env, c, m, dev_name, (*env)->NewStringUTF(env, ""), 0, 0, -1, local_port, is_ctrl, 0);
    return 0;
}
