#!/bin/sh
# Builds the stand-in native libraries into OUTDIR (put it on java.library.path):
#   libffmpeg.so           H264Decoder natives on Debian's libavcodec/libswscale/libavutil (ffmpeg.c),
#                          RTSPClient natives on libavformat, ONVIF over plain sockets (rtsp.c)
#   libMergeH264AndAdpcm.so G.711/IMA-ADPCM codecs and the P2P stand-in (MergeH264AndAdpcm.c)
#   libiconv.so            empty: ScanQRCode loads "iconv" for the zbar binding, whose stand-in
#                          (stubs/net/sourceforge/zbar) is plain Java and needs nothing from it
# Needs gcc, a JDK and libavcodec-dev, libavformat-dev, libswscale-dev, libavutil-dev.
# Usage: stubs/native/build.sh OUTDIR
set -e
OUT=${1:?usage: build.sh OUTDIR}
[ -n "$JAVA_HOME" ] || JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
SRC=$(dirname "$0")
CFLAGS="-shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
mkdir -p "$OUT"
gcc $CFLAGS -o "$OUT/libffmpeg.so" "$SRC/ffmpeg.c" "$SRC/rtsp.c" -lavformat -lavcodec -lswscale -lavutil
gcc $CFLAGS -o "$OUT/libMergeH264AndAdpcm.so" "$SRC/MergeH264AndAdpcm.c"
gcc -shared -fPIC -o "$OUT/libiconv.so" -x c /dev/null
