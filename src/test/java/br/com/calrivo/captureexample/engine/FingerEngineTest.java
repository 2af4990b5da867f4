/*
 * Exercises FingerEngine directly, with no camera or screen. Before each test the engine instance
 * is initialised with the Robolectric application and started. Two listeners are then hooked up,
 * recording every status, every captured list and every should-capture flag. The tests feed
 * synthetic NV21 pictures built by fingers(n) and check the resulting state, the callbacks and the
 * engine's fingers list.
 */
package br.com.calrivo.captureexample.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import br.com.calrivo.captureexample.image.ImagePointer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FingerEngineTest {
    /**
     * Upright size of the picture; the stored rows are HEIGHT (640) bytes wide.
     */
    private static final int WIDTH = 480;
    private static final int HEIGHT = 640;

    /**
     * JUnit builds a new test instance per test method, so these recordings start empty each time.
     */
    private final List<FingerEngine.E_TouchlessFingerState> states = new ArrayList<>();
    private final List<List<ImagePointer>> captures = new ArrayList<>();
    private final List<Boolean> shouldCapture = new ArrayList<>();
    private FingerEngine engine;

    private final IFingerCaptureListener listener = new IFingerCaptureListener() {
        @Override
        public void onStatusChanged(FingerEngine.E_TouchlessFingerState status) {
            states.add(status);
        }

        @Override
        public void OnFingerDetected(Rect[] rect) {
        }

        @Override
        public void onFingerCapture(List<ImagePointer> fingers) {
            captures.add(new ArrayList<>(fingers));
        }

        @Override
        public void onCaptureCanceled() {
        }
    };

    @Before
    public void setUp() {
        // The listeners are registered after start(), so any event fired during init or start is
        // not recorded.
        engine = FingerEngine.getFingerEngineInstance();
        engine.init(RuntimeEnvironment.getApplication());
        engine.start();
        FingerEngine.setFingerCaptureListener(listener);
        FingerEngine.setOnBooleanChangeListener(shouldCapture::add);
    }

    /**
     * An upright WIDTH x HEIGHT picture, stored HEIGHT wide as the camera does, with one finger
     * 60 wide and 320 high in each of the first n of its four columns.
     */
    private static byte[] fingers(int n) {
        // 480 * 640 * 3 / 2 = 460800 bytes, an NV21 buffer whose chroma part stays zero.
        byte[] picture = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int finger = 0; finger < n; finger++) {
            // Finger k spans upright x 120k+30 to 120k+89 and y 160 to 479, so it is 60 wide and
            // 320 high.
            for (int x = finger * 120 + 30; x < finger * 120 + 90; x++) {
                for (int y = 160; y < 480; y++) {
                    // Upright (x, y) is stored at row WIDTH - 1 - x, column y. For x 30, y 160,
                    // that is 449 * 640 + 160 = 287520.
                    picture[(WIDTH - 1 - x) * HEIGHT + y] = (byte) 255;
                }
            }
        }
        return picture;
    }

    @Test
    public void tuningTheMinimumOfFingersAndTheTimeToCapture() {
        // Defaults: four fingers, and 1000 time units before a capture is signalled.
        assertEquals(4, engine.getMinFingerToCapture());
        assertEquals(1000, engine.getTimeToCapture());
        byte[] twoFingers = fingers(2);

        // Two fingers are below the minimum of four, so the state reports missing fingers.
        engine.sendImage(twoFingers, 0, WIDTH, HEIGHT, true);
        assertEquals(FingerEngine.E_TouchlessFingerState.E_TOUCHLESS_FINGER_MISSING_FINGERS, engine.getState());

        engine.setMinFingerToCapture(2);
        assertEquals(2, engine.getMinFingerToCapture());
        engine.sendImage(twoFingers, 0, WIDTH, HEIGHT, true);
        assertEquals(FingerEngine.E_TouchlessFingerState.E_TOUCHLESS_FINGER_OK, engine.getState());
        // The state is OK, but no flag is raised yet because the 1000 wait has not elapsed.
        assertTrue("a second has not passed", shouldCapture.isEmpty());

        engine.setTimeToCapture(0);
        assertEquals(0, engine.getTimeToCapture());
        // Even with no wait, a frame whose last argument is false raises no flag.
        engine.sendImage(twoFingers, 0, WIDTH, HEIGHT, false);
        assertTrue("no focus, no capture", shouldCapture.isEmpty());
        engine.sendImage(twoFingers, 0, WIDTH, HEIGHT, true);
        // Exactly one true flag is raised, and the engine's getter agrees.
        assertEquals(List.of(true), shouldCapture);
        assertTrue(engine.getShouldCapture());
    }

    @Test
    public void statusEventHandlerMapsEachOrdinalToItsState() {
        for (FingerEngine.E_TouchlessFingerState state : FingerEngine.E_TouchlessFingerState.values()) {
            // Each ordinal maps back to the state with that ordinal, and the listener receives
            // them in declaration order.
            engine.StatusEventHandler(state.ordinal());
            assertSame(state, engine.getState());
        }
        assertEquals(List.of(FingerEngine.E_TouchlessFingerState.values()), states);

        // With no listener the state still updates and nothing throws.
        FingerEngine.setFingerCaptureListener(null);
        engine.StatusEventHandler(FingerEngine.E_TouchlessFingerState.E_TOUCHLESS_FINGER_TOO_FAR.ordinal());
        assertSame(FingerEngine.E_TouchlessFingerState.E_TOUCHLESS_FINGER_TOO_FAR, engine.getState());
        // An ordinal of 8 lies past the last state and throws rather than being ignored.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> engine.StatusEventHandler(8));
    }

    @Test
    public void getPictureImageAppendsWhileSegmentationClearsFirst() {
        byte[] picture = fingers(4);
        // A 10-byte buffer is too short for a 480x640 picture and produces no capture callback.
        engine.getPictureImage(new byte[10], 0, WIDTH, HEIGHT);
        assertTrue("nothing to give", captures.isEmpty());

        // Each call appends to the engine's fingers list instead of replacing it, so the second
        // callback carries two images.
        engine.getPictureImage(picture, 0, WIDTH, HEIGHT);
        engine.getPictureImage(picture, 0, WIDTH, HEIGHT);
        assertEquals(2, engine.fingers.size());
        assertEquals(2, captures.get(1).size());
        ImagePointer image = engine.fingers.get(0);
        // The picture comes back upright (480 wide, 640 high) with four channels per pixel.
        assertEquals(WIDTH, image.width);
        assertEquals(HEIGHT, image.height);
        assertEquals(4, image.channels);

        // Segmentation clears the list, then adds the whole picture plus one 60x320 crop per drawn
        // finger, making five.
        engine.segmentation(picture, 0, WIDTH, HEIGHT);
        assertEquals(5, engine.fingers.size());
        for (ImagePointer finger : engine.fingers.subList(1, 5)) {
            assertEquals(60, finger.width);
            assertEquals(320, finger.height);
        }
    }
}
