/*
 * Holder of a count and one VtAddShareMemTag created by the constructor.
 */
package bellevio.com.atecsubsystem;

class VtAddShareMemsAccessTag {

    int counts;
    VtAddShareMemTag mem;

    VtAddShareMemsAccessTag() {

        mem = new VtAddShareMemTag();
    }
}
