/*
 * Pairs 28 reserved bytes, each reset to -1, with an ADPCM_STATE; Init resets both and runs at
 * construction.
 */
package bellevio.com.atecsubsystem;

class ADPCM_HEADER_TAG {

	static final int BYTES_SIZE = 32; 
	

	byte[]    reserved = new byte[28]; 
	ADPCM_STATE        state = new ADPCM_STATE();



	ADPCM_HEADER_TAG(){
		Init(); 
	}
	
	
	public void Init(){
		
		for(int i=0; i< 28; i++ ){
			reserved[i] = -1;
		}
		
		state.Init();
	}
	
	
}
