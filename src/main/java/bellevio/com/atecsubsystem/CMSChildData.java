/*
 * Plain record that links a child DVR to its CMS server by name.
 */
package bellevio.com.atecsubsystem;

/**
 * One DVR behind a CMS server; the child name is "<server>.<child>".
 */
class CMSChildData {
	String m_server_name;
	String m_child_name;
	String m_mirror_ch_str;
}
