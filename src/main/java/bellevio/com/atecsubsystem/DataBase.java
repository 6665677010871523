/*
 * Stores the app's device list, multi-device view layout, calculator presets and CMS child records
 * in an Android SQLite database, and migrates older schemas step by step in onUpgrade. Most
 * accessors open the database through the helper and run one unfiltered full-table query. They
 * pick a row by its position in that result, then address it by its _id for update or delete, and
 * close cursor and database before returning. Columns are read by fixed index, so the column order
 * in the create statements and the order in which onUpgrade appends columns must stay in step. A
 * single static ContentValues is cleared and refilled by most write methods. Row 0 of the DVR
 * table is the seeded "Custom/Multiple" row, which several methods skip or build on.
 */
package bellevio.com.atecsubsystem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * As an SQLiteOpenHelper, the platform calls onCreate on the first open of a new database file and
 * onUpgrade when the stored version is lower than DATABASE_VERSION. Each public method below opens
 * its own connection through getReadableDatabase or getWritableDatabase.
 */
public class DataBase extends SQLiteOpenHelper
{
	/**
	 * File name of the database; a different name would open a separate, empty database and run
	 * onCreate again.
	 */
	private static final String DATABASE_NAME = "DVR_db";
	/**
	 * Raising this number makes the helper call onUpgrade with the stored version as oldVersion. A
	 * new step belongs in another "if (oldVersion <= n)" block placed after the existing ones.
	 */
	private static final int DATABASE_VERSION = 12;
	
	/**
	 * Group id written into every MultipleDevice and group-table row created in this class; it is
	 * always 0, the same number the group table name ends with.
	 */
	private final int m_group_id = 0;
	
