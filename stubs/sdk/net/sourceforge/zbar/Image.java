/*
 * Stand-in for the ZBar bar code reader (net.sourceforge.zbar, served only inside the zbar AAR
 * with a native library that cannot load under Robolectric). Image: a camera frame to scan; only
 * the grey "Y800" format (one luminance byte a pixel, as the Y plane of an NV21 preview frame)
 * is read.
 */
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
