/*
 * Pairs an eagerly created ServerDevTag and MsgHead_Tag; declares a byte size of 93.
 */
package bellevio.com.atecsubsystem;

class VtServerSendMsgTag {

    static final int BYTES_SIZE = 93;

    ServerDevTag sd;
    MsgHead_Tag sd_msg;

    VtServerSendMsgTag() {
        sd = new ServerDevTag();
        sd_msg = new MsgHead_Tag();
    }
}
