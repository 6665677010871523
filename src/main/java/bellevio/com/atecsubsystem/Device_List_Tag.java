package bellevio.com.atecsubsystem;

/**<pre>
 * Doubly linked list for Device_List_Tag.
 * <bt>Use to handle the number of devices information.</pre> */
/** @hide */
class Device_List_Tag {
	String m_dev_name;
    /**
     * Null until this entry is linked to a DeviceSyncInfo.
     */
    DeviceSyncInfo deviceSyncInfo = null;
    Device_List_Tag prev = null;
    Device_List_Tag next = null;
		
}
