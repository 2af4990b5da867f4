/*
 * Hosts a SurfaceView that shows a CameraSource preview and sizes it to the preview's aspect
 * ratio. Starting depends on two flags: start() records a request, and SurfaceCallback records
 * when the surface exists. startIfReady() starts the camera only once both hold, and it is retried
 * from surfaceCreated and from every onLayout, so start() may be called before or after the
 * surface is created. stop() halts the camera but keeps it for a later start, while release()
 * frees it and drops the reference.
 */
package br.com.calrivo.captureexample.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.com.calrivo.captureexample.utils.GraphicOverlay;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";
    private Context mContext;
    private SurfaceView mSurfaceView;
    /**
     * Set by start() and cleared once the camera actually starts, so a pending request survives
     * until the surface exists.
     */
    private boolean mStartRequested;
    /**
     * Tracks the surface lifetime reported by SurfaceCallback; the camera is given the holder only
     * while this is true.
     */
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;
    private GraphicOverlay mOverlay;
    /**
     * Defaults to fit-and-crop; a change takes effect at the next layout pass.
     */
    private ScaleType scaleType = ScaleType.FIT_CROP;
    public enum ScaleType {
        FIT_CROP,
        CENTER
    };
    private LinearLayout mLayout;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mStartRequested = false;
        mSurfaceAvailable = false;
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        // The surface view is the only child added here, and both layout helpers size every child
        // the same way.
        addView(mSurfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        mOverlay = overlay;
        start(cameraSource);
    }

    /**
     * A null source first stops the current camera and then clears the reference, so no start is
     * requested.
     */
    public void start(CameraSource cameraSource) throws IOException, SecurityException
    {
        if (cameraSource == null) {
            stop();
        }

        mCameraSource = cameraSource;

        if (mCameraSource != null) {
            mStartRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (mCameraSource != null) {
            // Flash is switched off before stopping, so the torch does not stay lit after the
            // preview ends.
            mCameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCameraSource.stop();
        }
    }

    /**
     * Unlike stop(), this drops the reference, so a new CameraSource must be passed to start()
     * afterwards.
     */
    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    @SuppressWarnings("MissingPermission")
    private void startIfReady() throws IOException, SecurityException
    {
        Log.i("Camera Source Preview", "startIfReady");

        // Both flags must be true. Clearing the request after a successful start keeps later
        // layout passes from starting the camera again. If mCameraSource.start throws, the request
        // stays set, and the next surface creation or layout retries.
        if (mStartRequested && mSurfaceAvailable) {
            mCameraSource.start(mSurfaceView.getHolder());
            mStartRequested = false;
        }
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            // The flag is set before the call so that startIfReady() sees the surface; exceptions
            // are logged because the callback cannot throw checked ones.
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (SecurityException se) {
                Log.e(TAG,"Do not have permission to start the camera", se);
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // The camera is not stopped here; further starts are only held back until a new
            // surface appears.
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The fallback of 320x240 is used when no source is set or the source reports no preview
        // size yet.
        int width = 320;
        int height = 240;
        if (mCameraSource != null) {
            Size size = mCameraSource.getPreviewSize();
            if (size != null) {
                width = size.getWidth();
                height = size.getHeight();
            }
        }

        // Swap width and height sizes when in portrait, since it will be rotated 90 degrees
        if (isPortraitMode()) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        // Available space of this view in its own coordinates.
        final int layoutWidth = right - left;
        final int layoutHeight = bottom - top;

        if(scaleType == ScaleType.CENTER){
            layoutChildCenter(width, height, layoutWidth, layoutHeight);
        }else {
            layoutChildFitCrop(width, height, layoutWidth, layoutHeight);
        }

        // Retrying here covers a start() call made before the view was laid out; failures are
        // logged, not thrown.
        try {
            startIfReady();
        } catch (SecurityException se) {
            Log.e(TAG,"Do not have permission to start the camera", se);
        } catch (IOException e) {
            Log.e(TAG, "Could not start camera source.", e);
        }
    }
    /**
     * Scales the preview to fill the layout width; if the resulting height overflows, it fits the
     * height instead and shrinks the width. Example: a 480x640 preview in 1080x1920 gives
     * childHeight 1080/480*640 = 1440, which fits, so children get 1080x1440 at the top-left
     * corner.
     */
    private void layoutChildCenter(int width, int height, int layoutWidth, int layoutHeight) {
        int childHeight = (int)(((float)layoutWidth / (float)width) * height);
        if (childHeight > layoutHeight) {
            childHeight = layoutHeight;
            layoutWidth = (int)(((float)layoutHeight/(float)height) * width);
        }
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(0, 0, layoutWidth, childHeight);
        }
    }
    /**
     * Scales the preview to cover the view while keeping its aspect ratio, so one side overflows.
     * Example: a 480x640 preview (ratio 0.75) in 1080x1920 (ratio 0.5625): the current ratio is
     * smaller, so width becomes 1920*0.75 = 1440 and height 1920, and left is (1080-1440)/2 =
     * -180, cropping 180 pixels on each side. Children are placed at top 0 in both branches, so
     * vertical overflow is cut at the bottom.
     */
    private void layoutChildFitCrop(int width, int height, int layoutWidth, int layoutHeight) {
        double aspectRatio = (double) width / height;
        double currentRatio = (double) layoutWidth / layoutHeight;
        int childHeight;
        int childWidth;
        if (currentRatio > aspectRatio) {
            childHeight = (int) (layoutWidth / aspectRatio);
            childWidth = layoutWidth;
        } else {
            childWidth = (int) (layoutHeight * aspectRatio);
            childHeight = layoutHeight;
        }
        int left = (layoutWidth - childWidth) / 2;
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(left, 0, childWidth + left, childHeight);
        }
    }
    /**
     * Any orientation value other than portrait counts as not portrait.
     */
    private boolean isPortraitMode() {
        int orientation = mContext.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }

        Log.d(TAG, "isPortraitMode returning false by default");
        return false;
    }

}
