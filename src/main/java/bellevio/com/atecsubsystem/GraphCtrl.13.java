package bellevio.com.atecsubsystem;
import android.util.Log;

import java.io.IOException;
import java.util.TimeZone;

/*
 * GraphCtrl: GPS sentence parsing, time zone and charset selection, RTSP and stream flags,
 * and the control and data connection threads.
 */
class GraphCtrl extends Thread implements GraphCtrl_H{
	NetworkEx_Tag m_networkEx 		= null;
	_SystemInfo2_ sys_info=null;
	String 		  m_QRCode=null;
	boolean m_is_rtsp=false;
	boolean m_is_support_rtsp;
	boolean m_is_rtsp_playback=false;
	
    int last_live_chs=0;
    int last_live_auds=0;
    SysData_Tag m_sysData=null;
    boolean m_open_google_map = false;
    boolean m_CtrlRecv_Exit = false;
    int m_dev_type=0;
	boolean bSysData = false;
	private TimeZone m_tz=null;
	
	String m_dvrCharset;
	
	String m_device_name=null;
	_DCOMMAND_ m_dcmd;
	int m_channelWidth;
	int m_channelHeight;
	
	public enum PB_FLAG_ID_ENUM{
		IS_PB_NORMAL_PLAY(0),
		IS_PB_CLR_TIME_QUEUE(1);
		private int PbIdValue;
		private PB_FLAG_ID_ENUM(int value){
			PbIdValue=value;
		}
		public int get_value(){
			return PbIdValue;
		}
		
	}

	class PB_Time {
		int msec;
		int sec;
	}

	public native void Adpcm2PcmDecoder(byte[] SrcAdpcm, short[] DestPcm,int InBytes,short[] SamPred,short[] ImaIndex);
	public native void G711uLaw2PcmDecoder(byte[] SrcG711, short[] DestPcm,int InBytes);
	public native void G711ALaw2PcmDecoder(byte[] SrcG711, short[] DestPcm,int InBytes);

	// copies field field_num of an NMEA sentence into dest as a zero-terminated string
	private boolean gps_field(int field_num, byte[] src, byte[] dest)
	{
		boolean found = false;
		dest[0] = 0;
		int src_id = 1;
		int dest_id = 0;
		int curr_field_num = 0;
		int src_len = src.length;
		
		// skip to the start of the wanted field
		for(; curr_field_num<field_num && src_id<src_len; src_id++)
		{
			if(src[src_id]==',' || src[src_id]=='*')
			{
				curr_field_num++;
			}
		}
		if(curr_field_num==field_num)
		{
			while(src_id<src_len && dest_id<dest.length-1 && src[src_id]!=',' && src[src_id]!='*' && src[src_id]!='\r' && src[src_id]!='\n')
			{
				dest[dest_id] = src[src_id];
				src_id++;
				dest_id++;
			}
			dest[dest_id] = 0;
			found = true;
		}
		return found;
	}

	// NMEA ddmm.mmmm to decimal degrees
	private double GPS2DEG(double data)
	{
		int deg = (int)(data/100);
		return (deg+(data-deg*100)/60);
	}

