/*
 * Shared constants. Several arrays are stored by index or matched by string, so reordering or
 * renaming entries changes what saved data means.
 */
package bellevio.com.atecsubsystem;

/**
 * Return codes and the fixed choice lists the screens store and show.
 */
interface Config_H {

	/** Success, the 1 that GraphCtrl and MapCtrl return. */
	long NOERROR = 1;

	/** Stored compression choices, in spinner order; INT_COMPRESSION holds their labels. */
	String[] STR_COMPRESSION = {"High", "Normal"};
	int[] INT_COMPRESSION = {R.string.STR_HIGH, R.string.STR_NORMAL};

	/** Split-window counts; [1] is the default view. */
	String[] STR_DEFAULT_VIEWS = {"1", "4", "9", "16"};

	/** [0] is the default stream (written as 0 on export). */
	String[] STR_VIDEO_STREAMS = {"Extra", "Record"};

	/** [0] is ONVIF; 1..5 follow IPCAM_MODEL_FORMAT.IPCAM_MODEL. */
	String[] STR_IPCAM_MODEL = {"ONVIF", "AMTK", "AUVISS", "GKB", "KCA", "SHANY"};

	/**
	 * "DVR/CMS Server" is not in this list, so EditDevice's type spinner shows such a device as
	 * "DVR", because its indexOf falls back to 0.
	 */
	String[] STR_DEVICE_ALL_TYPE_FOR_DEVICE_LIST = {"DVR", "CMS Server", "IPCAM"};

	/** Stored by index in the device-list file. */
	String[] STR_DEVICE_ALL_TYPE_FOR_MULTIPLE_DEVICE = {"DVR", "CMS Server", "DVR/CMS Server", "IPCAM"};
}
