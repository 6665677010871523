/*
 * A version number with a sub-version byte and a reserved byte.
 */
package bellevio.com.atecsubsystem;

class GetStatusTag
{
	int version;
	byte sub_version;
	byte reserved;
}
