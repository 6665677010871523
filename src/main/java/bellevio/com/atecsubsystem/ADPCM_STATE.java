package bellevio.com.atecsubsystem;

class ADPCM_STATE {

	/**
	 * One-element arrays let a method that receives them write the value back in place.
	 */
	short[] valprev = new short[1]; 	/* Previous output value */
	short[] index = new short[1]; 		/* Index into stepsize table */
	byte[] pad = new byte[1]; 			/* Pad -- must always set to zero */
	short[] EncodePrevPkt_index = new short[1]; 
	short[] EncodePrevPkt_valpre = new short[1]; 

	
	
	ADPCM_STATE(){
		Init(); 
	}
	
	
	public void Init(){
		
		
		valprev[0] = 0;
		index[0] = 0;
		pad[0] =0;
		EncodePrevPkt_index[0] = 0;
		EncodePrevPkt_valpre[0] = 0;
		
	}

}
