/*
 * A plain record of one multiple-device group row, with no behaviour.
 */
package bellevio.com.atecsubsystem;

/**
 * One row of MultipleDevice_DataBase: the multiple-device group and its slot table.
 */
class MultipleDeviceData {
	int m_group_id;
	String m_group_table_name;
	String m_dev_name;
	boolean m_have_data;
}
