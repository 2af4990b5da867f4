/*
 * Picks the left or right capture fragment from the capture type, hands it the color and listener,
 * and adds it to the given container in one committed transaction. With a null listener it only
 * logs an error and changes nothing.
 */
package br.com.calrivo.captureexample.ui.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;

import br.com.calrivo.captureexample.engine.IFingerCaptureListener;
import br.com.calrivo.captureexample.ui.view.TouchlessView;

/**
 * Creating one adds a capture fragment for the chosen hand into the container containerId of the
 * given activity.
 */
public class CaptureView {

    public  CaptureView(Activity activity, IFingerCaptureListener listener, int colorPrimary, int containerId, TouchlessView.CaptureType captureType) {
        addDetectionFragment(activity, listener, colorPrimary, containerId, captureType);
    }

    private void addDetectionFragment(Activity activity, IFingerCaptureListener listener, int colorPrimary, int containerId, TouchlessView.CaptureType captureType) {
        if (checkListenerNotNull(listener)) {
            // Portrait is locked only when a fragment will be added; the fragments' overlay code
            // swaps width and height on that basis.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            CaptureFragment captureFragment = null;
            // FOUR_FINGERS_LEFT gets the left fragment and every other type falls through to the
            // right one; captureType must not be null, since a switch on a null enum throws.
            switch(captureType) {
                case FOUR_FINGERS_LEFT:
                    captureFragment = new LeftCaptureFragment();
                    break;
                case FOUR_FINGERS_RIGHT:
                default:
                    captureFragment = new RightCaptureFragment();
            }
            captureFragment.setColorPrimary(colorPrimary);
            captureFragment.setCaptureListener(listener);

            // Added under the tag CaptureFragment; the commit runs asynchronously, so the fragment
            // is not yet attached when the constructor returns.
            activity.getFragmentManager().beginTransaction().add(containerId, captureFragment, "CaptureFragment").commit();
        }
    }

    private boolean checkListenerNotNull(IFingerCaptureListener listener) {
        if (listener == null) {
            Log.e("CaptureView", "IFingerCaptureListener not found.");
            return false;
        }
        return true;
    }

    public interface OnBackPressedListener {
        void onBackPressed();
    }
}
