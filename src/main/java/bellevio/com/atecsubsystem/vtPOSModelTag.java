package bellevio.com.atecsubsystem;

class vtPOSModelTag {
	int 	id;
	char[] POSModel;
	int  	BaudRate; // (2400, 4800, 9600, 28800, 115200: 사용가능)
	char	DataBits; //	- ( 7- 8: 사용가능)
	char	Parity;   //	0:"None", 1:"Odd", 2:"Even", 3:"Mark", 4:"Space"
	char	StopBits; // 1:"1 StopBit", 2:"2 StopBit"
	
	vtPOSModelTag() {
		// POSModel holds up to 32 chars; each Java char is two bytes.
		POSModel = new char[32];
	}
}
