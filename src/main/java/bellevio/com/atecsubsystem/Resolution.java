/*
 * Edits the camera count, quality, frame rate and, for analog entries, the video system (NTSC or
 * PAL) of one resolution entry, then hands the edited entry back to the caller. The caller passes
 * CALC_INDEX, IS_ANALOG_RES and a comma-separated RES_CONTENT string as extras. loadData spreads
 * that string over the controls, and the back button or Back key rebuilds it with limits applied
 * and returns it as RESULT_OK under the same keys. A text watcher on the camera count swaps the
 * quality spinner to a list starting with "-" whenever the count is zero. While m_checking is
 * true, a background thread posts a message each second to a main-thread handler that calls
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

public class Resolution extends Activity
{

	private Spinner m_quality_sp;
	private Spinner m_v_sys_sp;
	private ArrayAdapter<String> m_quality_adapter;
	private ArrayAdapter<String> m_v_sys_adapter;
	private TextView m_res_tv;
	private EditText m_num_of_cams_et;
	private EditText m_fps_et;

	/**
	 * Order matters: m_tableRow[i] holds the row for tableRow_id[i], and index 3 (the video system
	 * row) is hidden by loadData unless the entry is analog.
	 */
	private int tableRow_id[] = { R.id.tableRow_NUM_OF_CAMS, R.id.tableRow_Quality,
			R.id.tableRow_FPS, R.id.tableRow_V_System };
	private TableRow m_tableRow[] = new TableRow[tableRow_id.length];

	/**
	 * Index 0 "-" stands for no quality and is offered only when the camera count is zero; in
	 * table_quality the value at index 1 is "8".
	 */
	private static String[] table_quality_dash = { "-", "9", "8", "7", "6", "5", "4", "3", "2", "1" };
	private static String[] table_quality = { "9", "8", "7", "6", "5", "4", "3", "2", "1" };
	private static String[] table_vsys = { "NTSC", "PAL" };

	/**
	 * Indexed by CALC_INDEX to pick the title string, so CALC_INDEX must lie in 0..7.
	 */
	private int m_res_tv_id[] = { R.string.STR_2M, R.string.STR_1080P_LITE, R.string.STR_1M,
			R.string.STR_960H, R.string.STR_FULL_D1, R.string.STR_3M, R.string.STR_4M,
			R.string.STR_5M };

	private Button m_back_Btn;

	private int m_num_of_cams = 0;
	/**
	 * A value of 0 in m_quality or m_fps is written as "-" in the returned string.
	 */
	private int m_quality = 0;
	private int m_fps = 0;
	/**
	 * Spinner position: 0 is NTSC and 1 is PAL.
	 */
	private int m_v_sys = 0;

	private int m_calc_index = 0;
	private boolean isAnalogRes = false;

	/**
	 * Remembers that the last camera count was zero, so that a later non-zero count restores fps
	 * 15 and quality 8.
	 */
	private boolean last_is_zero = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.resolution);

		Log.i("Resolution", "onCreate");

		ActivityCommonAction.AppInit(this);

		Init_Controls();

		// Init_Controls must run first, because loadData fills the spinners and edit texts it
		// looks up.
		Bundle bundle = this.getIntent().getExtras();

		m_calc_index = bundle.getInt("CALC_INDEX");
		isAnalogRes = bundle.getBoolean("IS_ANALOG_RES");
		loadData(bundle.getString("RES_CONTENT"));

		// Set before the thread starts, since the polling loop exits as soon as it reads false.
		m_checking = true;
		checkStatus();
	}

	private void Init_Controls()
	{
		for(int i = 0; i < tableRow_id.length; i++)
		{
			m_tableRow[i] = (TableRow) findViewById(tableRow_id[i]);
		}

		m_back_Btn = (Button) findViewById(R.id.res_back_Btn);
		m_back_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
		m_back_Btn.getLayoutParams().height = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_height_size;
		
		Button tmp_Btn = (Button) findViewById(R.id.res_back_Btn_tmp);
		tmp_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
		tmp_Btn.getLayoutParams().height = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_height_size;
		
		
		StateListDrawable drwBackground_m_back_Btn = (StateListDrawable) m_back_Btn.getBackground();
		PorterDuffColorFilter deepgray = new PorterDuffColorFilter(Color.argb(200, 0x49, 0x6b, 0x9a),
				PorterDuff.Mode.SRC_ATOP);
		drwBackground_m_back_Btn.setColorFilter(deepgray);

		m_res_tv = (TextView) findViewById(R.id.TV_RES);

		m_num_of_cams_et = (EditText) findViewById(R.id.num_of_cams_et);
		m_fps_et = (EditText) findViewById(R.id.fps_et);
		
		
		// An empty field counts as non-zero. Example: typing "0" switches to the dash list, sets
		// fps to "-" and marks last_is_zero; typing "4" next restores the plain list with "8"
		// selected and fps "15".
		m_num_of_cams_et.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){
				boolean isZero = false;
				
				if(s.length()==0)
				{
							
				}else{
					if(Integer.valueOf(s.toString()) == 0)
						isZero = true;
				}
			
				
				Log.e("zxczxc", s.toString()+" "+"last_is_zero="+last_is_zero+" isZero="+isZero);
				
				if(isZero)
				{	
					createQualityComboBox(true);
			
					m_fps_et.setText("-");
					m_fps = 0;
					
					
					last_is_zero = true;
				}else{
					createQualityComboBox(false);
					if(last_is_zero)
					{
						m_fps_et.setText("15");
						m_fps = 15;
					}
					
					last_is_zero = false;
				}
			
			}
			
			public void beforeTextChanged(CharSequence s,int start,int count,int after) {}
			public void onTextChanged(CharSequence s,int start,int before,int count)    {}			
			
		});
		

		m_quality_sp = (Spinner) findViewById(R.id.quality_spinner);
		
		createQualityComboBox(false);

		m_v_sys_sp = (Spinner) findViewById(R.id.v_sys_spinner);
		m_v_sys_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				table_vsys);
		m_v_sys_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_v_sys_sp.setAdapter(m_v_sys_adapter);
		// Choosing PAL lowers a numeric fps above 25 to 25, for example "30" becomes "25"; NTSC
		// leaves fps unchanged.
		m_v_sys_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				m_v_sys = position;
				
				// PAL allows at most 25 fps
				if(m_v_sys == 1)
				{
					String fps_value = m_fps_et.getText().toString();
					// "-" or an empty field means no fps and cannot be parsed, so it is left as is.
					if(!fps_value.equals("-") && fps_value.length() != 0)
					{
					int fps = Integer.valueOf(fps_value);
					if(fps>25)
					{
						m_fps_et.setText("25");
						m_fps = 25;
					}
					}		
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		

		m_back_Btn.setOnClickListener(back_click_listener);

	}
	
	/**
	 * Rebuilds the quality spinner with a fresh adapter, attaching the listener only after
	 * setAdapter. The dash list selects "-" and zeroes m_quality. After a zero count, the plain
	 * list selects index 1 ("8"). Otherwise it selects the item equal to m_quality, and nothing
	 * matches when m_quality is 0.
	 */
	private void createQualityComboBox(boolean dash)
	{
		
		m_quality_adapter = null;
		m_quality_sp.setOnItemSelectedListener(null);
		m_quality_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				dash ? table_quality_dash : table_quality);
		m_quality_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_quality_sp.setAdapter(m_quality_adapter);
		
		m_quality_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{

				// Reads the selected text, not the position, so the same listener serves both
				// lists.
				String value = m_quality_sp.getSelectedItem().toString();
				if(value.equals("-"))
				{
					m_quality = 0;
				}else{
					m_quality = Integer.valueOf(value);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		
		
		if(dash){
			m_quality = 0;
			m_quality_sp.setSelection(0);
		}else{
			
			if(last_is_zero)
			{
				m_quality = 8;
				m_quality_sp.setSelection(1,true);		
			}else{
				int len = m_quality_adapter.getCount();
				for(int i=0;i<len;i++)
				{
					String item = m_quality_adapter.getItem(i);
					if(item.equals(""+m_quality)){
						m_quality_sp.setSelection(i,true);	
					}
				}		
			}
		}
	
	}

	View.OnClickListener back_click_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			back_Btn_Function();

		}

	};

	/**
	 * Reads the edit texts again rather than trusting the fields. Fps "-" becomes 0, values over
	 * 30 become 30, and unparsable text becomes 30. The camera count is capped at 32, with
	 * unparsable text becoming 0. Example: 4 cameras, quality 6, fps "40", analog PAL: fps is
	 * capped to 30 and then lowered to 25, giving "4, 6, 25, P".
	 */
	private void back_Btn_Function()
	{

		try
		{
			if(m_fps_et.getText().toString().equals("-"))
			{
				m_fps = 0;
			}else{
				m_fps = Integer.valueOf(m_fps_et.getText().toString());
			}
		     
		     if(m_fps>30)
		     {
		     	m_fps = 30;
		     }
		}catch(Exception e)
		{
			m_fps=30;
		}
		
		try
		{
			m_num_of_cams = Integer.valueOf(m_num_of_cams_et.getText().toString());

			if(m_num_of_cams > 32)
			{
				m_num_of_cams = 32;
			}
		}catch(Exception e)
		{
			m_num_of_cams = 0;
		}
		
				
		// Zero cameras forces both quality and fps to "-" in the output.
		if(m_num_of_cams == 0)
		{
			m_fps = 0;
			m_quality = 0;
		}
	

		if(isAnalogRes)
		{

			if(m_v_sys ==1 && m_fps ==30)
			{
				m_fps = 25;
			}
			
		}

		String contentString = "" + m_num_of_cams + ", " + (m_quality == 0 ? "-" : m_quality) + ", "
				+ (m_fps == 0 ? "-" : m_fps);

		if(isAnalogRes)
			contentString += ", " + (m_v_sys == 0 ? "N" : "P");

		
		Intent intent = new Intent();
		
		Bundle bundle = new Bundle();


		bundle.putInt("CALC_INDEX", m_calc_index);
		bundle.putBoolean("IS_ANALOG_RES", isAnalogRes);
		bundle.putString("RES_CONTENT", contentString);

		intent.putExtras(bundle);

		// Stops the polling thread before the activity finishes.
		m_checking = false;
		setResult(RESULT_OK, intent);

		finish();
	}

	private void loadData(String content)
	{
		// Spaces are stripped before splitting, so "4, 6, 15, P" gives ["4","6","15","P"]. At
		// least three fields are read, and the fourth only for analog entries.
		String[] after_remove_space = content.replaceAll(" ", "").split(",");
		int q_index = 0;
		m_res_tv.setText(ActivityCommonAction.getResString(m_res_tv_id[m_calc_index]));

		// Setting this text runs the camera-count watcher, which may rebuild the quality spinner
		// before the quality field is applied.
		m_num_of_cams_et.setText(after_remove_space[0]);
		if(after_remove_space[1].equals("-"))
		{
			createQualityComboBox(true);
			q_index= 0;
			m_quality= 0;
		}else{
			int len = m_quality_adapter.getCount();
			for(int i=0;i<len;i++)
			{
				String item = m_quality_adapter.getItem(i);
				if(item.equals(after_remove_space[1])){
					q_index= i;
					
					if(i == 0)
						m_quality = 0;
					else
						m_quality = Integer.valueOf(item);
				}
			}
		}
		m_quality_sp.setSelection(q_index);
		

		m_fps_et.setText(after_remove_space[2]);

		// Hidden first and shown again only for analog entries.
		m_tableRow[3].setVisibility(View.INVISIBLE);
		if(isAnalogRes)
		{
			m_tableRow[3].setVisibility(View.VISIBLE);

			try
			{
				// A missing fourth field throws here and falls back to NTSC.
				m_v_sys = after_remove_space[3].equals("N") ? 0 : 1;
			}catch(Exception e)
			{
				m_v_sys = 0;
			}
			m_v_sys_sp.setSelection(m_v_sys);
		}
	}

	/**
	 * Back is routed through the same result-building path as the back button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			back_Btn_Function();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Public so that it can be found by the name in REFLECTION_FUNCTION_NAME, which is passed to
	 * showAlarmNotifyMsg.
	 */
	public void reflection_back_Btn_Function()
	{
		back_Btn_Function();
	}

	private static final String REFLECTION_FUNCTION_NAME = "reflection_back_Btn_Function";

	private static final int UNREGISTER = 3;

	/**
	 * Volatile because the main thread writes it and the polling thread reads it.
	 */
	private volatile boolean m_checking;

	@Override
	protected void onDestroy()
	{
		m_checking = false;
		// Drops any queued alarm messages so that none are handled after destruction.
		showAlarmNotifyMsgHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}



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

	private void checkAlarmNotify()
	{

		// Posts one message per second; an interrupted sleep is logged and the loop continues.
		while(m_checking)
		{
			showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
			try
			{
				Thread.sleep(1000);
			}catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created as a field of the activity, so its messages are handled on the main thread where the
	 * activity is built.
	 */
	Handler showAlarmNotifyMsgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			ActivityCommonAction.showAlarmNotifyMsg(Resolution.this, UNREGISTER,
					REFLECTION_FUNCTION_NAME);

		}
	};


}
