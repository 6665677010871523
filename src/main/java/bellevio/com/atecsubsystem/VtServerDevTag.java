/*
 * BYTES_SIZE 135 sums 81+15+15+4+2+2+16: one byte per char or byte, two per short.
 */
package bellevio.com.atecsubsystem;

class VtServerDevTag {
    static final int BYTES_SIZE = 135;

    char[] dev_name = new char[81];
    char[] name = new char[15];
    char[] pwd = new char[15];
    byte[] dev_ip_addr = new byte[4];
    short data_port;
    short ctrl_port;
    char[] resecved = new char[16];

    VtServerDevTag() {
    }
}
