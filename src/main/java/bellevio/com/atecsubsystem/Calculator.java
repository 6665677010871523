/*
 * Works out how many days of video a given disk space holds, or how much disk space a given number
 * of days needs, across eight camera resolution rows. Each row has its own camera count, quality
 * level and frame rate, plus a video system for the two analog rows. Tapping a row opens the
 * Resolution activity, and the "cams, quality, fps[, N|P]" text it returns is parsed into that
 * row's resolution object. The total is recomputed after that, on every edit of the input field,
 * and on every change of the compression spinner. Recording days come from per-resolution day
 * tables combined like parallel rates, while disk space comes from per-frame size figures
 * multiplied out over a day. Settings are loaded from DataBase at start and saved back by the
 * cancel button, the Back key or reflection_back_Btn_Function, and while the screen is active a
 * background thread posts a message every second so the main thread can call
 * ActivityCommonAction.showAlarmNotifyMsg.
 */
package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Its state lives in parallel per-row arrays indexed by the tableRow_* constants, and the
 * m_checking flag gates the polling thread, which is switched off before the screen is left or
 * covered by Resolution.
 */
public class Calculator extends Activity {
	/**
	 * Row indexes shared by tableRow_id, m_res_tv_id, Res_Name, m_resolutions and m_res_result_tv,
	 * and matched by the switch statements in getDays and getOneDaySize; reordering any of these
	 * arrays means changing these constants to match.
	 */
	private static final int tableRow_2M       = 0;
	private static final int tableRow_1080P_LITE = 1;    
	private static final int tableRow_1M = 2;
	private static final int tableRow_960H = 3;
	private static final int tableRow_FULL_D1 = 4;
	private static final int tableRow_3M       = 5;
	private static final int tableRow_4M = 6;
	private static final int tableRow_5M = 7;
	
	/**
	 * Per-row name passed to DataBase as the key under which each row is saved and looked up;
	 * position i must match the tableRow_* constant with value i.
	 */
	public static final String[] Res_Name = {"2MP", "1080P_LITE", "1MP", "960H", "FULL_D1", "3MP", "4MP", "5MP"};
	
	/**
	 * Layout ids of the tappable rows, in tableRow_* order; its length sizes every other per-row
	 * array in this class.
	 */
	private int [] tableRow_id = {R.id.tableRow_2M, R.id.tableRow_1080P_LITE, R.id.tableRow_1M, 
								  R.id.tableRow_960H, R.id.tableRow_FULL_D1, R.id.tableRow_3M,
								  R.id.tableRow_4M, R.id.tableRow_5M };
		
	/**
	 * Layout ids of the text views showing each row's summary text, in the same row order.
	 */
	private int [] m_res_tv_id =  {R.id.TV_2M, R.id.TV_1080P_LITE, R.id.TV_1M, 
								   R.id.TV_960H , R.id.TV_FULL_D1, R.id.TV_3M, 
								   R.id.TV_4M, R.id.TV_5M};
	
	/**
	 * Passed as the second argument to ActivityCommonAction.showAlarmNotifyMsg on every poll tick.
	 */
	private static final int UNREGISTER = 3;
	
	/**
	 * Keeps the loop in checkAlarmNotify running; written on the main thread and read on the poll
	 * thread, so volatile makes a false write visible to the loop at its next check.
	 */
	private volatile boolean m_checking;
	/**
	 * Filled in Init_Controls and compared by identity in tableRowClickListener to find which row
	 * was tapped.
	 */
	TableRow[] m_tableRow = new TableRow[tableRow_id.length];

	// --Calculator
	private EditText m_rd_ds_textField, m_e_rd_ds_result_textField;
	private Button m_mode_Btn, m_clear_Btn;
	private TextView m_rd_ds_tv, m_e_rd_ds_tv;
	private ArrayAdapter<String> m_compression_adapter;
	private Spinner m_compression_sp;
		
	/**
	 * Holds the internal key from Config_H.STR_COMPRESSION, not the localized spinner label; both
	 * calculations compare it with "Normal" to scale their result.
	 */
	private String m_compression_type = "High";
	
	/**
	 * One summary text view per row, in tableRow_* order.
	 */
	private TextView[] m_res_result_tv = new TextView[tableRow_id.length];
	/**
	 * Per-row settings read by getDays and getOneDaySize; the objects are created once in
	 * Init_Controls and afterwards only have their fields changed.
	 */
	private resolution[] m_resolutions = new resolution[tableRow_id.length];
	
	/**
	 * mode_Btn toggles it and setResClassByIndex restores it from the saved rows.
	 */
	private int m_mode = 0; //0: Recording days, 1: HDD space
	/**
	 * Disk space parsed from the input field by getDays; the last_ copy keeps the last value that
	 * parsed, so a mode switch can put it back and cancel_Btn_Function can save it.
	 */
	private int m_hdd_space = 0, m_last_hdd_space = 0;
	/**
	 * Same pair for recording days, parsed by calcHDDSpace.
	 */
	private int m_days = 0, m_last_days = 0;
	
	// Indexed by fps - 1
	private static double [] size_factor = {4.2,2.85,2.2,1.8,1.56,1.35,1.243,1.200,
	 	                                    1.133,1.08,1.036,1, 0.992,0.985,1,0.993,0.988,
	 	                                    1, 0.994, 1, 1, 0.995, 0.991, 1, 1, 0.992, 1, 0.996, 0.993, 1};
		
	/**
	 * Maps a quality level to a table row, so quality 9 is row 0 and quality 1 is row 8; a quality
	 * outside 1..9 is not found and makes both calculations give 0 for that row.
	 */
	private static int [] quality_order = { 9, 8, 7, 6, 5, 4, 3, 2, 1 };
		
	/**
	 * Column map used when vsys is 0: 30 fps is column 0 and 1 fps is column 29, matching the 30
	 * columns of the digital and N day tables.
	 */
	private static int [] fps_order_n = {30,29,28,27,26,25,24,23,22,21,20,19,18,17,16,
		                                 15,14,13,12,11,10, 9, 8, 7, 6, 5, 4, 3, 2, 1};
		
	/**
	 * Column map used when vsys is non-zero, with 25 entries for 25..1 fps to match the 25-column
	 * P tables; a rate above 25 is not found, so getDays returns 0 for it.
	 */
	private static int [] fps_order_p = {25,24,23,22,21,20,19,18,17,16,15,14,13
		    							 ,12,11,10, 9, 8, 7, 6, 5, 4, 3, 2, 1};
	
	/**
	 * Day figures for the 5MP row, indexed [quality row][fps column] through quality_order and the
	 * fps map; getDays divides the picked value by the camera count and calcRecordingDays scales
	 * it by the input space over 1000. The other day tables use the same layout.
	 */
	private static double [][] table_5M = {{4.4, 4.6, 4.7, 4.9, 5.1, 5.2, 5.5, 5.8, 6.0, 6.2, 6.6, 6.9, 7.3, 7.8, 8.3, 9.0, 10,    10,   11,   12,   12,   13,   14,   15,   16,   17,   18,   20,   23,   31},
		                                   {4.8, 5.0, 5.2, 5.3, 5.6, 5.8, 6,   6.3, 6.6, 6.9, 7,   8,   8,   9,   9,   10,  10,   11,   12,   13,   13,   14,   15,   17,   18,   18,   20,   22,   25,   34},
		                                   {5.3, 5.6, 5.7, 5.9, 6.2, 6.4, 6.7, 7,   7.3, 7.6, 8,   8,   9,   10,  10,  11,  12,   12,   13,   14,   15,   16,   17,   18,   20,   21,   22,   24,   28,   38},
		                                   {6  , 6.2, 6.4, 6.7, 7  , 7  , 7  , 8,   8,   9,   9,   10,  10,  11,  11,  12,  13,   14,   15,   16,   17,   18,   19,   21,   22,   23,   25,   27,   32,   43},
		                                   {7  , 7.1, 7  , 8  , 8  , 8  , 5  , 9  , 9,   10,  10,  11,  11,  12,  13,  14,  15,   16,   17,   18,   19,   20,   21,   24,   25,   26,   28,   31,   36,   49},
		                                   {8  , 8.6, 9  , 9  , 10 , 10 , 10 , 11 , 11,  12,  12,  13,  14,  15,  16,  16,  18,   19,   21,   22,   23,   24,   26,   28,   31,   32,   34,   37,   43,   59},
		                                   {10 , 10.1,10 , 11 , 11 , 12 , 12 , 13,  13,  14,  15,  15,  16,  17,  18,  19,  21,   23,   24,   26,   27,   29,   30,   34,   36,   37,   40,   44,   51,   69},
		                                   {12 , 12.7,13 , 13 , 14 , 15 , 15 , 16,  17,  17,  18,  19,  20,  22,  23,  24,  26,   28,   30,   32,   34,   36,   38,   42,   45,   47,   51,   55,   64,   87},
		                                   {16 , 16.9,17 , 18 , 19 , 19 , 20 , 21,  22,  23,  24,  26,  27,  29,  31,  32,  35,   38,   40,   43,   45,   48,   51,   56,   60,   62,   67,   74,   85,  116}};
		                                 
