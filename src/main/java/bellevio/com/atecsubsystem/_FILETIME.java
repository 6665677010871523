/*
 * Holds one value split into low and high long fields.
 */
package bellevio.com.atecsubsystem;

class _FILETIME {
	long dwLowDateTime;
	long dwHighDateTime;
}
