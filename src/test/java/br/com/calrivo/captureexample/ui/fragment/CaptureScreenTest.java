/*
 * Robolectric tests that open the capture screen through CaptureView into a CaptureHost's
 * container and check the result: layout and colours per hand, no screen for a null listener,
 * overlay colour per engine status, the cancel path, the camera permission result, and activity
 * teardown. The camera tests call addCameras, grantPermissions, open and then createSurface in
 * that order, since the preview only starts once the surface exists. Native graphics mode makes
 * drawing onto a Bitmap produce real pixels, which drawnColour reads.
 */
package br.com.calrivo.captureexample.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import br.com.calrivo.captureexample.R;
import br.com.calrivo.captureexample.engine.FingerEngine;
import br.com.calrivo.captureexample.ui.view.TouchlessView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureScreenTest {

    @Test
    public void opensEachHandWithItsGuideColourAndCaptureType() {
        // A fresh host per type keeps each fragment in its own activity, so the lookup by tag and
        // the container's first child cannot find an earlier iteration's screen.
        for (TouchlessView.CaptureType type : TouchlessView.CaptureType.values()) {
            CaptureHost host = new CaptureHost();
            CaptureFragment fragment = host.open(type, Color.BLUE);

            // Only FOUR_FINGERS_LEFT expects the left fragment and left-hand guide; every other
            // type must yield RightCaptureFragment.
            boolean left = type == TouchlessView.CaptureType.FOUR_FINGERS_LEFT;
            assertTrue(left ? fragment instanceof LeftCaptureFragment : fragment instanceof RightCaptureFragment);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
            assertSame(fragment.getView(), host.container.getChildAt(0));
            ImageView guide = fragment.getView().findViewById(R.id.imageView);
            // getCreatedFromResId tells which drawable resource the guide image was inflated from.
            assertEquals(left ? R.drawable.left_hand_white : R.drawable.right_hand_white,
                    shadowOf(guide.getDrawable()).getCreatedFromResId());
            assertEquals(Color.BLUE, ((ColorDrawable) fragment.mTextView.getBackground()).getColor());
            assertEquals(Color.BLUE, ((ColorDrawable) fragment.cancelButton.getBackground()).getColor());
            assertEquals("Cancelar", fragment.cancelButton.getText().toString());
            assertEquals(type, ReflectionHelpers.getField(fragment.touchlessView, "captureType"));
        }
    }

    @Test
    public void nullListenerAddsNothing() {
        CaptureHost host = new CaptureHost();
        new CaptureView(host.activity, null, Color.BLUE, host.container.getId(),
                TouchlessView.CaptureType.FOUR_FINGERS_LEFT);
        // The main looper is run before the checks, so an empty container means no transaction was
        // committed, not one still pending.
        CaptureHost.idle();
        assertNull(host.fragment());
        assertEquals(0, host.container.getChildCount());
    }

    @Test
    public void detectedFingersAreDrawnGreenWhenOkAndRedOtherwiseAndReachTheListener() {
        CaptureHost.addCameras();
        CaptureHost host = new CaptureHost();
        host.grantPermissions();
        CaptureFragment fragment = host.open(TouchlessView.CaptureType.FOUR_FINGERS_LEFT, Color.BLUE);
        host.createSurface();

        FingerEngine engine = FingerEngine.getFingerEngineInstance();
        Rect[] rects = {new Rect(40, 100, 80, 300)};
        // The status is passed as an ordinal, and the fragment picks the box colour from the
        // status the engine last reported, so the same rectangles are drawn green here and red
        // after the TOO_FAR status below.
        engine.StatusEventHandler(FingerEngine.E_TouchlessFingerState.E_TOUCHLESS_FINGER_OK.ordinal());
        fragment.OnFingerDetected(rects);
        assertEquals(Color.GREEN, drawnColour(fragment, rects[0]));
        // assertSame shows the fragment hands the listener the very array it received.
        assertSame(rects, host.detections.get(0));

        engine.StatusEventHandler(FingerEngine.E_TouchlessFingerState.E_TOUCHLESS_FINGER_TOO_FAR.ordinal());
        fragment.OnFingerDetected(rects);
        assertEquals(Color.RED, drawnColour(fragment, rects[0]));
        assertEquals(2, host.detections.size());
    }

    /**
     * The colour the overlay paints at the centre of the finger's box.
     */
    private static int drawnColour(CaptureFragment fragment, Rect finger) {
        // The bitmap matches the overlay's size. The box is given in frame coordinates, so its
        // centre is mapped through the finger graphic's translation: for the box (40, 100, 80,
        // 300) the centre (60, 200) is translated before the pixel is read.
        Bitmap bitmap = Bitmap.createBitmap(fragment.mGraphicOverlay.getWidth(),
                fragment.mGraphicOverlay.getHeight(), Bitmap.Config.ARGB_8888);
        fragment.mGraphicOverlay.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) fragment.mFingerGraphic.translateX(finger.centerX()),
                (int) fragment.mFingerGraphic.translateY(finger.centerY()));
    }

    @Test
    public void cancelButtonRemovesTheScreenStopsTheCameraAndTellsTheListener() {
        CaptureHost.addCameras();
        CaptureHost host = new CaptureHost();
        host.grantPermissions();
        CaptureFragment fragment = host.open(TouchlessView.CaptureType.FOUR_FINGERS_RIGHT, Color.BLUE);
        host.createSurface();
        // The camera is fetched before the click because afterwards both host.fragment() and the
        // camera source are null, and camera() goes through them.
        Camera camera = host.camera();
        assertTrue(shadowOf(camera).isPreviewing());

        fragment.cancelButton.performClick();
        // Removing the fragment is a transaction that only runs when the main looper is idled.
        CaptureHost.idle();

        assertNull(host.fragment());
        assertEquals(0, host.container.getChildCount());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(fragment.touchlessView.mCameraSource);
        assertEquals(1, host.canceled);
    }

    @Test
    public void aDeniedPermissionLeavesTheCameraClosedAndAGrantedOneStartsIt() {
        CaptureHost.addCameras();
        CaptureHost host = new CaptureHost();
        CaptureFragment fragment = host.open(TouchlessView.CaptureType.FOUR_FINGERS_LEFT, Color.BLUE);
        String[] permissions = {Manifest.permission.CAMERA};

        // With the permission denied, no camera source is created.
        fragment.onRequestPermissionsResult(109, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(fragment.touchlessView.mCameraSource);

        // The shadow application must hold the permission too, or the camera would still not open
        // after the granted result.
        host.grantPermissions();
        fragment.onRequestPermissionsResult(109, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        host.createSurface();
        assertTrue(shadowOf(host.camera()).isPreviewing());
    }

    @Test
    public void destroyingTheActivityCommitsNothingAndThrowsNothing() {
        CaptureHost host = new CaptureHost();
        CaptureFragment fragment = host.open(TouchlessView.CaptureType.FOUR_FINGERS_LEFT, Color.BLUE);
        // Pausing, stopping and destroying must neither report a cancel to the listener nor leave
        // the fragment attached.
        host.controller.pause().stop().destroy();
        assertEquals(0, host.canceled);
        assertFalse(fragment.isAdded());
    }
}