	/**
	 * Per-quality size figure for the 5MP row, indexed like quality_order, which getOneDaySize
	 * multiplies by fps, cameras and seconds per day; the other *_Size arrays work the same way.
	 */
	private static double [] table_5M_Size = {75.0,68.3,61.5,54.8,48.0,39.8,33.8,27.0,20.3};
	
	private static double [][] table_4M = {{4.9, 5.1, 5.3, 5.5, 5.7, 5.9, 6.1, 6.5,  6.7, 7.0, 7.4, 7.8, 8.2, 8.8,  9.3, 10,  11,  11,  12,  13, 14, 14,  15,  17,  18,  19,  20,  22,  26,  35},
                      	  {5.4, 5.6, 5.8, 6  , 6.3, 6.5, 6.8, 7.1,  7.4, 7.7, 8,   9,   9,   10,  10,  11,  12,  13,  14,  14, 15, 16,  17,  19,  20,  21,  23,  25,  28,  39},
                      	  {6  , 6.2, 6.4, 6.7, 7  , 7.2, 7.5, 7.9,  8.2, 8.6, 9,   10,  10,  11,  11,  12,  13,  14,  15,  16, 17, 18,  19,  21,  22,  23,  25,  27,  32,  43},
                      	  {6.7, 7  , 7.2, 7.5, 7.8, 8  , 8  , 9  ,  9  , 10  , 10,  11,  11,  12,  13,  13,  15,  16,  17,  18, 19, 20,  21,  23,  25,  26,  28,  31,  35,  48},
                      	  {8  , 8  , 8  , 9  , 9  , 9  , 6  , 10 ,  11 , 11  , 12,  12,  13,  14,  15,  15,  17,  18,  19,  20, 21, 23,  24,  26,  28,  30,  32,  35,  40,  55},
                      	  {9  , 9.7, 10 , 10 , 11 , 11 , 12 , 12 ,  13 , 13  , 14,  15,  15,  17,  18,  19,  20,  22,  23,  24, 26, 27,  29,  32,  34,  36,  39,  42,  49,  66},
                      	  {11 , 11.4,12 , 12 , 13 , 13 , 14 , 14,   15 , 16  , 16,  17,  18,  20,  21,  22,  24,  25,  27,  29, 30, 32,  34,  38,  40,  42,  46,  50,  58,  78},
                      	  {14 , 14.2,15 , 15 , 16 , 16 , 17 , 18,   19 , 20  , 20,  22,  23,  24,  26,  27,  30,  32,  34,  36, 38, 40,  43,  47,  51,  53,  57,  62,  72,  98},
                      	  {18 , 19  ,20 , 20 , 21 , 22 , 23 , 24,   25 , 26  , 27,  29,  30,  33,  34,  36,  40,  42,  46,  48, 51, 54,  57,  63,  67,  70,  76,  83,  96, 130}};
                         
	private static double [] table_4M_Size = {66.7,60.7,54.7,48.7,42.7,35.4,30.0,24.0,18.0};
	
	private static double [][] table_3M = {{6.1, 6.3, 6.5, 6.7, 7  , 7.3, 7.6, 8,  8.3, 8.6,  9.1, 9.6, 10.1, 10.8, 11.4, 12,  13,  14,  15,  16, 17, 18,  19,  21,  22,  23,  25,  28,  32,  43},
                      	  {6.6, 6.9, 7.2, 7.4, 7.7, 8  , 8.3, 8.8, 9.1, 9.5, 10 , 11 ,  11 , 12  , 13  , 13  , 14,  15,  17,  18, 18, 20,  21,  23,  25,  26,  28,  30,  35,  47},
                      	  {7.4, 7.7, 7.9, 8.2, 8.6, 8.9, 9.2, 9.7, 10.1,10.5, 11 , 12 ,  12 , 13  , 14  , 15  , 16,  17,  18,  19, 20, 22,  23,  25,  27,  28,  31,  34,  39,  53},
                      	  {8.3, 8.6, 8.9, 9.2, 9.6, 10 , 10 , 11 , 11  , 12  , 12 , 13 ,  14 , 15  , 16  , 17  , 18,  19,  21,  22, 23, 24,  26,  29,  31,  32,  35,  38,  44,  59},
                      	  {9  , 9.8, 10 , 11 , 11 , 11 , 8  , 12 , 13  , 14  , 14 , 15 ,  16 , 17  , 18  , 19  , 21,  22,  24,  25, 26, 28,  30,  33,  35,  36,  39,  43,  50,  68},
                      	  {11 , 11.9,12 , 13 , 13 , 14 , 14 , 15 , 16  , 16  , 17 , 18 ,  19 , 20  , 22  , 23  , 25,  27,  29,  30, 32, 34,  36,  39,  42,  44,  48,  52,  60,  82},
                      	  {13 , 14  ,14 , 15 , 16 , 16 , 17 , 18 , 18  , 19  , 20 , 21 ,  22 , 24  , 25  , 27  , 29,  31,  34,  35, 37, 40,  42,  46,  50,  52,  56,  61,  71,  96},
                      	  {17 , 17.5,18 , 19 , 20 , 20 , 21 , 22 , 23  , 24  , 25 , 27 ,  28 , 30  , 32  , 34  , 37,  39,  42,  44, 47, 49,  53,  58,  62,  65,  70,  76,  88, 120},
                      	  {22 , 23.3,24 , 25 , 26 , 27 , 28 , 29,  31  , 32  , 34 , 36 ,  37 , 40  , 42  , 45  , 49,  52,  56,  59, 62, 66,  70,  77,  83,  86,  93, 102, 118, 160}};
                         
	private static double [] table_3M_Size = {54.2,49.3,44.4,39.6,34.7,28.7,24.4,19.5,14.6};
	
