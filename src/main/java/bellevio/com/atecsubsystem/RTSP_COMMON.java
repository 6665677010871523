/*
 * Holds shared RTSP constants: the H.264 start code and NAL type test used to find IDR frames, and
 * the pieces that make up DVR stream URLs.
 */
package bellevio.com.atecsubsystem;

interface RTSP_COMMON {
    /**
     * The start code is four bytes, and the NAL header byte follows right after it.
     */
    public static final byte[] START_CODE = {0, 0, 0, 1};
    public static final byte START_CODE_LENGTH = 4;
    public static final byte NAL_UNIT_TYPE_MASK = 0x1F;
    public static final byte NAL_UNIT_TYPE_IDR = 5;

    public static final String STR_PROTOCOL = "rtsp://";
    public static final String STR_COLON = ":";
    public static final String STR_AT = "@";
    public static final String STR_SLASH = "/";
    public static final String STR_MEDIA_TYPE_LIVE_VIDEO = "live_video?";
    public static final String STR_MEDIA_TYPE_LIVE_AUDIO = "live_audio?";
    public static final String STR_MEDIA_TYPE_PLAYBACK = "playback?";
    public static final String STR_PROFILE = "profile=";
    public static final String STR_RTSP_PROFILE_H264 = "h264";
    public static final String STR_RTSP_PROFILE_DVI4 = "dvi4";
    public static final String STR_CAMERA = "camera=";
    public static final String STR_AUDIO = "audio=";
    public static final String STR_COMMA = ",";
    public static final String STR_AND = "&";
    public static final String STR_RESOLUTION = "resolution=";
    public static final String STR_SWITCHABLE = "switchable=";
    public static final String STR_USERNAME = "username=";
    public static final String STR_PASSWORD = "password=";
    public static final String STR_SEARCH_TIME = "time=";
    public static final String STR_QUESTION_MARK = "?";
    public static final String STR_RECORD = "record";

}
