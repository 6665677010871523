/*
 * Holder of count, length and share_mem_id plus three alarm records, all created by the
 * constructor so none starts null.
 */
package bellevio.com.atecsubsystem;

class VtAddShareMemSetTag {

    int counts;
    int length;
    int share_mem_id;

    AlarmIns16_Tag alarmIn_data;
    AlarmIns32_Tag alarmIn32_data;
    AlarmSrcs_Tag alarmSrcs_data;

    VtAddShareMemSetTag() {

        alarmIn_data = new AlarmIns16_Tag();
        alarmIn32_data = new AlarmIns32_Tag();
        alarmSrcs_data = new AlarmSrcs_Tag();
    }
}
