/*
 * Places one video tile and its title on an AbsoluteLayout inside a square split grid. Pixel size
 * and origin come from the split count, the tile index and the screen size. Both orientation
 * methods fill x, y, w and h, then applyLayout gives the same origin and width to the image and
 * the title.
 */
package bellevio.com.atecsubsystem;

import android.widget.AbsoluteLayout;
import android.widget.TextView;

/**
 * One video tile of DeviceView: the image, its camera title and its place in the split grid.
 * Sizes come from ActivityCommonAction.DM_WIDTH (short side) and DM_HEIGHT (long side).
 */
@SuppressWarnings("deprecation")
class Obj_UIImageView {
	CustomedImageView img;
	TextView text;
	Obj_Node_Tag obj_ptr;
	boolean is_Show;
	boolean is_PTZ;
	boolean is_Playback;
	int now_pos;
	int x, y, w, h;

	/**
	 * Portrait: 4:3 tiles in a sqrt(split) grid across the screen width, centred vertically.
	 */
	public void setCurrentSplitPortrait(int split, int pos) {
		// The (int) cast truncates, so a split that is not a square uses the smaller grid; for
		// example, 6 gives 2x2. A split of 0 makes this 0, and the division below then throws
		// ArithmeticException.
		int sqrt_split = (int) Math.sqrt(split);
		w = ActivityCommonAction.DM_WIDTH / sqrt_split;
		h = w * 3 / 4;
		int edge = (ActivityCommonAction.DM_WIDTH - w * sqrt_split) / 2;
		// Example on a 720x1280 screen with split 4 and pos 3: w = 360, h = 270, edge = 0, so x =
		// 360 and y = 640 - 270 + 270 = 640.
		x = edge + (pos % sqrt_split) * w;
		y = ActivityCommonAction.DM_HEIGHT / 2 - (h * sqrt_split) / 2 + (pos / sqrt_split) * h;
		applyLayout(pos);
	}

	/**
	 * Landscape: the grid fills the screen height (DM_WIDTH); its width is the height times the
	 * screen ratio, capped at 1.6 as DeviceView.getLandscapeRatio does, centred horizontally.
	 */
	public void setCurrentSplitLandscape(int split, int pos) {
		int sqrt_split = (int) Math.sqrt(split);
		float ratio = (float) ActivityCommonAction.DM_HEIGHT / (float) ActivityCommonAction.DM_WIDTH;
		if (ratio > 1.6f)
			ratio = 1.6f;
		h = ActivityCommonAction.DM_WIDTH / sqrt_split;
		// Example on a 720x1280 screen with split 4 and pos 3: the ratio 1.78 is capped to 1.6, h
		// = 360, w = 1152 / 2 = 576 and side = (1280 - 1152) / 2 = 64, so x = 640 and y = 360.
		w = (int) (ActivityCommonAction.DM_WIDTH * ratio) / sqrt_split;
		int side = (ActivityCommonAction.DM_HEIGHT - w * sqrt_split) / 2;
		x = side + (pos % sqrt_split) * w;
		y = (pos / sqrt_split) * h;
		applyLayout(pos);
	}

	private void applyLayout(int pos) {
		now_pos = pos;
		img.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
		// The title takes the tile's width and origin but wraps its height, so it sits over the
		// top edge of the image.
		text.setLayoutParams(new AbsoluteLayout.LayoutParams(w, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y));
	}
}