	/**
	 * Field positions differ by sentence type. RMC has latitude at 3 and 4 and longitude at 5 and
	 * 6. GLL uses 1 to 4. GGA uses 2 to 5. Any other sentence returns false and leaves gpsData
	 * unchanged. A field that is missing leaves its previous value in place but still returns
	 * true.
	 */
	private boolean gps_coordinate(byte[] data,GpsCoordinate gpsData)
	{
		byte[] val = new byte[100];
		byte[] dir = new byte[100];
		boolean ret = false;
		boolean IsS = false; // latitude is south
		boolean IsW = false; // longitude is west
		int len;
		
		// data must hold at least six bytes, or substring throws out of this method.
		String str = new String(data).substring(0,6);
		if(str.equals("$GPRMC"))
		{
			// get latitude 
			if(gps_field(3,data,val) && gps_field(4,data,dir))
			{
				for(len=0; len<val.length && val[len]!=0; len++) {}
				try
				{
					gpsData.m_latitude  = GPS2DEG(Double.parseDouble(new String(val,0,len)));
				}
				catch(Exception e)
				{
					gpsData.m_latitude =0;
					return false;
				}
				
				IsS = (dir[0]=='S');
			}
			
			// get longitude
			if(gps_field(5,data,val) && gps_field(6,data,dir))
			{
				for(len=0; len<val.length && val[len]!=0; len++) {}
				try
				{
					gpsData.m_longitude = GPS2DEG(Double.parseDouble(new String(val,0,len)));
				}
				catch(Exception e)
				{
					gpsData.m_longitude=0;
					return false;
				}
				IsW = (dir[0]=='W');
			}
			ret = true;
		}
		else if(str.equals("$GPGLL"))
		{
			// get latitude
			if(gps_field(1,data,val) && gps_field(2,data,dir))
			{
				for(len=0; len<val.length && val[len]!=0; len++) {}
				try
				{
					gpsData.m_latitude  = GPS2DEG(Double.parseDouble(new String(val,0,len)));
				}
				catch(Exception e)
				{
					gpsData.m_latitude=0;
					return false;
				}
				
				IsS = (dir[0]=='S');
			}
			
			// get longitude
			if(gps_field(3,data,val) && gps_field(4,data,dir))
			{
				for(len=0; len<val.length && val[len]!=0; len++) {}
				try
				{
					gpsData.m_longitude = GPS2DEG(Double.parseDouble(new String(val,0,len)));
				}
				catch(Exception e)
				{
					gpsData.m_longitude=0;
					return false;
				}
				IsW = (dir[0]=='W');
			}
			ret = true;
		}
		else if(str.equals("$GPGGA"))
		{
			// get latitude 
			if(gps_field(2,data,val) && gps_field(3,data,dir))
			{
				for(len=0; len<val.length && val[len]!=0; len++) {}
				try
				{
					gpsData.m_latitude = GPS2DEG(Double.parseDouble(new String(val,0,len)));
				}
				catch(Exception e)
				{
					gpsData.m_latitude=0;
					return false;
				}
				IsS = (dir[0]=='S');
			}
			
			// get longitude
			if(gps_field(4,data,val) && gps_field(5,data,dir))
			{
				for(len=0; len<val.length && val[len]!=0; len++) {}
				try
				{
					gpsData.m_longitude = GPS2DEG(Double.parseDouble(new String(val,0,len)));
				}
				catch(Exception e)
				{
					gpsData.m_longitude=0;
					return false;
				}
				IsW = (dir[0]=='W');
			}
			ret = true;
		}

		// set latitude & longitude
		if(IsS)
			gpsData.m_latitude *= -1;
		if(IsW)
			gpsData.m_longitude *= -1;
		
		return ret;
	}
	
	private boolean GPS_Str2Deg(byte[] GpsString,GpsCoordinate gpsCoordinate)
	{
		return gps_coordinate(GpsString,gpsCoordinate);
	}

	/**
	 * Stores speed in tenths of km/h. Unknown sentence types, short data and empty fields all
	 * leave 0, because every exception is swallowed.
	 */
	private void GPS_Str2Speedx10(byte[] data,GpsCoordinate gps)
	{
		byte[] speed_str = new byte[32];
		double speed = 0;
		String str  = "";
		int len;
		
			try
			{
				str = new String(data).substring(0,6);
				if(str.equals("$GPRMC")) 
				{
					// field 7 is the speed over ground in knots
					gps_field(7,data,speed_str);
					for(len=0; len<speed_str.length && speed_str[len]!=0; len++) {}
					
					// Knots times 1.852 gives km/h, and the factor 10 keeps one decimal. For
					// example, 12.5 kn gives 231.5.
					speed=Double.parseDouble(new String(speed_str,0,len))*1.852*10;
				}
				else if(str.equals("$GPVTG"))
				{
					// field 7 is the speed over ground in km/h
					gps_field(7,data,speed_str);
					for(len=0; len<speed_str.length && speed_str[len]!=0; len++) {}
					speed = Double.parseDouble(new String(speed_str,0,len))*10;
				}
				
		} catch(Exception e)
		{
			
		}

		gps.m_speedx10 = speed;
	}

	/**
	 * Runs CtrlRecv_Proc on its own thread and logs when it returns.
	 */
	class Java_CtrlRecv_Thread_Create extends Thread {

		public Java_CtrlRecv_Thread_Create() {
		}

