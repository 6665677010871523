/*
 * Pairs an integer id with an untyped payload; init() clears both.
 */
package bellevio.com.atecsubsystem;

class _DCOMMAND_ {
	int d_id;
	Object ptr;
    
    public void init() {
	    d_id = 0;
	    ptr = null;
	}
}
