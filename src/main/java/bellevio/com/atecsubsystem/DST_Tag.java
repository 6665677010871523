package bellevio.com.atecsubsystem;

/**<pre>
 * DST_Tag
 * <bt>Store DST information.</pre> */
/** @hide */
class DST_Tag {
	/**
	 * Plain data with no checks; an out-of-range month, day or hour is stored as given.
	 */
	byte s_month; 
	byte s_day; 
	byte s_hour; 
	byte e_month; 
	byte e_day; 
	byte e_hour; 
}