	/**
	 * For quality 9 at 30 fps this table's first cell, 7.8, is the value picked in the getDays
	 * example below.
	 */
	private static double [][] table_2M = {{7.8 , 8.1, 8.4 , 8.7, 9.1 , 9.4 , 9.8 , 10.3, 10.7, 11.2, 11.7, 12.4, 13  , 13.9, 14.7, 16, 17, 18, 20, 21, 22, 23, 24, 27, 29, 30, 33, 35, 41, 56},
                      	  {8.6 , 8.9, 9.2 , 9.5, 10  , 10.3, 10.7, 11.3, 11.8, 12.3, 13  , 14 , 14  , 15  , 16  , 17, 19, 20, 21, 23, 24, 25, 27, 30, 32, 33, 36, 39, 45, 61},
                      	  {9.5 , 9.9, 10.2, 10.6, 11.1, 11.4, 11.9, 12.5, 13, 13.6, 14  , 15 , 16  , 17  , 18  , 19, 21, 22, 24, 25, 26, 28, 30, 33, 35, 37, 40, 43, 50, 68},
                      	  {10.7, 11.1,11.5, 11.9, 12.4, 13  , 13,   14 , 15, 15  , 16  , 17 , 18  , 19  , 20  , 21, 23, 25, 27, 28, 30, 31, 33, 37, 40, 41, 45, 49, 56, 76},
                      	  {12  , 12.7,13  , 14  , 14  , 15  , 10,   16 , 17, 17  , 18  , 19 , 20  , 22  , 23  , 24, 27, 28, 31, 32, 34, 36, 38, 42, 45, 47, 51, 56, 64, 87},
                      	  {15 , 15.4,16 , 16 , 17 , 18 ,  18 , 19 , 20 , 21  , 22 , 23 , 25 , 26  , 28  , 30  , 32,  34,  37,  39,  41,  43,  46,  51,  55, 57,  62,  67,  78,  106},
                      	  {17 , 18.2,19 , 19 , 20 , 21 ,  22 , 23 , 24 , 25  , 26 , 28 , 29 , 31  , 33  , 35  , 38,  41,  44,  46,  48,  51,  55,  60,  65, 67,  73,  79,  92,  125},
                      	  {22 , 22.8,24 , 24 , 25 , 26 ,  27 , 29 , 30 , 31  , 33 , 35 , 36 , 39  , 41  , 44  , 48,  51,  55,  58,  61,  64,  68,  75,  81, 84,  91,  99, 115,  156},
                      	  {29 , 30.2,31 , 32 , 34 , 35 ,  36 , 38 , 40 , 41  , 44 , 46 , 48 , 52  , 55  , 58  , 63,  68,  73,  76,  81,  85,  91,  100,  107,112, 121, 132, 153,  207}};
	
	private static double [] table_2M_Size = {42.0,38.2,34.5,30.7,26.8,22.2,18.8,15.0,11.3};
	 
	private static double [][] table_1080P_LITE = {{11.7, 12.2, 12.6, 13  , 13.6, 14.1, 14.6, 15.4, 16.1, 16.7, 17.6,18.6, 19.5, 20.9, 22.1, 23, 25, 27, 29, 31, 33, 34, 37, 40, 43, 45, 49, 53, 62, 84},
		                                   {13  , 13.6, 14  , 14.5, 15.1, 15.6, 16.3, 17.1, 17.8, 18.6, 20, 21, 22, 23, 25, 26, 28, 30, 33, 34, 36, 38, 41,45,48, 50, 54, 59, 68, 93},
		                                   {14.4, 15  , 15.5, 16.1, 16.8, 17.3, 18.1, 19,   19.8, 20.6, 22, 23, 24, 26, 27, 29, 31, 34, 36, 38, 40, 43,45,50,54,56, 60, 66, 76, 103},
		                                   {16.2, 16.9, 17.5, 18,   18.9, 19,   20  , 21  , 22  , 23,   24,  26, 27, 29, 31, 32, 35, 38, 41, 43, 45,48,51,56,60,62, 68, 74, 85, 116},
		                                   {19  , 19.3, 20,   21,   22,   22,   15,   24,  25,   26,   28,  29, 31, 33, 35, 37, 40, 43, 46, 49, 51,55,58,64,69,71,77, 84, 98,  132},
		                                   {22  , 23.2, 24,   25,   26,   27,   28,  29,  31,   32,   33,  35, 37, 40, 42, 45, 49, 52, 56, 59, 62,66,70,77,83,86,93, 101,117, 159},
		                                   {26  , 27.3, 28,   29,   31,   31,   33,  35,  36,   37,   39,  42, 44, 47, 50, 52, 57, 61, 66, 69, 73,77,82,90,97,101,109,119,138,187},
		                                   {33  , 34.2, 35,   36,   38,   39,   41,  43,  45,   47,   49,  52, 55, 59, 62, 66, 71, 76, 82, 86, 91, 96, 102,113,121,126,137,149,173,234},
		                                   {44  , 45.6, 47,   49,   51,   52,   55,  58,  60,   62,   66,  69, 73, 78, 83, 87, 95, 102,109,115,121,129,137,151,162,168,182,199,230,312}};
	
	private static double [] table_1080P_LITE_Size = {28.0,25.2,22.7,20.2,17.7,14.7,12.5,10.0,7.5};
	
	private static double [][] table_1M = {{13  , 13.5, 13.9, 14.4, 15.1, 15.6, 16.2, 17.1, 17.8, 18.5, 19.4, 20.6, 21.6, 23.2, 24.5, 26, 28, 30, 32, 34, 36, 38, 41, 45, 48, 50, 54, 59, 68, 93},
				                           {14.3, 14.9, 15.4, 15.9, 16.7, 17.2, 17.9, 18.8, 19.6, 20.5, 21,   23  , 24  , 26  , 27,   29, 31, 33, 36, 38, 40, 42, 45, 49, 53, 55, 60, 65, 75,102},
				                           {15.8, 16.5, 17  , 17.6, 18.4, 19  , 19.8, 20.9, 21.7, 22.6, 24  , 25  , 26  , 28  , 30,   32, 34, 37, 40, 42, 44, 47, 50, 55, 59, 61, 66, 72, 83,113},
				                           {17.8, 18.6, 19.2, 19.8, 20.7, 21  , 22  , 23,   24,   25,   27,   28,   30,   32,   34,   36, 39, 41, 45, 47, 50, 52, 56, 61, 66, 69, 74, 81, 94,127},
				                           {20  , 21.2, 22  , 23,   24,   24,   16  , 27  , 28  , 29  , 31  , 32  , 34  , 36  , 38  , 41, 44, 47, 51, 54, 57, 60, 64, 70, 75, 78, 85, 93,107,145},
				                           {25  , 25.7, 27  , 27,   29,   30,   31  , 32,   34,   35,   37,   39,   41,   44,   47,   49, 54, 57, 62, 65, 68, 73, 77, 85, 91, 95,103,112,130,176},
				                           {29  , 30.2, 31  , 32,   34,   35,   36  , 38,   40,   41,   44,   46,   48,   52,   55,   58, 63, 68, 73, 76, 81, 85, 91,100,107,112,121,132,153,207},
				                           {36  , 38  , 39  , 40,   42,   44,   46  , 48,   50,   52,   55,   58,   61,   65,   69,   73, 79, 85, 91, 96,101,107,114,126,135,140,152,166,192,260},
				                           {48  , 50.2, 52  , 54,   56,   58,   60  , 63,   66,   69,   72,   77,   80,   86,   91,   96,105,112,121,127,134,142,151,166,179,185,201,219,254,344}};
	
	private static double [] table_1M_Size = {25.3,22.9,20.7,18.4,16.1,13.3,11.3,9.0,6.8};
	
	/**
	 * Analog 960H day table used when vsys is 0, with 30 fps columns; table_960H_P is its
	 * 25-column counterpart for other vsys values.
	 */
	private static double [][] table_960H_N = {{17, 18, 19, 19, 20, 21, 22, 23, 24, 25, 26, 28, 29,   31,   33,   35, 38, 40, 43, 46, 48, 51, 54, 60,  64,  67,  72, 79, 91, 124},
		                                       {19, 20, 21, 21, 22, 23, 24, 25, 26, 27, 29, 30, 32,   34,   36,   38, 42, 44, 48, 50, 53, 56, 60, 66,  71,  73,  79, 87, 100,136},
		                                       {21, 22, 23, 24, 25, 25, 26, 28, 29, 30, 32, 34, 35,   38,   40,   42, 46, 49, 53, 56, 59, 62, 66, 73,  78,  81,  88, 96, 111,151},
		                                       {24, 25, 26, 26, 28, 29, 30, 31, 33, 34, 36, 38, 40,   42,   45,   48, 52, 55, 59, 63, 66, 70, 74, 82,  88,  91,  99,108, 125,170},
		                                       {27, 28, 29, 30, 32, 33, 34, 36, 37, 39, 41, 43, 45,   48,   51,   54, 59, 63, 68, 71, 75, 80, 85, 94, 100, 104, 113,123, 143,194},
		                                       {33, 34, 35, 36, 38, 39, 41, 43, 45, 47, 49, 52, 55,   59,   62,   66, 71, 76, 82, 86, 91, 97, 102,113,121, 126, 136,149, 172,234},
		                                       {39, 40, 42, 43, 45, 46, 48, 51, 53, 55, 58, 61, 64,   69,   73,   77, 84, 90, 96,102,107,114, 121,133,143, 148, 161,175, 203,276},
		                                       {48, 50, 52, 54, 56, 58, 60, 63, 66, 69, 72, 77, 80,   86,   91,   96, 105,112,121,127,134,142,151,166,179, 185, 201,219, 254,344},
		                                       {64, 67, 69, 71, 75, 77, 80, 85, 88, 92, 96, 102,107, 115,  121,  129, 140,150,161,169,179,190,201,222,238, 247, 268,292, 338,459}};
	
