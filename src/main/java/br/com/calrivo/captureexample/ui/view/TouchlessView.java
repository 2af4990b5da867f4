/*
 * Shows a camera preview that watches for fingers, steers autofocus onto them and takes one still
 * picture when the finger processor asks for it. start() builds the camera source once, together
 * with a FingerProcessor that reports finger rectangles here. The fingers-found callback asks the
 * camera to focus on the rectangle, and the autofocus callback compares where the fingers are now
 * with where they were at that request to decide whether focus is adjusted. Because the processor
 * calls onShouldCapture on this view, that call leads to takePicture. The picture bytes go to the
 * FingerEngine singleton, and then stopView tears everything down. Call setCaptureType and
 * setCaptureListener before start(), because both are read only when the processor is built.
 */
package br.com.calrivo.captureexample.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;

import br.com.calrivo.captureexample.camera.CameraSource;
import br.com.calrivo.captureexample.camera.CameraSourcePreview;
import br.com.calrivo.captureexample.engine.FingerEngine;
import br.com.calrivo.captureexample.engine.FingerProcessor;
import br.com.calrivo.captureexample.engine.IFingerCaptureListener;
import br.com.calrivo.captureexample.utils.OnShouldCaptureListener;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

/**
 * Camera preview widget that looks for fingers and captures a picture of them.
 */
public class TouchlessView extends CameraSourcePreview implements OnShouldCaptureListener {
    private static final String TAG = "TouchlessView";

    private Context context;

    /**
     * The type of the capture.
     * Can be four fingers from left hand or four fingers from right hand.
     */
    public enum CaptureType {
        FOUR_FINGERS_RIGHT,
        FOUR_FINGERS_LEFT
    }

    public enum OutputType {
        ONLY_CAPTURE,
        CAPTURE_AND_FOURFINGERS
    }

    /**
     * Instance of the camera source.
     */
    public CameraSource mCameraSource = null;

    /**
     * Current capture type.
     * Default: {@link TouchlessView.CaptureType#FOUR_FINGERS_LEFT}
     */
    private CaptureType captureType = CaptureType.FOUR_FINGERS_LEFT;

    private OutputType outputType = OutputType.ONLY_CAPTURE;

    /**
     * Counts finished autofocus passes for the current camera source and is reset to 0 each time
     * one is built. Focus requests stop once it reaches 5, and focus is accepted only after it
     * passes 1.
     */
    private Integer focusCalculated;

    /**
     * The rectangle from the most recent frame with fingers, stays null until the first one
     * arrives.
     */
    private Rect lastReceivedRect;

    /**
     * The rectangle that was handed to the last focus request. It is compared against
     * lastReceivedRect when that focus pass ends.
     */
    private Rect focusingRect;

    private IFingerCaptureListener fingerCaptureListener;

    /**
     * Base constructor of the class.
     * @param context valid application context.
     */
    public TouchlessView(Context context) {
        super(context, null);
        this.context = context;
    }

    /**
     * Base constructor of the class.
     * @param context valid application context.
     * @param attrs android attributes.
     */
    public TouchlessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * flipImage() reads this only while createCameraSource builds the processor, so set it before
     * start().
     */
    public void setCaptureType(CaptureType captureType) {
        this.captureType = captureType;
    }

    public void setOutputType(OutputType type) {
        this.outputType = type;
    }

    /**
     * The listener is kept for the FingerProcessor built later and is also registered on the
     * FingerEngine singleton right away.
     */
    public void setCaptureListener(IFingerCaptureListener listener) {
        this.fingerCaptureListener = listener;
        FingerEngine.setFingerCaptureListener(listener);
    }

    /**
     * Starts the camera preview and the finger processing.
     * Events are delivered through {@link IFingerCaptureListener}.
     * After taking the picture the view is closed with {@link TouchlessView#stopView()}.
     */
    public void start() {
        startCameraSource();
    }

    /**
     * Stops the engine, then the preview, then releases the camera. The field is set to null so
     * the next start() builds a new source and processor.
     */
    public void stopView() {
        Log.d("CaptureFragment", "Stop");
        FingerEngine.getFingerEngineInstance().stop();
        stop();
        if (mCameraSource != null) {
            mCameraSource.release();
        }
        mCameraSource = null;
    }

