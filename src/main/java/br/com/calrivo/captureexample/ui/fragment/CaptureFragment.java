/*
 * Base fragment for a finger-capture screen. It inflates the camera layout, wires the preview
 * view, overlay, status text and cancel button, and leaves the hand-specific setup to
 * extendOnViewCreated in subclasses. On each resume it checks camera and storage permissions,
 * requests any that are missing, and starts the TouchlessView preview only when all are granted;
 * onPause stops it again. It registers itself as capture listener on both FingerEngine and the
 * preview view, so subclasses receive engine events and pass them on to the listener given through
 * setCaptureListener. Cancelling or destroying stops the preview and removes the fragment from its
 * manager.
 */
package br.com.calrivo.captureexample.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.calrivo.captureexample.R;
import br.com.calrivo.captureexample.engine.FingerEngine;
import br.com.calrivo.captureexample.engine.IFingerCaptureListener;
import br.com.calrivo.captureexample.ui.view.TouchlessView;
import br.com.calrivo.captureexample.utils.FingerGraphic;
import br.com.calrivo.captureexample.utils.GraphicOverlay;

import java.util.ArrayList;
import java.util.List;

public abstract class CaptureFragment extends Fragment implements ActivityCallback, View.OnClickListener, IFingerCaptureListener {

    private static final String TAG = "CaptureFragment";

    //==============================================================================================
    // UI
    //==============================================================================================
    protected TouchlessView touchlessView;
    /**
     * Subclasses draw detections on it; the layout may lack it, hence the null checks before each
     * use.
     */
    protected GraphicOverlay mGraphicOverlay;
    /**
     * Replaced whenever the overlay is cleared, so it points at the graphic that was last added to
     * mGraphicOverlay.
     */
    protected FingerGraphic mFingerGraphic;
    protected TextView mTextView;
    protected Button cancelButton;
    /**
     * Outer listener that gets the cancel event and every event subclasses forward. CaptureView
     * only adds the fragment with a non-null listener, and the click and forwarding code calls it
     * without a null check.
     */
    protected IFingerCaptureListener fingerCaptureListener;
    /**
     * Read only in onViewCreated, so it must be set before the view is created; a later change
     * does not recolor views that already exist.
     */
    protected int colorPrimary;

    private ProgressDialog progressDialog;

    private Integer focusCalculated;

    protected Activity mActivity;

    public void setCaptureListener(IFingerCaptureListener listener) {
        this.fingerCaptureListener = listener;
    }