	private static double [] table_960H_N_Size = {20.0,18.2,16.4,14.6,12.8,10.6,9.0,7.2,5.4};
	
	private static double [][] table_FD1_N = {{23, 24, 25, 26, 27, 28, 29, 30, 32, 33,34.7,36.8,38.6,41.3,43.7,46, 50, 54, 58, 61, 64, 68, 72, 80, 86, 89,  96,105,122,165},
                                              {26, 27, 27, 28, 30, 31, 32, 34, 35, 36, 38, 41, 43,   46,   48,  51, 56, 59, 64, 67, 71, 75, 80, 88, 95,  98, 106,116,134,182},
                                              {28, 29, 30, 31, 33, 34, 35, 37, 39, 40, 40, 45, 47,   50,   53,  56, 61, 66, 71, 74, 78, 83, 88, 97,105, 109, 118,128,149,202},
                                              {32, 33, 34, 35, 37, 38, 40, 42, 44, 46, 48, 51, 53,   57,   60,  64, 69, 74, 80, 84, 88, 94,100,110,118, 123, 133,145,168,228},
                                              {36, 38, 39, 40, 42, 43, 45, 48, 50, 52, 54, 57, 60,   65,   68,  72, 79, 84, 90, 95,100,107,113,125,134, 139, 151,164,190,258},
                                              {44, 46, 47, 49, 51, 53, 55, 58, 60, 63, 66, 70, 73,   79,   83,  88, 96,102,110,116,122,130,137,152,163, 169, 183,200,231,314},
                                              {52, 54, 56, 58, 60, 62, 65, 68, 71, 74, 78, 82, 86,   93,   98, 104,113,121,130,136,144,153,162,179,192, 199, 216,236,273,370},
                                              {64, 67, 69, 71, 75, 77, 80, 85, 88, 92, 96,102,107,  115,  121, 129,140,150,161,169,179,190,201,222,238, 247, 268,292,338,459},
                                              {87, 90, 93, 96,101,104,109,114,119,124,130,138,145,  155,  164, 174,189,202,217,229,241,256,271,300,322, 334, 362,395,457,620}};
	
	private static double [] table_FD1_N_Size = {15.0,13.6,12.3,10.9,9.6,7.9,6.7,5.4,4.0};
	
	/**
	 * Day table used for a non-zero vsys, with 25 columns read through fps_order_p.
	 */
	private static double [][] table_960H_P = {{17, 18, 19, 20, 21, 22, 23, 24, 26, 27, 29, 31, 34, 36, 38,    40,  43,  45,  50,     54,    56,  60, 66, 76, 103},
                                               {19, 20, 21, 22, 23, 24, 25, 27, 28, 30, 32, 35, 37, 40, 42,    44,  47,  50,  55,     59,    61,  66, 72, 84, 114},
                                               {21, 22, 23, 24, 25, 27, 28, 30, 32, 33, 35, 39, 41, 44, 47,    49,  52,  55,  61,     66,    68,  74, 81, 93, 127},
                                               {24, 25, 26, 27, 28, 30, 32, 33, 35, 37, 40, 43, 46, 50, 52,    55,  59,  62,  68,     73,    76,  83, 90,104, 142},
                                               {27, 28, 30, 31, 32, 34, 36, 38, 41, 43, 45, 49, 53, 57, 60,    63,  67,  71,  78,     84,    87,  95, 103,119,162},
                                               {33, 34, 36, 37, 39, 41, 43, 46, 49, 52, 55, 59, 64, 68, 72,    76,  81,  85,  94, 101,   105, 114,124,144,195},
                                               {39, 40, 42, 44, 46, 48, 51, 54, 57, 61, 64, 70, 75, 80, 85,    89,  95, 100, 111, 119,   124, 134,146,169,230},
										       {48, 50, 53, 55, 58, 61, 64, 67, 72, 76, 81, 88, 94,101, 106,   112, 119,126, 139, 150,   155, 168,184,212,288},
                                               {65, 68, 71, 74, 78, 81, 86, 90, 97, 102,109,118,126,136,143,   151, 160,170,187,201,   209, 226,247,286,388}};
	
	private static double [] table_960H_P_Size = {24.0,21.8,19.6,17.5,15.3,12.7,10.8,8.6,6.4};
	
	private static double [][] table_FD1_P = {{23, 24, 25, 26, 28,28.9,30.6,32.2,34.5, 36.4, 39, 42,  45,  48,  51,  54, 57, 60,  67,     71,   74,  80, 88, 102,  138},
                                              {26, 27, 28, 29, 30, 32, 34, 36, 38, 40, 43, 46, 50,  53,  56,  59, 63, 67, 74,     79,   82,  89, 97, 112,  152},
                                              {28, 30, 31, 32, 34, 33, 38, 39, 42, 45, 47, 51, 55,  59,  62,  66, 70, 74, 82,     87,   91,  98,107, 124,  169},
                                              {32, 33, 35, 36, 38, 40, 42, 44, 47, 50, 53, 58, 62,  66,  70,  74, 78, 83, 91,     98,  102, 110,120, 140,  189},
                                              {36, 38, 40, 41, 43, 45, 48, 50, 54, 57, 60, 66, 70,  75,  79,  84, 89, 94, 104,   112,  116, 126,137, 159,  216},
                                              {44, 46, 48, 50, 52, 55, 58, 61, 65, 69, 73, 80, 85,  91,  96, 102,108,114, 126,   135,  141, 152,166, 192,  261},
                                              {51, 54, 56, 59, 61, 64, 68, 71, 77, 81, 86, 93,100, 107, 113, 119,126,134,  148,   159,  165, 179,195, 226,  306},
                                              {65, 68, 71, 74, 78, 81, 86, 90, 97,102,109,118,126, 136, 143, 151,160,170,  187,   201,  209, 226,247, 286,  388},
                                              {87, 90, 95, 99,103,109,115,121,129,137,145,157,168, 181, 190, 201,213,226,  250,   268,  278, 301,329, 381,  517}};
                         
	private static double [] table_FD1_P_Size = {18.0,16.3,14.7,13.1,11.5,9.5,8.1,6.4,4.8};

