/*
 * Pairs a decoded bitmap with the device name it belongs to.
 */
package bellevio.com.atecsubsystem;

import android.graphics.Bitmap;

class FrameImgObj 
{
	Bitmap m_img;
	String m_devName;
}
