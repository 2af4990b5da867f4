/*
 * Runs the capture screen end to end under Robolectric and prints what reaches the host listener
 * and what the screen then shows. The steps must run in order. An activity gets an empty
 * FrameLayout with an id, camera 0 is registered as back-facing and the permissions are granted,
 * and only then is the CaptureView built into that container. The test then fires the surface
 * callbacks itself, pushes one synthetic preview frame through the shadow camera and pumps the
 * main looper until the status text is filled. Nothing is asserted; all output goes to standard
 * out.
 */
package br.com.calrivo.captureexample;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.calrivo.captureexample.engine.FingerEngine;
import br.com.calrivo.captureexample.engine.IFingerCaptureListener;
import br.com.calrivo.captureexample.image.ImagePointer;
import br.com.calrivo.captureexample.ui.fragment.CaptureView;
import br.com.calrivo.captureexample.ui.view.TouchlessView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * The host app's part, run under Robolectric: an activity with one container opens the capture
 * screen for the right hand, the user grants the permissions, the system creates the preview
 * surface and the back camera sends one frame with four fingers. It prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureExample {

    /**
     * Every callback only prints one line, so the output shows which engine events reached the
     * host.
     */
    private final IFingerCaptureListener listener = new IFingerCaptureListener() {
        @Override
        public void onStatusChanged(FingerEngine.E_TouchlessFingerState status) {
            System.out.println("host: status " + status);
        }

        @Override
        public void OnFingerDetected(Rect[] rects) {
            System.out.println("host: fingers " + Arrays.toString(rects));
        }

        @Override
        public void onFingerCapture(List<ImagePointer> fingers) {
            System.out.println("host: " + fingers.size() + " images captured");
        }

        @Override
        public void onCaptureCanceled() {
            System.out.println("host: capture canceled");
        }
    };

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it can take a content
        // view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // CaptureView is handed the container's id rather than the view, so the container must
        // have an id.
        container.setId(View.generateViewId());
        activity.setContentView(container);

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Without this entry there is no back-facing camera for the camera lookup by facing to
        // find.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The returned object is not kept; the screen is reached later as the container's first
        // child.
        new CaptureView(activity, listener, Color.rgb(0, 90, 160), container.getId(),
                TouchlessView.CaptureType.FOUR_FINGERS_RIGHT);
        // Runs the work queued on the main looper so the screen is in place before its views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = container.getChildAt(0);
        TouchlessView preview = screen.findViewById(R.id.preview);
        // Relies on the SurfaceView being the preview's first child.
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        // No surface is ever created by the system here, so each registered callback is told by
        // hand. Copying to an array first keeps the loop valid if a callback changes the list.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }

        // Read by reflection from the private field; it is set only once surfaceCreated has
        // started the camera.
        Camera camera = ReflectionHelpers.getField(preview.mCameraSource, "mCamera");
        // 640 * 480 * 3 / 2 = 460800 bytes, one NV21 frame: a full 640-wide luma plane followed by
        // a chroma plane left at zero.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int finger = 0; finger < 4; finger++) {
            // Band k covers luma rows 120k+30 to 120k+89 and columns 160 to 479. For example, band
            // 0 spans rows 30..89 and band 3 spans rows 390..449, giving four bright strips of 60
            // rows by 320 columns.
            for (int row = finger * 120 + 30; row < finger * 120 + 90; row++) {
                Arrays.fill(frame, row * 640 + 160, row * 640 + 480, (byte) 220);
            }
        }
        // Hands the frame to the preview callback that CameraSource registered, as a device would.
        shadowOf(camera).invokePreviewCallback(frame);

        TextView status = screen.findViewById(R.id.textView);
        // Polls up to 200 times at 10 ms, about two seconds, for the status text. It idles the
        // main looper each round so work posted to it can run.
        for (int i = 0; i < 200 && status.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ImageView guide = screen.findViewById(R.id.imageView);
        System.out.println("screen: status text \"" + status.getText() + "\"");
        // The guide is named by the resource id its drawable was created from.
        System.out.println("screen: hand guide " + activity.getResources().getResourceEntryName(
                shadowOf(guide.getDrawable()).getCreatedFromResId()));
        System.out.println("screen: cancel button \""
                + ((TextView) screen.findViewById(R.id.cancelButton)).getText() + "\"");
        // The size printed is the one CameraSource chose from the supported list, not the one it
        // requested.
        System.out.println("screen: camera preview " + (shadowOf(camera).isPreviewing() ? "running" : "stopped")
                + ", " + camera.getParameters().getPreviewSize().width + "x"
                + camera.getParameters().getPreviewSize().height);
    }
}
