package net.sourceforge.zbar;

/**
 * Stand-in for the ZBar Java binding (not served by any registry): the configuration keys
 * ScanQRCode sets. Decoding is handed to ZXing (see ImageScanner).
 */
public class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
