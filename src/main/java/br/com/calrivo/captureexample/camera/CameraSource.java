/*
 * Wraps one android.hardware.Camera for the capture screen. The Builder writes the requested
 * sizes, facing, frame rate and modes into a single instance. start() opens the camera lazily
 * through createCamera, which picks the nearest supported sizes and fps range, sets NV21 and
 * registers a preview callback. That callback wraps each frame for the FingerProcessor and
 * re-queues one shared buffer. Every method that touches mCamera holds mCameraLock, and release()
 * nulls it so a later start() opens a fresh camera.
 */
package br.com.calrivo.captureexample.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import br.com.calrivo.captureexample.engine.FingerProcessor;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one android.hardware.Camera: shows its preview, hands each NV21 preview frame to the
 * FingerProcessor, focuses on a rect of the frame and takes NV21 pictures. Calls made after
 * release() do nothing.
 */
public class CameraSource {
    private static final String TAG = "CameraSource";

    /**
     * The preview is shown turned for portrait, as CameraSourcePreview lays it out.
     */
    private static final int DISPLAY_ORIENTATION = 90;

    /**
     * Receives every preview frame from the callback set up in createCamera.
     */
    private final FingerProcessor mProcessor;
    /**
     * The requested values below are only targets: createCamera matches them against the camera's
     * supported lists, and getPreviewSize and getPictureSize give what was actually chosen.
     */
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int mRequestedPreviewWidth = 640;
    private int mRequestedPreviewHeight = 480;
    private int mRequestedPictureWidth = 1280;
    private int mRequestedPictureHeight = 960;
    private float mRequestedFps = 30.0f;
    /**
     * Null unless set; isSupported rejects null, so an unset mode leaves the camera's own setting.
     */
    private String mFlashMode;
    private String mFocusMode;

    /**
     * Held by every method that reads or changes mCamera, so opening, releasing and parameter
     * changes do not interleave.
     */
    private final Object mCameraLock = new Object();
    private Camera mCamera;
    /**
     * Null until the first start() opens a camera; focusOnTouch and the preview callback read it.
     */
    private Size mPreviewSize;
    private Size mPictureSize;

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    /**
     * The Builder writes straight into the one CameraSource it creates, so build() returns that
     * same instance, and setters called after build() still change it.
     */
    public static class Builder {
        private final CameraSource mCameraSource;

        public Builder(Context context, FingerProcessor processor) {
            mCameraSource = new CameraSource(processor);
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mCameraSource.mRequestedPreviewWidth = width;
            mCameraSource.mRequestedPreviewHeight = height;
            return this;
        }

        public Builder setRequestedPictureSize(int width, int height) {
            mCameraSource.mRequestedPictureWidth = width;
            mCameraSource.mRequestedPictureHeight = height;
            return this;
        }

        public Builder setFacing(int facing) {
            mCameraSource.mFacing = facing;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            mCameraSource.mRequestedFps = fps;
            return this;
        }

        public Builder setFlashMode(String mode) {
            mCameraSource.mFlashMode = mode;
            return this;
        }

        public Builder setFocusMode(String mode) {
            mCameraSource.mFocusMode = mode;
            return this;
        }

        public CameraSource build() {
            return mCameraSource;
        }
    }

    private CameraSource(FingerProcessor processor) {
        mProcessor = processor;
    }

    /**
     * Opens the camera of the requested facing, if not already open, and starts its preview on the
     * holder.
     */
    public void start(SurfaceHolder holder) throws IOException {
        synchronized (mCameraLock) {
            // An already open camera is reused, as after stop(); only the holder is rebound. The
            // display must be set before startPreview. IOException comes from createCamera or
            // setPreviewDisplay.
            if (mCamera == null) {
                mCamera = createCamera();
            }
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        }
    }

    /**
     * Stops the preview and keeps the camera.
     */
    public void stop() {
        synchronized (mCameraLock) {
            if (mCamera != null) {
                // The camera stays open with its parameters and callback buffer, so start() can
                // resume on it.
                mCamera.stopPreview();
            }
        }
    }

    /**
     * Stops the preview and frees the camera.
     */
    public void release() {
        synchronized (mCameraLock) {
            if (mCamera != null) {
                mCamera.stopPreview();
                // The frame callback is unregistered before release. Setting mCamera to null lets
                // a later start() open a new camera.
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.release();
                mCamera = null;
            }
        }
    }

    public Size getPreviewSize() {
        // Holds the chosen size, not the requested one; null before the first start().
        return mPreviewSize;
    }

    public Size getPictureSize() {
        return mPictureSize;
    }

    public int getCameraFacing() {
        return mFacing;
    }

    public void setFlashMode(String mode) {
        // Applies the mode only if a camera is open and lists it as supported; otherwise nothing
        // happens. mFlashMode is not updated, so a camera opened later uses the Builder's mode.
        synchronized (mCameraLock) {
            if (mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                if (isSupported(parameters.getSupportedFlashModes(), mode)) {
                    parameters.setFlashMode(mode);
                    mCamera.setParameters(parameters);
                }
            }
        }
    }

