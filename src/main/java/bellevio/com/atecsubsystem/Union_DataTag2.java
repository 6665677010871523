/*
 * Preallocates both record arrays so a parse can fill either view. 2048 is 16384 / 8, the most
 * 8-byte records a 16 KB reply can hold; 16-byte event records need only the first 1024 slots.
 */
package bellevio.com.atecsubsystem;

/**
 * Records of a log reply, read as event records (16 bytes each) or as system-log records (8 bytes
 * each). Both arrays are filled with objects, as many as a 16 KB reply can carry.
 */
class Union_DataTag2 {

	static final int MAX_LOG_NUM = 2048;

	_LOG_LIST_DATA_[] logListData;
	_Log_[] sysLog;

	Union_DataTag2() {
		logListData = new _LOG_LIST_DATA_[MAX_LOG_NUM];
		sysLog = new _Log_[MAX_LOG_NUM];
		// Every slot gets an object up front, so each instance holds 4096 record objects whichever
		// view is used.
		for (int i = 0; i < MAX_LOG_NUM; i++) {
			logListData[i] = new _LOG_LIST_DATA_();
			sysLog[i] = new _Log_();
		}
	}
}
