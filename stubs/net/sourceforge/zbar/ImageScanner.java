package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Stand-in for the ZBar Java binding (not served by any registry): scans an Image's luminance plane
 * with ZXing (com.google.zxing:core) for any barcode it knows, QR codes included.
 */
public class ImageScanner {
    private SymbolSet results = new SymbolSet();

    /** ZXing scans the whole image itself; ZBar's scan densities have no counterpart there. */
    public void setConfig(int symbol, int config, int value) {
    }

    /** Returns the number of symbols found; getResults holds them until the next scan. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        try {
            // Only one barcode per frame is decoded here, whereas ZBar's scanImage can report
            // several symbols from one image.
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            results.add(new Symbol(result.getText()));
        } catch (NotFoundException e) {
            // no barcode in this frame
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
