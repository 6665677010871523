/*
 * Pairs a count with 20 model slots, all built upfront so none start null.
 */
package bellevio.com.atecsubsystem;

class _VtPtzInfo_ {
	short NumOfPtz;
	_VtPtzModel_[] PtzModel;
	
	_VtPtzInfo_() {
		PtzModel = new _VtPtzModel_[20];
		for (int i=0; i<20; i++) {
			PtzModel[i] = new _VtPtzModel_();
		}
	}
}
