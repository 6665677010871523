package bellevio.com.atecsubsystem;

import java.util.Arrays;

class VtSetPlaybackCmdTagEx {
	int cmd;          // 재생 명령어
	int nMedia;	        // 재생 매체
	int speed;			// 재생 속도 ( -9999 - 9999 ) 역방향시 음수, 정방향시 양수
	short wUnit;		// wUnit  = 0:frame skip, wUnit = 1:time skip
	short wValue;		// 0이면 1프레임씩 나오고 이전,다음건너뛰기시 값
						// default는 10이며 wUnit이 1일경우 수치변경 가능([1-10])
	int reserved[];	// 예약 공간
	
	VtSetPlaybackCmdTagEx() {
		// Seven reserved ints, allocated once here.
		reserved = new int[7];
	}
	public void clear() {
		cmd = 0;
		nMedia = 0;
	    speed = 0;
		wUnit = 0;
	    wValue = 0;
		// Zeroes the existing reserved array in place, so no caller's reference goes stale.
		Arrays.fill(reserved, 0);
	}
}
