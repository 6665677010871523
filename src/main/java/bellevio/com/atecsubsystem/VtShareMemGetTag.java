package bellevio.com.atecsubsystem;

/**
 * Reader side of the shared memory pair; VtShareMemSetTag carries the data.
 */
class VtShareMemGetTag {
	int share_mem_id;  // 가져오는자가 사용하는 ID
}
