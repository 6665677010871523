package bellevio.com.atecsubsystem;

/**
 * Opens playback from a time plus a plain log record.
 */
class _VtOpenPlaybackTag {
	my_tm tm_play;
    _LOG_LIST_DATA_ lld;   // major fields : source_id, event_type, channel, time
	
	_VtOpenPlaybackTag() {
		tm_play = new my_tm();
		lld = new _LOG_LIST_DATA_();
	}
}
