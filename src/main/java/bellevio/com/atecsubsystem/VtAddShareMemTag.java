/*
 * Holder of length, share_mem_id and an eagerly created NetworkEx_Tag record.
 */
package bellevio.com.atecsubsystem;

class VtAddShareMemTag {

    int length;
    int share_mem_id;
    NetworkEx_Tag networkEx_data;

    VtAddShareMemTag() {

        networkEx_data = new NetworkEx_Tag();
    }
}
