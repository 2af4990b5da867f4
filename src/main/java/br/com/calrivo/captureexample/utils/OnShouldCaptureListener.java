/*
 * Lets the finger processor ask its owner to take a picture.
 */
package br.com.calrivo.captureexample.utils;

public interface OnShouldCaptureListener {
    void onShouldCapture(final boolean ok);
}