    public void setColorPrimary(int colorPrimary) {
        this.colorPrimary = colorPrimary;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        // Keeps this instance across configuration changes, so the listener and color set before
        // attaching survive when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every id looked up in onViewCreated and extendOnViewCreated comes from this layout.
        return inflater.inflate(R.layout.fragment_camera2_basic, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        touchlessView = view.findViewById(R.id.preview);
        mGraphicOverlay = view.findViewById(R.id.faceOverlay);
        mTextView = view.findViewById(R.id.textView);

        cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        // Text and button take colorPrimary; if setColorPrimary was never called it is 0, which
        // Android draws as transparent.
        if (mTextView != null) {
            mTextView.setBackgroundColor(colorPrimary);
        }
        if (cancelButton != null) {
            cancelButton.setBackgroundColor(colorPrimary);
        }
        // Runs after touchlessView is assigned but before this fragment is registered for events,
        // so subclasses can set the capture type before any callback reaches them.
        extendOnViewCreated(view, savedInstanceState);
        // Set up the overlay
        if (mGraphicOverlay != null) {
            // Clearing first drops graphics left from an earlier view, so the overlay holds a
            // single FingerGraphic for detections to update.
            mGraphicOverlay.clear();
            mFingerGraphic = new FingerGraphic(mGraphicOverlay);
            mGraphicOverlay.add(mFingerGraphic);
        }
        // Both registrations deliver callbacks to this fragment, which the subclasses implement.
        FingerEngine.setFingerCaptureListener(this);
        touchlessView.setCaptureListener(this);
    }

    /**
     * Hook for subclasses to find their own views and choose the capture type.
     */
    protected abstract void extendOnViewCreated(View parent,
                                                Bundle savedInstanceState);

    //==============================================================================================
    // Camera Permission
    //==============================================================================================

    /**
     * Returns the list of required permissions for the capture to work
     *
     * @return permissions to require
     */
    private String[] getRequiredPermissions() {
        return new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    /**
     * Verifies that that the permissions required are already granted
     *
     * @return True if all permissions are granted, false otherwise
     */
    private boolean allPermissionsGranted() {
        // Returns at the first permission not granted, so later ones are neither checked nor
        // logged.
        for (String permission : getRequiredPermissions()) {
            if (!isPermissionGranted(getActivity(), permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects the missing required permissions and requests them
     */
    private void getRuntimePermissions() {
        List<String> allNeededPermissions = new ArrayList<>();
        for (String permission : getRequiredPermissions()) {
            if (!isPermissionGranted(getActivity(), permission)) {
                allNeededPermissions.add(permission);
            }
        }

        // Requests only the missing permissions and makes no request when none are missing; the
        // answer arrives later in onRequestPermissionsResult.
        if (!allNeededPermissions.isEmpty()) {
            String[] permissions = new String[allNeededPermissions.size()];
            requestPermissions(allNeededPermissions.toArray(permissions), 109);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult");
        // Ignores requestCode and grantResults and re-checks every required permission instead, so
        // the preview starts only when all three are granted, counting ones granted earlier.
        if (allPermissionsGranted()) {
            onPermissionsGranted(true);
        } else {
            onPermissionsGranted(false);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Checks if a specific permission is granted
     *
     * @param context    Current context
     * @param permission Permission to check
     * @return true if the permission is granted, false if not
     */
    private static boolean isPermissionGranted(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Permission granted: " + permission);
            return true;
        }
        Log.i(TAG, "Permission NOT granted: " + permission);
        return false;
    }

    /**
     * Called after the permission check; starts the preview once every permission is granted
     */
    private void onPermissionsGranted(boolean opened) {
        Log.i(TAG, "onPermissionsGranted");
        // False does nothing; the preview stays stopped until a later resume or permission result
        // finds everything granted.
        if (opened) {
            touchlessView.start();
        }
    }


    //==============================================================================================
    // Camera onResume
    //==============================================================================================

    /**
     * Requests missing permissions and starts the camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "OnResume");
        // When permissions are missing the request is started and the check repeated at once;
        // because Android answers the request later, the start then usually comes from
        // onRequestPermissionsResult.
        boolean opened = allPermissionsGranted();
        if (!opened) {
            getRuntimePermissions();
            opened = allPermissionsGranted();
        }
        if (opened) {
            onPermissionsGranted(true);
        }
    }

    /**
     * Stops the camera.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, which starts the preview again.
        touchlessView.stopView();
    }

    /**
     * Default onStop
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stops the view and removes the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop() skips the removal transaction when the fragment is already being removed or the
        // manager is destroyed.
        stop();
    }

    /**
     * Restart camera capture.
     */
    @Override
    public void restartCameraSource() {
        // Stopping before starting gives the preview a fresh start for callers using
        // ActivityCallback.
        touchlessView.stopView();
        touchlessView.start();
    }

    /**
     * Stop the view and close it
     */
    private void stop() {
        Log.d("Capture Fragment", "Stop!!!");
        touchlessView.stopView();
        // getActivity() returns null once the fragment is detached, so stop() must run while it is
        // still attached.
        FragmentManager fm = getActivity().getFragmentManager();
        // The isRemoving check avoids a second removal when stop() runs from onDestroy after the
        // fragment was already removed, and the destroyed check avoids committing to a manager
        // that is gone.
        if (!isRemoving() && !fm.isDestroyed()) {
            fm.beginTransaction().remove(this).commit();
        }
    }


    //==============================================================================================
    // UI
    //==============================================================================================

    @Override
    public void onClick(View v) {
        // Stops and removes the fragment before telling the outer listener that the capture was
        // canceled; in this class only the cancel button uses this click handler.
        stop();
        fingerCaptureListener.onCaptureCanceled();
    }

    /**
     * Maps an engine state to the Portuguese status text; null gives a not-started message and any
     * state without a case gives an empty string.
     */
    protected String GetMessage(FingerEngine.E_TouchlessFingerState state) {
        if (state == null) {
            return "Detecção não iniciada!";
        }

        String ret = "";
        switch (state) {
            case E_TOUCHLESS_FINGER_OK:
                ret = "Mantenha os dedos parados";
                break;
            case E_TOUCHLESS_FINGER_TOO_FAR:
                ret = "Aproxime os dedos da câmera";
                break;
            case E_TOUCHLESS_FINGER_TOO_CLOSE:
                ret = "Afaste os dedos da câmera";
                break;
            case E_TOUCHLESS_FINGER_NO_DETECTION:
                ret = "Nenhuma detecção encontrada";
                break;
            case E_TOUCHLESS_FINGER_MISSING_FINGERS:
                ret = "Quantidade de dedos é insuficiente";
                break;
            case E_TOUCHLESS_FINGER_STOPPED:
                ret = "Captura finalizada";
                break;
            case E_TOUCHLESS_FINGER_PROCESSING:
                ret = "Procurando dedos...";
                break;
            case E_TOUCHLESS_FINGER_MODEL_NOT_FOUND:
                ret = "Falha na configuração da captura";
        }
        return ret;
    }
}
