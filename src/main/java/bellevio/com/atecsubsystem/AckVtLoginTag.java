/*
 * Plain field holder for two bytes and an NTSC flag, with no behavior.
 */
package bellevio.com.atecsubsystem;

class AckVtLoginTag {

	byte			byLevel;
	byte			byRes;
	boolean			bisNTSC;			/*is NTSC 704?*/

}
