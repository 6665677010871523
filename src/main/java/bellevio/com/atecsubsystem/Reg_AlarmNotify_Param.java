/*
 * Holds the fields of an alarm notification registration; the constructor gives it a zero-filled
 * 50-byte reserved buffer.
 */
package bellevio.com.atecsubsystem;

import java.util.Arrays;

class Reg_AlarmNotify_Param {

    Reg_AlarmNotify_Param() {
        reserved = new byte[50];
        Arrays.fill(reserved, (byte) 0);
    }

    byte[] reserved;
    String app_name;
    String dvr_name;
    String dvr_url;
    short control_port;
    short version;
    String token;
    short token_length;
    int m_mobile_id;
    boolean is_first_send;
}