		@Override
		public void run() {
			CtrlRecv_Proc();
			Log.i("GraphCtrl", "===== Java_CtrlRecv_Thread run ==> over over over over ====="+ m_device_name);
		}
	}
	



	/**
	 * An IOException from DATAConnect_LOOP is logged and ends the thread. It is not rethrown.
	 */
	class Java_DATAConnect_Thread_Create extends Thread {

		public Java_DATAConnect_Thread_Create() {
		}
		@Override
		public void run() {
			try
			{
				DATAConnect_LOOP();
			}
			catch (IOException e) {
				Log.i("DATAConnect_LOOP", "exception>" + e.getMessage() + e.getStackTrace());
			}
			Log.i("GraphCtrl", "===== Java_DATAConnect_Thread run ==> over over over over =====");
		}
	}
	
	public void getAuthAndSystem()
	{
		getSystem();
		if(bSysData)
		{
			// without daylight saving time, or for indexes outside the table, use the raw offset
			if(!m_sysData.tzone.isDSTEnable||m_sysData.tzone.index>64)
			{
				m_tz.setRawOffset(	 m_sysData.tzone.offset_hour * 60 * 60 * 1000 
								   + m_sysData.tzone.offset_min * 60 * 1000 );
			}
			
			// map the device time zone index to a named zone
			switch(m_sysData.tzone.index)
			{
				case 0:
					m_tz = TimeZone.getTimeZone("Pacific/Samoa");
					break;
				case 1:
					m_tz = TimeZone.getTimeZone("US/Hawaii");
					break;
				case 2:
					m_tz = TimeZone.getTimeZone("America/Anchorage");
					break;
				case 3:
					m_tz = TimeZone.getTimeZone("America/Dawson");
					break;
				case 4:
					m_tz = TimeZone.getTimeZone("US/Arizona");
					break;
				case 5:
					m_tz = TimeZone.getTimeZone("America/Mazatlan");
					break;
				case 6:
					m_tz = TimeZone.getTimeZone("America/Denver");
					break;
				case 7:
					m_tz = TimeZone.getTimeZone("Canada/Saskatchewan");
					break;
				case 8:
					m_tz = TimeZone.getTimeZone("America/Rainy_River");
					break;
				case 9:
					m_tz = TimeZone.getTimeZone("America/Bahia_Banderas");
					// TimeZone.getTimeZone returns GMT for an unknown ID, so an ID mismatch means
					// this zone is not in the platform database and Mexico City is used instead.
					if(!m_tz.getID().equals("America/Bahia_Banderas"))
					{
						m_tz = TimeZone.getTimeZone("America/Mexico_City");
					}
					break;
				case 10:
					m_tz = TimeZone.getTimeZone("America/Bogota");
					break;
				case 11:
					m_tz = TimeZone.getTimeZone("America/New_York");
					break;
				case 12:
					m_tz = TimeZone.getTimeZone("America/Halifax");
					break;
				case 13:
					m_tz = TimeZone.getTimeZone("America/Caracas");
					break;
				case 14:
					m_tz = TimeZone.getTimeZone("America/Santiago");
					break;
				case 15:
					m_tz = TimeZone.getTimeZone("America/St_Johns");
					break;
				case 16:
					m_tz = TimeZone.getTimeZone("America/Sao_Paulo");
					break;
				case 17:
					m_tz = TimeZone.getTimeZone("America/Argentina/Buenos_Aires");
					break;
				case 18:
					m_tz = TimeZone.getTimeZone("America/Godthab");
					break;
				case 19:
					m_tz = TimeZone.getTimeZone("America/Montevideo");
					break;
				case 20:
					m_tz = TimeZone.getTimeZone("Atlantic/Azores");
					break;
				case 21:
					m_tz = TimeZone.getTimeZone("Atlantic/Cape_Verde");
					break;
				case 22:
					m_tz = TimeZone.getTimeZone("Africa/Casablanca");
					break;
				case 23:
					m_tz = TimeZone.getTimeZone("Europe/London");
					break;
				case 24:
					m_tz = TimeZone.getTimeZone("Europe/Paris");
					break;
				case 25:
					m_tz = TimeZone.getTimeZone("Africa/Lagos");
					break;
				case 26:
					m_tz = TimeZone.getTimeZone("Europe/Mariehamn");
					break;
				case 27:
					m_tz = TimeZone.getTimeZone("Africa/Cairo");
					break;
				case 28:
					m_tz = TimeZone.getTimeZone("Africa/Harare");
					break;
				case 29:
					m_tz = TimeZone.getTimeZone("Europe/Tallinn");
					break;
				case 30:
					m_tz = TimeZone.getTimeZone("Asia/Jerusalem");
					break;
				case 31:
					m_tz = TimeZone.getTimeZone("Asia/Baghdad");
					break;
				case 32:
					m_tz = TimeZone.getTimeZone("Asia/Kuwait");
					break;
				case 33:
					m_tz = TimeZone.getTimeZone("Europe/Moscow");
					break;
				case 34:
					m_tz = TimeZone.getTimeZone("Asia/Tehran");
					break;
				case 35:
					m_tz = TimeZone.getTimeZone("Asia/Muscat");
					break;
				case 36:
					m_tz = TimeZone.getTimeZone("Asia/Baku");
					break;
				case 37:
					m_tz = TimeZone.getTimeZone("Asia/Kabul");
					break;
				case 38:
					m_tz = TimeZone.getTimeZone("Asia/Yekaterinburg");
					break;
				case 39:
					m_tz = TimeZone.getTimeZone("Asia/Karachi");
					break;
				case 40:
					m_tz = TimeZone.getTimeZone("Asia/Calcutta");
					break;
				case 41:
					m_tz = TimeZone.getTimeZone("Asia/Katmandu");
					break;
				case 42:
					m_tz = TimeZone.getTimeZone("Asia/Almaty");
					break;
				case 43:
					m_tz = TimeZone.getTimeZone("Asia/Dhaka");
					break;
				case 44:
					m_tz = TimeZone.getTimeZone("Asia/Rangoon");
					break;
				case 45:
					m_tz = TimeZone.getTimeZone("Asia/Bangkok");
					break;
				case 46:
					m_tz = TimeZone.getTimeZone("Asia/Krasnoyarsk");
					break;
				case 47:
					m_tz = TimeZone.getTimeZone("Asia/Irkutsk");
					break;
				case 48:
					m_tz = TimeZone.getTimeZone("Asia/Hong_Kong");
					break;
				case 49:
					m_tz = TimeZone.getTimeZone("Asia/Singapore");
					break;
				case 50:
					m_tz = TimeZone.getTimeZone("Asia/Taipei");
					break;
				case 51:
					m_tz = TimeZone.getTimeZone("Asia/Tokyo");
					break;
				case 52:
					m_tz = TimeZone.getTimeZone("Asia/Yakutsk");
					break;
				case 53:
					m_tz = TimeZone.getTimeZone("Australia/Adelaide");
					break;
				case 54:
					m_tz = TimeZone.getTimeZone("Australia/Darwin");
					break;
				case 55:
					m_tz = TimeZone.getTimeZone("Australia/Brisbane");
					break;
				case 56:
					m_tz = TimeZone.getTimeZone("Australia/Sydney");
					break;
				case 57:
					m_tz = TimeZone.getTimeZone("Australia/Hobart");
					break;
				case 58:
					m_tz = TimeZone.getTimeZone("Asia/Vladivostok");
					break;
				case 59:
					m_tz = TimeZone.getTimeZone("Asia/Magadan");
					break;
				case 60:
					m_tz = TimeZone.getTimeZone("Pacific/Auckland");
					break;
				case 61:
					m_tz = TimeZone.getTimeZone("Pacific/Fiji");
					break;
				case 62:
					m_tz = TimeZone.getTimeZone("Asia/Kamchatka");
					break;
				case 63:
					m_tz = TimeZone.getTimeZone("Asia/Anadyr");
					break;
				case 64:
					m_tz = TimeZone.getTimeZone("Pacific/Tongatapu");
					break;
			}
			// Cleared so the zone table is applied once for each fresh set of system data.
			bSysData = false;
		}
		getAuth();
	}