    /**
     * Focuses (and meters, where supported) on a rect given in the upright frame that the engine
     * reads: x across the preview's height, y along its width. The rect is turned back into the
     * camera's landscape frame and mapped to its -1000..1000 area space.
     */
    public void focusOnTouch(Rect rect, Camera.AutoFocusCallback callback) {
        synchronized (mCameraLock) {
            if (mCamera == null) {
                return;
            }
            // Example with a 640x480 preview and an upright box x 400..450, y 200..440. left =
            // toArea(200, 640) = -375, top = toArea(480 - 450, 480) = -875, right = toArea(440,
            // 640) = 375, bottom = toArea(480 - 400, 480) = -667.
            int width = mPreviewSize.getWidth();
            int height = mPreviewSize.getHeight();
            Rect area = new Rect(toArea(rect.top, width), toArea(height - rect.right, height),
                    toArea(rect.bottom, width), toArea(height - rect.left, height));
            List<Camera.Area> areas = new ArrayList<>();
            // 1000 is the highest weight Camera.Area accepts.
            areas.add(new Camera.Area(area, 1000));

            Camera.Parameters parameters = mCamera.getParameters();
            // Areas are set only on cameras that support at least one. autoFocus still runs on the
            // others, using their default area.
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(areas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(areas);
            }
            mCamera.setParameters(parameters);
            // The callback is called by the camera when the focus attempt ends.
            mCamera.autoFocus(callback);
        }
    }

    public void takePicture(Camera.ShutterCallback shutter, final PictureCallback callback) {
        synchronized (mCameraLock) {
            if (mCamera == null) {
                return;
            }
            // Only the last callback slot is used and the raw slot is null; the bytes it receives
            // are passed on without the Camera argument.
            mCamera.takePicture(shutter, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    callback.onPictureTaken(data);
                }
            });
        }
    }

    private Camera createCamera() throws IOException {
        // -1 means no registered camera has the requested facing.
        int id = getIdForFacing(mFacing);
        if (id == -1) {
            throw new IOException("Could not find requested camera.");
        }
        // Camera.open throws a RuntimeException if it cannot connect to the camera.
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();

        Camera.Size preview = nearest(parameters.getSupportedPreviewSizes(),
                mRequestedPreviewWidth, mRequestedPreviewHeight);
        Camera.Size picture = nearest(parameters.getSupportedPictureSizes(),
                mRequestedPictureWidth, mRequestedPictureHeight);
        if (preview == null || picture == null) {
            // The opened camera is released before throwing so it is not left held.
            camera.release();
            throw new IOException("Could not find suitable preview or picture size.");
        }
        // Stored before the callback is registered, because the callback and focusOnTouch read
        // mPreviewSize.
        mPreviewSize = new Size(preview.width, preview.height);
        mPictureSize = new Size(picture.width, picture.height);
        parameters.setPreviewSize(preview.width, preview.height);
        parameters.setPictureSize(picture.width, picture.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        parameters.setPictureFormat(ImageFormat.NV21);

        // The range is left unset when the camera lists no ranges.
        int[] fpsRange = nearestFpsRange(parameters.getSupportedPreviewFpsRange(), mRequestedFps);
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        if (isSupported(parameters.getSupportedFlashModes(), mFlashMode)) {
            parameters.setFlashMode(mFlashMode);
        }
        if (isSupported(parameters.getSupportedFocusModes(), mFocusMode)) {
            parameters.setFocusMode(mFocusMode);
        }
        camera.setParameters(parameters);
        // Turns only what is displayed; the preview bytes stay in the camera's landscape layout,
        // which is why focusOnTouch turns rects back.
        camera.setDisplayOrientation(DISPLAY_ORIENTATION);

        // With this callback style, frames arrive only in buffers queued through
        // addCallbackBuffer, and a buffer leaves the queue once it is filled.
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // ByteBuffer.wrap does not copy, so the Frame reads the camera's buffer directly.
                Frame frame = new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), mPreviewSize.getWidth(),
                                mPreviewSize.getHeight(), ImageFormat.NV21)
                        .build();
                mProcessor.receiveFrame(frame);
                // Re-queued only after receiveFrame returns. With a single buffer, the next frame
                // lands in this same array, overwriting it.
                camera.addCallbackBuffer(data);
            }
        });
        // One buffer of width * height * 12 / 8 bytes; for 640x480 that is 460800.
        camera.addCallbackBuffer(new byte[preview.width * preview.height
                * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
        Log.d(TAG, "camera " + id + " opened, preview " + mPreviewSize + ", picture " + mPictureSize);
        return camera;
    }

    private static int getIdForFacing(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Scans ids 0..n-1 and returns the first id whose facing matches.
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private static Camera.Size nearest(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Distance is |dw| + |dh|. Because of the strict <, a tie keeps the earlier entry.
                // A null or empty list gives null. For example, a request of 1280x960 against
                // 800x600 and 1920x1080 scores 840 and 760, so 1920x1080 wins.
                int diff = Math.abs(size.width - width) + Math.abs(size.height - height);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    /**
     * Ranges are in thousandths of a frame per second.
     */
    private static int[] nearestFpsRange(List<int[]> ranges, float fps) {
        // 30.0f becomes 30000. The range [15000, 30000] scores 15000 and [30000, 30000] scores 0,
        // so the fixed range wins; ties keep the earlier range.
        int wanted = (int) (fps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                        + Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                if (diff < bestDiff) {
                    best = range;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    private static boolean isSupported(List<String> modes, String mode) {
        // False for a null mode or a null list.
        return mode != null && modes != null && modes.contains(mode);
    }

    private static int toArea(int value, int size) {
        // Maps 0..size linearly to -1000..1000 and clamps the result. Integer division truncates:
        // value 80, size 480 gives 160000 / 480 = 333, then -667.
        return Math.max(-1000, Math.min(1000, value * 2000 / size - 1000));
    }
}
