/*
 * Size field 260 equals 4 bytes for counts plus 64 four-byte ids.
 */
package bellevio.com.atecsubsystem;

class VtGetAddShareMemsTag {

    int VtGetAddShareMemsTag_Size = 260;
    int counts;
    int share_mem_id[];

    VtGetAddShareMemsTag() {

        share_mem_id = new int[64];
    }
}