	public TimeZone getTimeZone()
	{
		return m_tz;
	}
	
	/**
	 * Resets per-connection state before any connect. The P2P query runs only when a QR code is
	 * set. A failed query leaves no command queued.
	 */
	private void setConnectCommand()
	{
		m_CtrlRecv_Exit = false;
		last_live_chs = 0;
        last_live_auds = 0;
        boolean isP2PSuccess=true;
		String dev_type = getDeviceType();
        
        if(m_QRCode!=null &&!m_QRCode.equals("")){
        	isP2PSuccess=ActivityCommonAction.P2PQueryStartAndWaitQueryResult(m_device_name,dev_type, m_QRCode, true);
		}

		if (isP2PSuccess) {
			// queue the connect command
			COMMAND_LOCK.lock();
			m_dcmd.d_id = 16;
			m_dcmd.ptr = null;
			COMMAND_LOCK.unlock();
		}
	}

	public void SetIsRTSP(boolean is_rtsp)
	{
		m_is_rtsp=is_rtsp;
	}
	
	
	/**
	 * Reports bit 0x80 of dwAddFields only. It does not update m_is_support_rtsp.
	 */
	public boolean IsDVRSupportRTSP(_SystemInfo2_ sysInfo)
	{		
		boolean is_support_rtsp;
		if( (sysInfo.dwAddFields & 0x80)> 0 )
			is_support_rtsp=true;
		else
			is_support_rtsp=false;
		
		return is_support_rtsp;
	}
	 
