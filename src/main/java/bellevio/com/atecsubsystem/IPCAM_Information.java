/*
 * Builds the RTSP address for an IP camera. The model name is looked up in
 * Config_H.STR_IPCAM_MODEL to get an index, and the index picks a URI template and a four-entry
 * profile list from IPCAM_MODEL_FORMAT. The template's placeholders are then replaced with the
 * device's user name, password, IP address, RTSP port and a profile chosen from the width in the
 * resolution string. A model name that is not found leaves the address empty.
 */
package bellevio.com.atecsubsystem;

public class IPCAM_Information {

    private String m_rtsp_uri;
    private int m_model_index;
    /**
     * Four profile names ordered from the highest resolution tier to the lowest.
     */
    private String [] m_profile_list;

    /**
     * The address is built only when the model name is found; otherwise m_rtsp_uri stays null and
     * GetRTSPURI returns "".
     */
    public IPCAM_Information(DeviceData dev_data, int ch, String resolution)  {

        m_model_index = GetModelIndex(dev_data.m_ipcam_model);
        if(m_model_index != -1)
            m_rtsp_uri = SetRTSPURI(dev_data, resolution); // get the proper rtsp Uri
    }



    private String SetRTSPURI(DeviceData dev_data, String resolution){

        String rtsp_uri = "";


        // The case labels match the enum's model numbers 1 to 5, so positions in
        // Config_H.STR_IPCAM_MODEL must line up with them.
        switch(m_model_index) {

            case 1: // AMTK
                rtsp_uri = IPCAM_MODEL_FORMAT.IPCAM_MODEL.AMTK.get_uri_format();
                m_profile_list = IPCAM_MODEL_FORMAT.IPCAM_MODEL.AMTK.get_profile_name_list();
                break;

            case 2: // AUVISS
                rtsp_uri = IPCAM_MODEL_FORMAT.IPCAM_MODEL.AUVISS.get_uri_format();
                m_profile_list = IPCAM_MODEL_FORMAT.IPCAM_MODEL.AUVISS.get_profile_name_list();
                break;

            case 3: // GKB
                rtsp_uri = IPCAM_MODEL_FORMAT.IPCAM_MODEL.GKB.get_uri_format();
                m_profile_list = IPCAM_MODEL_FORMAT.IPCAM_MODEL.GKB.get_profile_name_list();
                break;

            case 4: // KCA
                rtsp_uri = IPCAM_MODEL_FORMAT.IPCAM_MODEL.KCA.get_uri_format();
                m_profile_list = IPCAM_MODEL_FORMAT.IPCAM_MODEL.KCA.get_profile_name_list();
                break;

            case 5: // SHANY
                rtsp_uri = IPCAM_MODEL_FORMAT.IPCAM_MODEL.SHANY.get_uri_format();
                m_profile_list = IPCAM_MODEL_FORMAT.IPCAM_MODEL.SHANY.get_profile_name_list();
                break;


        }

        String ip_addr = ActivityCommonAction.getDVRIPaddress(dev_data);

        // String.replace swaps every literal occurrence of each token.
        rtsp_uri = rtsp_uri.replace(IPCAM_MODEL_FORMAT.USERNAME, dev_data.m_username);
        rtsp_uri = rtsp_uri.replace(IPCAM_MODEL_FORMAT.PASSWORD, dev_data.m_password).replace(IPCAM_MODEL_FORMAT.IPADDRESS, ip_addr);
        rtsp_uri = rtsp_uri.replace(IPCAM_MODEL_FORMAT.RTSPPORT, String.valueOf(dev_data.m_rtsp_port));

        rtsp_uri = rtsp_uri.replace(IPCAM_MODEL_FORMAT.PROFILENAME, GetProfileNameByResolution(resolution));

        return rtsp_uri;
    }

    public String GetRTSPURI(){

        return (m_model_index == -1) ? "" : m_rtsp_uri;
    }


    private String GetProfileNameByResolution(String resolution){
        String tmp_profile_name;
        // Takes the number before the first "x": "1920x1080" gives 1920 (> 1440) and selects entry
        // 0, "1280x720" selects entry 1, "720x480" selects entry 2, and "384x288" selects entry 3.
        // A width of exactly 1440 falls to entry 1; non-numeric text throws NumberFormatException.
        int width_resolution = Integer.parseInt(resolution.split("x")[0]);

        if(width_resolution > 1440 ) // 2592,1920
            tmp_profile_name = m_profile_list[0];
        else if(width_resolution > 720 ) // 1440
            tmp_profile_name = m_profile_list[1];
        else if(width_resolution > 400 ) // 720
            tmp_profile_name = m_profile_list[2];
        else  // 384
            tmp_profile_name = m_profile_list[3];

        return tmp_profile_name;
    }



    private int GetModelIndex(String modelName){

        int tmpModelIdex = -1;

        // Exact, case-sensitive match where the first hit wins; -1 if no name matches, and a null
        // modelName throws NullPointerException.
        for(int i = 0; i < Config_H.STR_IPCAM_MODEL.length; i++){
            if(modelName.equals(Config_H.STR_IPCAM_MODEL[i])){
                tmpModelIdex = i;
                break;
            }
        }

        return tmpModelIdex;
    }




}