	/**
	 * Locale country codes for which the two analog rows are shown with N when reset or first
	 * loaded; any other country gives P.
	 */
	private static String []  NTSC_COUNTRY = 
		{"CA" , /* CANADA */
		 "MX" , /* MEXICO */
		 "US" , /* UNITED STATES */
		 "AG" , /* ANTIGUA AND BARBUDA */
		 "AW" , /* ARUBA */
		 "BS" , /* BAHAMAS */
		 "BB" , /* BARBADOS */
		 "BZ" , /* BELIZE */
		 "BM" , /* BERMUDA */
		 "VG" , /* BRITISH VIRGIN ISLES */
		 "KY" , /* CAYMAN ISLANDS */
		 "CR" , /* COSTA RICA */
		 "CU" , /* CUBA */
		 "DM" , /* DOMINICA */
		 "DO" , /* DOMINICAN REPUBLIC */
		 "SV" , /* EL SALVADOR */
		 "GT" , /* GUATEMALA */
		 "WG" , /* GRENADA */
		 "HT" , /* HAITI */
		 "HN" , /* HONDURAS */
		 "JM" , /* JAMAICA */
		 "MS" , /* MONTSERRAT */
		 "AN" , /* NETHERLANDS ANTILLES */
		 "NI" , /* NICARAGUA */
		 "PA" , /* PANAMA */
		 "PR" , /* PUERTO RICO */
		 "KN" , /* SAINT KITTS AND NEVIS */
		 "LC" , /* SAINT LUCIA */
		 "VC" , /* ST VIN - GRENADINES */
		 "TT" , /* TRINIDAD AND TOBAGO */
		 "VI" , /* US VIRGIN ISLANDS */
		 "RB" , /* ROCA BRANCA */
		 "CL" , /* CHILE */
		 "HT" , /* HAITI */
		 "CO" , /* COLOMBIA */
		 "EC" , /* ECUADOR */
		 "GY" , /* GUYANA */
		 "PY" , /* PARAGUAY */
		 "PE" , /* PERU */
		 "SR" , /* SURINAME */
		 "VE" , /* VENEZUELA */
		 "JP" , /* JAPAN */
		 "PH" , /* PHILIPPINES */
		 "KR" , /* SOUTH KOREA */
		 "TW" , /* TAIWAN */
		 "MM" , /* MYANMAR (BURMA) */
		 "KP" , /* NORTH KOREA */
		 "KH" , /* CAMBODIA */
		 "VN" , /* VIETNAM */
		 "TH" , /* THAILAND */
		 "AS" , /* AMERICAN SAMOA */
		 "GU" , /* GUAM */
		 "MP" , /* NORTHERN MARIANA ISLANDS */
		 "MH" , /* MARSHALL ISLANDS */
		 "FM" , /* MICRONESIA */
		 "PW" , /* PALAU */
		 "WS" , /* SAMOA */
		 "TO" , /* TONGA */
		 "FJ" , /* FIJI */
		 "DG" , /* DIEGO GARCIA */
		 "YD" , /* YEMEN, DEMOCRATIC */
		 "UK" , /* UNITED KINGDOM */
		};

	/**
	 * Passed to showAlarmNotifyMsg on each poll tick; the string matches the name of the public
	 * method reflection_back_Btn_Function, so renaming either means renaming the other.
	 */
	private static final String REFLECTION_FUNCTION_NAME = "reflection_back_Btn_Function";
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must come before setContentView, since Android only accepts window feature requests
		// before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.calculator);
		Log.i("Calculator", "onCreate");

		ActivityCommonAction.AppInit(this);
		
		// Init_Controls must run first because load_Data writes into the views and resolution
		// objects it creates.
		Init_Controls();
		load_Data();
		
