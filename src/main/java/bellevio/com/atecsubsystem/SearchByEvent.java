/*
 * Pages through a device's event log, which is held in a handle on the MapCtrl side. Reads run on
 * worker threads and show up to eleven text rows at a time; the picked event's channel and row go
 * back to the caller. Every page move goes through readPage, which sends navigation actions, reads
 * rows and posts the result to the UI thread, where the static m_page is updated. The handle keeps
 * its position across activity instances, and m_page survives with it. A polling thread runs from
 * onResume until m_checking is cleared, checking once a second whether a push alarm should be
 * shown.
 */
package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the device's event log a page (11 events) at a time; the chosen event is played back
 * (started by DeviceView with request code 0). In: "dev_name", "event_reset" (read the log again
 * from its first page). Out with RESULT_OK: "ch" (0-based channel) and "Select" (index of the event
 * in the page last read). Back returns RESULT_CANCELED.
 * Pages: action 0 reads the first page, 1 the next, 3 the previous (MapCtrl.GetEventLog_init);
 * EventLogPageGotoAct asks for a page number, reached from the first page.
 */
public class SearchByEvent extends Activity {
	/**
	 * Passed to showAlarmNotifyMsg together with the name of the method it may call back.
	 */
	private static final int UNREGISTER = 3;
	/**
	 * Must match the name of the public method below exactly, because that method is found by this
	 * string.
	 */
	private static final String REFLECTION_FUNCTION_NAME = "reflection_back_Btn_Function";
	private static final int PAGE_GOTO = 1;
	/** All event types (the low 8 bits are sent). */
	private static final int EVENT_TYPE_ALL = 0xFF;
	/**
	 * Rows 0 to 10 of the handle are read for each page.
	 */
	private static final int EVENTS_PER_PAGE = 11;

	/** Page held in the device's event-log handle; kept while the handle is kept. */
	private static int m_page = 0;