	public boolean GetIsSupportRTSP()
	{
		return m_is_support_rtsp;
	}
	
	public void SetRTSPPlaybackFlag(boolean is_rtspPlayback)
	{
		m_is_rtsp_playback=is_rtspPlayback;
	}
	
	
	/**
	 * Language codes not listed fall back to Cp1252. The names are Java charset names, so they
	 * must stay spellings the platform accepts.
	 */
	private String getDVRCharSet(int languageCode)
	{
		String dvrCharset;
		switch(languageCode)
		{
			case 1:
			case 9:
			case 33:
				dvrCharset="Cp1250";
				break;
			case 2:
			case 7:
			case 10:
			case 11:
				dvrCharset="Cp1252";
				break;
			case 5:
				dvrCharset="Cp1251";
				break;
			case 13:
				dvrCharset="Cp1254";
				break;
			case 14:
				dvrCharset="Cp1253";
				break;
			case 15:
				dvrCharset="Cp874";
				break;
			case 16:
				dvrCharset="BIG5";
				break;
			case 17:
				dvrCharset="GBK";
				break;
			case 18:
				dvrCharset="EUC_KR";
				break;
			case 19:
				dvrCharset="SJIS";
				break;
			case 32:
				dvrCharset="Cp1255";
				break;
			case 34:
				dvrCharset = "CP1133";
				break;
			case 35:
			case 36:
				dvrCharset = "Cp1256";
				break;
			default:
				dvrCharset="Cp1252";
				break;
		}
		
		Log.i("getDVRCharSet","dvrCharset="+dvrCharset+" languageCode="+ languageCode);
		return dvrCharset;
	}
	
	public boolean isDVRCharsetEqualUTF8()
	{
		// This is an exact, case-sensitive match, so "UTF-8" or "utf8" would return false.
		// getDVRCharSet never produces this value.
		return m_dvrCharset.equals("UTF8");
	}
	
	public String getDVRCharset(){
		return m_dvrCharset;
	}
	
	public void setChannelWidthHeight(int width, int height)
	{
		m_channelWidth=width;
		m_channelHeight=height;
	}
	
	/**
	 * Both the capability bit 0x40 and a dynamic_type of 1 or 2 are required. sys_info and
	 * m_networkEx start as null and must be set before this is called.
	 */
	public boolean isDynamicStreamResolution()
	{
		boolean isSupportDynamic= ((sys_info.dwAddFields & 0x40)>0) ? true : false;
    	if(	isSupportDynamic 
    		&& (m_networkEx.dynamic_type==1 || m_networkEx.dynamic_type==2)
    	  )
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
	}
    int m_zoomMode;
    public void setChannelIsRecordForZoomMode(int mode)
	{
		m_zoomMode= mode;
	}

    /**
     * This label is passed to the P2P query. Any m_dev_type other than 1 or 2 is reported as
     * "DVR".
     */
    private String getDeviceType() {
        String dev_type;
        if (m_dev_type == 1) {
            dev_type = "CMS Server";
        } else if (m_dev_type == 2) {
            dev_type = "DVR/CMS Server";
        } else {
            dev_type = "DVR";
        }
        return dev_type;
    }
    
    public void setGoogleMapFlags(boolean open)
    {
    	m_open_google_map = open;
    }

}
