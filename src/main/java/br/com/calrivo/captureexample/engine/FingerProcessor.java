/*
 * Feeds camera frames to the shared FingerEngine. The constructor initialises and starts the
 * engine and registers both listeners. receiveFrame copies each frame's grayscale bytes,
 * optionally mirrors them, and hands them to a new FingerEngineRunnable thread only when the
 * shared semaphore has a free permit. Focus flags are set by outside code through the setters, and
 * the focus-adjusted value is passed along with each frame.
 */
package br.com.calrivo.captureexample.engine;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import br.com.calrivo.captureexample.image.NV21;
import br.com.calrivo.captureexample.utils.OnShouldCaptureListener;

import com.google.android.gms.vision.Frame;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

public class FingerProcessor {

    private Boolean isAdjustingFocus;
    private Boolean isFocusAdjusted;

    private FingersFoundCallback callback;
    private FingerEngine engine;
    boolean flipImage;



    /**
     * A single permit: one runnable holds it while a frame is processed.
     */
    Semaphore busy = new Semaphore(1);

    public FingerProcessor(Context context, OnShouldCaptureListener onShouldCaptureListener, IFingerCaptureListener fingerCaptureListener, boolean flipImage){
        engine = FingerEngine.getFingerEngineInstance();
        engine.init(context);
        // init() must come before start(), since start() uses the handle that init() creates.
        engine.start();

        this.flipImage = flipImage;

        FingerEngine.setOnBooleanChangeListener(onShouldCaptureListener);
        FingerEngine.setFingerCaptureListener(fingerCaptureListener);

        isAdjustingFocus = false;
        isFocusAdjusted = false;


    }

    public void receiveFrame(Frame frame){
        Log.d("finger-processor", "frame received.");

        // Only the grayscale plane is used; width and height come from the frame metadata.
        ByteBuffer byteBuffer = frame.getGrayscaleImageData();
        int height = frame.getMetadata().getHeight();
        int width = frame.getMetadata().getWidth();

        byte[] array = getArrayFromBuffer(byteBuffer);
        // The same flag goes to the runnable, which mirrors the returned rects.
        if(flipImage)
            array = NV21.yFlip(array, width, height);

        // Frames that arrive while the permit is taken are dropped rather than queued, so slow
        // processing does not build a backlog.
        if(busy.availablePermits()>0) {
            FingerEngineRunnable fingerEngineRunnable = new FingerEngineRunnable(array, height, width,
                    busy, flipImage, isFocusAdjusted(), callback);

            Thread thread = new Thread(fingerEngineRunnable);
            thread.start();
        }



    }

    private byte[] getArrayFromBuffer(ByteBuffer byteBuffer){
        // Rewinding makes the copy start at position 0 regardless of earlier reads; all bytes up
        // to the limit are copied.
        byteBuffer.rewind();
        byte[]bytes = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes, 0, bytes.length);
        return bytes;



    }

    public void setFingersFoundCallback(FingersFoundCallback callback){
        this.callback = callback;
    }


    public void adjustingFocus(){
        synchronized (isAdjustingFocus){
            isAdjustingFocus = true;
        }

    }

    public void focusAdjusted(){
        synchronized (isAdjustingFocus){
            isAdjustingFocus = false;
        }

    }

    public boolean isAdjustingFocus(){
        synchronized (isAdjustingFocus){
            return isAdjustingFocus;
        }
    }

    public void setIsFocusAdjusted(boolean adjusted){
        synchronized (isFocusAdjusted) {
            isFocusAdjusted = adjusted;
        }
    }

    public boolean isFocusAdjusted(){
        synchronized (isFocusAdjusted){
            return isFocusAdjusted;
        }
    }



    /**
     * resultRect is the last found finger's rect, in frame coordinates.
     */
    public interface FingersFoundCallback{
        void onFingersFound(Rect resultRect);
    }
}
