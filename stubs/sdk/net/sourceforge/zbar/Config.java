/*
 * Stand-in for the ZBar bar code reader (net.sourceforge.zbar, served only inside the zbar AAR
 * with a native library that cannot load under Robolectric). Config: the scanner settings the
 * app passes to ImageScanner.setConfig. ImageScanner hands the decoding on to ZXing.
 */
package net.sourceforge.zbar;

public class Config {
    public static final int ENABLE = 0;
    public static final int X_DENSITY = 256;
    public static final int Y_DENSITY = 257;
}
