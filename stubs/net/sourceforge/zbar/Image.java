package net.sourceforge.zbar;

/**
 * Stand-in for the ZBar Java binding: one camera frame. The formats the camera hands over (Y800,
 * GREY, NV21) all start with the width x height luminance plane, which is all the scanner reads.
 */
public class Image {
    final int width;
    final int height;
    byte[] data;

    /**
     * The format argument is ignored in this stub, unlike ZBar, which uses it.
     */
    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
