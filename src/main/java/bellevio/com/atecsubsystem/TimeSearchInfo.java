/*
 * Plain record; both mask arrays are allocated at MAX_POS length, so any view position can be
 * indexed without a bounds check.
 */
package bellevio.com.atecsubsystem;

/**
 * A playback search by time: the channel masks per view position (channels 0-31 and 32-63) and
 * the start date and time.
 */
class TimeSearchInfo {

	/** One mask per split-view position, as DeviceView keeps them. */
	static final int MAX_POS = 75;

	int[] m_ch_bits = new int[MAX_POS];
	int[] m_ch_bits32 = new int[MAX_POS];
	short m_year;
	short m_month;
	short m_day;
	short m_hour;
	short m_minute;
	short m_second;
}