    /**
     * Creates the camera source if needed and starts the preview with it.
     */
    private void startCameraSource() {
        Log.d(TAG, "startCameraSource()");
        // The display size is pushed to the engine only when a new source is built. For example, a
        // 1080x1920 display sets cameraViewWidth 1080 and cameraViewHeight 1920, whatever the
        // preview size is.
        if (mCameraSource == null) {
            createCameraSource();

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Size imageSize = new Size(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
            FingerEngine.getFingerEngineInstance().cameraViewWidth  = imageSize.getWidth();
            FingerEngine.getFingerEngineInstance().cameraViewHeight = imageSize.getHeight();
        }

        if(mCameraSource == null) {
            Log.d(TAG, "mCameraSource is null");
        } else {
            Log.d(TAG, "mCameraSource OK");
        }

        if (mCameraSource != null) {
            try {
                Log.d(TAG, "mPreview start");
                start(mCameraSource);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    private void createCameraSource() {
        Log.d(TAG, "createCameraSource()");

        // This view is passed as the OnShouldCaptureListener, which is how the processor triggers
        // takePicture. The mirroring choice is fixed at this point.
        final FingerProcessor fingerProcessor = new FingerProcessor(context, this, fingerCaptureListener, flipImage());

        // Frames for detection come at 640x480 while the still is 1280x960. The torch stays on
        // during preview until a picture is taken.
        mCameraSource =
                new CameraSource.Builder(context, fingerProcessor)
                        .setRequestedPreviewSize(640, 480)
                        .setRequestedPictureSize(1280, 960)
                        .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                        .setRequestedFps(30.0f)
                        .setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)
                        .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                        .build();

        focusCalculated = 0;

        final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                Log.d("capture-fragment", String.format("focus ajusted."));
                Size previewSize = mCameraSource.getPreviewSize();

                // Focus counts as adjusted once the fingers stayed near the spot that was focused on
                if(focusCalculated > 1 && (double)Math.abs(lastReceivedRect.left - focusingRect.left) / previewSize.getWidth() < 0.05)
                    fingerProcessor.setIsFocusAdjusted(true);
                else
                    fingerProcessor.setIsFocusAdjusted(false);
                // The processor is told about every finished pass, whether it succeeded or not,
                // before the counter moves on.
                fingerProcessor.focusAdjusted();
                ++focusCalculated;
            }
        };

        fingerProcessor.setFingersFoundCallback(new FingerProcessor.FingersFoundCallback() {
            @Override
            public void onFingersFound(Rect fingersRect) {

                Log.d("capture-fragment", String.format("finger found at: tl=(%d, %d) br=(%d,%d)",
                        fingersRect.left, fingersRect.top, fingersRect.right, fingersRect.bottom));

                // A new focus request is sent only when focus is not yet adjusted, no request is
                // in flight, and fewer than 5 passes have finished. This caps retries per camera
                // source.
                if(!fingerProcessor.isFocusAdjusted() && !fingerProcessor.isAdjustingFocus() && focusCalculated < 5) {
                    Log.d("capture-fragment", "Trying to ajust the focus.");

                    fingerProcessor.adjustingFocus();
                    focusingRect = fingersRect;
                    mCameraSource.focusOnTouch(fingersRect, autoFocusCallback);
                }

                // Updated on every frame with fingers, so the autofocus callback sees the latest
                // position and not the one it focused on.
                lastReceivedRect = fingersRect;
            }
        });
    }

    /**
     * Right-hand captures are mirrored, and left-hand captures, the default, are not.
     */
    protected boolean flipImage() {
        return captureType == CaptureType.FOUR_FINGERS_RIGHT;
    }

    public void takePicture() {
        CameraSource.PictureCallback pictureCallback = new CameraSource.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data) {
                // Turns the torch off as soon as the still is delivered.
                mCameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                FingerEngine fingerEngine = FingerEngine.getFingerEngineInstance();
                // ONLY_CAPTURE hands over the raw picture, and any other output type runs
                // segmentation. Both get the picture size with height before width.
                if (outputType == OutputType.ONLY_CAPTURE) {
                    fingerEngine.getPictureImage(data, 0L,
                            mCameraSource.getPictureSize().getHeight(),
                            mCameraSource.getPictureSize().getWidth());
                } else {
                    fingerEngine.segmentation(data, 0L,
                            mCameraSource.getPictureSize().getHeight(),
                            mCameraSource.getPictureSize().getWidth());
                }

                // Each picture ends the session, so start() is needed again for another capture.
                stopView();
            }
        };

        // No shutter callback is supplied, so only the picture callback runs.
        mCameraSource.takePicture(null, pictureCallback);
    }

    @Override
    public void onShouldCapture(boolean ok) {
        // Reached from the FingerProcessor this view was passed to, and each call starts a still
        // capture.
        takePicture();
    }
}