	private String m_dev_name;
	private TextView m_page_tv;
	private ArrayAdapter<String> m_adapter;
	/**
	 * Created on the UI thread together with the activity, so runnables posted to it may touch
	 * views.
	 */
	private final Handler m_handler = new Handler();
	private boolean m_checking;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.searchbyevent);
		ActivityCommonAction.AppInit(this);

		// The activity requires extras; "dev_name" keys every MapCtrl call below.
		Bundle bundle = getIntent().getExtras();
		m_dev_name = bundle.getString("dev_name");
		((TextView) findViewById(R.id.SearchByEvent_Title)).setText(m_dev_name);
		m_page_tv = (TextView) findViewById(R.id.SearchByEvent_Page);
		m_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView eventList = (ListView) findViewById(R.id.SearchByEvent_List);
		eventList.setAdapter(m_adapter);
		eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select_Function(position);
			}
		});

		setButton(R.id.SearchByEvent_Back_Btn, new View.OnClickListener() {
			public void onClick(View v) {
				back_Btn_Function();
			}
		});
		setButton(R.id.SearchByEvent_Prev_Btn, new View.OnClickListener() {
			public void onClick(View v) {
				// Page 1 has no predecessor, so Prev does nothing there; otherwise action 3 asks
				// the handle for the previous page.
				if (m_page > 1)
					readPage(3, 0, m_page - 1);
			}
		});
		setButton(R.id.SearchByEvent_Next_Btn, new View.OnClickListener() {
			public void onClick(View v) {
				// No upper bound is checked here; readPage handles a move past the last page.
				readPage(1, 0, m_page + 1);
			}
		});
		setButton(R.id.SearchByEvent_Goto_Btn, new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(SearchByEvent.this, EventLogPageGotoAct.class), PAGE_GOTO);
			}
		});

		// Show the page the handle still holds, unless a new read is asked for or there is none.
		if (bundle.getBoolean("event_reset") || m_page == 0)
			readPage(0, 0, 1);
		else
			readPage(-1, 0, m_page);
	}

	/**
	 * Applies the shared button width before wiring the listener, so every button on the screen
	 * has the same width.
	 */
	private void setButton(int id, View.OnClickListener listener) {
		Button btn = (Button) findViewById(id);
		btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
		btn.setOnClickListener(listener);
	}

	/**
	 * On a worker thread: sends the read action (none when -1), then `next` more next-page reads,
	 * and lists what the handle then holds. An empty result (a page past the log) shows the page in view again.
	 */
	private void readPage(final int action, final int next, final int page) {
		new Thread() {
			public void run() {
				// Starts at 1 so a refresh with action -1 counts as a successful move and keeps
				// the current page number.
				long count = 1;
				if (action >= 0) {
					count = MapCtrl.GetEventLog_init(m_dev_name, EVENT_TYPE_ALL, action);
					// Moves forward one page per extra call and stops at the first refusal, which
					// is a count of 0 or less.
					for (int i = 0; i < next && count > 0; i++)
						count = MapCtrl.GetEventLog_init(m_dev_name, EVENT_TYPE_ALL, 1);
				}
				final ArrayList<String> rows = new ArrayList<String>();
				// Reading stops after 11 rows, at the first empty string, or as soon as bit 0 of
				// the connection state is clear.
				for (short i = 0; i < EVENTS_PER_PAGE && (MapCtrl.IsDeviceConnected(m_dev_name) & 1) != 0; i++) {
					String row = MapCtrl.GetEventLogByString(m_dev_name, i);
					if (row.equals(""))
						break;
					rows.add(row);
				}
				final boolean moved = count > 0;
				// A refused move leaves the handle empty: read the page in view again.
				if (!moved && page != m_page && m_page >= 1) {
					// Example: on page 3, Next asks for page 4 and the handle refuses. The handle
					// is then rebuilt as the first page plus two next steps, and page 3 is shown
					// again. This runs on a new thread, and nothing is posted from this one.
					readPage(0, m_page - 1, m_page);
					return;
				}
				// The views and the static page number change only on the UI thread.
				m_handler.post(new Runnable() {
					public void run() {
						// A refused read whose page equals m_page, or when m_page is 0, still
						// shows its empty list but keeps the old number.
						if (moved)
							m_page = page;
						m_page_tv.setText(String.format(getString(R.string.STR_EVENT_PAGE), m_page));
						m_adapter.clear();
						m_adapter.addAll(rows);
					}
				});
			}
		}.start();
	}

	/** The channel comes from "CC-SS-HH" (each 1-based). */
	private void select_Function(int index) {
		// An empty answer means there is no event behind that row, so the tap is ignored and the
		// activity stays open.
		String ch_info = MapCtrl.GetEventLogCHInfoByString(m_dev_name, (short) index);
		if (ch_info.equals(""))
			return;
		Bundle bundle = new Bundle();
		// Example: "03-02-05" parses the first field as 3, giving channel 2.
		bundle.putInt("ch", Integer.parseInt(ch_info.split("-")[0]) - 1);
		bundle.putInt("Select", index);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// Clearing m_checking ends the polling thread before the activity finishes.
		m_checking = false;
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or other result leaves the list unchanged, and page numbers below 1 are
		// ignored.
		if (requestCode == PAGE_GOTO && resultCode == RESULT_OK) {
			int page = data.getExtras().getInt(EventLogPageGotoAct.STR_BUNDLE_PAGE_PARAMETER);
			// Example: page 4 sends the first-page read followed by three next-page steps.
			if (page >= 1)
				readPage(0, page - 1, page);
		}
	}

	private void back_Btn_Function() {
		m_checking = false;
		setResult(RESULT_CANCELED);
		finish();
	}

	/** Called by name from the push-alarm dialog: leaves so DeviceView can play the alarm. */
	public void reflection_back_Btn_Function() {
		back_Btn_Function();
	}

	/**
	 * Created on the UI thread, so each poll message runs showAlarmNotifyMsg there.
	 */
	Handler showAlarmNotifyMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ActivityCommonAction.showAlarmNotifyMsg(SearchByEvent.this, UNREGISTER, REFLECTION_FUNCTION_NAME);
		}
	};

	/** Polls for push alarms once a second while in front. */
	private void checkStatus() {
		new Thread() {
			public void run() {
				// The flag is re-read every second, so the loop ends within about a second of
				// onPause or an exit path clearing it.
				while (m_checking) {
					showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back_Btn_Function();
			// Returning true consumes Back, so only back_Btn_Function finishes the activity, after
			// setting RESULT_CANCELED.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A poller is started only when the flag was clear.
		if (!m_checking) {
			m_checking = true;
			checkStatus();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_checking = false;
	}
}
