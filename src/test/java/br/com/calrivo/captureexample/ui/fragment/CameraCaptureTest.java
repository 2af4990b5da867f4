/*
 * Drives CaptureFragment with a real CameraSource against Robolectric's camera, through the
 * CaptureHost helper. Each test registers cameras, grants permissions, opens the fragment and
 * creates the surface, then feeds frames built from x, y, width, height quadruples. It checks the
 * camera's parameters and focus areas, the rects and states the host records, and the images of a
 * capture. PictureCamera replaces takePicture so a capture yields a known 800x600 picture. Loops
 * re-run setUp so each case starts fresh.
 */
package br.com.calrivo.captureexample.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import br.com.calrivo.captureexample.camera.CameraSource;
import br.com.calrivo.captureexample.engine.FingerEngine;
import br.com.calrivo.captureexample.image.ImagePointer;
import br.com.calrivo.captureexample.ui.view.TouchlessView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraCaptureTest.PictureCamera.class)
public class CameraCaptureTest {
    /** Four fingers, x, y, width, height each, in the upright 480x640 picture of a frame. */
    private static final int[] FINGERS = {20, 160, 60, 320, 130, 150, 60, 330, 250, 170, 60, 300, 400, 200, 50, 240};
    /**
     * The capture picture size, used both for the delivered bytes and for the picture-size checks.
     */
    private static final int PICTURE_WIDTH = 800;
    private static final int PICTURE_HEIGHT = 600;

