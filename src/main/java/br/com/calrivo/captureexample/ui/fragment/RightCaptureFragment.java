/*
 * Capture screen for the right hand, matching LeftCaptureFragment except for the right-hand image
 * and the FOUR_FINGERS_RIGHT capture type. It forwards every engine callback to the outer
 * listener, updates the status text through the view's queue, and on each detection redraws the
 * finger rectangles, green when the engine state is E_TOUCHLESS_FINGER_OK and red otherwise.
 */
package br.com.calrivo.captureexample.ui.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import br.com.calrivo.captureexample.R;
import br.com.calrivo.captureexample.engine.FingerEngine;
import br.com.calrivo.captureexample.image.ImagePointer;
import br.com.calrivo.captureexample.ui.view.TouchlessView;
import br.com.calrivo.captureexample.utils.FingerGraphic;

import com.google.android.gms.common.images.Size;

import java.util.List;

public class RightCaptureFragment extends CaptureFragment {

    private ImageView mImageView;

    @Override
    protected void extendOnViewCreated(View parent, Bundle savedInstanceState) {
        mImageView = parent.findViewById(R.id.imageView);
        if (mImageView != null) {
            mImageView.setImageResource(R.drawable.right_hand_white);
        }
        // Set here, before the base class registers for events, so detection starts with the
        // right-hand type.
        touchlessView.setCaptureType(TouchlessView.CaptureType.FOUR_FINGERS_RIGHT);
    }

    @Override
    public void onFingerCapture(List<ImagePointer> images) {
        fingerCaptureListener.onFingerCapture(images);
    }

    @Override
    public void onCaptureCanceled() {
        fingerCaptureListener.onCaptureCanceled();
    }

    @Override
    public void onStatusChanged(final FingerEngine.E_TouchlessFingerState state) {
        if (mTextView != null) {
            // post runs the text change on the view's thread no matter which thread called
            // onStatusChanged.
            mTextView.post(new Runnable() {
                @Override
                public void run() {
                    mTextView.setText(GetMessage(state));
                }
            });
        }
        fingerCaptureListener.onStatusChanged(state);
    }

    @Override
    public void OnFingerDetected(Rect[] fingerRect) {
        FingerEngine fingerEngine = FingerEngine.getFingerEngineInstance();
        Size previewSize = new Size((int) fingerEngine.cameraViewWidth, (int) fingerEngine.cameraViewHeight);
        // The state is read from the engine at draw time and decides the rectangle color below.
        FingerEngine.E_TouchlessFingerState fingerState = fingerEngine.getState();
        if (mGraphicOverlay != null) {
            // Compares against the engine width but passes the smaller side first: a 1280 x 720
            // view becomes setCameraInfo(720, 1280, facing) for portrait.
            if (mGraphicOverlay.mPreviewWidth != previewSize.getWidth()) {
                int min = Math.min(previewSize.getWidth(), previewSize.getHeight());
                int max = Math.max(previewSize.getWidth(), previewSize.getHeight());
                // Swap width and height sizes when in portrait, since it will be rotated by 90 degrees
                if (mGraphicOverlay != null) {
                    mGraphicOverlay.setCameraInfo(min, max, touchlessView.mCameraSource.getCameraFacing());
                }
            }

            // A fresh FingerGraphic after clear leaves one graphic, so rectangles from the
            // previous detection disappear.
            mGraphicOverlay.clear();

            mFingerGraphic = new FingerGraphic(mGraphicOverlay);
            mGraphicOverlay.add(mFingerGraphic);
        }

        if (mFingerGraphic != null) {
            if (fingerState == FingerEngine.E_TouchlessFingerState.E_TOUCHLESS_FINGER_OK) {
                mFingerGraphic.updateFingerRects(fingerRect, Color.GREEN);
            } else {
                mFingerGraphic.updateFingerRects(fingerRect, Color.RED);
            }
        }
        // The outer listener receives the rectangles after the overlay has been updated.
        fingerCaptureListener.OnFingerDetected(fingerRect);
    }
}
