/*
 * Pairs a count with 32 POS model slots, each built upfront.
 */
package bellevio.com.atecsubsystem;

class vtPOSInfoTag {	
	int NumOfPOS; // Pos 개수
	vtPOSModelTag[] posmodel;
	
	vtPOSInfoTag() {
		posmodel = new vtPOSModelTag[32];
		for (int i=0; i<32; i++) {
			posmodel[i] = new vtPOSModelTag();
		}
	}
}
