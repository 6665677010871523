package bellevio.com.atecsubsystem;

/**
 * One log entry: time and type, padded by a reserved short.
 */
class _Log_ {
	int Time; 	// 시간
	short Type; 	// 로그종류
	short reserved;
}
