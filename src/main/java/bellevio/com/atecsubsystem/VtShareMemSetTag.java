package bellevio.com.atecsubsystem;

class VtShareMemSetTag {
	int share_mem_id;  // 설정해주는자가 사용하는 ID
	Auth_Tag   auth_data;   // 사용자 인증 데이터.
	SysData_Tag   sysdata_data; // 일반적인 시스템 데이터.
	AlarmIns16_Tag   alarmIn_data; // 알람입력 상태 데이터.
	
	/**
	 * Payload parts are created here, so none is null after construction.
	 */
	VtShareMemSetTag() {
		auth_data = new Auth_Tag();
		sysdata_data = new SysData_Tag();
		alarmIn_data = new AlarmIns16_Tag();
	}
}
