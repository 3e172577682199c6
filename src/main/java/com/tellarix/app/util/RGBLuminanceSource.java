/*
 * Adapts an Android Bitmap to ZXing's LuminanceSource. It computes one greyscale byte per pixel
 * once, in the constructor, and serves the whole matrix or single rows from that array. Rows are
 * stored back to back, so pixel (x, y) is at index y * width + x.
 */
package com.tellarix.app.util;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * 由Bitmap生成亮度数据的LuminanceSource
 * 
 */
public final class RGBLuminanceSource extends LuminanceSource {
  private final byte[] luminances;

  public RGBLuminanceSource(Bitmap aBitmap) {
    super(aBitmap.getWidth(), aBitmap.getHeight());
    int width = aBitmap.getWidth();
    int height = aBitmap.getHeight();
    
    // Copies the pixels as packed ARGB ints in row-major order with stride equal to width; alpha
    // is ignored below.
    int[] argb = new int[width * height];
    aBitmap.getPixels(argb, 0, width, 0, 0, width, height);
    
    luminances = new byte[width * height];
    for (int y = 0; y < height; y++) {
      int offset = y * width;
      for (int x = 0; x < width; x++) {
        int pixel = argb[offset + x];
        int red = (pixel >> 16) & 0xff;
        int green = (pixel >> 8) & 0xff;
        int blue = pixel & 0xff;
        // Grey pixels keep their channel value. Other pixels use (r + 2g + b) / 4; for example, r
        // 100, g 200, b 40 give 540 >> 2 = 135. The largest result is 255, so the (byte) cast
        // keeps all 8 bits.
        if (red == green && red == blue) {
          // Image is already greyscale, so pick any channel.
          luminances[offset + x] = (byte) red;
        } else {
          // Calculate luminance cheaply, favoring green.
          luminances[offset + x] = (byte) ((red + green + blue + green) >> 2);
        }        
      }
    }    
  }

  @Override
  public byte[] getMatrix() {
    // Returns the internal array itself, so a caller that writes into it changes this source.
    return luminances;
  }

  @Override
  public byte[] getRow(int y, byte[] row) {
    if (y < 0 || y >= getHeight()) {
      throw new IllegalArgumentException("Requested row is outside the image: " + y);
    }
    int width = getWidth();
    // A supplied row is reused when it is long enough; otherwise a new array of exactly width
    // bytes is allocated and returned.
    if (row == null || row.length < width) {
      row = new byte[width];
    }
    System.arraycopy(luminances, y * width, row, 0, width);
    return row;
  }
  
}
