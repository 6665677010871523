/*
 * Defines the placeholder tokens, the per-model RTSP URI templates and the four-entry profile
 * lists that IPCAM_Information fills in. Each enum constant carries a model number, and its lookup
 * methods pick a template and list by comparing that number with each constant's.
 */
package bellevio.com.atecsubsystem;

// Note: It's very important to sort the data from 1 in the enum "IPCAM_MODEL"
interface IPCAM_MODEL_FORMAT {

    /**
     * Tokens are replaced as literal text, so template text must not contain them except where a
     * value belongs.
     */
    String USERNAME = "[username]";
    String PASSWORD = "[password]";
    String IPADDRESS = "[ip_address]";
    String RTSPPORT = "[rtsp_port]";
    String PROFILENAME = "[profilename]";


    /**
     * Model numbers 1 to 5 match the case labels in IPCAM_Information.SetRTSPURI.
     */
    enum IPCAM_MODEL {

        AMTK(1),
        AUVISS(2),
        GKB(3),
        KCA(4),
        SHANY(5);





        // Field
        private int model_num;
        /**
         * The templates differ only in the path after the port: with profile "2", GKB gives
         * "/live2.sdp" and KCA gives "/live/ch02_0".
         */
        static final String SHANY_URI_FORMAT = "rtsp://" + USERNAME + ":" + PASSWORD + "@" + IPADDRESS + ":" + RTSPPORT + "/" + PROFILENAME;
        static final String AUVISS_URI_FORMAT = "rtsp://" + USERNAME + ":" + PASSWORD + "@" + IPADDRESS + ":" + RTSPPORT + "/" + PROFILENAME;
        static final String KCA_URI_FORMAT = "rtsp://" + USERNAME + ":" + PASSWORD + "@" + IPADDRESS + ":" + RTSPPORT + "/live/ch0" + PROFILENAME + "_0";
        static final String GKB_URI_FORMAT ="rtsp://" + USERNAME + ":" + PASSWORD + "@" + IPADDRESS + ":" + RTSPPORT + "/live" + PROFILENAME + ".sdp";
        static final String AMTK_URI_FORMAT ="rtsp://" + USERNAME + ":" + PASSWORD + "@" + IPADDRESS + ":" + RTSPPORT + "/media/media.amp?streamprofile=" + PROFILENAME;
        /**
         * Entries run from the highest resolution tier to the lowest; repeated names mean several
         * tiers share one stream, so SHANY uses "h264sub" for every width of 1440 or less.
         */
        static final String[] SHANY_PROFILE_LIST = {"h264main", "h264sub", "h264sub", "h264sub"};
        static final String[] AUVISS_PROFILE_LIST = {"1", "2", "2", "2"};
        static final String[] KCA_PROFILE_LIST = {"0", "1", "2", "2"};
        static final String[] GKB_PROFILE_LIST = {"1", "2", "3", "4"};
        static final String[] AMTK_PROFILE_LIST = {"profile1", "profile2", "profile2", "profile2"};



        // Constructor
        IPCAM_MODEL(int _model_num){
            this.model_num = _model_num;
        }


        public int get_value(){
            return this.model_num;
        }


        /**
         * Matches by model number against each constant; since all five numbers differ, each
         * constant gets its own template.
         */
        public String get_uri_format(){

            String rtsp_uri = null;

            if (this.model_num == AMTK.get_value())
                rtsp_uri = AMTK_URI_FORMAT;
            else if (this.model_num == AUVISS.get_value())
                rtsp_uri = AUVISS_URI_FORMAT;
            else if (this.model_num == GKB.get_value())
                rtsp_uri = GKB_URI_FORMAT;
            else if (this.model_num == KCA.get_value())
                rtsp_uri = KCA_URI_FORMAT;
            else if (this.model_num == SHANY.get_value())
                rtsp_uri = SHANY_URI_FORMAT;

            return rtsp_uri;

        }


        /**
         * Returns the shared static array itself, so a change made through the result affects
         * every later lookup.
         */
        public String[] get_profile_name_list(){

            String [] profile_list = null;

            if (this.model_num == AMTK.get_value())
                profile_list = AMTK_PROFILE_LIST;
            else if (this.model_num == AUVISS.get_value())
                profile_list = AUVISS_PROFILE_LIST;
            else if (this.model_num == GKB.get_value())
                profile_list = GKB_PROFILE_LIST;
            else if (this.model_num == KCA.get_value())
                profile_list = KCA_PROFILE_LIST;
            else if (this.model_num == SHANY.get_value())
                profile_list = SHANY_PROFILE_LIST;

            return profile_list;

        }

    }






}
