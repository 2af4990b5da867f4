package br.com.calrivo.captureexample.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import br.com.calrivo.captureexample.engine.FingerEngine;
import br.com.calrivo.captureexample.engine.IFingerCaptureListener;
import br.com.calrivo.captureexample.image.ImagePointer;
import br.com.calrivo.captureexample.ui.view.TouchlessView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host app's part in the tests: an activity with one container, a listener that records what
 * it hears, and the camera device and surface that Robolectric stands in for.
 */
class CaptureHost implements IFingerCaptureListener {
    static final int FRAME_WIDTH = 640;
    static final int FRAME_HEIGHT = 480;
    static final int BACK_CAMERA = 1;

    final List<FingerEngine.E_TouchlessFingerState> states = new CopyOnWriteArrayList<>();
    final List<Rect[]> detections = new CopyOnWriteArrayList<>();
    final List<List<ImagePointer>> captures = new CopyOnWriteArrayList<>();
    int canceled;

    final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
    final Activity activity = controller.setup().get();
    final FrameLayout container = new FrameLayout(activity);

    CaptureHost() {
        container.setId(View.generateViewId());
        activity.setContentView(container);
    }

    /**
     * A device with a front camera (id 0) and a back camera (id 1) whose flash has a torch.
     */
    static void addCameras() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(BACK_CAMERA, back);
        Camera camera = Camera.open(BACK_CAMERA);
        shadowOf(camera.getParameters()).setSupportedFlashModes(
                Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.release();
    }

    void grantPermissions() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    CaptureFragment open(TouchlessView.CaptureType type, int colorPrimary) {
        new CaptureView(activity, this, colorPrimary, container.getId(), type);
        idle();
        return fragment();
    }

    CaptureFragment fragment() {
        return (CaptureFragment) activity.getFragmentManager().findFragmentByTag("CaptureFragment");
    }

    /**
     * Creates the preview surface, as the system does once the view is shown.
     */
    void createSurface() {
        SurfaceView surface = (SurfaceView) fragment().touchlessView.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    Camera camera() {
        return ReflectionHelpers.getField(fragment().touchlessView.mCameraSource, "mCamera");
    }

    /**
     * Hands one preview frame to the camera's callback and waits until the engine has handled it.
     */
    void sendFrame(byte[] frame) {
        Object processor = ReflectionHelpers.getField(fragment().touchlessView.mCameraSource, "mProcessor");
        java.util.concurrent.Semaphore busy = ReflectionHelpers.getField(processor, "busy");
        int before = detections.size();
        shadowOf(camera()).invokePreviewCallback(frame);
        await(() -> detections.size() > before && busy.availablePermits() == 1);
    }

    /**
     * An NV21 frame of the camera's landscape layout holding the given fingers, each x, y, width,
     * height in the upright picture that the engine reads (x across the frame's height).
     */
    static byte[] frame(int width, int height, int... fingers) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int i = 0; i < fingers.length; i += 4) {
            for (int x = fingers[i]; x < fingers[i] + fingers[i + 2]; x++) {
                for (int y = fingers[i + 1]; y < fingers[i + 1] + fingers[i + 3]; y++) {
                    nv21[(height - 1 - x) * width + y] = (byte) 200;
                }
            }
        }
        return nv21;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for five seconds at most.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Override
    public void onStatusChanged(FingerEngine.E_TouchlessFingerState status) {
        states.add(status);
    }

    @Override
    public void OnFingerDetected(Rect[] rect) {
        detections.add(rect);
    }

    @Override
    public void onFingerCapture(List<ImagePointer> fingers) {
        captures.add(new ArrayList<>(fingers));
    }

    @Override
    public void onCaptureCanceled() {
        canceled++;
    }
}
