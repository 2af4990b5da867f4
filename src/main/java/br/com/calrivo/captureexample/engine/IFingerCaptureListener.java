/*
 * Callbacks from FingerEngine: status changes, on-screen finger rects, captured finger images and
 * a capture-cancel notice.
 */
package br.com.calrivo.captureexample.engine;

import android.graphics.Rect;

import br.com.calrivo.captureexample.image.ImagePointer;

import java.util.List;

public interface IFingerCaptureListener {
    void onStatusChanged(FingerEngine.E_TouchlessFingerState status);
    void OnFingerDetected(Rect[] rect);
    void onFingerCapture( List<ImagePointer> fingers);
    void onCaptureCanceled();

}
