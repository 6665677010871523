package bellevio.com.atecsubsystem;

/**
 * sdev is not allocated here, so it stays null until assigned.
 */
class VtServerDevListTag {
    int num; //current number of server device;
    VtServerDevTag[] sdev;
}