    /**
     * Robolectric's camera with the picture that a device takes: NV21 bytes of the picture size,
     * delivered later on the main looper as a device does.
     */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Static, so setUp can set the bytes before any camera shadow exists; every shadowed
         * camera delivers the same array.
         */
        static byte[] picture;
        @RealObject private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // Posted rather than called at once, so the picture arrives only when the main looper
            // runs, which is what CaptureHost.await waits for.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(picture, camera));
        }
    }

    private CaptureHost host;

    @Before
    public void setUp() {
        CaptureHost.addCameras();
        // Picture boxes x, y, width, height: 50,200,80,400; 200,180,80,420; 350,220,70,360;
        // 480,250,70,300. The crop sizes checked later are these widths and heights.
        PictureCamera.picture = CaptureHost.frame(PICTURE_WIDTH, PICTURE_HEIGHT,
                50, 200, 80, 400, 200, 180, 80, 420, 350, 220, 70, 360, 480, 250, 70, 300);
        host = new CaptureHost();
        host.grantPermissions();
    }

    private CaptureFragment start(TouchlessView.CaptureType type) {
        // Opening alone does not start the camera; createSurface triggers start().
        CaptureFragment fragment = host.open(type, Color.BLUE);
        host.createSurface();
        return fragment;
    }

    @Test
    public void startOpensTheBackCameraWithTheNearestPreviewSizeAndTheTorch() {
        CaptureFragment fragment = start(TouchlessView.CaptureType.FOUR_FINGERS_LEFT);
        Camera camera = host.camera();

        // CameraSource's nearest-size choice gives a 640x480 preview and an 800-wide picture, and
        // its DISPLAY_ORIENTATION gives the 90.
        assertEquals(CaptureHost.BACK_CAMERA, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        Camera.Parameters parameters = camera.getParameters();
        assertEquals(640, parameters.getPreviewSize().width);
        assertEquals(480, parameters.getPreviewSize().height);
        assertEquals(PICTURE_WIDTH, parameters.getPictureSize().width);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
        assertEquals(PICTURE_WIDTH, fragment.touchlessView.mCameraSource.getPictureSize().getWidth());
    }

    @Test
    public void previewFramesReachTheEngineAndTheirRectsComeBackMirroredForTheRightHand() {
        for (TouchlessView.CaptureType type : TouchlessView.CaptureType.values()) {
            // setUp runs again so each capture type gets a fresh host and camera; stopView at the
            // end releases the previous run.
            setUp();
            CaptureFragment fragment = start(type);
            host.sendFrame(CaptureHost.frame(CaptureHost.FRAME_WIDTH, CaptureHost.FRAME_HEIGHT, FINGERS));

            FingerEngine engine = FingerEngine.getFingerEngineInstance();
            // The engine sees the frame upright, FRAME_HEIGHT wide and FRAME_WIDTH high, and
            // reports rects scaled to its camera view size.
            float scaleX = engine.cameraViewWidth / CaptureHost.FRAME_HEIGHT;
            float scaleY = engine.cameraViewHeight / CaptureHost.FRAME_WIDTH;
            Rect[] rects = host.detections.get(0);
            assertEquals(4, rects.length);
            for (int i = 0; i < 4; i++) {
                // The right hand's frame is flipped for the engine, so its fingers come right to left.
                int f = (type == TouchlessView.CaptureType.FOUR_FINGERS_RIGHT ? 3 - i : i) * 4;
                // Each expected rect is the box's corners scaled and truncated to int.
                assertEquals(new Rect((int) (FINGERS[f] * scaleX), (int) (FINGERS[f + 1] * scaleY),
                        (int) ((FINGERS[f] + FINGERS[f + 2]) * scaleX),
                        (int) ((FINGERS[f + 1] + FINGERS[f + 3]) * scaleY)), rects[i]);
            }
            assertEquals(FingerEngine.E_TouchlessFingerState.E_TOUCHLESS_FINGER_OK, host.states.get(0));
            TextView status = fragment.mTextView;
            // Waits until the status text shows the message for a steady OK hand.
            CaptureHost.await(() -> "Mantenha os dedos parados".equals(status.getText().toString()));
            fragment.touchlessView.stopView();
        }
    }

    @Test
    public void okFramesFocusOnTheFingersAndAfterTheFocusRoundsFramesCarryFocus() {
        start(TouchlessView.CaptureType.FOUR_FINGERS_LEFT);
        // With no wait time, only the focus rounds hold back a capture.
        FingerEngine.getFingerEngineInstance().setTimeToCapture(0);
        Camera camera = host.camera();
        byte[] frame = CaptureHost.frame(CaptureHost.FRAME_WIDTH, CaptureHost.FRAME_HEIGHT, FINGERS);

        // Each OK frame requests autofocus on the last finger; the success callback ends the
        // round, and no capture happens during the three rounds.
        for (int round = 0; round < 3; round++) {
            host.sendFrame(frame);
            assertTrue(shadowOf(camera).hasRequestedAutoFocus());
            // The last finger's box, x 400..450 and y 200..440 upright, in the camera's area space.
            Rect area = camera.getParameters().getFocusAreas().get(0).rect;
            // left 200 * 2000 / 640 - 1000 = -375, top (480 - 450) * 2000 / 480 - 1000 = -875,
            // right 440 gives 375, bottom (480 - 400) gives 333 - 1000 = -667.
            assertEquals(new Rect(-375, -875, 375, -667), area);
            assertTrue(host.captures.isEmpty());
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
        }
        host.sendFrame(frame);
        // After the three rounds, the next OK frame leads to a capture.
        CaptureHost.await(() -> !host.captures.isEmpty());
    }

    @Test
    public void withAMinimumOfOneFingerAOneFingerFrameIsFocusedOnAndTheNextFrameIsHandled() {
        start(TouchlessView.CaptureType.FOUR_FINGERS_LEFT);
        FingerEngine.getFingerEngineInstance().setMinFingerToCapture(1);
        Camera camera = host.camera();
        // The single box equals the last box of FINGERS, so the focus area matches the four-finger
        // test's.
        byte[] frame = CaptureHost.frame(CaptureHost.FRAME_WIDTH, CaptureHost.FRAME_HEIGHT, 400, 200, 50, 240);

        host.sendFrame(frame);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertEquals(new Rect(-375, -875, 375, -667), camera.getParameters().getFocusAreas().get(0).rect);
        host.sendFrame(frame);
        // The second frame is handled rather than skipped, and the second recorded state is OK.
        assertEquals(FingerEngine.E_TouchlessFingerState.E_TOUCHLESS_FINGER_OK, host.states.get(1));
    }

    @Test
    public void aCaptureTakesThePictureGivesTheImagesAndReleasesTheCamera() {
        // One full capture per output type, each on a fresh host.
        for (TouchlessView.OutputType output : TouchlessView.OutputType.values()) {
            setUp();
            CaptureFragment fragment = start(TouchlessView.CaptureType.FOUR_FINGERS_LEFT);
            fragment.touchlessView.setOutputType(output);
            Camera camera = host.camera();
            FingerEngine.getFingerEngineInstance().setTimeToCapture(0);
            byte[] frame = CaptureHost.frame(CaptureHost.FRAME_WIDTH, CaptureHost.FRAME_HEIGHT, FINGERS);
            for (int round = 0; round < 3; round++) {
                host.sendFrame(frame);
                shadowOf(camera).invokeAutoFocusCallback(true, camera);
            }
            host.sendFrame(frame);
            CaptureHost.await(() -> !host.captures.isEmpty());

            List<ImagePointer> images = host.captures.get(0);
            ImagePointer picture = images.get(0);
            // The picture comes back upright, 600 wide and 800 high, at four bytes per pixel: 600
            // * 800 * 4 = 1920000.
            assertEquals(PICTURE_HEIGHT, picture.width);
            assertEquals(PICTURE_WIDTH, picture.height);
            assertEquals(PICTURE_HEIGHT * PICTURE_WIDTH * 4, picture.data.length);
            // ONLY_CAPTURE gives just the picture. The other output types add one crop per box, in
            // box order, sized as the boxes set in setUp.
            if (output == TouchlessView.OutputType.ONLY_CAPTURE) {
                assertEquals(1, images.size());
            } else {
                assertEquals(5, images.size());
                int[][] crops = {{80, 400}, {80, 420}, {70, 360}, {70, 300}};
                for (int i = 0; i < 4; i++) {
                    assertArrayEquals(crops[i], new int[]{images.get(i + 1).width, images.get(i + 1).height});
                    assertEquals((byte) 200, images.get(i + 1).data[0]);
                }
            }
            // After a capture the camera is released and the view drops its CameraSource.
            assertTrue(shadowOf(camera).isReleased());
            assertNull(fragment.touchlessView.mCameraSource);
        }
    }

    @Test
    public void startingWithTheOverlayACameraThatCannotBeOpenedThrows() {
        CaptureFragment fragment = start(TouchlessView.CaptureType.FOUR_FINGERS_LEFT);
        CameraSource source = fragment.touchlessView.mCameraSource;
        // release() nulls the source's camera, and clearing the camera info leaves no camera for
        // getIdForFacing to find. start() then reaches createCamera, which throws IOException.
        source.release();
        ShadowCamera.clearCameraInfo();

        assertThrows(IOException.class, () -> fragment.touchlessView.start(source, fragment.mGraphicOverlay));
    }

    @Test
    public void pauseStopsAndRestartCameraSourceRestartsThePreview() {
        CaptureFragment fragment = start(TouchlessView.CaptureType.FOUR_FINGERS_LEFT);
        Camera first = host.camera();

        // Pausing the activity stops and releases the camera and reports the stopped state last.
        host.controller.pause();
        assertFalse(shadowOf(first).isPreviewing());
        assertTrue(shadowOf(first).isReleased());
        assertEquals(FingerEngine.E_TouchlessFingerState.E_TOUCHLESS_FINGER_STOPPED,
                host.states.get(host.states.size() - 1));

        // Restarting opens a new camera object with its preview running, while the same fragment
        // stays in place.
        fragment.restartCameraSource();
        Camera second = host.camera();
        assertNotSame(first, second);
        assertTrue(shadowOf(second).isPreviewing());
        assertSame(fragment, host.fragment());
    }
}
