package br.com.calrivo.captureexample.image;

/**
 * Holds one image buffer with its size and layout; every field is public and set directly.
 */
public final class ImagePointer {

    public int width;
    public int height;
    public int channels;
    public int stride;
    public byte[] data;

    /**
     * Returns the backing array itself, so writes through it change this image.
     */
    public byte[] GetDataPointer() {
        return data;
    }
}