		// Starts the once-a-second poll thread; the row click listener and the exit path switch it
		// off again.
		m_checking = true;
		checkStatus();
	}

	@Override
	protected void onDestroy() {
		// Ends the poll loop and drops queued messages however the activity is destroyed.
		m_checking = false;
		showAlarmNotifyMsgHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Looks up the views, sizes and tints the buttons, creates an empty resolution for each row
	 * and attaches the listeners that drive recomputation; each lookup expects the calculator
	 * layout to contain the id.
	 */
	private void Init_Controls()
	{
		// Creating the resolution objects here means every row starts with zero cams, quality, fps
		// and vsys until load_Data fills them.
		for (int i=0;i<tableRow_id.length;i++)
		{
			m_tableRow[i] = (TableRow)findViewById(tableRow_id[i]);
			m_tableRow[i].setOnClickListener(tableRowClickListener);
			m_resolutions[i] = new resolution();
		}
		// --Basic
		
		m_cancel_Btn = (Button)findViewById(R.id.cancel_Btn);
		// The four bottom buttons all get the same size from ActivityCommonAction, including
		// right_Btn_tmp, which gets no listener here.
		m_cancel_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
		m_cancel_Btn.getLayoutParams().height = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_height_size;	
		
		Button tmp_Btn = (Button)findViewById(R.id.right_Btn_tmp);
		tmp_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
		tmp_Btn.getLayoutParams().height = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_height_size;
		
		
		m_mode_Btn = (Button)findViewById(R.id.mode_Btn);
		m_mode_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
		m_mode_Btn.getLayoutParams().height = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_height_size;
		
		m_clear_Btn = (Button)findViewById(R.id.clear_Btn);
		m_clear_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
		m_clear_Btn.getLayoutParams().height = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_height_size;
		
		// These casts require each button background to be a StateListDrawable; any other drawable
		// type throws ClassCastException.
		StateListDrawable drwBackground_m_cancel_Btn = (StateListDrawable)m_cancel_Btn.getBackground();
		StateListDrawable drwBackground_m_mode_Btn = (StateListDrawable)m_mode_Btn.getBackground();
		StateListDrawable drwBackground_m_clear_Btn = (StateListDrawable)m_clear_Btn.getBackground();
		
		// One filter instance is shared by all three backgrounds; SRC_ATOP paints the colour, at
		// alpha 200, only over pixels each background already draws.
		PorterDuffColorFilter deepgray = new PorterDuffColorFilter(Color.argb(200, 73, 107, 154), PorterDuff.Mode.SRC_ATOP);
		
		drwBackground_m_cancel_Btn.setColorFilter(deepgray);
		drwBackground_m_mode_Btn.setColorFilter(deepgray);
		drwBackground_m_clear_Btn.setColorFilter(deepgray);
		
		m_rd_ds_textField = (EditText)findViewById(R.id.et_ds_rd);
		m_e_rd_ds_result_textField = (EditText)findViewById(R.id.et_e_ds_rd_result);
		m_rd_ds_tv =  (TextView)findViewById(R.id.tv_ds_rd);
		m_e_rd_ds_tv =  (TextView)findViewById(R.id.tv_e_ds_rd);
		
		for (int i=0;i<tableRow_id.length;i++)
		{
			m_res_result_tv[i] =  (TextView)findViewById(m_res_tv_id[i]);
		}
		
		// Every edit of the input field recomputes, and so does every setText on it made elsewhere
		// in this class.
		m_rd_ds_textField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkParamAndComputation();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
		
		// The result field only displays output, so it is disabled against typing.
		m_e_rd_ds_result_textField.setEnabled(false);
		m_compression_sp = (Spinner)findViewById(R.id.compression_spinner);
		
		// Default labels, replaced below by localized strings; the loop assumes
		// Config_H.STR_COMPRESSION has no more than two entries, since this array has fixed length
		// two.
		String [] TMP_COMPRESSION = {"High", "Normal"};
		for(int i=0;i<Config_H.STR_COMPRESSION.length;i++)
		{
			TMP_COMPRESSION[i] = ActivityCommonAction.getResString(Config_H.INT_COMPRESSION[i]);
		}
		
		m_compression_adapter = new ArrayAdapter<String>(Calculator.this, android.R.layout.simple_spinner_item, TMP_COMPRESSION);
		m_compression_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_compression_sp.setAdapter(m_compression_adapter);
		m_compression_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Stores the internal key at the chosen position, so the label order built above
				// must follow Config_H.STR_COMPRESSION.
				m_compression_type = Config_H.STR_COMPRESSION[position];
				checkParamAndComputation();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
				
			}
			
		});
		
		// Cancel saves and finishes through cancel_Btn_Function, as the Back key does.
		m_cancel_Btn.setOnClickListener(cancel_click_listener);
		
		// Both calls only attach click listeners; nothing runs until a button is pressed.
		mode_Btn_Function();
		clear_Btn_Function();
	}

	/**
	 * Saves every row together with the current input, stops polling and finishes with
	 * RESULT_CANCELED; the cancel button, the Back key and reflection_back_Btn_Function all end
	 * here.
	 */
	private void cancel_Btn_Function()
	{
		DataBase db = new DataBase(Calculator.this);
		// A count of zero means nothing is stored yet, so each row is added; otherwise each row is
		// written through insertCalcObject under its Res_Name.
		int calc_count = db.GetResolutionCount();
		
		for(int i=0;i<m_tableRow.length;i++)
		{
			resolution res = m_resolutions[i];
			
			if(calc_count == 0)
			{
				// The first two arguments are days and then disk space: the field text supplies
				// whichever one the current mode takes as input, and the other is the remembered
				// last value. In mode 0, with "2000" in the field and m_last_days at 7, this
				// passes "7" and "2000".
				db.addCalcObject((m_mode == 0)?m_last_days+"":m_rd_ds_textField.getText().toString(),
								 (m_mode == 0)?m_rd_ds_textField.getText().toString():m_last_hdd_space+"",
								 m_compression_type,
								 Res_Name[i],
								 String.valueOf(res.numofCams),
								 String.valueOf(res.quality),
								 String.valueOf(res.fps),                      
								 String.valueOf(res.vsys),
								 String.valueOf(m_mode));
			}else
			{
			
				db.insertCalcObject((m_mode == 0)?m_last_days+"":m_rd_ds_textField.getText().toString(),
									(m_mode == 0)?m_rd_ds_textField.getText().toString():m_last_hdd_space+"",
									m_compression_type,
									Res_Name[i],
									String.valueOf(res.numofCams),
									String.valueOf(res.quality),
									String.valueOf(res.fps),                      
									String.valueOf(res.vsys),
									String.valueOf(m_mode));
			}
		}
		db.close();
		
		// Clears the poll flag before finishing so the loop stops at its next check.
		m_checking = false;
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Attaches the mode toggle, which swaps the input and result labels and restores the last
	 * value entered for the new mode.
	 */
	private void mode_Btn_Function()
	{
		m_mode_Btn.setOnClickListener (new View.OnClickListener()  
		{
			public void onClick(View v) 
			{
				// Any value above 1 wraps to 0, so a stored mode outside 0..1 also returns to 0 on
				// the next press.
				m_mode++;
				
				if(m_mode > 1)
					m_mode = 0;
				
				switch(m_mode)
				{
				    // Mode 0 takes disk space as input and shows recording days as the result;
				    // mode 1 does the reverse.
				    case 0 :
				    	m_rd_ds_tv.setText(ActivityCommonAction.getResString(R.string.STR_HDD_SPACE));
				    	m_e_rd_ds_tv.setText(ActivityCommonAction.getResString(R.string.STR_E_RECORDING_DAYS));
				    	break;
				    case 1 :
				    	m_rd_ds_tv.setText(ActivityCommonAction.getResString(R.string.STR_RECORDING_DAYS));
				    	m_e_rd_ds_tv.setText(ActivityCommonAction.getResString(R.string.STR_E_HDD_SPACE));
				    	break;
				    	default:
				    	m_rd_ds_tv.setText(ActivityCommonAction.getResString(R.string.STR_HDD_SPACE));
				    	m_e_rd_ds_tv.setText(ActivityCommonAction.getResString(R.string.STR_E_RECORDING_DAYS));
				    	break;
				}
				// Clearing the field fires the text watcher, which blanks the result because
				// checkParameters rejects empty input; the refill below fires it again and
				// recomputes in the new mode.
				m_rd_ds_textField.setText("");
				
				// Puts back the last parsed input for the new mode; a remembered 0 leaves the
				// field empty.
				if(m_mode == 0)
				{
					if(m_last_hdd_space != 0)
						m_rd_ds_textField.setText(m_last_hdd_space+"");	
				}else
				{
					if(m_last_days != 0)
						m_rd_ds_textField.setText(m_last_days+"");
				}
				
			}
		});
	}
	
	/**
	 * Attaches the clear handler, which zeroes every row's settings and summary text and blanks
	 * the result, leaving the input field and mode as they are.
	 */
	private void clear_Btn_Function()
	{
		m_clear_Btn.setOnClickListener (new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				for(int i=0;i<tableRow_id.length;i++)
				{
					m_resolutions[i].numofCams = 0;
					m_resolutions[i].quality = 0;
					m_resolutions[i].fps = 0;
					m_resolutions[i].vsys = 0;
				}
				m_e_rd_ds_result_textField.setText("");
				
				// Any exception from the locale lookup is swallowed, and a country not listed in
				// NTSC_COUNTRY gets P.
				String iso_country_code = "";
				try{
					iso_country_code = getResources().getConfiguration().locale.getCountry();
				}catch(Exception e){}
				
				boolean is_ntsc = Arrays.asList(NTSC_COUNTRY).contains(iso_country_code);
				for(int i=0;i<tableRow_id.length;i++)
				{
				    // Only the 960H and FULL_D1 rows show the fourth video system field, with N or
				    // P chosen from the locale country.
				    if((i != tableRow_960H) && (i != tableRow_FULL_D1) )
						m_res_result_tv[i].setText("0, -, -");
					else
						m_res_result_tv[i].setText(is_ntsc?"0, -, -, N":"0, -, -, P");
				}
			}
		});
	}
	
	/**
	 * Opens Resolution for the tapped row, passing its index, whether it is analog and its current
	 * summary text; the edited text comes back through onActivityResult.
	 */
	View.OnClickListener tableRowClickListener = new View.OnClickListener() 
    {
		@Override
		public void onClick(View v) 
		{
			// Stays 0, the 2MP row, if the clicked view matches no row.
			int row_index = 0;
			boolean isAnalogRes = false;
			
			for(int i=0;i<tableRow_id.length;i++)
			{
				if(v == m_tableRow[i])
				{
				    row_index = i;
				    
				    if((i == tableRow_960H) || (i == tableRow_FULL_D1) ) 
				    	isAnalogRes = true;
				    
					break;
				}
			}
			
			// Polling pauses while Resolution is in front, and onActivityResult turns it back on.
			m_checking = false;
			
			Bundle bundle;
			Intent intent = new Intent();
			bundle = new Bundle();
			bundle.putInt("CALC_INDEX", row_index);
			bundle.putBoolean("IS_ANALOG_RES", isAnalogRes);
			bundle.putString("RES_CONTENT", m_res_result_tv[row_index].getText().toString());
			intent.setClass(Calculator.this, Resolution.class);
			intent.putExtras(bundle);

			// RES_VIEW is the request code that onActivityResult switches on.
			startActivityForResult(intent,RES_VIEW);
		}
    };
    
    private static final int RES_VIEW = 4;
    /**
     * Parses the summary text sent back by Resolution into the row's resolution object, shows it,
     * and recomputes. For example, "4, 9, 30, N" becomes "4,9,30,N" once spaces are removed,
     * giving 4 cams, quality 9, 30 fps and vsys 0.
     */
    @Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
    	Bundle bundle;
    	super.onActivityResult(requestCode, resultCode, data);
   
    	switch (requestCode)
    	{
    	   	case RES_VIEW:
    	   		// Polling restarts before the extras are read, on every return with this request
    	   		// code whatever the resultCode.
    	   		m_checking = true;
    			checkStatus();
    			
        		bundle = data.getExtras();
        		int row_index = bundle.getInt("CALC_INDEX");
        		boolean isAnalogRes = bundle.getBoolean("IS_ANALOG_RES");
        		String res_content = bundle.getString("RES_CONTENT");
        		
        		m_res_result_tv[row_index].setText(res_content);
        		
        		// Spaces are removed so each comma-separated piece parses as a plain integer.
        		res_content = res_content.replaceAll(" ", "");
        		String [] afterSplit = res_content.split(",");
        		
        		try{
        			// A "-", which marks an unset value, or any other non-number, becomes 0 here
        			// and in the next two fields.
        			m_resolutions[row_index].numofCams = Integer.valueOf(afterSplit[0]);
        		}catch(NumberFormatException e){
        			m_resolutions[row_index].numofCams = 0;
        		}
        		
        		try{
        			m_resolutions[row_index].quality = Integer.valueOf(afterSplit[1]);
        		}catch(NumberFormatException e){
        			m_resolutions[row_index].quality = 0;
        		}
        		
        		try{
        			m_resolutions[row_index].fps = Integer.valueOf(afterSplit[2]);
        		}catch(NumberFormatException e){
        			m_resolutions[row_index].fps = 0;
        		}
        		
        		// Digital rows keep their previous vsys; only analog rows read a fourth field.
        		if(isAnalogRes)
        		{
        			try{
        				// "N" gives 0 and any other text gives 1; a missing fourth field throws,
        				// which is caught and leaves 0.
        				m_resolutions[row_index].vsys = afterSplit[3].equals("N")?0:1;
        			}catch(Exception e){
        				m_resolutions[row_index].vsys = 0;
        			}
        		}
        		
        		checkParamAndComputation();
        		
    		break;
    	   	default:
    	break;
    	}
	}
    
    /**
     * Restores saved rows from DataBase into m_resolutions, the summary views, the spinner, the
     * mode and the input field. With nothing saved, it only sets the locale-based N or P text on
     * the two analog rows. It then labels the fields for the mode now in force and recomputes.
     */
    private void load_Data()
	{
    	DataBase db = new DataBase(Calculator.this);
    	CalculatorData calculatorData;
    	// The stored row count is used as the loop bound, and row i is fetched by Res_Name[i].
    	int res_count = db.GetResolutionCount();
    	if(res_count != 0)
    	{
			for(int i=0;i<res_count;i++)
			{
				calculatorData = db.getResDataByResolutionName(Res_Name[i]);
				setResClassByIndex(i, calculatorData);
			}
		}else
		{
			String iso_country_code = "";
			try{
				iso_country_code = getResources().getConfiguration().locale.getCountry();
			}catch(Exception e){}
			
			boolean is_ntsc = Arrays.asList(NTSC_COUNTRY).contains(iso_country_code);
			m_res_result_tv[tableRow_960H].setText(is_ntsc?"0, -, -, N":"0, -, -, P");
			m_res_result_tv[tableRow_FULL_D1].setText(is_ntsc?"0, -, -, N":"0, -, -, P");
		}
    	db.close();
			
	    // setResClassByIndex may have changed m_mode, so the labels are set only after loading.
	    if(m_mode == 0)
		{
	    	m_rd_ds_tv.setText(ActivityCommonAction.getResString(R.string.STR_HDD_SPACE));
	    	m_e_rd_ds_tv.setText(ActivityCommonAction.getResString(R.string.STR_E_RECORDING_DAYS));
		}else
		{
	    	m_rd_ds_tv.setText(ActivityCommonAction.getResString(R.string.STR_RECORDING_DAYS));
	    	m_e_rd_ds_tv.setText(ActivityCommonAction.getResString(R.string.STR_E_HDD_SPACE));
		}
	   	    
	   	// Final recompute once everything is loaded; the text watcher already ran on partial data
	   	// while rows were being restored.
	   	checkParamAndComputation();
	} 
	
	/**
	 * Copies one saved row into m_resolutions[index] and its summary text, and also sets the
	 * shared spinner, mode and input field; a null row is skipped. The shared values are rewritten
	 * for each row, so the last non-null row decides them.
	 */
	private void setResClassByIndex(int index, CalculatorData calc_data)
	{
		if(calc_data != null)
		{
		    if((index == tableRow_960H) || (index == tableRow_FULL_D1))
		    	m_resolutions[index].is_analog = true;
		    else
		    	m_resolutions[index].is_analog = false;
		    
			m_resolutions[index].vsys = calc_data.m_video_System;
			m_resolutions[index].quality = calc_data.m_quality;
			m_resolutions[index].fps = calc_data.m_fps;
			m_resolutions[index].numofCams = calc_data.m_num_Of_Cams;
			
			m_mode = calc_data.m_mode;
			
			// When the position changes, setSelection later fires the spinner listener, which
			// updates m_compression_type and recomputes.
			if(calc_data.m_compression.equals("Normal"))
				m_compression_sp.setSelection(1);
			else
				m_compression_sp.setSelection(0);
			
			// Mode 0 takes disk space as input, so the saved disk space goes into the field; the
			// int cast drops any fraction, and setting the text fires the text watcher.
			if(m_mode == 0)
			{
				m_rd_ds_textField.setText((int)calc_data.m_HDDSpace+"");
		    }else
			{
				m_rd_ds_textField.setText((int)calc_data.m_RDays+"");
			}
			
			resolution res = m_resolutions[index];
			
			// Zero quality or fps is shown as "-", and analog rows add N for vsys 0 and P
			// otherwise, the same format onActivityResult parses; for example, 2 cams, quality 0,
			// 15 fps and vsys 1 give "2, -, 15, P".
			if((index == tableRow_960H) || (index == tableRow_FULL_D1))
			{
				m_res_result_tv[index].setText(res.numofCams + ", " 
						  					   + ((res.quality == 0)?"-":res.quality) + ", "
						  					   + ((res.fps == 0)?"-":res.fps) + ", "
						  					   + ((res.vsys == 0)?"N":"P"));
			}
			else
			{
				m_res_result_tv[index].setText(res.numofCams + ", " 
						  					   + ((res.quality == 0)?"-":res.quality) + ", "
						  					   + ((res.fps == 0)?"-":res.fps));
			}
		}
	}
	
	/**
	 * True only when the input field is non-empty and at least one row has 1 to 64 cameras with
	 * non-zero quality and fps; the field's content is not parsed here.
	 */
	private boolean checkParameters()
	{
		boolean found = false;
		
		if(m_rd_ds_textField.getText().length() != 0)
		{
			for(int i=0;i<tableRow_id.length;i++)
			{
				if((m_resolutions[i].numofCams > 0) && (m_resolutions[i].numofCams <= 64) &&
				   (m_resolutions[i].quality > 0) && (m_resolutions[i].fps > 0) )
				{
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
	/**
	 * Single recompute entry used by the text watcher, the spinner, onActivityResult and
	 * load_Data; the result is blanked whenever checkParameters fails.
	 */
	private void checkParamAndComputation()
	{
		if(checkParameters())
		{
			if(m_mode == 0)
				calcRecordingDays();
			else
				calcHDDSpace();
		}else{
			m_e_rd_ds_result_textField.setText("");
		}
	}
	
	/**
	 * Returns 1/num, or 0 for 0, so rows with no result drop out of calcRecordingDays' sum and an
	 * all-zero sum yields 0 instead of infinity.
	 */
	private double getReciprocal(double num)
	{
		return ((num != 0)?Math.pow(num, -1):0);
	}
	
	/**
	 * Gives the space one row fills in a day. It multiplies the quality's size figure by fps,
	 * cameras, size_factor for that fps and 86400 seconds, divides by 1000000, and then scales by
	 * 1.1111 (1/0.9) for analog rows or 1.1765 (1/0.85) for digital rows. It returns 0 for an
	 * unset row or an unknown quality.
	 */
	private double getOneDaySize(int calc_index)
	{
		double [] tmpTable = null;
		boolean isAnalog = false;
		int quality_index = -1;
		
		resolution res = m_resolutions[calc_index];
		
		// Unset rows add nothing to calcHDDSpace's total.
		if((res.numofCams == 0) || (res.fps == 0) || (res.quality == 0))
		{
			return 0;
		}
		
		for(int i=0;i<quality_order.length;i++)
		{
			if(quality_order[i] == res.quality)
			{
			    quality_index = i;
			    break;
			}
		}
		if(quality_index == -1)
			return 0;
		
		// Digital rows have a single size array and ignore vsys, while analog rows take the N
		// array for vsys 0 and the P array otherwise.
		switch(calc_index)
		{
		    case tableRow_2M :
		    	tmpTable = table_2M_Size;
			    break;
			case tableRow_1080P_LITE :
		    	tmpTable = table_1080P_LITE_Size;
			    break;
			case tableRow_1M :
		    	tmpTable = table_1M_Size;
			    break;
			case tableRow_960H :
				isAnalog = true;
				if(res.vsys == 0)
			    	tmpTable = table_960H_N_Size;
				else
					tmpTable = table_960H_P_Size;
			    break;
			case tableRow_FULL_D1 :
				isAnalog = true;
				if(res.vsys == 0)
			    	tmpTable = table_FD1_N_Size;
				else
					tmpTable = table_FD1_P_Size;
			    break;
		    case tableRow_3M :
		    	tmpTable = table_3M_Size;
			    break;
			case tableRow_4M :
			    tmpTable = table_4M_Size;
			    break;
			case tableRow_5M :
			    tmpTable = table_5M_Size;
			    break;
		}
		
		if(tmpTable == null)
			return 0;
		
		double factor = 1;
		
		// fps is already non-zero here, so this reads size_factor[fps-1]. Example: 2MP, quality 9,
		// 30 fps, 4 cams gives 42.0 * 30 * 4 * 1 * 86400 / 1000000 = 435.456, which the digital
		// multiplier turns into 512.30.
		if((res.fps - 1) >= 0)
			factor = size_factor[res.fps - 1];
						
		// Analog and digital resolutions use different overhead factors
		return (isAnalog)?((tmpTable[quality_index] * res.fps * res.numofCams * factor * (60*60) * 24)/1000000 * 1.1111111111111112):
						   ((tmpTable[quality_index] * res.fps * res.numofCams * factor * (60*60) * 24)/1000000 * 1.1764705882352942);
	}
	
	/**
	 * Returns the table value at [quality row][fps column] divided by the camera count, which
	 * calcRecordingDays treats as the row's days for an input space of 1000. Each call also
	 * re-parses the input field into m_hdd_space, which calcRecordingDays then reads.
	 */
	private double getDays(int calc_index)
	{
		double [][] tmpTable = null;
		int quality_index = -1;
		int fps_index = -1;
		
		resolution res = m_resolutions[calc_index];
		
		// m_last_hdd_space changes only when parsing succeeds, so a blank or non-numeric field
		// keeps the previous value for mode switching and saving.
		try{
			m_hdd_space = Integer.valueOf(m_rd_ds_textField.getText().toString());
			m_last_hdd_space = m_hdd_space;
		}catch(NumberFormatException e){
			m_hdd_space = 0;
		}
		
		// Any zero setting, or an input that did not parse, returns 0, which getReciprocal turns
		// into no contribution.
		if((res.numofCams == 0) || (res.fps == 0) || (res.quality == 0) ||
		   (m_hdd_space == 0))
		{
			return 0;
		}
		
		
		for(int i=0;i<quality_order.length;i++)
		{
			if(quality_order[i] == res.quality)
			{
			    quality_index = i;
			    break;
			}
		}
		
		// The column map follows vsys for every row, digital ones included; vsys 0 uses the
		// 30-entry map.
		if(res.vsys == 0)
		{
			for(int i=0;i<fps_order_n.length;i++)
			{
				if(fps_order_n[i] == res.fps)
				{
				    fps_index = i;
				    break;
				}
			}
		}else{
			for(int i=0;i<fps_order_p.length;i++)
			{
				if(fps_order_p[i] == res.fps)
				{
				    fps_index = i;
				    break;
				}
			}   
		}
		
		// A quality outside 1..9, or a frame rate missing from the chosen map, gives 0.
		if((quality_index == -1) || (fps_index == -1))
			return 0;
		
		switch(calc_index)
		{
		    case tableRow_2M :
		    	tmpTable = table_2M;
			    break;
			case tableRow_1080P_LITE :
		    	tmpTable = table_1080P_LITE;
			    break;
			case tableRow_1M :
		    	tmpTable = table_1M;
			    break;
			case tableRow_960H :
				if(res.vsys == 0)
			    	tmpTable = table_960H_N;
				else
					tmpTable = table_960H_P;
			    break;
			case tableRow_FULL_D1 :
				if(res.vsys == 0)
			    	tmpTable = table_FD1_N;
				else
					tmpTable = table_FD1_P;
			    break;
		    case tableRow_3M :
		    	tmpTable = table_3M;
			    break;
			case tableRow_4M :
			    tmpTable = table_4M;
			    break;
			case tableRow_5M :
			    tmpTable = table_5M;
			    break;
		}
		
		// Example: 2MP, quality 9, 30 fps, vsys 0 picks table_2M[0][0] = 7.8, and with 4 cameras
		// that is 1.95.
		return (tmpTable != null)?tmpTable[quality_index][fps_index] / res.numofCams:0;
	}

	/**
	 * Combines rows like parallel rates: each row's days are inverted, the inverses summed and the
	 * total inverted again, so rows of 2 and 4 days give 1/(0.5 + 0.25) = 1.33. The result is
	 * scaled by the input space over 1000, and by 0.8 for Normal compression, then shown with two
	 * decimals.
	 */
	private void calcRecordingDays()
	{
		double sum = 0;
		
		for(int i=0;i<m_tableRow.length;i++)
		{
			double tmpDays = getDays(i);
			
			sum += getReciprocal(tmpDays);
		}
		
		// The reciprocal of a zero sum is 0, so with no usable row the field shows "0.00".
		sum = getReciprocal(sum);
	
		// Continuing the getDays example, a single row at 1.95 days with 2000 in the field gives
		// 1.95 * 2.0 = 3.90, or 3.12 with Normal compression.
		double hdd_multiple = m_hdd_space / 1000.0;
		sum *= (hdd_multiple);
		
		if(m_compression_type.equals("Normal"))
			sum *= (0.8);
		
		m_e_rd_ds_result_textField.setText(String.format("%.2f", sum));
	}
	
	/**
	 * Parses the input as whole days, sums getOneDaySize over all rows, then multiplies by the
	 * days and by 1.2 for Normal compression. A zero, blank or non-numeric day count, or a zero
	 * total, returns without touching the result field.
	 */
	private void calcHDDSpace()
	{
		double sum = 0;
		
		m_days = 0;
		try{
			m_days = Integer.valueOf(m_rd_ds_textField.getText().toString());
			m_last_days = m_days;
		}catch(NumberFormatException e){
			m_days = 0;
		}
		
		if(m_days == 0)
			return;
		
		for(int i=0;i<m_tableRow.length;i++)
		{
			double tmpGB = getOneDaySize(i);
			
			sum += tmpGB;
		}
		
		// Example: one 2MP row at 512.30 per day over 7 days gives 3586.11, or 4303.33 with Normal
		// compression.
		sum = sum * m_days;
		
		if(m_compression_type.equals("Normal"))
			sum *= (1.2);
		
		if(sum != 0)
			m_e_rd_ds_result_textField.setText(String.format("%.2f", sum));
	}
	
	/**
	 * Per-row settings, where 0 in cams, quality or fps means unset and vsys 0 stands for N and
	 * any other value for P.
	 */
	class resolution
    {
    	boolean is_analog;
    	int numofCams;
    	int quality;
    	int fps;
    	int vsys;
    }
	
	/**
	 * Created as a field initializer, before onCreate runs, so Init_Controls can attach it to the
	 * cancel button.
	 */
	View.OnClickListener cancel_click_listener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			cancel_Btn_Function();
		}
	};
	
    private Button m_cancel_Btn;
	/**
	 * Public exit path with the same save-and-finish behaviour as the cancel button; its name is
	 * the string held in REFLECTION_FUNCTION_NAME.
	 */
	public void reflection_back_Btn_Function()
	{
		cancel_Btn_Function();
	}
	
	/**
	 * Starts a new thread on each call, and that thread stops once it finds m_checking false, so
	 * callers set m_checking to true before calling.
	 */
	private void checkStatus() 
	{
		new Thread()
		{
		    public void run()
			{
		    	checkAlarmNotify();
			}
		}.start();
	}
	
	/**
	 * Runs off the main thread and only posts empty messages, so the work in handleMessage happens
	 * on the main thread; an interrupt is printed and the loop carries on, so only clearing
	 * m_checking ends it.
	 */
	private void checkAlarmNotify()
	{
		while(m_checking)
		{
			showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());   //send the msg
			
			try
			{
				// Sets the one-second gap between posts, and so also bounds how long the loop
				// keeps running after m_checking is cleared.
				Thread.sleep(1000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * the main looper; onDestroy removes any still queued.
	 */
	Handler showAlarmNotifyMsgHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			// Each tick asks ActivityCommonAction to show its alarm notice for this screen, with
			// UNREGISTER and the exit method's name.
			ActivityCommonAction.showAlarmNotifyMsg(Calculator.this,UNREGISTER,REFLECTION_FUNCTION_NAME);
		}
	};
	
	/**
	 * The Back key saves the settings and finishes instead of taking the default back handling,
	 * and is reported as handled; other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		switch (keyCode)
		{
   			case KeyEvent.KEYCODE_BACK:
   				cancel_Btn_Function();
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;
	}
}
