/*
 * Image view that logs instead of drawing when handed a null canvas, and catches any exception
 * thrown by the default drawing, logging one fixed message whatever the exception was.
 */
package bellevio.com.atecsubsystem;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**<pre>
 * ImageView that logs drawing errors instead of crashing.
 * </pre>*/
/** @hide */
public class CustomedImageView extends ImageView{

	public CustomedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected synchronized void onDraw(Canvas canvas){
		try{
			if (canvas != null)
				super.onDraw(canvas);
			else
				Log.e("asd", "canvas = null");
		}catch(Exception e){
			Log.e("asd", "MyImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
		}
	}
}
