package bellevio.com.atecsubsystem;

/**
 * Like _VtOpenPlaybackTag, but its log record carries bits for channels 17-48.
 */
class _VtOpenPlaybackTsTag {
	my_tm tm_play;
    _LOG_LIST_DATA_TS_ lld;   // major fields : source_id, event_type, channel, time
	
	_VtOpenPlaybackTsTag() {
		tm_play = new my_tm();
		lld = new _LOG_LIST_DATA_TS_();
	}
}
