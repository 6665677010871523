package bellevio.com.atecsubsystem;

/**
 * Basic playback command; VtSetPlaybackCmdTagEx adds speed, skip unit and reserved space.
 */
class VtSetPlaybackCmdTag {
	int cmd;      // 재생 명령
	int  nMedia;	// 재생 매체
}
