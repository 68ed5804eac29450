/*
 * Stand-in for the ZBar bar code reader (net.sourceforge.zbar, served only inside the zbar AAR
 * with a native library that cannot load under Robolectric). ImageScanner hands the decoding of
 * a grey frame on to ZXing (com.google.zxing), limited to the symbologies enabled through
 * setConfig; the scan densities are accepted and left to ZXing, which reads the rows it needs.
 */
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
    /** ZBar symbology -> the ZXing format that reads it. */
    private static final Map<Integer, BarcodeFormat> FORMATS = new LinkedHashMap<>();

    static {
        FORMATS.put(Symbol.EAN8, BarcodeFormat.EAN_8);
        FORMATS.put(Symbol.UPCE, BarcodeFormat.UPC_E);
        FORMATS.put(Symbol.UPCA, BarcodeFormat.UPC_A);
        FORMATS.put(Symbol.EAN13, BarcodeFormat.EAN_13);
        FORMATS.put(Symbol.I25, BarcodeFormat.ITF);
        FORMATS.put(Symbol.DATABAR, BarcodeFormat.RSS_14);
        FORMATS.put(Symbol.DATABAR_EXP, BarcodeFormat.RSS_EXPANDED);
        FORMATS.put(Symbol.CODABAR, BarcodeFormat.CODABAR);
        FORMATS.put(Symbol.CODE39, BarcodeFormat.CODE_39);
        FORMATS.put(Symbol.PDF417, BarcodeFormat.PDF_417);
        FORMATS.put(Symbol.QRCODE, BarcodeFormat.QR_CODE);
        FORMATS.put(Symbol.CODE93, BarcodeFormat.CODE_93);
        FORMATS.put(Symbol.CODE128, BarcodeFormat.CODE_128);
    }

    private final List<Integer> enabled = new ArrayList<>(FORMATS.keySet());
    private List<Symbol> results = Collections.emptyList();

    /** symbology NONE (0) sets every symbology; only ENABLE changes what is read. */
    public void setConfig(int symbology, int config, int value) throws IllegalArgumentException {
        // Every setting but ENABLE is dropped here, so X_DENSITY and Y_DENSITY change nothing,
        // unlike ZBar, where they set the spacing of the scan lines.
        if (config != Config.ENABLE) {
            return;
        }
        for (Integer s : FORMATS.keySet()) {
            if (symbology == Symbol.NONE || symbology == s) {
                enabled.remove(s);
                if (value != 0) {
                    enabled.add(s);
                }
            }
        }
    }

    /** The number of bar codes found in the frame (0 or 1); getResults gives them. */
    public int scanImage(Image image) {
        results = Collections.emptyList();
        if (image.data == null || enabled.isEmpty()
                || !("Y800".equals(image.format) || "GREY".equals(image.format))) {
            return 0;
        }
        List<BarcodeFormat> formats = new ArrayList<>();
        for (Integer s : enabled) {
            formats.add(FORMATS.get(s));
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            // ZXing yields one bar code per decode, so this returns 0 or 1, while ZBar's scanImage
            // counts every symbol it finds in the frame.
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(image.data, image.width, image.height, 0, 0, image.width,
                            image.height, false))), hints);
            for (Map.Entry<Integer, BarcodeFormat> f : FORMATS.entrySet()) {
                if (f.getValue() == result.getBarcodeFormat()) {
                    results = Collections.singletonList(new Symbol(f.getKey(), result.getText()));
                }
            }
        } catch (ReaderException e) {
            // no bar code in this frame
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return new SymbolSet(results);
    }
}