	/**
	 * Only records name and version; the helper does not open or create the file until the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public DataBase (Context ctx){
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs once for a new file: it creates all five tables from the current create statements,
	 * then seeds two rows. Because the DVR seed row is inserted into an empty table, it is the one
	 * later found at cursor position 0.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL (DATABASE_CREATE_SQL);
		db.execSQL (MULTIPLE_DEVICE_DATABASE_CREATE_SQL);
		db.execSQL (MULTIPLE_DEVICE_GROUP_DATABASE_CREATE_SQL);
		db.execSQL (CALACULATOR_DATABASE_CREATE_SQL);
		db.execSQL (CMSCHILD_DATABASE_CREATE_SQL);
		
		// Single MultipleDevice row for group 0, starting with Have_Data "N";
		// insertMultipleDeviceObject later rewrites this row by position.
		value.clear (); // for MultipleDevice_DataBase table
		value.put (MultipleDevice_DataBase.Group_ID, String.valueOf (m_group_id));
		value.put (MultipleDevice_DataBase.Group_Table_Name, MultipleDeviceGroup_DataBase.Table_Name);
		value.put (MultipleDevice_DataBase.Device_Name, "Custom/Multiple");
		value.put (MultipleDevice_DataBase.Have_Data, "N");		
		db.insert (MultipleDevice_DataBase.Table_Name, null, value);
		
		// Seed DVR row named "Custom/Multiple"; getDBDeviceNameList with includeMD false and the
		// upgrade blocks treat position 0 as this row and real devices as starting at position 1.
		value.clear ();
		value.put(DVR_DataBase.Device_Type, "DVR");
		value.put(DVR_DataBase.Device_Name, "Custom/Multiple");
		value.put(DVR_DataBase.Address, "");
		value.put(DVR_DataBase.Control_Port, "67");
		value.put(DVR_DataBase.Data_Port, "68");	
		value.put(DVR_DataBase.User_Name, "aa");
		value.put(DVR_DataBase.Password, "11");
		value.put(DVR_DataBase.Auto_Connect_State, "N");
		value.put (DVR_DataBase.Video_Stream, Config_H.STR_VIDEO_STREAMS [0]);
		value.put (DVR_DataBase.Is_Default_DVR, "0");
		value.put (DVR_DataBase.Default_View, Config_H.STR_DEFAULT_VIEWS [1]);
		// Put as an int, but the column is declared text; 75 is the same count that the version 6
		// and 11 upgrade steps write to row 0 and that the group table is padded to.
		value.put (DVR_DataBase.Number_of_Cameras, 75);
		value.put (DVR_DataBase.Server_Name, "");
		value.put (DVR_DataBase.Is_RTSP_Stream, "N");
		value.put (DVR_DataBase.RTSP_Port, "554");
		value.put (DVR_DataBase.IPCAM_Model, "");
		value.put (DVR_DataBase.ONVIF_Port, "80");
		value.put (DVR_DataBase.QRCode_String, "");
		// Every mirror flag starts at 0; this is the longer list that the version 10 to 11 step
		// produces by joining two copies of the shorter zero list with "/".
		value.put (DVR_DataBase.Mirror_CH_String, "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0");
		db.insert (DVR_DataBase.Table_Name, null, value);
	}

	/**
	 * Blocks are cumulative and run in ascending order. For example, oldVersion 5 runs the blocks
	 * for 5 through 11 in turn, and oldVersion 1 runs all of them. Each block leaves the schema in
	 * the state the next block expects. newVersion is not consulted.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// version 1
		if (oldVersion <= 1)
		{
			// Add new column : Video_Stream
			AlterTable (db, "alter table " + DVR_DataBase.Table_Name + " add COLUMN " + DVR_DataBase.Video_Stream + " text");
			
			// ADD COLUMN leaves old rows without a value, so the new column is filled for all of
			// them; an empty where clause makes SQLiteDatabase.update touch every row.
			ContentValues defaultValue = new ContentValues ();
			defaultValue.put (DVR_DataBase.Video_Stream, "Extra");
			db.update (DVR_DataBase.Table_Name, defaultValue, "", null);
		}
		
		// version 2
		if (oldVersion <= 2)
		{
			// Add 3 column : Is_Default_DVR, Default_View, Number_of_Cameras
			AlterTable (db, "alter table " + DVR_DataBase.Table_Name + " add COLUMN " + DVR_DataBase.Is_Default_DVR + " text");
			// The order of these ALTERs fixes the cursor positions 10, 11 and 12 that every
			// positional reader in this class uses for these columns.
			AlterTable (db, "alter table " + DVR_DataBase.Table_Name + " add COLUMN " + DVR_DataBase.Default_View + " text");
			AlterTable (db, "alter table " + DVR_DataBase.Table_Name + " add COLUMN " + DVR_DataBase.Number_of_Cameras + " text");
			
			// Defaults for rows that existed before these columns were added.
			ContentValues defaultValue = new ContentValues ();
			defaultValue.put (DVR_DataBase.Is_Default_DVR, "0");
			defaultValue.put (DVR_DataBase.Default_View, "4");
			defaultValue.put (DVR_DataBase.Number_of_Cameras, "16");			
			db.update (DVR_DataBase.Table_Name, defaultValue, "", null);
		}

		// version 3
		if (oldVersion <= 3)
		{
			// CREATE TABLE throwing is taken to mean the MultipleDevice table already exists. In
			// that case the whole version 3 migration below is skipped.
			boolean is_table_existed = false;
			// Add MultipleDevice_DataBase table
			try {
				db.execSQL (MULTIPLE_DEVICE_DATABASE_CREATE_SQL);
			} 
			catch (Exception e) 
			{
				is_table_existed = true;
			}
			
			if (!is_table_existed)
			{
				// is_multi_found stays true unless the first stored DVR row turns out not to be
				// the "Custom/Multiple" row.
				int i, dev_count;
				boolean is_multi_found = true;
				// Seed row for the new MultipleDevice table, the same as onCreate inserts; its
				// Have_Data is set to "Y" at the end of this block when devices exist.
				value.clear (); // for MultipleDevice_DataBase table
				value.put (MultipleDevice_DataBase.Group_ID, String.valueOf (m_group_id));
				value.put (MultipleDevice_DataBase.Group_Table_Name, MultipleDeviceGroup_DataBase.Table_Name);
				value.put (MultipleDevice_DataBase.Device_Name, "Custom/Multiple");
				value.put (MultipleDevice_DataBase.Have_Data, "N");		
				db.insert (MultipleDevice_DataBase.Table_Name, null, value);
				
				// Backup DVR_DataBase data
				Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
				// Only columns 1 to 12 are copied, since at this version the DVR table has no
				// later columns yet.
				dev_count = cursor.getCount(); 
				cursor.moveToFirst();
				DeviceData [] device_data = new DeviceData [dev_count];
				for (i = 0; i < dev_count; i++)
				{
					cursor.moveToPosition(i);
					device_data [i] = new DeviceData ();
					device_data [i].m_dev_type = cursor.getString(1);
					device_data [i].m_dev_name = cursor.getString(2);
					device_data [i].m_ip_addr = cursor.getString(3);
					device_data [i].m_ctrl_port = cursor.getInt(4);
					device_data [i].m_data_port = cursor.getInt(5);
					device_data [i].m_username = cursor.getString(6);
					device_data [i].m_password = cursor.getString(7);
					// The auto-connect column holds "Y" or "N"; only "Y" maps to true.
					device_data [i].m_auto_connnect = cursor.getString(8).equals("Y");
					device_data [i].m_video_stream = cursor.getString(9);
					device_data [i].m_is_default_DVR = cursor.getInt(10);
					device_data [i].m_default_view = cursor.getInt(11);
					device_data [i].m_number_of_cameras = cursor.getInt(12);		
				}
				cursor.close ();
				
				// With no devices stored, only the "Custom/Multiple" row is inserted. Its empty
				// Device_Type is turned into "DVR" by the version 4 step.
				if (dev_count == 0) // create default multiple device name
				{
					value.clear ();
					value.put(DVR_DataBase.Device_Type, "");
					value.put(DVR_DataBase.Device_Name, "Custom/Multiple");
					value.put(DVR_DataBase.Address, "");
					value.put(DVR_DataBase.Control_Port, "67");
					value.put(DVR_DataBase.Data_Port, "68");	
					value.put(DVR_DataBase.User_Name, "aa");
					value.put(DVR_DataBase.Password, "11");
					value.put(DVR_DataBase.Auto_Connect_State, "N");
					value.put (DVR_DataBase.Video_Stream, Config_H.STR_VIDEO_STREAMS [0]);
					value.put (DVR_DataBase.Is_Default_DVR, "0");
					value.put (DVR_DataBase.Default_View, Config_H.STR_DEFAULT_VIEWS [1]);
					value.put (DVR_DataBase.Number_of_Cameras, "64");			
					db.insert (DVR_DataBase.Table_Name, null, value);
				}
				// If the first stored row is a real device, the table is emptied and the
				// "Custom/Multiple" row is inserted first, then the backed-up rows. For example,
				// stored rows A, B become "Custom/Multiple", A, B, so real devices start at
				// position 1.
				if (dev_count > 0 && device_data [0] != null && !device_data [0].m_dev_name.equals ("Custom/Multiple")) 
				{
					is_multi_found = false;
					// An empty where clause deletes every row, so the backup array is the only
					// copy of the old rows until they are written back below.
					db.delete (DVR_DataBase.Table_Name, "", null); // delete all previous data
					
					value.clear ();
					value.put(DVR_DataBase.Device_Type, "");
					value.put(DVR_DataBase.Device_Name, "Custom/Multiple");
					value.put(DVR_DataBase.Address, "");
					value.put(DVR_DataBase.Control_Port, "67");
					value.put(DVR_DataBase.Data_Port, "68");	
					value.put(DVR_DataBase.User_Name, "aa");
					value.put(DVR_DataBase.Password, "11");
					value.put(DVR_DataBase.Auto_Connect_State, "N");
					value.put (DVR_DataBase.Video_Stream, Config_H.STR_VIDEO_STREAMS [0]);
					value.put (DVR_DataBase.Is_Default_DVR, "0");
					value.put (DVR_DataBase.Default_View, Config_H.STR_DEFAULT_VIEWS [1]);
					value.put (DVR_DataBase.Number_of_Cameras, "64");			
					db.insert (DVR_DataBase.Table_Name, null, value);
					
					// write back previous data into DVR_DataBase table
					for (i = 0; i < dev_count; i++)
					{
						value.clear ();	
						value.put(DVR_DataBase.Device_Type, device_data [i].m_dev_type);
						value.put(DVR_DataBase.Device_Name, device_data [i].m_dev_name);
						value.put(DVR_DataBase.Address, device_data [i].m_ip_addr);
						value.put(DVR_DataBase.Control_Port, String.valueOf (device_data [i].m_ctrl_port));
						value.put(DVR_DataBase.Data_Port, String.valueOf (device_data [i].m_data_port));	
						value.put(DVR_DataBase.User_Name, device_data [i].m_username);
						value.put(DVR_DataBase.Password, device_data [i].m_password);
						value.put(DVR_DataBase.Auto_Connect_State, device_data [i].m_auto_connnect ? "Y" : "N");
						value.put (DVR_DataBase.Video_Stream, device_data [i].m_video_stream);
						// Only an exact 1 stays "1"; any other stored number is written back as
						// "0".
						value.put (DVR_DataBase.Is_Default_DVR, device_data [i].m_is_default_DVR == 1 ? "1" : "0");
						value.put (DVR_DataBase.Default_View, String.valueOf (device_data [i].m_default_view));
						value.put (DVR_DataBase.Number_of_Cameras, String.valueOf (device_data [i].m_number_of_cameras));			
						db.insert (DVR_DataBase.Table_Name, null, value);
					}
				}

				// Add MultipleDeviceGroup_DataBase table
				try {
					// Creation errors are ignored so the count query below works whether or not
					// the group table already existed.
					db.execSQL (MULTIPLE_DEVICE_GROUP_DATABASE_CREATE_SQL);
				} 
				catch (Exception e) 
				{
				}
				
				// The group table is only filled when it is still empty.
				cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name, null, null, null, null, null, null);
				int multiple_dev_group_count = cursor.getCount();
				cursor.close ();
				
				if (multiple_dev_group_count == 0) 
				{
					// At least one real device is needed. When the "Custom/Multiple" row was
					// already present, that means two rows; when it was just inserted, the backup
					// holds only real devices, so one is enough. The chosen index below picks the
					// first real device in the backup: 1 or 0.
					if ( (is_multi_found == true && dev_count >= 2) || (is_multi_found == false && dev_count >= 1)) // is first time into multiple mode.
					{
						// Creates 16 slots. The page is the slot divided by 4, so slot 5 is on
						// page 1 and slot 15 on page 3; camera id and position both equal the slot
						// number.
						for (i = 0; i < 16; i++) 
						{
							value.clear ();
							value.put (MultipleDeviceGroup_DataBase.Group_ID, String.valueOf (m_group_id));
							value.put (MultipleDeviceGroup_DataBase.Number_of_Split_Windows, Config_H.STR_DEFAULT_VIEWS [1]);
							value.put (MultipleDeviceGroup_DataBase.Page_Number_of_4_Split_Windows, String.valueOf (i / 4));
							value.put (MultipleDeviceGroup_DataBase.Device_Name, device_data [is_multi_found ? 1 : 0].m_dev_name);
							value.put (MultipleDeviceGroup_DataBase.Camera_ID, String.valueOf (i)); 
							value.put (MultipleDeviceGroup_DataBase.Position_Index, String.valueOf (i));
							value.put (MultipleDeviceGroup_DataBase.Is_RTSP_Stream, device_data [is_multi_found ? 1 : 0].m_rtsp);
							db.insert (MultipleDeviceGroup_DataBase.Table_Name, null, value);
						}				
					}
				}
				
				// Marks the first MultipleDevice row as having data, addressed by the _id read
				// from its column 0.
				if (dev_count > 0)
				{
					cursor = db.query (MultipleDevice_DataBase.Table_Name, null, null, null, null, null, null);
					cursor.moveToPosition(0);
					String where = MultipleDevice_DataBase.ID + " = " + cursor.getString(0);	
					value.clear ();
					value.put (MultipleDevice_DataBase.Group_ID, String.valueOf (m_group_id));
					value.put (MultipleDevice_DataBase.Group_Table_Name, MultipleDeviceGroup_DataBase.Table_Name);
					value.put (MultipleDevice_DataBase.Device_Name, "Custom/Multiple");
					value.put (MultipleDevice_DataBase.Have_Data, "Y");		
					db.update (MultipleDevice_DataBase.Table_Name, value, where, null);				
				}
			}
		}
		
		// version 4
		if (oldVersion <= 4)
		{
			// Version 4 step. The new server column gets an empty value in all existing rows.
			AlterTable (db, "alter table " + DVR_DataBase.Table_Name + " add COLUMN " + DVR_DataBase.Server_Name + " text");
			
			ContentValues defaultValue = new ContentValues ();
			defaultValue.put (DVR_DataBase.Server_Name, "");
			db.update (DVR_DataBase.Table_Name, defaultValue, "", null);
			
			// empty device type to DVR
			Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
			// The loop runs once per DVR row, but each pass runs the same update: every row whose
			// Device_Type is the empty string is set to "DVR", such as rows created by the version
			// 3 step.
			cursor.moveToFirst();
			String selection = DVR_DataBase.Device_Type + " = ?";
			for (int i = 0; i < cursor.getCount (); i++)
			{
				ContentValues values = new ContentValues ();
				values.put (DVR_DataBase.Device_Type, "DVR");
				// Selection criteria
				db.update (DVR_DataBase.Table_Name, 
						values,
						selection,
						new String[] {""});
				cursor.moveToNext ();
			}
			cursor.close();
			
			// When the group table was created in version 3 from the current create statement,
			// these columns already exist. AlterTable then swallows the duplicate-column error and
			// only the default update below takes effect.
			AlterTable (db, "alter table " + MultipleDeviceGroup_DataBase.Table_Name + " add COLUMN " + MultipleDeviceGroup_DataBase.CMS_Server_Name + " text");
			AlterTable (db, "alter table " + MultipleDeviceGroup_DataBase.Table_Name + " add COLUMN " + MultipleDeviceGroup_DataBase.DVR_Type + " text");
			
			// Defaults for existing group rows: no CMS server and type "DVR".
			defaultValue = new ContentValues ();
			defaultValue.put (MultipleDeviceGroup_DataBase.CMS_Server_Name, "");
			defaultValue.put (MultipleDeviceGroup_DataBase.DVR_Type, "DVR");
			db.update (MultipleDeviceGroup_DataBase.Table_Name, defaultValue, "", null);
		}
		
		// Version 5 --> Version 6
		if (oldVersion <= 5)
		{
			// Add 4 column : Is_RTSP_Stream, RTSP_Port, IPCAM_Model, ONVIF_Port
			AlterTable (db, "alter table " + DVR_DataBase.Table_Name + " add COLUMN " + DVR_DataBase.Is_RTSP_Stream + " text");
			AlterTable (db, "alter table " + DVR_DataBase.Table_Name + " add COLUMN " + DVR_DataBase.RTSP_Port + " text");
			AlterTable (db, "alter table " + DVR_DataBase.Table_Name + " add COLUMN " + DVR_DataBase.IPCAM_Model + " text");
			AlterTable (db, "alter table " + DVR_DataBase.Table_Name + " add COLUMN " + DVR_DataBase.ONVIF_Port + " text");
			
			// Existing devices are marked as not RTSP and get ports 554 and 80.
			ContentValues rtspValue = new ContentValues ();
			rtspValue.put (DVR_DataBase.Is_RTSP_Stream, "N");
			rtspValue.put (DVR_DataBase.RTSP_Port, "554");
			rtspValue.put (DVR_DataBase.IPCAM_Model, "");
			rtspValue.put (DVR_DataBase.ONVIF_Port, "80");			
			db.update (DVR_DataBase.Table_Name, rtspValue, "", null);
			
			// mul-dev
			AlterTable (db, "alter table " + MultipleDeviceGroup_DataBase.Table_Name + " add COLUMN " + MultipleDeviceGroup_DataBase.Is_RTSP_Stream + " text");			
			// Existing group slots are marked as not RTSP.
			ContentValues rtspValue_MDG = new ContentValues ();
			rtspValue_MDG.put (MultipleDeviceGroup_DataBase.Is_RTSP_Stream, "N");
			db.update (MultipleDeviceGroup_DataBase.Table_Name, rtspValue_MDG, "", null);
		}
		
		// Version 6 --> Version 7
		if (oldVersion <= 6)
		{
			// calculate number of cameras for multi-device
			Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
			
			// The where clause names the _id of the first DVR row. It is only used when
			// moveToFirst succeeds, so an empty table leaves it unused.
			cursor.moveToPosition(0);
			
			String where = cursor.getCount () > 0 ? DVR_DataBase.ID + " = " + cursor.getString(0) : "";
			
			boolean is_has_next = cursor.moveToFirst ();
			if ( is_has_next )
			{
				ContentValues values = new ContentValues ();
				// Sets the camera count of the first row, the "Custom/Multiple" row, to 75.
				values.put (DVR_DataBase.Number_of_Cameras, String.valueOf(75));
				db.update (DVR_DataBase.Table_Name, values, where, null);
			}
			cursor.close();
			
			// Queried again so the rows read below reflect the update above.
			cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
			int i, dev_count = 0;
			if ( cursor != null )
			{
				dev_count = cursor.getCount(); 
				cursor.moveToFirst();
			}
			
			DeviceData [] device_data = null;
			if ( cursor != null )
			{
				// Holds the first two rows. They are read only when at least two rows exist;
				// otherwise both entries stay null, and the padding below is guarded by the same
				// dev_count >= 2 check.
				device_data = new DeviceData[2];
				if ( dev_count >= 2 )
				for (i = 0; i < 2; i++)
				{
					cursor.moveToPosition(i);
					device_data [i] = new DeviceData ();
					device_data [i].m_dev_type = cursor.getString(1);
					device_data [i].m_dev_name = cursor.getString(2);
					device_data [i].m_ip_addr = cursor.getString(3);
					device_data [i].m_ctrl_port = cursor.getInt(4);
					device_data [i].m_data_port = cursor.getInt(5);
					device_data [i].m_username = cursor.getString(6);
					device_data [i].m_password = cursor.getString(7);
					device_data [i].m_auto_connnect = cursor.getString(8).equals("Y");
					device_data [i].m_video_stream = cursor.getString(9);
					device_data [i].m_is_default_DVR = cursor.getInt(10);
					device_data [i].m_default_view = cursor.getInt(11);
					device_data [i].m_number_of_cameras = cursor.getInt(12);
					device_data [i].m_server_name = cursor.getString(13);
					device_data [i].m_rtsp = cursor.getString(14).equals("Y");
					device_data [i].m_rtsp_port = cursor.getInt(15);
					device_data [i].m_ipcam_model = cursor.getString(16);
					device_data [i].m_onvif_port = cursor.getInt(17);
				}
				cursor.close ();			
			}

			// Pads the group table to 36 slots using the device at position 1, the first real
			// device. For example, with 16 existing slots, slots 16 to 35 are added on pages 4 to
			// 8.
			cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name, null, null, null, null, null, null);
			if ( cursor != null && dev_count >= 2 )
			{
				int multiple_dev_group_count = cursor.getCount();
				cursor.close ();			
				if (multiple_dev_group_count < 36) 
				{
					for (i = multiple_dev_group_count; i < 36; i++) 
					{
						value.clear ();
						value.put (MultipleDeviceGroup_DataBase.Group_ID, String.valueOf (m_group_id));
						value.put (MultipleDeviceGroup_DataBase.Number_of_Split_Windows, Config_H.STR_DEFAULT_VIEWS [1]);
						value.put (MultipleDeviceGroup_DataBase.Page_Number_of_4_Split_Windows, String.valueOf (i / 4));
						value.put (MultipleDeviceGroup_DataBase.Device_Name, device_data [1].m_dev_name);
						value.put (MultipleDeviceGroup_DataBase.Camera_ID, String.valueOf (i)); 
						value.put (MultipleDeviceGroup_DataBase.Position_Index, String.valueOf (i));
						value.put (MultipleDeviceGroup_DataBase.CMS_Server_Name, device_data [1].m_server_name);
						value.put (MultipleDeviceGroup_DataBase.DVR_Type, device_data [1].m_dev_type);	
						value.put (MultipleDeviceGroup_DataBase.Is_RTSP_Stream, device_data [1].m_rtsp ? "Y" : "N");
						db.insert (MultipleDeviceGroup_DataBase.Table_Name, null, value);
					}				
				}
				cursor.close ();
			}
		}
		
		// Version 7 --> 8
		if (oldVersion <= 7)
		{
			// Version 7 step. Adds the QR code column at position 18, empty for existing rows.
			AlterTable (db, "alter table " + DVR_DataBase.Table_Name + " add COLUMN " + DVR_DataBase.QRCode_String + " text");
			
			ContentValues defaultValue = new ContentValues ();
			defaultValue.put (DVR_DataBase.QRCode_String, "");
			db.update (DVR_DataBase.Table_Name, defaultValue, "", null);
		}
		
		// Version 8 --> 9
		if (oldVersion <= 8)
		{
			try 
			{
				// Version 8 step. Creates the calculator table; an error, such as the table
				// already existing, is ignored.
				db.execSQL (CALACULATOR_DATABASE_CREATE_SQL);
			} 
			catch (Exception e) 
			{
			}
		}
		
		// Version 9 --> 10
		if (oldVersion <= 9)
		{
			// Version 9 step. Adds the mirror column at position 19 with the shorter all-zero
			// list, and creates the CMS child table if it is missing.
			AlterTable (db, "alter table " + DVR_DataBase.Table_Name + " add COLUMN " + DVR_DataBase.Mirror_CH_String + " text");
			
			ContentValues defaultValue = new ContentValues ();
			defaultValue.put (DVR_DataBase.Mirror_CH_String, "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0");
			db.update (DVR_DataBase.Table_Name, defaultValue, "", null);		
			
			try 
			{
				db.execSQL (CMSCHILD_DATABASE_CREATE_SQL);
			} 
			catch (Exception e) 
			{
			}
		}
		
		// Version 10 --> 11
		if (oldVersion <= 10)
		{						
			// Version 10 step. Each DVR row's mirror string at column 19 is grown to the longer
			// list, row by row using its _id.
			Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
			int i, dev_count = 0;
			dev_count = cursor == null ? 0 : cursor.getCount(); 
			for ( i = 0; i < dev_count; i++ )
			{
				cursor.moveToPosition(i);			
				String where = DVR_DataBase.ID + " = " + cursor.getString(0);
				
				ContentValues values = new ContentValues ();
				String tmp_mirror_str = cursor.getString (19);
				String target_str = "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";
				// A string exactly as long as the short zero list gets "/" and a second zero list
				// appended, so its existing flags are kept. A string of any other length is
				// replaced by two zero lists joined by "/", dropping what it held.
				if ( tmp_mirror_str.length() == target_str.length() ) 
				{
					tmp_mirror_str += "/";
					tmp_mirror_str += "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";
				}
				else
				{
					tmp_mirror_str = "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";
					tmp_mirror_str += "/";
					tmp_mirror_str += "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";				
				}
				values.put (DVR_DataBase.Mirror_CH_String, tmp_mirror_str);
				db.update (DVR_DataBase.Table_Name, values, where, null);
			}
			if  ( cursor != null )
				cursor.close();
			
			// Same growth applied to the CMS child table, whose mirror string is column 3.
			cursor = db.query(CMSChild_DataBase.Table_Name, null, null, null, null, null, null);
			dev_count = cursor == null ? 0 : cursor.getCount(); 
			for ( i = 0; i < dev_count; i++ )
			{
				cursor.moveToPosition(i);			
				String where = CMSChild_DataBase.ID + " = " + cursor.getString(0);
				
				ContentValues values = new ContentValues ();
				String tmp_mirror_str = cursor.getString (3);
				String target_str = "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";
				if ( tmp_mirror_str.length() == target_str.length() ) 
				{
					tmp_mirror_str += "/";
					tmp_mirror_str += "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";
				}
				else
				{
					tmp_mirror_str = "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";
					tmp_mirror_str += "/";
					tmp_mirror_str += "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";				
				}
				values.put (CMSChild_DataBase.Mirror_CH_String, tmp_mirror_str);
				db.update (CMSChild_DataBase.Table_Name, values, where, null);
			}
			if  ( cursor != null )
				cursor.close();			
		}		
		
		// Version 11 --> 12
		if (oldVersion <= 11)
		{
			// Version 11 step. Sets the first DVR row's camera count to 75 again, using the same
			// where and moveToFirst guard as the version 6 step.
			Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);			
			cursor.moveToPosition(0);
			String where = cursor.getCount () > 0 ? DVR_DataBase.ID + " = " + cursor.getString(0) : "";
			
			boolean is_has_next = cursor.moveToFirst ();
			if ( is_has_next )
			{
				ContentValues values = new ContentValues ();
				values.put (DVR_DataBase.Number_of_Cameras, String.valueOf(75));
				db.update (DVR_DataBase.Table_Name, values, where, null);
			}
			cursor.close();
			
			// read back DVR_DataBase data
			cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
			int i, dev_count = 0;
			if ( cursor != null )
			{
				dev_count = cursor.getCount(); 
				cursor.moveToFirst();
			}
			
			DeviceData [] device_data = null;
			if ( cursor != null )
			{
				// Two-row snapshot as in the version 6 step, now also reading the QR code and
				// mirror columns at positions 18 and 19.
				device_data = new DeviceData[2];
				if ( dev_count >= 2 )
				for (i = 0; i < 2; i++)
				{
					cursor.moveToPosition (i);
					device_data [i] = new DeviceData ();
					device_data [i].m_dev_type = cursor.getString(1);
					device_data [i].m_dev_name = cursor.getString(2);
					device_data [i].m_ip_addr = cursor.getString(3);
					device_data [i].m_ctrl_port = cursor.getInt(4);
					device_data [i].m_data_port = cursor.getInt(5);
					device_data [i].m_username = cursor.getString(6);
					device_data [i].m_password = cursor.getString(7);
					device_data [i].m_auto_connnect = cursor.getString(8).equals("Y");
					device_data [i].m_video_stream = cursor.getString(9);
					device_data [i].m_is_default_DVR = cursor.getInt(10);
					device_data [i].m_default_view = cursor.getInt(11);
					device_data [i].m_number_of_cameras = cursor.getInt(12);
					device_data [i].m_server_name = cursor.getString(13);
					device_data [i].m_rtsp = cursor.getString(14).equals("Y");
					device_data [i].m_rtsp_port = cursor.getInt(15);
					device_data [i].m_ipcam_model = cursor.getString(16);
					device_data [i].m_onvif_port = cursor.getInt(17);
					device_data [i].m_qrcode_string = cursor.getString(18);
					device_data [i].m_mirror_64ch_string = cursor.getString(19);
				}
				cursor.close ();			
			}

			cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name, null, null, null, null, null, null);
			if ( cursor != null && dev_count >= 2 )
			{
				int multiple_dev_group_count = cursor.getCount();
				cursor.close ();			
				// Pads the group table to 75 slots from the device at position 1. For example,
				// from 36 slots, slots 36 to 74 are added on pages 9 to 18.
				if (multiple_dev_group_count < 75) 
				{
					for (i = multiple_dev_group_count; i < 75; i++) 
					{
						value.clear ();
						value.put (MultipleDeviceGroup_DataBase.Group_ID, String.valueOf (m_group_id));
						value.put (MultipleDeviceGroup_DataBase.Number_of_Split_Windows, Config_H.STR_DEFAULT_VIEWS [1]);
						value.put (MultipleDeviceGroup_DataBase.Page_Number_of_4_Split_Windows, String.valueOf (i / 4));
						value.put (MultipleDeviceGroup_DataBase.Device_Name, device_data [1].m_dev_name);
						value.put (MultipleDeviceGroup_DataBase.Camera_ID, String.valueOf (i)); 
						value.put (MultipleDeviceGroup_DataBase.Position_Index, String.valueOf (i));
						value.put (MultipleDeviceGroup_DataBase.CMS_Server_Name, device_data [1].m_server_name);
						value.put (MultipleDeviceGroup_DataBase.DVR_Type, device_data [1].m_dev_type);	
						value.put (MultipleDeviceGroup_DataBase.Is_RTSP_Stream, device_data [1].m_rtsp ? "Y" : "N");
						db.insert (MultipleDeviceGroup_DataBase.Table_Name, null, value);
					}				
				}
				cursor.close ();
			}
		}
	}
	
	/**
	 * Renames the old "Multiple Device" name to "Custom/Multiple" in the DVR and MultipleDevice
	 * tables. The check looks only at each table's first row, but the update changes every row
	 * still carrying the old name. Only an SQLiteException is caught and logged.
	 */
	public void changeMultipleDeviceName()
	{
		try
		{
			SQLiteDatabase db = getWritableDatabase ();
			Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
			String selection = DVR_DataBase.Device_Name + " = ?";
			boolean is_has_next = cursor.moveToFirst ();
			if (is_has_next && cursor.getString(2).equals ("Multiple Device")) 
			{
				ContentValues values = new ContentValues ();
				values.put (DVR_DataBase.Device_Name, "Custom/Multiple"); // re-write multiple device name
				db.update (DVR_DataBase.Table_Name, values, selection, new String[] {"Multiple Device"});
			}
			cursor.close();
			
			selection = MultipleDevice_DataBase.Device_Name + " = ?";
			cursor = db.query(MultipleDevice_DataBase.Table_Name, null, null, null, null, null, null);
			is_has_next = cursor.moveToFirst ();
			// In the MultipleDevice table the device name is column 3, after _ID, Group_id and
			// Group_Table_Name.
			if (is_has_next && cursor.getString(3).equals ("Multiple Device")) 
			{
				ContentValues values = new ContentValues ();
				values.put (MultipleDevice_DataBase.Device_Name, "Custom/Multiple"); // re-write multiple device name
				db.update (MultipleDevice_DataBase.Table_Name, values, selection, new String[] {"Multiple Device"});
			}
			cursor.close();		
			
			db.close ();
		} 
		catch (SQLiteException e) 
		{
			Log.d ("changeMultipleDeviceName", "database open error");
	    }
	}
	
