/*
 * Java side of a native finger-capture library called through native methods. The single instance
 * from getFingerEngineInstance() needs init() to copy the detector model to external storage and
 * create the native manager handle, then start() to register callbacks and begin. After that,
 * sendImage() feeds frames and getFingerRects() reads the detected boxes. StatusEventHandler and
 * CaptureEventHandler store state in static fields and forward it to the registered listeners,
 * while getPictureImage() and segmentation() turn native image outputs into ImagePointer lists for
 * IFingerCaptureListener. Most state is static, so it outlives a given instance until stop()
 * resets the flags.
 */
package br.com.calrivo.captureexample.engine;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.util.Log;

import br.com.calrivo.captureexample.image.ImagePointer;
import br.com.calrivo.captureexample.utils.OnShouldCaptureListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FingerEngine {

    /**
     * Order matters: StatusEventHandler converts the int it receives by position, so reordering or
     * inserting values changes how statuses are read.
     */
    public enum E_TouchlessFingerState { E_TOUCHLESS_FINGER_NO_DETECTION,
        E_TOUCHLESS_FINGER_MISSING_FINGERS,
        E_TOUCHLESS_FINGER_TOO_CLOSE,
        E_TOUCHLESS_FINGER_TOO_FAR,
        E_TOUCHLESS_FINGER_OK,
        E_TOUCHLESS_FINGER_STOPPED,
        E_TOUCHLESS_FINGER_PROCESSING,
        E_TOUCHLESS_FINGER_MODEL_NOT_FOUND };

    /**
     * Native handle returned by createFingerManager and passed to every native call; it is 0 until
     * init() runs.
     */
    private static long handlerFM = 0;
    /**
     * Size of the on-screen camera view, written by outside code; FingerEngineRunnable divides
     * these by the frame dimensions to scale rects.
     */
    public float cameraViewWidth;
    public float cameraViewHeight;
    /**
     * Collected output images; segmentation() clears the list first, and getPictureImage() only
     * appends to it.
     */
    public List<ImagePointer> fingers = new ArrayList<>();
    public static String userName;

    private static FingerEngine instance = null;
    private static E_TouchlessFingerState state;

    private static String[] fingersName = {"little", "ring", "middle", "index"};
    /**
     * Guards init() so that assets are copied and the handle is created once; stop() clears it.
     */
    private static boolean init = false;

    private static OnShouldCaptureListener listener;
    private static IFingerCaptureListener fingerCaptureListener;
    /**
     * Last value passed to set(); start() resets it to false.
     */
    private static boolean shouldCapture = false;

    private native static long createFingerManager(String folder);
    private native static void sendImage(long fm, byte[] in, long timestamp, int width, int height, boolean hasFocus);
    private native static int[] getFingerRects(long fm);
    private native static void  start(long fm);
    private native static void  stop(long fm);
    private native static void  convertPictureImage(long fm, byte[] in,
                                                    long timestamp, int width, int height, List<byte[]> outRects, int[] outRectSizes);
    private native static void segmentation(long fm, byte[] in,
                                            long timestamp, int width, int height, List<byte[]> outRects, int[] outRectSizes);
    private native void setTimeToCapture(long fm, int time);
    private native int getTimeToCapture(long fm);
    private native void setMinFingerToCapture(long fm, int n);
    private native int getMinFingerToCapture(long fm);
    private native void setCallbackCapture(long fm);
    private native void setCallbackStatus(long fm);


    private FingerEngine() {

    }

    /**
     * Lazily creates the shared instance; synchronized so that concurrent first calls get the same
     * object. After stop() sets instance to null, the next call builds a fresh one.
     */
    public static synchronized FingerEngine getFingerEngineInstance() {

        if (instance == null) {
            instance = new FingerEngine();
        }
        return instance;
    }

    static {
        // Loaded when the class is initialised; if any library is missing, an UnsatisfiedLinkError
        // is thrown.
        System.loadLibrary("native-lib");
        System.loadLibrary("android_dlib");
        System.loadLibrary("TouchlessCapture");

    }

    public void init(Context context) {
        Log.i("FINGER ENGINE", "init: " + init);
        if(!init) {
            // The path ends in a slash and is used both as the copy target and as the folder given
            // to the native manager.
            String path = context.getExternalFilesDir(null).getAbsolutePath()+ "/";
            Log.i("FINGER ENGINE", "INIT: " + path);
            copyAssets(path, context);
            // Runs even if the copy failed, because copyAssets only logs errors.
            createFMHandler(path);
            init = true;
        }
    }

    public void start(){
        // Both callbacks are registered on the handle before the native start call.
        shouldCapture = false;
        setCallbackStatus(handlerFM);
        setCallbackCapture(handlerFM);
        start(handlerFM);
    }

    public void stop(){
        // Clears the init flag and the singleton, so the next user must call init() again, which
        // recopies the model and creates a new handle; handlerFM keeps its old value until then.
        init = false;
        stop(handlerFM);
        instance = null;
    }

    public void  sendImage(byte[] in, long timestamp, int width, int height, boolean hasFocus){
        FingerEngine.sendImage(handlerFM, in, timestamp, width, height, hasFocus);
    }

    /**
     * Native code fills outpictures with image buffers and outPictureSize with width/height pairs,
     * read at indexes 2*count and 2*count+1. Results are appended to fingers without clearing it,
     * and the listener is notified only if the list is non-empty and a listener is set.
     */
    public void getPictureImage(byte[] in, long timestamp, int width, int height) {
        List<byte[]> outpictures = new ArrayList<>();
        int outPictureSize[] = new int[2];
        convertPictureImage(handlerFM, in, timestamp, width, height, outpictures, outPictureSize);
        for (int count = 0; count < outpictures.size(); count++) {
            int index = count * 2;
            ImagePointer imagePointer = new ImagePointer();
            imagePointer.data =  outpictures.get(count);
            // Each buffer is treated as four channels per pixel.
            imagePointer.channels = 4;
            imagePointer.width = outPictureSize[index];
            imagePointer.height = outPictureSize[index+1];

            fingers.add(imagePointer);
        }

        if(fingers.size() > 0 && fingerCaptureListener != null){
            fingerCaptureListener.onFingerCapture(fingers);
            Log.i("FINGER ENGINE", "Chama evento fingerCaptureListener !!!");
        }else{
            Log.i("FINGER ENGINE", "NÃO Chama evento fingerCaptureListener !!!" + fingers.size());
        }

    }

    /**
     * Runs the same picture conversion as getPictureImage, then native segmentation, and reports
     * both sets together: the converted pictures first, then one entry per segmented finger.
     * Clearing first means each call reports only this frame.
     */
    public void segmentation(byte[] in, long timestamp, int width, int height) {
        fingers.clear();

        List<byte[]> outpictures = new ArrayList<>();
        int outPictureSize[] = new int[2];
        convertPictureImage(handlerFM, in, timestamp, width, height, outpictures, outPictureSize);
        for (int count = 0; count < outpictures.size(); count++) {

            int index = count * 2;
            ImagePointer imagePointer = new ImagePointer();
            imagePointer.data =  outpictures.get(count);
            imagePointer.channels = 4;
            imagePointer.width = outPictureSize[index];
            imagePointer.height = outPictureSize[index+1];

            fingers.add(imagePointer);
        }

        List<byte[]> outRects = new ArrayList<>();
        // Room for four width/height pairs, read at indexes 2*count and 2*count+1.
        int outRectsSize[] = new int[8];
        segmentation(handlerFM, in, timestamp, width, height, outRects, outRectsSize);
        Log.i("FINGER ENGINE", "Number of fingers: " + outRects.size());

        for (int count = 0; count < outRects.size(); count++) {
            int index = count * 2;
            ImagePointer imagePointer = new ImagePointer();
            imagePointer.data =  outRects.get(count);
            imagePointer.channels = 4;
            imagePointer.width = outRectsSize[index];
            imagePointer.height = outRectsSize[index+1];

            fingers.add(imagePointer);
        }

        if(fingers.size() > 0 && fingerCaptureListener != null){
            fingerCaptureListener.onFingerCapture(fingers);
            Log.i("FINGER ENGINE", "Chama evento fingerCaptureListener !!!");
        }else{
            Log.i("FINGER ENGINE", "NÃO Chama evento fingerCaptureListener !!!" + fingers.size());
        }
    }

    public int[] getFingerRects(){
        return getFingerRects(handlerFM);
    }

    /**
     * Requires a capture listener to be set; with none, the call throws NullPointerException.
     */
    public void setDisplayFingerRects(ArrayList<Rect> rects)
    {
        Rect[] cameraRects = rects.toArray(new Rect[rects.size()]);
        fingerCaptureListener.OnFingerDetected(cameraRects);

    }

    public void StatusEventHandler(int status)
    {
        // status is a position in E_TouchlessFingerState; a value outside 0..7 throws
        // ArrayIndexOutOfBoundsException. The state is stored statically, so getState() returns it
        // to any later caller.
        state = E_TouchlessFingerState.values()[status];
        if (fingerCaptureListener != null) {
            fingerCaptureListener.onStatusChanged(state);
        }

        Log.i("Finger Engine", "Callback StatusEventHandler in Java = " + status);
    }

    /**
     * Only forwards the flag to set(), which stores it and notifies the OnShouldCaptureListener.
     */
    public void  CaptureEventHandler(boolean capture)
    {
        Log.i("Finger Engine", "Callback CaptureEventHandler in Java");

        set(capture);
    }


    /**
     * Static, so the listener applies to whichever instance is current.
     */
    public static void setOnBooleanChangeListener(OnShouldCaptureListener listener) {
        FingerEngine.listener = listener;
    }

    public static void setFingerCaptureListener( IFingerCaptureListener listener) {
        fingerCaptureListener = listener;
    }

    public boolean getShouldCapture(){
        return shouldCapture;
    }

    public void set(boolean shouldCapture) {
        FingerEngine.shouldCapture = shouldCapture;
        if (listener != null) {
            listener.onShouldCapture(shouldCapture);
        }
    }

    public E_TouchlessFingerState getState(){
        return state;
    }

    public void setMinFingerToCapture(int minFinger){
        setMinFingerToCapture(handlerFM, minFinger);
    }

    public void setTimeToCapture(int timeToCapture){
        setTimeToCapture(handlerFM, timeToCapture);
    }

    public int getMinFingerToCapture(){
        return getMinFingerToCapture(handlerFM);
    }

    public int getTimeToCapture(){
        return getTimeToCapture(handlerFM);
    }

    private void createFMHandler(String path) {
        // Stores the handle statically; every later native call uses it.
        handlerFM = FingerEngine.createFingerManager(path);
    }

    /**
     * Copies detector.svm from the app assets into path, overwriting any existing file; on
     * IOException the error is logged and init continues. The finally block closes both streams
     * again, which has no effect after a successful close.
     */
    private void copyAssets(String path, Context context) {
        AssetManager assetManager = context.getAssets();

        InputStream in = null;
        OutputStream out = null;

        try {
            in = assetManager.open("detector.svm");
            File outFile = new File(path, "detector.svm");
            out = new FileOutputStream(outFile);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            Log.d("FingerEngine","copy assets done!");
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + "detector.svm", e);
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
                // The copy's own failure, if any, is already logged above.
            }
        }

    }

    /**
     * Streams in 1 KB chunks until read returns -1, writing only the bytes actually read so that
     * the final partial chunk is not padded.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


}
