/*
 * Holder of an 81-char device name, four address chars, a type, 32 reserved ints.
 */
package bellevio.com.atecsubsystem;

class VtServerNotifyTag {

    char dev_name[];
    char dev_ip_addr[];
    int type;
    int reserved[];

    VtServerNotifyTag() {
        dev_name = new char[81];
        dev_ip_addr = new char[4];
        reserved = new int[32];
    }
}