	/**
	 * Runs one ALTER statement and ignores any exception, so a column that already exists, for
	 * example because its table was created from a newer statement, does not stop the upgrade.
	 */
	private void AlterTable (SQLiteDatabase db, String string) 
	{
		try
		{
			db.execSQL (string);
		}
		catch (Exception e)
		{
		}
	}

	// Basic SQL Operation
	public Cursor select() {
		// Returns an open cursor over the whole DVR table and leaves the database open; the caller
		// must close the cursor. The positional methods below use it to turn an index into an _id.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
		return cursor;
	}
	
	/**
	 * The count includes the "Custom/Multiple" row at position 0.
	 */
	public int GetDevicesCount()
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
		
		int 	dev_count = cursor.getCount();
		
		cursor.close();
		
		db.close ();
		
		return dev_count;
	}
	
	/**
	 * Counts rows in the MultipleDevice table.
	 */
	public int GetMultipleDevicesCount()
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(MultipleDevice_DataBase.Table_Name, null, null, null, null, null, null);
		
		int 	multiple_dev_count = cursor.getCount();
		
		cursor.close();
		
		db.close ();
		
		return multiple_dev_count;	
	}
	
	/**
	 * Counts every row of the group table; group_id does not narrow the query.
	 */
	public int GetMultipleDevicesGroupCount(int group_id)
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name, null, null, null, null, null, null);
		int 	multiple_dev_group_count = cursor.getCount();
		
		cursor.close();
		
		db.close ();
		
		return multiple_dev_group_count;
	}
	
	/**
	 * Inserts one DVR row and returns the new row id, or -1 when SQLiteDatabase.insert fails, for
	 * example if any argument is null and hits a not-null column. Values are matched to columns by
	 * name, so argument order differs from column order without harm.
	 */
	public long addObject(String Device_Type, String Device_Name, String Address,
			String Control_Port, String Data_Port, String User_Name,
			String Password, String Auto_Connect, String Video_Stream, 
			String Is_Default_DVR, String Number_of_Cameras, String Default_View,
			String Server_Name, String Rtsp, String Rtsp_Port, String IPCAM_Model, String ONVIF_Port, 
			String QRCode, String Mirror_32ch)
	{
		SQLiteDatabase db = getWritableDatabase ();

		value.clear ();
		value.put(DVR_DataBase.Device_Type, Device_Type);
		value.put(DVR_DataBase.Device_Name, Device_Name);
		value.put(DVR_DataBase.Address, Address);
		value.put(DVR_DataBase.Control_Port, Control_Port);
		value.put(DVR_DataBase.Data_Port, Data_Port);	
		value.put(DVR_DataBase.User_Name, User_Name);
		value.put(DVR_DataBase.Password, Password);
		value.put(DVR_DataBase.Auto_Connect_State, Auto_Connect);
		value.put(DVR_DataBase.Video_Stream, Video_Stream);
		value.put(DVR_DataBase.Is_Default_DVR, Is_Default_DVR);
		value.put(DVR_DataBase.Default_View, Default_View);
		value.put(DVR_DataBase.Number_of_Cameras, Number_of_Cameras);	
		value.put(DVR_DataBase.Server_Name, Server_Name);
		value.put(DVR_DataBase.Is_RTSP_Stream, Rtsp);
		value.put(DVR_DataBase.RTSP_Port, Rtsp_Port);
		value.put(DVR_DataBase.IPCAM_Model, IPCAM_Model);
		value.put(DVR_DataBase.ONVIF_Port, ONVIF_Port);
		value.put(DVR_DataBase.QRCode_String, QRCode);	
		value.put(DVR_DataBase.Mirror_CH_String, Mirror_32ch);	
		
		
		long row = db.insert(DVR_DataBase.Table_Name, null, value);
		
		db.close ();
		
		return row;
	}
	
	/**
	 * Appends one slot row to the group table and returns its row id, or -1 on failure.
	 */
	public long addMultipleDeviceGroupObject(String Group_ID, String Number_of_Split_Windows, String Page_Number_of_4_Split_Windows,
			String Device_Name, String Camera_ID, String Position_Index, String CMS_Server_Name, String DVR_Type, String Rtsp)
	{
		SQLiteDatabase db = getWritableDatabase ();
		
		value.clear ();
		value.put(MultipleDeviceGroup_DataBase.Group_ID, Group_ID);
		value.put(MultipleDeviceGroup_DataBase.Number_of_Split_Windows, Number_of_Split_Windows);
		value.put(MultipleDeviceGroup_DataBase.Page_Number_of_4_Split_Windows, Page_Number_of_4_Split_Windows);
		value.put(MultipleDeviceGroup_DataBase.Device_Name, Device_Name);
		value.put(MultipleDeviceGroup_DataBase.Camera_ID, Camera_ID);	
		value.put(MultipleDeviceGroup_DataBase.Position_Index, Position_Index);	
		value.put(MultipleDeviceGroup_DataBase.CMS_Server_Name, CMS_Server_Name);	
		value.put(MultipleDeviceGroup_DataBase.DVR_Type, DVR_Type);	
		value.put(MultipleDeviceGroup_DataBase.Is_RTSP_Stream, Rtsp);	
		
		long row = db.insert(MultipleDeviceGroup_DataBase.Table_Name, null, value);
		
		db.close ();
		
		return row;	
	}
	
	/**
	 * Despite its name, this overwrites the group row at cursor position id rather than inserting
	 * one. id must be within the row count, or getString on the unpositioned cursor throws.
	 */
	public void insertMultipleDeviceGroupObject(int id, String Group_ID, String Number_of_Split_Windows, String Page_Number_of_4_Split_Windows,
			String Device_Name, String Camera_ID, String Position_Index, String CMS_Server_Name, String DVR_Type, String Rtsp)
	{
		SQLiteDatabase db = getWritableDatabase ();	
		
		Cursor myCursor = db.query (MultipleDeviceGroup_DataBase.Table_Name, null, null, null, null, null, null);
		
		myCursor.moveToPosition (id);	
		
		String where = MultipleDeviceGroup_DataBase.ID + " = " + myCursor.getString(0);
		
		value.clear ();
		value.put(MultipleDeviceGroup_DataBase.Group_ID, Group_ID);
		value.put(MultipleDeviceGroup_DataBase.Number_of_Split_Windows, Number_of_Split_Windows);
		value.put(MultipleDeviceGroup_DataBase.Page_Number_of_4_Split_Windows, Page_Number_of_4_Split_Windows);
		value.put(MultipleDeviceGroup_DataBase.Device_Name, Device_Name);
		value.put(MultipleDeviceGroup_DataBase.Camera_ID, Camera_ID);
		value.put(MultipleDeviceGroup_DataBase.Position_Index, Position_Index);
		value.put(MultipleDeviceGroup_DataBase.CMS_Server_Name, CMS_Server_Name);
		value.put(MultipleDeviceGroup_DataBase.DVR_Type, DVR_Type);
		value.put(MultipleDeviceGroup_DataBase.Is_RTSP_Stream, Rtsp);
		db.update (MultipleDeviceGroup_DataBase.Table_Name, value, where, null);

		myCursor.close();
		db.close ();	
	}
	
	/**
	 * For each row whose Device_Name or CMS_Server equals old_dev_name, it updates every row with
	 * that value in the same column. Those rows get the new name, server, type and RTSP flag. One
	 * update can change many rows; the cursor keeps showing old values, so later matching rows
	 * repeat the update.
	 */
	public void UpdateMDG_DeviceNameByDVR_Name(int group_id, String old_dev_name, String new_dev_name, 
			String cms_server_name,	String dev_type, String Rtsp)
	{
		SQLiteDatabase db = getWritableDatabase ();
		String selection = MultipleDeviceGroup_DataBase.Device_Name + " = ?";
		Cursor myCursor = db.query (MultipleDeviceGroup_DataBase.Table_Name, null, null, null, null, null, null);
		boolean exist = myCursor.moveToFirst();
		int size = myCursor.getCount();
		if ( exist ) 
			for (int i = 0; i < size; i++) 
			{
				// Column 4 is Device_Name and column 7 is CMS_Server in the group table.
				if ( myCursor.getString (4).equals(old_dev_name) || myCursor.getString (7).equals(old_dev_name) ) 
				{
					ContentValues values = new ContentValues ();
					values.put (MultipleDeviceGroup_DataBase.Device_Name, new_dev_name);
					values.put (MultipleDeviceGroup_DataBase.CMS_Server_Name, cms_server_name);
					values.put (MultipleDeviceGroup_DataBase.DVR_Type, dev_type);
					values.put (MultipleDeviceGroup_DataBase.Is_RTSP_Stream, Rtsp);
					
					if ( myCursor.getString (4).equals (old_dev_name) )
						selection = MultipleDeviceGroup_DataBase.Device_Name + " = ?";
					else if ( myCursor.getString (7).equals (old_dev_name) )
						selection = MultipleDeviceGroup_DataBase.CMS_Server_Name + " = ?";
									
					db.update (MultipleDeviceGroup_DataBase.Table_Name, 
							values,
							selection,
							new String[] {old_dev_name});
				}
				
				myCursor.moveToNext();
			}	
		myCursor.close();
		db.close ();	
	}
	
	/**
	 * Sets Camera_id to the row's slot for each slot 0 to count-1, matching rows by Position_Index
	 * as text. For example, the row with Position_Index "3" gets Camera_id "3".
	 */
	public void UpdateMultipleDeviceGroupAllCH(int group_id)
	{
		SQLiteDatabase db = getWritableDatabase ();
		String selection = MultipleDeviceGroup_DataBase.Position_Index + " = ?";
		Cursor myCursor = db.query (MultipleDeviceGroup_DataBase.Table_Name, null, null, null, null, null, null);
		
		boolean exist = myCursor.moveToFirst ();
		
		if ( exist ) 
		{
			int size = myCursor.getCount();
		
			for (int i = 0; i < size; i++) 
			{
				ContentValues values = new ContentValues ();
				values.put (MultipleDeviceGroup_DataBase.Camera_ID, String.valueOf(i));
				
				db.update (MultipleDeviceGroup_DataBase.Table_Name, 
						values,
						selection,
						new String[] {String.valueOf(i)});
				
				myCursor.moveToNext();
			}	
		}
		myCursor.close();
		db.close ();	
	}
	
	/**
	 * The loop only tests whether pos is below the row count. The update itself selects the row
	 * whose Position_Index equals pos, so a pos at or beyond the count changes nothing.
	 */
	public void UpdateMDG_CHAndDevNameByPos(int group_id, int pos, int ch, String dev_name, String cms_server_name,
			String dev_type,	String Rtsp)
	{
		SQLiteDatabase db = getWritableDatabase ();
		String selection = MultipleDeviceGroup_DataBase.Position_Index + " = ?";
		Cursor myCursor = db.query (MultipleDeviceGroup_DataBase.Table_Name, null, null, null, null, null, null);
		
		boolean exist = myCursor.moveToFirst ();
		
		if ( exist ) 
		{
			int size = myCursor.getCount();
		
			for (int i = 0; i < size; i++) 
			{
				if ( i == pos)
				{
					ContentValues values = new ContentValues ();
					values.put (MultipleDeviceGroup_DataBase.Camera_ID, String.valueOf(ch));
					values.put (MultipleDeviceGroup_DataBase.Device_Name, dev_name);	
					values.put (MultipleDeviceGroup_DataBase.CMS_Server_Name, cms_server_name);
					values.put (MultipleDeviceGroup_DataBase.DVR_Type, dev_type);
					values.put (MultipleDeviceGroup_DataBase.Is_RTSP_Stream, Rtsp);
					
					db.update (MultipleDeviceGroup_DataBase.Table_Name, 
							values,
							selection,
							new String[] {String.valueOf(pos)});
				}
				
				myCursor.moveToNext();
			}	
		}
		myCursor.close();
		db.close ();	
	}
	
	/**
	 * Rewrites the MultipleDevice row at position id. On an empty table the where clause targets
	 * _ID 0, which an autoincrement key never assigns, so nothing changes.
	 */
	public void insertMultipleDeviceObject(int id, String Group_ID, String Have_Data)
	{
		SQLiteDatabase db = getWritableDatabase (); 
		Cursor myCursor = db.query (MultipleDevice_DataBase.Table_Name, null, null, null, null, null, null);
		
		myCursor.moveToPosition (id);
		
		int size = myCursor.getCount();
		
		String where;
		if ( size > 0 )
			where = MultipleDevice_DataBase.ID + " = " + myCursor.getString(0);
		else
			where = MultipleDevice_DataBase.ID + " = " + String.valueOf(0);
		
		value.clear ();
		value.put(MultipleDevice_DataBase.Group_ID, Group_ID);
		value.put(MultipleDevice_DataBase.Group_Table_Name, MultipleDeviceGroup_DataBase.Table_Name);
		value.put(MultipleDevice_DataBase.Device_Name, "Custom/Multiple");
		value.put(MultipleDevice_DataBase.Have_Data, Have_Data);	
		db.update (MultipleDevice_DataBase.Table_Name, value, where, null);
		
		myCursor.close();
		db.close ();	
	}
	
	/**
	 * Always inserts a new MultipleDevice row; its name and group table name are fixed.
	 */
	public void addMultipleDeviceObject(int id, String Group_ID, String Have_Data)
	{
		SQLiteDatabase db = getWritableDatabase ();

		value.clear ();
		value.put(MultipleDevice_DataBase.Group_ID, Group_ID);
		value.put(MultipleDevice_DataBase.Group_Table_Name, MultipleDeviceGroup_DataBase.Table_Name);
		value.put(MultipleDevice_DataBase.Device_Name, "Custom/Multiple");
		value.put(MultipleDevice_DataBase.Have_Data, Have_Data);	
		
		db.insert(MultipleDevice_DataBase.Table_Name, null, value);
		
		db.close ();	
	}
	
	/**
	 * Deletes the DVR row at position id. The rows after it move down one position, which changes
	 * the indexes callers hold.
	 */
	public void removeObjectAtIndex (int id) {					
			SQLiteDatabase db = getWritableDatabase ();
			Cursor myCursor = select();

			myCursor.moveToPosition(id);
			String where = DVR_DataBase.ID + " = " + myCursor.getString(0);

			db.delete (DVR_DataBase.Table_Name, where, null);
			
			myCursor.close();
			db.close ();
	}
	
	/**
	 * Empties the DVR table, including the "Custom/Multiple" row.
	 */
	public void removeDVR_DataBaseAllObject() {					
		SQLiteDatabase db = getWritableDatabase ();
		db.delete (DVR_DataBase.Table_Name, null, null);
		db.close ();
	}
	
	/**
	 * Empties the group table; the MultipleDevice table is left as it is.
	 */
	public void removeMultiple_DataBaseAllObject() {					
		SQLiteDatabase db = getWritableDatabase ();
		db.delete (MultipleDeviceGroup_DataBase.Table_Name, null, null);
		db.close ();
	}
	
	/**
	 * Overwrites every column of the DVR row at position id except Is_Default_DVR. That value is
	 * copied from the row's current column 10, so the default flag survives an edit.
	 */
	public void insertObject(int id, String Device_Type, String Device_Name, String Address,
			String Control_Port, String Data_Port, String User_Name,
			String Password, String Auto_Connect, String Video_Stream,
			String Number_of_Cameras, String Default_View, 
			String Server_Name, String Rtsp, String Rtsp_Port, String IPCAM_Model, String ONVIF_Port,
			String QRCode, String Mirror_64ch)
	{
		SQLiteDatabase db = getWritableDatabase ();	
		
		Cursor myCursor = select();
		
		myCursor.moveToPosition(id);

		String where = DVR_DataBase.ID + " = " + myCursor.getString(0);
		value.clear ();
		value.put(DVR_DataBase.Device_Type, Device_Type);
		value.put(DVR_DataBase.Device_Name, Device_Name);
		value.put(DVR_DataBase.Address, Address);
		value.put(DVR_DataBase.Control_Port, Control_Port);
		value.put(DVR_DataBase.Data_Port, Data_Port);	
		value.put(DVR_DataBase.User_Name, User_Name);
		value.put(DVR_DataBase.Password, Password);
		value.put(DVR_DataBase.Auto_Connect_State, Auto_Connect);
		value.put(DVR_DataBase.Video_Stream, Video_Stream);
		value.put(DVR_DataBase.Is_Default_DVR, myCursor.getString(10));
		value.put(DVR_DataBase.Default_View, Default_View);
		value.put(DVR_DataBase.Number_of_Cameras, Number_of_Cameras);	
		value.put(DVR_DataBase.Server_Name, Server_Name);
		value.put(DVR_DataBase.Is_RTSP_Stream, Rtsp);
		value.put(DVR_DataBase.RTSP_Port, Rtsp_Port);
		value.put(DVR_DataBase.IPCAM_Model, IPCAM_Model);
		value.put(DVR_DataBase.ONVIF_Port, ONVIF_Port);	
		value.put(DVR_DataBase.QRCode_String, QRCode);	
		value.put(DVR_DataBase.Mirror_CH_String, Mirror_64ch);	
		db.update (DVR_DataBase.Table_Name, value, where, null);

		myCursor.close();
		db.close ();
	}
	
	/**
	 * Moves the DVR row at from by swapping row contents between neighbours; each row keeps its
	 * _id and only its values move. For from=1, to=3: swap 1 and 2, then 2 and 3, so the row lands
	 * at 3. For from=5, to=2: swap 5 and 4, then 4 and 3, so the row lands at 3, just after to.
	 */
	public void InsertAfter (int from, int to) {		
		SQLiteDatabase db = null;
		Cursor myCursor = null;
		NSMutableArray _fromNSMA = new NSMutableArray ();
		NSMutableArray _toNSMA = new NSMutableArray ();
		
		// swap neighbouring rows step by step; on the first error stop and release resources
		try{
			if(from < to){
				for(int i=from; i < to; i++){
					db = getWritableDatabase ();
					myCursor = select();
					myCursor.moveToPosition(i);				

					_fromNSMA.deviceType = myCursor.getString(1);
					_fromNSMA.deviceName = myCursor.getString(2);
					_fromNSMA.address = myCursor.getString(3);
					_fromNSMA.controlPort = myCursor.getString(4);
					_fromNSMA.dataPort = myCursor.getString(5);	
					_fromNSMA.userName = myCursor.getString(6);
					_fromNSMA.password = myCursor.getString(7);
					_fromNSMA.autoConnect = myCursor.getString(8);
					_fromNSMA.videoStream = myCursor.getString(9);
					_fromNSMA.is_default_DVR = myCursor.getString(10);
					_fromNSMA.default_view = myCursor.getString(11);
					_fromNSMA.number_of_Cameras = myCursor.getString(12);	
					_fromNSMA.serverName = myCursor.getString(13);
					_fromNSMA.is_rtsp = myCursor.getString (14);
					_fromNSMA.rtsp_port = myCursor.getString (15);
					_fromNSMA.ipcam_model = myCursor.getString (16);
					_fromNSMA.onvif_port = myCursor.getString (17);
					_fromNSMA.qr_code = myCursor.getString (18);
					_fromNSMA.mirror_64ch = myCursor.getString (19);
					
					myCursor.moveToPosition(i+1);				

					_toNSMA.deviceType = myCursor.getString(1);
					_toNSMA.deviceName = myCursor.getString(2);
					_toNSMA.address = myCursor.getString(3);
					_toNSMA.controlPort = myCursor.getString(4);
					_toNSMA.dataPort = myCursor.getString(5);	
					_toNSMA.userName = myCursor.getString(6);
					_toNSMA.password = myCursor.getString(7);
					_toNSMA.autoConnect = myCursor.getString(8);
					_toNSMA.videoStream = myCursor.getString(9);
					_toNSMA.is_default_DVR = myCursor.getString(10);
					_toNSMA.default_view = myCursor.getString(11);
					_toNSMA.number_of_Cameras = myCursor.getString(12);	
					_toNSMA.serverName = myCursor.getString(13);
					_toNSMA.is_rtsp = myCursor.getString (14);
					_toNSMA.rtsp_port = myCursor.getString (15);
					_toNSMA.ipcam_model = myCursor.getString (16);
					_toNSMA.onvif_port = myCursor.getString (17);
					_toNSMA.qr_code = myCursor.getString (18);
					_toNSMA.mirror_64ch = myCursor.getString (19);
					
					// The _id belongs to row i+1, so the values of row i are written there first.
					String where = DVR_DataBase.ID + " = " + myCursor.getString(0);
					
					value.clear ();
					value.put(DVR_DataBase.Device_Type, _fromNSMA.deviceType);
					value.put(DVR_DataBase.Device_Name, _fromNSMA.deviceName);
					value.put(DVR_DataBase.Address, _fromNSMA.address);
					value.put(DVR_DataBase.Control_Port, _fromNSMA.controlPort);
					value.put(DVR_DataBase.Data_Port, _fromNSMA.dataPort);	
					value.put(DVR_DataBase.User_Name, _fromNSMA.userName);
					value.put(DVR_DataBase.Password, _fromNSMA.password);
					value.put(DVR_DataBase.Auto_Connect_State, _fromNSMA.autoConnect);
					value.put(DVR_DataBase.Video_Stream, _fromNSMA.videoStream);
					value.put(DVR_DataBase.Is_Default_DVR, _fromNSMA.is_default_DVR);
					value.put(DVR_DataBase.Default_View, _fromNSMA.default_view);
					value.put(DVR_DataBase.Number_of_Cameras, _fromNSMA.number_of_Cameras);
					value.put(DVR_DataBase.Server_Name, _fromNSMA.serverName);
					value.put(DVR_DataBase.Is_RTSP_Stream, _fromNSMA.is_rtsp);
					value.put(DVR_DataBase.RTSP_Port, _fromNSMA.rtsp_port);
					value.put(DVR_DataBase.IPCAM_Model, _fromNSMA.ipcam_model);
					value.put(DVR_DataBase.ONVIF_Port, _fromNSMA.onvif_port);
					value.put(DVR_DataBase.QRCode_String, _fromNSMA.qr_code);
					value.put(DVR_DataBase.Mirror_CH_String, _fromNSMA.mirror_64ch);	
					
					db.update(DVR_DataBase.Table_Name, value, where, null);
					myCursor.close();
					db.close ();

					// The database was closed after the first write, so it is reopened and row i
					// is looked up again to get its _id for the second half of the swap.
					db = getWritableDatabase ();
					myCursor = select();
					myCursor.moveToPosition(i);				

					where = DVR_DataBase.ID + " = " + myCursor.getString(0);
					
					value.clear ();
					value.put(DVR_DataBase.Device_Type, _toNSMA.deviceType);
					value.put(DVR_DataBase.Device_Name, _toNSMA.deviceName);
					value.put(DVR_DataBase.Address, _toNSMA.address);
					value.put(DVR_DataBase.Control_Port, _toNSMA.controlPort);
					value.put(DVR_DataBase.Data_Port, _toNSMA.dataPort);	
					value.put(DVR_DataBase.User_Name, _toNSMA.userName);
					value.put(DVR_DataBase.Password, _toNSMA.password);
					value.put(DVR_DataBase.Auto_Connect_State, _toNSMA.autoConnect);
					value.put(DVR_DataBase.Video_Stream, _toNSMA.videoStream);
					value.put(DVR_DataBase.Is_Default_DVR, _toNSMA.is_default_DVR);
					value.put(DVR_DataBase.Default_View, _toNSMA.default_view);
					value.put(DVR_DataBase.Number_of_Cameras, _toNSMA.number_of_Cameras);
					value.put(DVR_DataBase.Server_Name, _toNSMA.serverName);
					value.put(DVR_DataBase.Is_RTSP_Stream, _toNSMA.is_rtsp);
					value.put(DVR_DataBase.RTSP_Port, _toNSMA.rtsp_port);
					value.put(DVR_DataBase.IPCAM_Model, _toNSMA.ipcam_model);
					value.put(DVR_DataBase.ONVIF_Port, _toNSMA.onvif_port);
					value.put(DVR_DataBase.QRCode_String, _toNSMA.qr_code);
					value.put(DVR_DataBase.Mirror_CH_String, _toNSMA.mirror_64ch);	
					
					db.update(DVR_DataBase.Table_Name, value, where, null);
					myCursor.close();
					db.close ();					
				}
			}
			else{
				// Stops when i reaches to+1, so the moved row ends just after position to.
				for(int i=from; i > to+1; i--){
					db = getWritableDatabase ();
					myCursor = select();
					myCursor.moveToPosition (i);				

					_fromNSMA.deviceType = myCursor.getString(1);
					_fromNSMA.deviceName = myCursor.getString(2);
					_fromNSMA.address = myCursor.getString(3);
					_fromNSMA.controlPort = myCursor.getString(4);
					_fromNSMA.dataPort = myCursor.getString(5);	
					_fromNSMA.userName = myCursor.getString(6);
					_fromNSMA.password = myCursor.getString(7);
					_fromNSMA.autoConnect = myCursor.getString(8);
					_fromNSMA.videoStream = myCursor.getString(9);
					_fromNSMA.is_default_DVR = myCursor.getString(10);
					_fromNSMA.default_view = myCursor.getString(11);
					_fromNSMA.number_of_Cameras = myCursor.getString(12);
					_fromNSMA.serverName = myCursor.getString(13);	
					_fromNSMA.is_rtsp = myCursor.getString (14);
					_fromNSMA.rtsp_port = myCursor.getString (15);
					_fromNSMA.ipcam_model = myCursor.getString (16);
					_fromNSMA.onvif_port = myCursor.getString (17);	
					_fromNSMA.qr_code = myCursor.getString (18);
					_fromNSMA.mirror_64ch = myCursor.getString (19);
					
					myCursor.moveToPosition(i-1);				

					_toNSMA.deviceType = myCursor.getString(1);
					_toNSMA.deviceName = myCursor.getString(2);
					_toNSMA.address = myCursor.getString(3);
					_toNSMA.controlPort = myCursor.getString(4);
					_toNSMA.dataPort = myCursor.getString(5);	
					_toNSMA.userName = myCursor.getString(6);
					_toNSMA.password = myCursor.getString(7);
					_toNSMA.autoConnect = myCursor.getString(8);
					_toNSMA.videoStream = myCursor.getString(9);
					_toNSMA.is_default_DVR = myCursor.getString(10);
					_toNSMA.default_view = myCursor.getString(11);
					_toNSMA.number_of_Cameras = myCursor.getString(12);
					_toNSMA.serverName = myCursor.getString(13);	
					_toNSMA.is_rtsp = myCursor.getString (14);
					_toNSMA.rtsp_port = myCursor.getString (15);
					_toNSMA.ipcam_model = myCursor.getString (16);
					_toNSMA.onvif_port = myCursor.getString (17);
					_toNSMA.qr_code = myCursor.getString (18);
					_toNSMA.mirror_64ch = myCursor.getString (19);
					// The _id is row i-1's, so the moving row's values are written one position
					// up.
					String where = DVR_DataBase.ID + " = " + myCursor.getString(0);
					
					value.clear ();
					value.put(DVR_DataBase.Device_Type, _fromNSMA.deviceType);
					value.put(DVR_DataBase.Device_Name, _fromNSMA.deviceName);
					value.put(DVR_DataBase.Address, _fromNSMA.address);
					value.put(DVR_DataBase.Control_Port, _fromNSMA.controlPort);
					value.put(DVR_DataBase.Data_Port, _fromNSMA.dataPort);	
					value.put(DVR_DataBase.User_Name, _fromNSMA.userName);
					value.put(DVR_DataBase.Password, _fromNSMA.password);
					value.put(DVR_DataBase.Auto_Connect_State, _fromNSMA.autoConnect);
					value.put(DVR_DataBase.Video_Stream, _fromNSMA.videoStream);
					value.put(DVR_DataBase.Is_Default_DVR, _fromNSMA.is_default_DVR);
					value.put(DVR_DataBase.Default_View, _fromNSMA.default_view);
					value.put(DVR_DataBase.Number_of_Cameras, _fromNSMA.number_of_Cameras);	
					value.put(DVR_DataBase.Server_Name, _fromNSMA.serverName);
					value.put(DVR_DataBase.Is_RTSP_Stream, _fromNSMA.is_rtsp);
					value.put(DVR_DataBase.RTSP_Port, _fromNSMA.rtsp_port);
					value.put(DVR_DataBase.IPCAM_Model, _fromNSMA.ipcam_model);
					value.put(DVR_DataBase.ONVIF_Port, _fromNSMA.onvif_port);	
					value.put(DVR_DataBase.QRCode_String, _fromNSMA.qr_code);	
					value.put(DVR_DataBase.Mirror_CH_String, _fromNSMA.mirror_64ch);	
					
					db.update(DVR_DataBase.Table_Name, value, where, null);
					myCursor.close();
					db.close ();

					db = getWritableDatabase ();
					myCursor = select();
					myCursor.moveToPosition(i);				

					where = DVR_DataBase.ID + " = " + myCursor.getString(0);
					
					value.clear ();
					value.put(DVR_DataBase.Device_Type, _toNSMA.deviceType);
					value.put(DVR_DataBase.Device_Name, _toNSMA.deviceName);
					value.put(DVR_DataBase.Address, _toNSMA.address);
					value.put(DVR_DataBase.Control_Port, _toNSMA.controlPort);
					value.put(DVR_DataBase.Data_Port, _toNSMA.dataPort);	
					value.put(DVR_DataBase.User_Name, _toNSMA.userName);
					value.put(DVR_DataBase.Password, _toNSMA.password);
					value.put(DVR_DataBase.Auto_Connect_State, _toNSMA.autoConnect);
					value.put(DVR_DataBase.Video_Stream, _toNSMA.videoStream);
					value.put(DVR_DataBase.Is_Default_DVR, _toNSMA.is_default_DVR);
					value.put(DVR_DataBase.Default_View, _toNSMA.default_view);
					value.put(DVR_DataBase.Number_of_Cameras, _toNSMA.number_of_Cameras);	
					value.put(DVR_DataBase.Server_Name, _toNSMA.serverName);
					value.put(DVR_DataBase.Is_RTSP_Stream, _toNSMA.is_rtsp);
					value.put(DVR_DataBase.RTSP_Port, _toNSMA.rtsp_port);
					value.put(DVR_DataBase.IPCAM_Model, _toNSMA.ipcam_model);
					value.put(DVR_DataBase.ONVIF_Port, _toNSMA.onvif_port);	
					value.put(DVR_DataBase.QRCode_String, _toNSMA.qr_code);	
					value.put(DVR_DataBase.Mirror_CH_String, _toNSMA.mirror_64ch);	
					
					db.update(DVR_DataBase.Table_Name, value, where, null);
					myCursor.close();
					db.close ();					
				}
			}
		}
		catch (Exception e) {
			// Only releases the open cursor and database; swaps finished before the exception stay
			// in place, leaving a partial move.
			if ( myCursor != null )
				myCursor.close();
			if ( db != null )
				db.close ();
		}
	}
	
	/**
	 * Toggles Is_Default_DVR of the row at position index: a stored 1 becomes "0", any other
	 * number becomes "1". A non-numeric value makes parseInt throw.
	 */
	public void UpdateDefaultDVR(int index) {

		SQLiteDatabase db = getWritableDatabase ();					
		String new_value;
		
		Cursor myCursor = select();					
		myCursor.moveToPosition(index);
		
		new_value = Integer.parseInt(myCursor.getString (10)) == 1 ? "0" : "1";
		
		String where = DVR_DataBase.ID + " = " + myCursor.getString(0);
		
		value.clear ();
		value.put(DVR_DataBase.Is_Default_DVR, new_value);
		db.update (DVR_DataBase.Table_Name, value, where, null);
		
		myCursor.close();
		db.close ();
	}
	
	/**
	 * Sets Is_Default_DVR of the row at position index to "1" or "0" directly; other rows keep
	 * their flag.
	 */
	public void UpdateDefaultDVR(int index, boolean isDefault) {
		
		SQLiteDatabase db = getWritableDatabase ();					
		String new_value;
		
		Cursor myCursor = select();					
		myCursor.moveToPosition(index);
		
		new_value = isDefault == true ? "1" : "0";
		
		String where = DVR_DataBase.ID + " = " + myCursor.getString(0);
		
		value.clear ();
		value.put(DVR_DataBase.Is_Default_DVR, new_value);
		db.update (DVR_DataBase.Table_Name, value, where, null);
		
		myCursor.close();
		db.close ();
	}

	/**
	 * Returns a DeviceData filled from the DVR row at position index. An index out of range, or
	 * any exception while reading, yields the fresh object with its initial field values.
	 */
	public DeviceData getDeviceData (int index)
	{
		DeviceData dvr_data = new DeviceData ();
		
		try {
		SQLiteDatabase db = getReadableDatabase ();
		Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
		
		if ( index < 0 || index >= cursor.getCount() )
		{
		}		
		else
		{
			cursor.moveToPosition(index);		
			dvr_data.m_dev_type = cursor.getString(1);
			dvr_data.m_dev_name = cursor.getString(2);
			dvr_data.m_ip_addr = cursor.getString(3);
			dvr_data.m_ctrl_port = cursor.getInt(4);
			dvr_data.m_data_port = cursor.getInt(5);
			dvr_data.m_username = cursor.getString(6);
			dvr_data.m_password = cursor.getString(7);	
			dvr_data.m_auto_connnect = cursor.getString(8).equals("Y");
			dvr_data.m_video_stream = cursor.getString(9);
			dvr_data.m_is_default_DVR = cursor.getInt(10);
			dvr_data.m_default_view = cursor.getInt(11);
			dvr_data.m_number_of_cameras = cursor.getInt(12);	
			dvr_data.m_server_name = cursor.getString(13);
			dvr_data.m_rtsp = cursor.getString(14).equals("Y");
			dvr_data.m_rtsp_port = cursor.getInt(15);
			dvr_data.m_ipcam_model = cursor.getString(16);
			dvr_data.m_onvif_port = cursor.getInt(17);
			dvr_data.m_qrcode_string = cursor.getString(18);	
			dvr_data.m_mirror_64ch_string = cursor.getString(19);
		}
		
		cursor.close();
		db.close ();
		
		} catch (Exception e)
		{
		}
		
		return dvr_data;	
	}
	
	/**
	 * Returns an open cursor on a database the caller already holds. This lets many rows be read
	 * through getDeviceData(db, cursor, index) with one query; the caller then frees them with
	 * closeCursor and closeSQLiteDatabase.
	 */
	public Cursor getDVR_DataBaseTableCursor (SQLiteDatabase db)
	{		
		Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
		
		return cursor;	
	}
	
	public void closeCursor(Cursor cursor)
	{
		if ( cursor != null )
			cursor.close ();
	}
	
	public void closeSQLiteDatabase(SQLiteDatabase db)
	{
		if ( db != null )
			db.close ();
	}
	
	/**
	 * Same mapping as getDeviceData(int), but on a cursor the caller owns. Null arguments, an
	 * index out of range or a read exception leave the returned object unfilled, and nothing is
	 * closed here.
	 */
	public DeviceData getDeviceData (SQLiteDatabase db, Cursor cursor, int index)
	{
		DeviceData dvr_data = new DeviceData ();
		
		try {
			
		if ( db == null || cursor == null || index < 0 || index >= cursor.getCount() )
		{
		}		
		else
		{
			cursor.moveToPosition(index);		
			dvr_data.m_dev_type = cursor.getString(1);
			dvr_data.m_dev_name = cursor.getString(2);
			dvr_data.m_ip_addr = cursor.getString(3);
			dvr_data.m_ctrl_port = cursor.getInt(4);
			dvr_data.m_data_port = cursor.getInt(5);
			dvr_data.m_username = cursor.getString(6);
			dvr_data.m_password = cursor.getString(7);	
			dvr_data.m_auto_connnect = cursor.getString(8).equals("Y");
			dvr_data.m_video_stream = cursor.getString(9);
			dvr_data.m_is_default_DVR = cursor.getInt(10);
			dvr_data.m_default_view = cursor.getInt(11);
			dvr_data.m_number_of_cameras = cursor.getInt(12);	
			dvr_data.m_server_name = cursor.getString(13);
			dvr_data.m_rtsp = cursor.getString(14).equals("Y");
			dvr_data.m_rtsp_port = cursor.getInt(15);
			dvr_data.m_ipcam_model = cursor.getString(16);	
			dvr_data.m_onvif_port = cursor.getInt(17);
			dvr_data.m_qrcode_string = cursor.getString(18);
			dvr_data.m_mirror_64ch_string = cursor.getString(19);	
		}
		
		} 
		catch (Exception e)
		{
		}
		
		return dvr_data;	
	}
	
	/**
	 * Maps the MultipleDevice row at position index; Have_Data becomes true only for "Y". An
	 * out-of-range index returns an unfilled object.
	 */
	public MultipleDeviceData getMultipleDeviceData (int index)
	{
		SQLiteDatabase db = getReadableDatabase ();
		Cursor cursor = db.query(MultipleDevice_DataBase.Table_Name, null, null, null, null, null, null);
		
		MultipleDeviceData multiple_dvr_data = new MultipleDeviceData ();
		
		if ( index < 0 || index >= cursor.getCount() )
		{
		}		
		else
		{
			cursor.moveToPosition(index);		
			multiple_dvr_data.m_group_id = cursor.getInt(1);
			multiple_dvr_data.m_group_table_name = cursor.getString(2);
			multiple_dvr_data.m_dev_name = cursor.getString(3);
			multiple_dvr_data.m_have_data = cursor.getString(4).equals("Y");
		}
		
		cursor.close();
		db.close ();
		
		return multiple_dvr_data;		
	}
	
	/**
	 * Maps the group row at position index; group_id does not affect which row is read.
	 */
	public MultipleDeviceGroupData getMultipleDeviceGroupData (int group_id, int index)
	{
		SQLiteDatabase db = getReadableDatabase ();
		Cursor cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name, null, null, null, null, null, null);
		
		MultipleDeviceGroupData multiple_dvr_group_data = new MultipleDeviceGroupData ();
		
		if ( index < 0 || index >= cursor.getCount() )
		{
		}		
		else
		{
			cursor.moveToPosition(index);		
			multiple_dvr_group_data.m_group_id = cursor.getInt(1);
			multiple_dvr_group_data.m_number_of_split_windows = cursor.getInt(2);
			multiple_dvr_group_data.m_page_number_of_split_windows = cursor.getInt(3);
			multiple_dvr_group_data.m_dev_name = cursor.getString(4);
			multiple_dvr_group_data.m_camera_id = cursor.getInt(5);
			multiple_dvr_group_data.m_position_index = cursor.getInt(6);
			multiple_dvr_group_data.m_cms_server_name = cursor.getString(7);
			multiple_dvr_group_data.m_dev_type = cursor.getString(8);	
			multiple_dvr_group_data.m_rtsp = cursor.getString(9).equals("Y");
		}
		
		cursor.close();
		db.close ();
		
		return multiple_dvr_group_data;	
		
	}	
	
	/**
	 * Copies column index of every group row into list in row order and returns the row count.
	 * list must hold at least that many entries or the copy throws.
	 */
	public int getMultipleDeviceGroupDataList (String [] list, int group_id, int index)
	{
		SQLiteDatabase db = getReadableDatabase ();
		Cursor cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name, null, null, null, null, null, null);
		
		int count = cursor == null ? 0 : cursor.getCount();
		for (int i = 0; i < count; i++)
		{
			cursor.moveToPosition (i);	
			list [i] = cursor.getString (index);		
		}
		
		if ( cursor != null )
			cursor.close ();
		db.close ();
		
		return count;
	}	
	
	/**
	 * Scans for the first group row whose Position_Index, read as int, equals pos. If none
	 * matches, an unfilled object is returned.
	 */
	public MultipleDeviceGroupData getMultipleDeviceGroupDataByPos (int group_id, int pos)
	{
		SQLiteDatabase db = getReadableDatabase ();
		Cursor cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name, null, null, null, null, null, null);
		int count = cursor.getCount();
		MultipleDeviceGroupData multiple_dvr_group_data = new MultipleDeviceGroupData ();
		
		if ( count > 0 )
		{
			for ( int i = 0; i < count; i++)
			{
				cursor.moveToPosition(i);		
				if ( cursor.getInt(6) == pos )
				{
					multiple_dvr_group_data.m_group_id = cursor.getInt(1);
					multiple_dvr_group_data.m_number_of_split_windows = cursor.getInt(2);
					multiple_dvr_group_data.m_page_number_of_split_windows = cursor.getInt(3);
					multiple_dvr_group_data.m_dev_name = cursor.getString(4);
					multiple_dvr_group_data.m_camera_id = cursor.getInt(5);
					multiple_dvr_group_data.m_position_index = cursor.getInt(6);
					multiple_dvr_group_data.m_cms_server_name = cursor.getString(7);
					multiple_dvr_group_data.m_dev_type = cursor.getString(8);
					multiple_dvr_group_data.m_rtsp = cursor.getString(9).equals("Y");
					break;
				}
			}		
		}

		cursor.close();
		db.close ();
		
		return multiple_dvr_group_data;		
	}
	
	/**
	 * True when no group row has a non-empty Device_Name, which includes an empty table.
	 */
	public boolean IsAllDeviceNameEmptyForMDG (int group_id)
	{
		SQLiteDatabase db = getReadableDatabase ();
		Cursor cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name, null, null, null, null, null, null);
		int count = cursor.getCount();
		
		if ( count > 0 )
		{
			for ( int i = 0; i < count; i++)
			{
				cursor.moveToPosition(i);		
				if ( !cursor.getString(4).equals("") )
				{
					cursor.close();
					db.close ();
					
					return false;
				}
			}		
		}
		
		cursor.close();
		db.close ();
		
		return true;		
	}
	
	/**
	 * Copies device name, server and type from the first group row with a non-empty name into
	 * every row whose name is empty. When every name is empty, the source values stay null.
	 */
	public void UpdateEmptyDeviceNameForMDG (int group_id)
	{
		SQLiteDatabase db = getReadableDatabase ();
		Cursor cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name, null, null, null, null, null, null);
		int count = cursor.getCount();		
		String src_dev_name = null, src_cms_server_name = null, src_dev_type = null;
		
		if ( count > 0 )
		{
			for ( int i = 0; i < count; i++)
			{
				cursor.moveToPosition(i);		
				
				if ( !cursor.getString(4).equals("") )
				{
					src_dev_name = cursor.getString(4);
					src_cms_server_name = cursor.getString(7);
					src_dev_type = cursor.getString(8);		
					break;
				}
			}		
		}
		
		// The first update already changes all rows with an empty name; the cursor keeps showing
		// the old values, so later passes run the same update again.
		String selection = MultipleDeviceGroup_DataBase.Device_Name + " = ?";
		for ( int i = 0; i < count; i++)
		{
			cursor.moveToPosition(i);		
			
			if ( cursor.getString(4).equals("") )
			{
				ContentValues values = new ContentValues ();
				values.put (MultipleDeviceGroup_DataBase.Device_Name, src_dev_name);
				values.put (MultipleDeviceGroup_DataBase.CMS_Server_Name, src_cms_server_name);
				values.put (MultipleDeviceGroup_DataBase.DVR_Type, src_dev_type);					
				db.update (MultipleDeviceGroup_DataBase.Table_Name, 
						values,
						selection,
						new String[] {""});
			}
		}				

		cursor.close();
		db.close ();		
	}
	
	public boolean IsMultipleDeviceGroupPosExist (int group_id, int position_index)
	{
		boolean is_exist = false;
		SQLiteDatabase db = getReadableDatabase ();
		
		// Position_Index is a text column, so the number is compared as the quoted text of
		// position_index.
		String where = MultipleDeviceGroup_DataBase.Position_Index + " = '" + String.valueOf (position_index) + "'";
		Cursor cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name, null, where, null, null, null, null);
		
		if ( cursor.getCount() > 0)
			is_exist = true;
		
		cursor.close();
		db.close ();
		
		return is_exist;	
	}		
	
	/**
	 * Returns the position of the first DVR row with exactly this name, or -1 if there is none.
	 */
	public int getDeviceIndexByName (String dev_name)
	{
		SQLiteDatabase db = getReadableDatabase ();
		Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
		int count = cursor.getCount();
		int index = -1;
		
		for ( int i = 0; i < count; i++)
		{
			cursor.moveToPosition(i);	
			if ( cursor.getString(2).equals(dev_name) )
			{
				index = i;
				break;
			}
		}
		
		cursor.close();
		db.close ();
		
		return index;
	}
	
	/**
	 * String.valueOf turns a null name into the text "null", so a null argument searches for that
	 * string.
	 */
	public boolean IsDeviceNameExist (String dev_name)
	{
		boolean is_exist = false;
		
		SQLiteDatabase db = getReadableDatabase ();
		String where = DVR_DataBase.Device_Name + " = ?";
		Cursor cursor = db.query(DVR_DataBase.Table_Name, null, where, new String[] {String.valueOf (dev_name)}, null, null, null);
		
		if ( cursor.getCount() > 0)
			is_exist = true;
		
		cursor.close();
		db.close ();
		
		return is_exist;	
	}
	
	/**
	 * Returns the position of the first row with this address. It is 0 both when the first row
	 * matches and when no row matches.
	 */
	public int getDeviceIndexByAddress (String dvr_address)
	{
		SQLiteDatabase db = getReadableDatabase ();
		Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
		int count = cursor.getCount();
		int index = 0;
		
		for ( int i = 0; i < count; i++)
		{
			cursor.moveToPosition(i);	
			if ( cursor.getString(3).equals(dvr_address) )
			{
				index = i;
				break;
			}
		}
		
		cursor.close();
		db.close ();
		
		return index;
	}
	
	/**
	 * Exact match on the Address column, with the same null-to-"null" conversion as
	 * IsDeviceNameExist.
	 */
	public boolean IsDeviceAddressExist (String dvr_address)
	{
		boolean is_exist = false;
		
		SQLiteDatabase db = getReadableDatabase ();
		String where = DVR_DataBase.Address + " = ?";
		Cursor cursor = db.query(DVR_DataBase.Table_Name, null, where, new String[] {String.valueOf (dvr_address)}, null, null, null);
		
		if ( cursor.getCount() > 0)
			is_exist = true;
		
		cursor.close();
		db.close ();
		
		return is_exist;	
	}
	
	/**
	 * Copies every field from src to dest except the device name and the default-DVR flag, which
	 * dest keeps.
	 */
	public void	copySingleDeviceData (DeviceData src, DeviceData dest)
	{
		dest.m_dev_type = src.m_dev_type;
		dest.m_ip_addr = src.m_ip_addr;
		dest.m_ctrl_port = src.m_ctrl_port;
		dest.m_data_port = src.m_data_port;
		dest.m_username = src.m_username;
		dest.m_password = src.m_password;	
		dest.m_auto_connnect = src.m_auto_connnect;
		dest.m_video_stream = src.m_video_stream;
		dest.m_default_view = src.m_default_view;
		dest.m_number_of_cameras = src.m_number_of_cameras;
		dest.m_server_name = src.m_server_name;
		dest.m_rtsp = src.m_rtsp;
		dest.m_rtsp_port = src.m_rtsp_port;
		dest.m_ipcam_model = src.m_ipcam_model;
		dest.m_onvif_port = src.m_onvif_port;		
		dest.m_qrcode_string = src.m_qrcode_string;	
		dest.m_mirror_64ch_string = src.m_mirror_64ch_string;	
	}

	/**
	 * For each group row whose type, name and server all equal the old values, it writes the new
	 * name and server. The type is set to "DVR/CMS Server" and the row is selected by
	 * Position_Index equal to its cursor position.
	 */
	public void	UpdateMDG_DevType_DevName_ServerName (int group_id, String old_dev_type, String old_dev_name, 
			String old_server_name, String new_dev_type, String new_dev_name, String new_server_name)
	{
		SQLiteDatabase db = getWritableDatabase ();
		String selection = MultipleDeviceGroup_DataBase.Position_Index + " = ?";
		Cursor myCursor = db.query (MultipleDeviceGroup_DataBase.Table_Name, null, null, null, null, null, null);
		boolean exist = myCursor.moveToFirst();
		int size = myCursor.getCount();	
		if ( exist ) 
			for (int i = 0; i < size; i++) 
			{
				if ( myCursor.getString (8).equals(old_dev_type) && myCursor.getString (4).equals(old_dev_name) && 
						myCursor.getString (7).equals(old_server_name) )
				{
					ContentValues values = new ContentValues ();
					values.put (MultipleDeviceGroup_DataBase.Device_Name, new_dev_name);
					values.put (MultipleDeviceGroup_DataBase.CMS_Server_Name, new_server_name);
					values.put (MultipleDeviceGroup_DataBase.DVR_Type, "DVR/CMS Server");
					
					db.update (MultipleDeviceGroup_DataBase.Table_Name, 
							values,
							selection,
							new String[] {String.valueOf(i)});
				}
				
				myCursor.moveToNext();
			}	
		myCursor.close();
		db.close ();		
	}
	
	/**
	 * Collects the distinct Device_Name values of group rows typed "DVR/CMS Server" under this
	 * server, in row order.
	 */
	public ArrayList<String> getNeedConnectChildListByServerName (String server_name)
	{
		ArrayList<String> childList = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase ();
		Cursor cursor = db.query (MultipleDeviceGroup_DataBase.Table_Name, null, null, null, null, null, null);
		int count = cursor.getCount();
		for (int i = 0; i < count; i++)
		{
			cursor.moveToPosition(i);	
			if ( cursor.getString(7).equals(server_name) && cursor.getString(8).equals("DVR/CMS Server") )
			{
				String dev_name = cursor.getString(4);
				
				if ( !childList.contains(dev_name) )
					childList.add(dev_name);
			}
		}
		cursor.close();
		db.close ();
		
		return childList;	
	}	
	
	/**
	 * Returns the CMS_Server of the first group row whose Device_Name is child_name and whose type
	 * is "DVR/CMS Server", or "" if none matches.
	 */
	public String getServerNameByChildNameForMDG_Table(String child_name)
	{
		SQLiteDatabase db = getReadableDatabase ();
		Cursor cursor = db.query (MultipleDeviceGroup_DataBase.Table_Name, null, null, null, null, null, null);
		int count = cursor.getCount();
		for (int i = 0; i < count; i++)
		{
			cursor.moveToPosition(i);	
			if ( cursor.getString(4).equals(child_name) && cursor.getString(8).equals("DVR/CMS Server") )
			{
				return cursor.getString(7);
			}
		}
		cursor.close();
		db.close ();
		
		return "";		
	}
	
	/**
	 * Finds the first "CMS Server" DVR row whose name followed by "." occurs in child_name. For
	 * example, a server named "HQ" matches the child "HQ.cam1", and "HQ" is returned; no match
	 * returns "".
	 */
	public String getServerNameByChildName(String child_name)
	{
		SQLiteDatabase db = getReadableDatabase ();
		Cursor cursor = db.query (DVR_DataBase.Table_Name, null, null, null, null, null, null);
		int count = cursor.getCount();
		for (int i = 0; i < count; i++)
		{
			cursor.moveToPosition(i);	
			if ( cursor.getString(1).equals("CMS Server") && child_name.contains (cursor.getString(2) + ".") )
			{
				return cursor.getString(2);
			}
		}
		cursor.close();
		db.close ();
		
		return "";			
	}
	
	/**
	 * Resets Camera_id to "0" for every group row typed "IPCAM". The row is selected by
	 * Position_Index equal to its cursor position.
	 */
	public void CheckChNumForMDG (int group_id)
	{
		SQLiteDatabase db = getWritableDatabase ();
		String selection = MultipleDeviceGroup_DataBase.Position_Index + " = ?";
		Cursor myCursor = db.query (MultipleDeviceGroup_DataBase.Table_Name, null, null, null, null, null, null);
		
		if ( myCursor.moveToFirst() ) 
		{
			int size = myCursor.getCount();
		
			for (int i = 0; i < size; i++) 
			{
				if ( myCursor.getString (8).equals("IPCAM") )
				{
					ContentValues values = new ContentValues ();
					values.put (MultipleDeviceGroup_DataBase.Camera_ID, "0");					
					db.update (MultipleDeviceGroup_DataBase.Table_Name, 
							values,
							selection, 
							new String[] {String.valueOf(i)});
				}
				
				myCursor.moveToNext();
			}
		}
		
		myCursor.close();
		db.close ();		
	}	
	
	/**
	 * Null or empty codes return false without opening the database; otherwise every row's column
	 * 18 is compared.
	 */
	public boolean IsDeviceQRCodeExist (String qr_code)
	{
		boolean is_exist = false;
		
		if ( qr_code == null || qr_code.equals(""))
			return false;
		
		SQLiteDatabase db = getReadableDatabase ();
		
		Cursor cursor = db.query (DVR_DataBase.Table_Name, null, null, null, null, null, null);
		
		if ( cursor != null )
		{
			int count = cursor.getCount();		
			for (int i = 0; i < count; i++)
			{
				cursor.moveToPosition(i);	
				if ( cursor.getString(18).equals(qr_code) )
				{
					is_exist = true;
				}
			}
			cursor.close();		
		}
		db.close ();
		
		return is_exist;	
	}	
	
	/**
	 * Returns the position of the first row with this QR code. It is 0 for a null or empty code,
	 * for no match, and for a match at row 0.
	 */
	public int getDeviceIndexByQRcode (String qr_code)
	{
		int index = 0;
		
		if ( qr_code == null || qr_code.equals(""))
			return index;
		
		SQLiteDatabase db = getReadableDatabase ();
		Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
		int count = cursor.getCount();
		
		
		for ( int i = 0; i < count; i++)
		{
			cursor.moveToPosition(i);	
			if ( cursor.getString(18).equals(qr_code) )
			{
				index = i;
				break;
			}
		}
		
		cursor.close();
		db.close ();
		
		return index;	
	}	
	
	/**
	 * With includeMD false, row 0 is skipped and names shift down one slot. For example, 4 rows
	 * fill nameList[0..2] from rows 1 to 3. With true, all rows fill nameList[0..3]. nameList must
	 * be large enough either way.
	 */
	public void	getDBDeviceNameList (String[] nameList, boolean includeMD)
	{
		int i = includeMD == true ? 0 : 1;
		
		SQLiteDatabase db = getReadableDatabase ();
		Cursor cursor = db.query (DVR_DataBase.Table_Name, null, null, null, null, null, null);
		int count = cursor.getCount();
		for (; i < count; i++)
		{
			cursor.moveToPosition(i);	
			if ( includeMD == true )
				nameList [i] = cursor.getString(2);
			else
				nameList [i - 1] = cursor.getString(2);
		}
		cursor.close();
		db.close ();	
	}
	
	/**
	 * Same skipping and shifting as getDBDeviceNameList, but for the column at position index.
	 */
	public void getDBColumnValueList (String[] list, boolean includeMD, int index)
	{
		int i = includeMD == true ? 0 : 1;
		
		SQLiteDatabase db = getReadableDatabase ();
		Cursor cursor = db.query (DVR_DataBase.Table_Name, null, null, null, null, null, null);
		int count = cursor.getCount();
		for (; i < count; i++)
		{
			cursor.moveToPosition(i);	
			if ( includeMD == true )
				list [i] = cursor.getString(index);
			else
				list [i - 1] = cursor.getString(index);
		}
		
		cursor.close();
		db.close ();	
	}	
	
	/**
	 * Counts the rows of the calculator table.
	 */
	public int GetResolutionCount ()
	{
		SQLiteDatabase db = getReadableDatabase ();
		Cursor cursor = db.query(Calaculator_DataBase.Table_Name, null, null, null, null, null, null);
		int count = cursor == null ? 0 : cursor.getCount();
		
		if ( cursor != null )
			cursor.close();
		
		db.close ();
		
		return count;	
	}
	
	/**
	 * Returns null for a null or empty name and for an empty table. When rows exist, the last row
	 * whose Resolution matches fills the result; with no match, an unfilled object comes back.
	 */
	public CalculatorData getResDataByResolutionName(String res_name)
	{
		if ( res_name == null || res_name.equals(""))
			return null;
		
		SQLiteDatabase db = getReadableDatabase ();
		
		Cursor cursor = db.query(Calaculator_DataBase.Table_Name, null, null, null, null, null, null);
		
		int i, count = cursor == null ? 0 : cursor.getCount();
		
		CalculatorData calc_data = new CalculatorData();
		
		for (i = 0; i < count; i++)
		{
			cursor.moveToPosition(i);
			
			if ( res_name.equals(cursor.getString(4)) )
			{
				calc_data.m_RDays = cursor.getInt(1);
				calc_data.m_HDDSpace = cursor.getInt(2);
				calc_data.m_compression = cursor.getString(3);
				calc_data.m_resolution = cursor.getString(4);
				calc_data.m_num_Of_Cams = cursor.getInt(5);
				calc_data.m_quality = cursor.getInt(6);
				calc_data.m_fps = cursor.getInt(7);
				calc_data.m_video_System = cursor.getInt(8);	
				calc_data.m_mode = cursor.getInt(9);
			}
		}
		
		if ( cursor != null )
			cursor.close();
		db.close ();
		
		return count == 0 ? null : calc_data;	
	}
	
	/**
	 * Overwrites every column of the last calculator row whose Resolution equals resolution. When
	 * no row matches, nothing is written. The column count check guards the read of column 4.
	 */
	public void insertCalcObject(String RDays, String HDD_Space, String compression, String resolution, 
			String num_Of_Cams, String quality, String fps, String v_sys, String mode)
	{
		int i, id = -1;
		SQLiteDatabase db = getWritableDatabase ();	
		Cursor myCursor = db.query (Calaculator_DataBase.Table_Name, null, null, null, null, null, null);
		int count = myCursor == null ? 0 : myCursor.getCount();

		for ( i = 0; i < count; i++ ) 
		{
			myCursor.moveToPosition(i);
			if ( myCursor.getColumnCount() > 4 && myCursor.getString (4).equals(resolution) ) 
			{
				id = i;
			}
		}		
		
		if ( id != -1 && id < count) 
		{
			myCursor.moveToPosition(id);
			
			String where = Calaculator_DataBase.ID + " = " + myCursor.getString(0);
			value.clear ();
			value.put(Calaculator_DataBase.Recording_Days, RDays);
			value.put(Calaculator_DataBase.HDD_Space, HDD_Space);
			value.put(Calaculator_DataBase.Compression, compression);
			value.put (Calaculator_DataBase.Resolution, resolution);
			value.put (Calaculator_DataBase.Num_Of_Cams, num_Of_Cams);
			value.put (Calaculator_DataBase.Quality, quality);
			value.put (Calaculator_DataBase.Fps, fps);
			value.put (Calaculator_DataBase.Video_System, v_sys);
			value.put (Calaculator_DataBase.Mode, mode);	
			db.update (Calaculator_DataBase.Table_Name, value, where, null);

			myCursor.close();
			db.close ();					
		}
	}
	
	/**
	 * Partial update of the last matching calculator row: resolution, cameras, quality and fps,
	 * plus the video system only when isAnalog is true.
	 */
	public void insertCalcObject (String resolution, String num_Of_Cams, String quality, String fps, String v_sys, boolean isAnalog)
	{
		int i, id = -1;
		SQLiteDatabase db = getWritableDatabase ();	
		Cursor myCursor = db.query (Calaculator_DataBase.Table_Name, null, null, null, null, null, null);		
		int count = myCursor == null ? 0 : myCursor.getCount();

		for ( i = 0; i < count; i++ ) 
		{
			myCursor.moveToPosition(i);
			
			if ( myCursor.getColumnCount() > 4 && myCursor.getString (4).equals(resolution) ) 
			{
				id = i;
			}
		}		

		if ( id != -1 && id < count ) 
		{
			myCursor.moveToPosition(id);
			
			String where = Calaculator_DataBase.ID + " = " + myCursor.getString(0);
			value.clear ();
			value.put (Calaculator_DataBase.Resolution, resolution);
			value.put (Calaculator_DataBase.Num_Of_Cams, num_Of_Cams);
			value.put (Calaculator_DataBase.Quality, quality);
			value.put (Calaculator_DataBase.Fps, fps);
			if ( isAnalog == true )
				value.put (Calaculator_DataBase.Video_System, v_sys);
			db.update (Calaculator_DataBase.Table_Name, value, where, null);

			myCursor.close();
			db.close ();					
		}		
	}
	
	/**
	 * Inserts a calculator row and returns its row id, or -1 on failure.
	 */
	public long addCalcObject(String RDays, String HDD_Space, String compression, String resolution, 
			String num_Of_Cams, String quality, String fps, String v_sys, String mode)
	{
		SQLiteDatabase db = getWritableDatabase ();	

		value.clear ();
		value.put(Calaculator_DataBase.Recording_Days, RDays);
		value.put(Calaculator_DataBase.HDD_Space, HDD_Space);
		value.put(Calaculator_DataBase.Compression, compression);
		value.put (Calaculator_DataBase.Resolution, resolution);
		value.put (Calaculator_DataBase.Num_Of_Cams, num_Of_Cams);
		value.put (Calaculator_DataBase.Quality, quality);
		value.put (Calaculator_DataBase.Fps, fps);
		value.put (Calaculator_DataBase.Video_System, v_sys);
		value.put (Calaculator_DataBase.Mode, mode);	
		
		long row = db.insert(Calaculator_DataBase.Table_Name, null, value);
		
		db.close ();
		
		return row;	
	}
	
	/**
	 * Counts the rows of the CMS child table.
	 */
	public int GetCMSChildDevicesCount ()
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(CMSChild_DataBase.Table_Name, null, null, null, null, null, null);
		
		int cmsChildDev_count = cursor.getCount();
		
		cursor.close();
		
		db.close ();
		
		return cmsChildDev_count;	
	}
	
	/**
	 * Inserts a child row and returns its row id, or -1 on failure.
	 */
	public long addCMSChildObject(String server_name, String child_name, String mirror_str)
	{
		SQLiteDatabase db = getWritableDatabase ();
		
		value.clear ();
		value.put(CMSChild_DataBase.Server_Name, server_name);
		value.put(CMSChild_DataBase.Child_Name, child_name);
		value.put(CMSChild_DataBase.Mirror_CH_String, mirror_str);
		
		long row = db.insert(CMSChild_DataBase.Table_Name, null, value);
		
		db.close ();
		
		return row;	
	}
	
	/**
	 * Overwrites the child row at position index when index is below the row count; a larger index
	 * writes nothing.
	 */
	public void insertCMSChildObject(int index, String server_name, String child_name, String mirror_str)
	{
		SQLiteDatabase db = getWritableDatabase ();	
		Cursor myCursor = db.query (CMSChild_DataBase.Table_Name, null, null, null, null, null, null);
		int size = myCursor == null ? 0 : myCursor.getCount(); 
		
		if ( index < size )
		{
			myCursor.moveToPosition(index);			
			String where = CMSChild_DataBase.ID + " = " + myCursor.getString(0);
			
			value.clear ();
			value.put(CMSChild_DataBase.Server_Name, server_name);
			value.put(CMSChild_DataBase.Child_Name, child_name);
			value.put(CMSChild_DataBase.Mirror_CH_String, mirror_str);	
			db.update(CMSChild_DataBase.Table_Name, value, where, null);
		}
		
		if ( myCursor != null )
			myCursor.close();
		db.close ();	
	}		
	
	/**
	 * For each child row of old_server_name, it sets the new server and replaces every "old." in
	 * the child name with "new.". For example, "HQ.cam1" becomes "Lab.cam1" when renaming HQ to
	 * Lab.
	 */
	public void updateCMSChildObject_ServerName (String old_server_name, String new_server_name)
	{
		SQLiteDatabase db = getWritableDatabase ();
		Cursor myCursor = db.query (CMSChild_DataBase.Table_Name, null, null, null, null, null, null);
		
		int count = myCursor == null ? 0 : myCursor.getCount();
		
		for (int i = 0; i < count; i++)
		{
			myCursor.moveToPosition(i);			
			String where = CMSChild_DataBase.ID + " = " + myCursor.getString(0);
			
			value.clear ();
			
			String tmp_server_name = myCursor.getString(1);
			if ( tmp_server_name.equals(old_server_name) )
			{
				String tmp_child_name = myCursor.getString(2);
				tmp_child_name = tmp_child_name.replace (old_server_name + ".", new_server_name + ".");
				value.put(CMSChild_DataBase.Server_Name, new_server_name);
				value.put(CMSChild_DataBase.Child_Name, tmp_child_name);
				db.update(CMSChild_DataBase.Table_Name, value, where, null);
			}
		}
		
		if ( myCursor != null )
			myCursor.close();
		db.close ();	
	}
	
	/**
	 * Returns the position of the last child row with this name, or -1 when there is none or the
	 * name is null or empty.
	 */
	public int getChildDatabaseIndexByChildName (String child_name)
	{
		int index = -1;
		
		if ( child_name == null || child_name.equals("") )
		{
			return index;
		}
		
		SQLiteDatabase db = getReadableDatabase ();
		Cursor myCursor = db.query(CMSChild_DataBase.Table_Name, null, null, null, null, null, null);
		int count = myCursor == null ? 0 : myCursor.getCount(); 
		
		for (int i = 0; i < count; i++)	
		{
			myCursor.moveToPosition(i);			
 
			if ( child_name.equals(myCursor.getString(2)) )
			{
				index = i;
			}
		}
		
		if ( myCursor != null )
			myCursor.close();
		db.close ();	
		
		if ( count == 0 )
		{
			return index;
		}
		
		return index;			
	}
	
	/**
	 * Starts from empty names and the long all-zero mirror string, then takes the values of the
	 * last child row whose name matches. A null or empty name returns null.
	 */
	public CMSChildData getChildDataByChildName (String child_name)
	{
		if ( child_name == null || child_name.equals("") )
		{
			return null;
		}
		
		SQLiteDatabase db = getReadableDatabase ();
		Cursor myCursor = db.query(CMSChild_DataBase.Table_Name, null, null, null, null, null, null);
		int count = myCursor == null ? 0 : myCursor.getCount(); 
		
		CMSChildData child_data = new CMSChildData();
		child_data.m_server_name = "";
		child_data.m_child_name = "";
		child_data.m_mirror_ch_str = "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";		
		
		for (int i = 0; i < count; i++)	
		{
			myCursor.moveToPosition(i);			
 
			if ( child_name.equals(myCursor.getString(2)) )
			{
				child_data.m_server_name = myCursor.getString(1);
				child_data.m_child_name = myCursor.getString(2);
				child_data.m_mirror_ch_str = myCursor.getString(3);
			}
		}
		
		if ( myCursor != null )
			myCursor.close();
		db.close ();	
		
		return child_data;			
	}
	
	/**
	 * Reads the child row at position index when index is below the count; otherwise the default
	 * values are returned.
	 */
	public CMSChildData getChildDataByIndex (int index)
	{
		SQLiteDatabase db = getReadableDatabase ();
		Cursor myCursor = db.query(CMSChild_DataBase.Table_Name, null, null, null, null, null, null);
		int count = myCursor == null ? 0 : myCursor.getCount();
		
		CMSChildData child_data = new CMSChildData();
		child_data.m_server_name = "";
		child_data.m_child_name = "";
		child_data.m_mirror_ch_str = "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";		
		
		if ( index < count )
		{
			myCursor.moveToPosition(index);			
			child_data.m_server_name = myCursor.getString(1);
			child_data.m_child_name = myCursor.getString(2);
			child_data.m_mirror_ch_str = myCursor.getString(3);
			
			if ( myCursor != null )
				myCursor.close();
			db.close ();	
		}
		
		return child_data;			
	}	
	
	/**
	 * Deletes the child row at position id when id is below the row count; later rows move down
	 * one position.
	 */
	public void removeCMSChildObjectAtIndex (int id) {					
		SQLiteDatabase db = getReadableDatabase ();
		String where;
		Cursor myCursor = db.query(CMSChild_DataBase.Table_Name, null, null, null, null, null, null);
		
		if ( myCursor != null )
		{
			if ( id < myCursor.getCount() )
			{
				myCursor.moveToPosition(id);
				where = CMSChild_DataBase.ID + " = " + myCursor.getString(0);
				
				db.delete (CMSChild_DataBase.Table_Name, where, null);
			}
			
			myCursor.close();
		}
		
		db.close ();
	}		
	
	/**
	 * Deletes every child row of serverName, walking positions from last to first.
	 */
	public void removeCMSChildObjectByServerName (String serverName) 
	{					
		SQLiteDatabase db = getReadableDatabase ();
		String where;
		Cursor cursor = db.query(CMSChild_DataBase.Table_Name, null, null, null, null, null, null);

		int count = 0;
		if ( cursor != null )
		{
			count = cursor.getCount();
		}
		
		for ( int i = count - 1; i >= 0; i--)
		{
			cursor.moveToPosition(i);
			
			if ( serverName.equals(cursor.getString (1)) )
			{
				where = CMSChild_DataBase.ID + " = " + cursor.getString(0);			
				db.delete (CMSChild_DataBase.Table_Name, where, null);
			}
		}
			
		if ( cursor != null )
		{			
			cursor.close();
		}
		
		db.close ();			
	}	
	
	/**
	 * Empties the CMS child table.
	 */
	public void removeCMSChildDataBaseAllObject () {					
		SQLiteDatabase db = getWritableDatabase ();
		db.delete (CMSChild_DataBase.Table_Name, null, null);
		db.close ();
	}	
	
	/**
	 * Column names of the MultipleDevice table; readers use the positions 0 to 4 in this order.
	 */
	public static interface MultipleDevice_DataBase {
		String Table_Name = "MultipleDevice_DataBase";

		String ID = "_ID";
		String Group_ID = "Group_id";
		String Group_Table_Name = "Group_Table_Name";
		String Device_Name = "Device_Name";
		String Have_Data = "Have_Data";
	}

	/**
	 * Column names of the DVR table; the strings are the names stored on disk, so changing one
	 * would break existing databases.
	 */
	public static interface DVR_DataBase {
		String Table_Name = "DVR_DataBase";

		String ID = "_id";
		String Device_Type = "Device_Type";
		String Device_Name = "Device_Name";
		String Address = "Address";
		String Control_Port = "Control_Port";
		String Data_Port = "Data_Port";
		String User_Name = "User_Name";
		String Password = "Password";
		/**
		 * Stored spelling of the auto-connect column name; it must stay as written to match
		 * existing databases.
		 */
		String Auto_Connect_State = "Auto_COnnect";
		String Video_Stream = "Video_Stream";
		String Is_Default_DVR = "Is_Default_DVR";
		String Default_View = "Default_View";
		String Number_of_Cameras = "Number_of_Cameras";
		String Server_Name = "Server_Name";
		String Is_RTSP_Stream = "Is_RTSP_Stream";
		String RTSP_Port = "RTSP_Port";
		String IPCAM_Model = "IPCAM_Model";
		String ONVIF_Port = "ONVIF_Port";
		String QRCode_String = "QR_Code";
		/**
		 * The DVR and CMS child tables share this stored column name.
		 */
		String Mirror_CH_String = "Mirror32CH";		
	}
	
	/**
	 * Group table columns; positions 0 to 9 follow this order in every positional reader.
	 */
	public static interface MultipleDeviceGroup_DataBase {
		/**
		 * Fixed table name; the 0 suffix matches the group id of 0 used throughout.
		 */
		String Table_Name = "MultipleDeviceGroup_DataBase_0";

		String ID = "_id";
		String Group_ID = "Group_id";
		String Number_of_Split_Windows = "Number_of_Split_Windows";
		String Page_Number_of_4_Split_Windows = "Page_Number_of_4_Split_Windows";
		String Device_Name = "Device_Name";
		String Camera_ID = "Camera_id";	
		String Position_Index = "Position_Index";	
		String CMS_Server_Name = "CMS_Server";
		String DVR_Type = "DVR_Type";
		String Is_RTSP_Stream = "Is_RTSP_Stream";
	}	
	
	/**
	 * Calculator table columns; column 4, Resolution, is the lookup key for the calculator
	 * methods.
	 */
	public static interface Calaculator_DataBase {
		String Table_Name = "Calaculator_DataBase";
		
		String ID = "_id";
		String Recording_Days = "Recording_Days";
		String HDD_Space = "HDD_Space";
		String Compression = "Compression";
		String Resolution = "Resolution";
		String Num_Of_Cams = "Num_Of_Cams";
		String Quality = "Quality";
		String Fps = "Fps";
		String Video_System = "VSys";	
		String Mode = "Mode";
	}	
	
	/**
	 * CMS child table columns: _id, server, child name and mirror string at positions 0 to 3.
	 */
	public static interface CMSChild_DataBase {
		String Table_Name = "CMSChild_DataBase";
		
		String ID = "_id";
		String Server_Name = "Server_Name";
		String Child_Name = "Child_Name";
		String Mirror_CH_String = "Mirror32CH";
	}		
	
	/**
	 * Used for new files and defines positions 0 to 19. Every column is text and not null, so
	 * numbers are stored as text and read back with getInt, and a null value fails the write.
	 */
	private static final String DATABASE_CREATE_SQL = "CREATE TABLE "
			+ DVR_DataBase.Table_Name
			+ " (" + DVR_DataBase.ID + " INTEGER primary key autoincrement, " 
			+ DVR_DataBase.Device_Type +" text not null, " 
			+ DVR_DataBase.Device_Name + " text not null, "
			+ DVR_DataBase.Address + " text not null, " 
			+ DVR_DataBase.Control_Port + " text not null, "
			+ DVR_DataBase.Data_Port + " text not null, " 
			+ DVR_DataBase.User_Name + " text not null, "
			+ DVR_DataBase.Password + " text not null, "
			+ DVR_DataBase.Auto_Connect_State + " text not null, "
			+ DVR_DataBase.Video_Stream + " text not null , "
			+ DVR_DataBase.Is_Default_DVR + " text not null, "
			+ DVR_DataBase.Default_View + " text not null, "
			+ DVR_DataBase.Number_of_Cameras + " text not null , "
			+ DVR_DataBase.Server_Name + " text not null , "
			+ DVR_DataBase.Is_RTSP_Stream + " text not null , "
			+ DVR_DataBase.RTSP_Port + " text not null , "
			+ DVR_DataBase.IPCAM_Model + " text not null , "
			+ DVR_DataBase.ONVIF_Port + " text not null , "
			+ DVR_DataBase.QRCode_String + " text not null , "
			+ DVR_DataBase.Mirror_CH_String + " text not null );";

	/**
	 * All four data columns are required text.
	 */
	private static final String MULTIPLE_DEVICE_DATABASE_CREATE_SQL = "CREATE TABLE "
			+ MultipleDevice_DataBase.Table_Name
			+ " (" + MultipleDevice_DataBase.ID + " INTEGER primary key autoincrement, " 
			+ MultipleDevice_DataBase.Group_ID +" text not null, " 
			+ MultipleDevice_DataBase.Group_Table_Name + " text not null, " 
			+ MultipleDevice_DataBase.Device_Name + " text not null, " 
			+ MultipleDevice_DataBase.Have_Data + " text not null );"; 
	
	/**
	 * Version 3 already uses this full statement, which is why the later ALTERs on this table may
	 * find their columns present.
	 */
	private static final String MULTIPLE_DEVICE_GROUP_DATABASE_CREATE_SQL = "CREATE TABLE "
			+ MultipleDeviceGroup_DataBase.Table_Name
			+ " (" + MultipleDeviceGroup_DataBase.ID + " INTEGER primary key autoincrement, " 
			+ MultipleDeviceGroup_DataBase.Group_ID + " text not null, " 
			+ MultipleDeviceGroup_DataBase.Number_of_Split_Windows + " text not null, " 
			+ MultipleDeviceGroup_DataBase.Page_Number_of_4_Split_Windows + " text not null, "
			+ MultipleDeviceGroup_DataBase.Device_Name + " text not null, " 
			+ MultipleDeviceGroup_DataBase.Camera_ID + " text not null, " 
			+ MultipleDeviceGroup_DataBase.Position_Index + " text not null , " 
			+ MultipleDeviceGroup_DataBase.CMS_Server_Name + " text not null, " 
			+ MultipleDeviceGroup_DataBase.DVR_Type + " text not null , "
			+ MultipleDeviceGroup_DataBase.Is_RTSP_Stream + " text not null );"; // rtsp
	
	/**
	 * Created in onCreate and by the version 8 step.
	 */
	private static final String CALACULATOR_DATABASE_CREATE_SQL = "CREATE TABLE "
			+ Calaculator_DataBase.Table_Name
			+ " (" + Calaculator_DataBase.ID + " INTEGER primary key autoincrement, " 
			+ Calaculator_DataBase.Recording_Days + " text not null, " 
			+ Calaculator_DataBase.HDD_Space + " text not null, " 
			+ Calaculator_DataBase.Compression + " text not null, "
			+ Calaculator_DataBase.Resolution + " text not null, " 
			+ Calaculator_DataBase.Num_Of_Cams + " text not null, " 
			+ Calaculator_DataBase.Quality + " text not null, " 
			+ Calaculator_DataBase.Fps + " text not null, "
			+ Calaculator_DataBase.Video_System + " text not null, "
			+ Calaculator_DataBase.Mode + " text not null );"; 	
	
	/**
	 * Created in onCreate and by the version 9 step.
	 */
	private static final String CMSCHILD_DATABASE_CREATE_SQL = "CREATE TABLE "
			+ CMSChild_DataBase.Table_Name
			+ " (" + CMSChild_DataBase.ID + " INTEGER primary key autoincrement, " 
			+ CMSChild_DataBase.Server_Name + " text not null, " 
			+ CMSChild_DataBase.Child_Name + " text not null, " 
			+ CMSChild_DataBase.Mirror_CH_String + " text not null );"; 	
	
	
	/**
	 * One ContentValues shared by every instance. Each write method clears and refills it before
	 * its insert or update, so calls that use it must not overlap.
	 */
	private static ContentValues value = new ContentValues ();
}
