package bellevio.com.atecsubsystem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/**<pre>
 * Spinner that notifies its listener also when the already selected item is selected again.
 * </pre>*/
/** @hide */
public class CustomedSpinner extends Spinner {

	public CustomedSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Spinner does not call onItemSelected when the position is unchanged, so this override calls
	 * it directly in that case.
	 */
	@Override
	public void setSelection(int position) {
		// Must be read before super.setSelection, which changes the selected position.
		boolean sameSelected = position == getSelectedItemPosition();
		super.setSelection(position);
		AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
		if (listener != null && sameSelected) {
			// Passes this spinner, the selected view and the selected item id.
			listener.onItemSelected(
					this, getSelectedView(), position, getSelectedItemId() );
		}
	}

	@Override
	public void setSelection(int position, boolean animate) {
		boolean sameSelected = position == getSelectedItemPosition();
		super.setSelection(position, animate);
		AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
		if (listener != null && sameSelected) {
			listener.onItemSelected(
					this, getSelectedView(), position, getSelectedItemId() );
		}
	}
}
