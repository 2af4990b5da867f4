/*
 * Reverses the row order of an NV21 frame into a new array of the same length, copying each luma
 * byte and the interleaved chroma pair that covers it.
 */
package br.com.calrivo.captureexample.image;

public class NV21 {

    public static byte[] yFlip(byte[] data, int width, int height) {
        int size = data.length;
        byte[] mirrored = new byte[size];
        int i, j;
        for (i = 0; i < width; i++) {
            for (j = 0; j < height; j++) {
                final int srcRow = height - j - 1;
                mirrored[j * width + i] = data[srcRow * width + i]; //Y
                // Chroma rows are half height and pairs cover two columns, so with width 4, i 3
                // and srcRow 1: srcIdx = 8 + (0 * 2 + 1) * 2 = 10.
                final int uvp = width * height,
                        i2 = i >> 1,
                        width2 = width >> 1,
                        srcIdx = uvp + ((srcRow >> 1) * width2 + i2) * 2,
                        mirIdx = uvp + (width2 * (j >> 1) + i2) * 2;
                // interleaved chroma pair
                mirrored[mirIdx] = data[srcIdx];
                mirrored[mirIdx + 1] = data[srcIdx + 1];
            }
        }
        return mirrored;
    }

}
