/*
 * Renders a string as a QR code bitmap. ZXing encodes it in UTF-8 into a bit matrix, dark modules
 * become opaque near-black pixels and light ones stay fully transparent. The result is then
 * cropped to remove most of the quiet-zone margin.
 */
package com.tellarix.app.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public final class EncodingHandler {

    /**
     * Full alpha in ARGB; pixel entries that are never set stay 0, which is transparent.
     */
    private static final int BLACK = 0xff232323;

    public static Bitmap createQrCodeBitmap(String str,
                                            int requestedWidth, int requestedHeight) throws WriterException {
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE,
                requestedWidth, requestedHeight, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        int startX = 0;
        int startY = 0;
        // Records the first dark pixel in row-major order, which is taken as the top-left edge of
        // the code.
        boolean first = false;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    if (!first) {
                        startX = x;
                        first = true;
                        startY = y;
                    }
                    pixels[y * width + x] = BLACK;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // trim the quiet zone, keeping a one pixel border
        if (startX > 1) {
            // The crop assumes equal margins on all sides. Example: a 300x300 matrix whose first
            // dark pixel is at (20,20) gives startX 19 and a 262x262 crop from (19,19). Margins of
            // 0 or 1 pixel are left uncropped.
            startX -= 1;
            startY -= 1;
            // Skips the crop when the first dark row is 0, because startY would then have dropped
            // to -1.
            if (startX >= 0 && startY >= 0) {
                bitmap = Bitmap
                        .createBitmap(bitmap, startX, startY, width - 2
                                * startX, height - 2 * startY);
            }
        }
        return bitmap;

    }
}
