/*
 * Processes one camera frame on a worker thread. It waits for a shared semaphore, sends the frame
 * to the FingerEngine, reads back the finger rectangles and converts them to view coordinates for
 * display. When the engine state is OK, it also reports the last rectangle in frame coordinates to
 * the FingersFoundCallback. The semaphore lets only one frame be processed at a time.
 */
package br.com.calrivo.captureexample.engine;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class FingerEngineRunnable implements Runnable {
    private final byte[] frame;
    private final int width;
    private final int height;
    private Semaphore semaphore;
    FingerProcessor.FingersFoundCallback callback;

    boolean flipped;
    boolean focused;

    /**
     * Takes height before width; callers must pass them in this order.
     */
    public FingerEngineRunnable(byte[] frame, int height, int width, Semaphore semaphore,
                                boolean flipped, boolean focused,
                                FingerProcessor.FingersFoundCallback callback){
        this.frame = frame;
        this.height = height;
        this.width = width;
        this.semaphore = semaphore;
        this.flipped = flipped;
        this.focused = focused;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            semaphore.acquire();

            FingerEngine fingerEngine = FingerEngine.getFingerEngineInstance();
            // The timestamp is always 0; the stored height goes into the engine's width argument
            // and width into its height.
            fingerEngine.sendImage(frame, 0, height, width, focused);
            int[] rects = fingerEngine.getFingerRects();

            // Maps frame coordinates to the view size, using height for x and width for y,
            // matching the call above. Example: a view 1080 wide over a height of 480 gives scaleX
            // 2.25.
            float scaleX = fingerEngine.cameraViewWidth / height;
            float scaleY = fingerEngine.cameraViewHeight / width;

            FingerEngine.E_TouchlessFingerState state = fingerEngine.getState();
            ArrayList<Rect> drawableRects = new ArrayList<>();
            Rect globalRect = null;
            // rects holds four ints per box: x, y, width, height.
            for(int i =0; i < rects.length; i+=4)
            {
                int l;
                // Mirrors the box horizontally across a span of height. Example: height 480, x 100
                // and width 50 give l 330 and r 380.
                if (flipped) {
                    l = height - (rects[i] + rects[i + 2]);
                }
                else {
                    l = rects[i];
                }
                int t = rects[i+1];
                int r;
                if (flipped) {
                    r = height - (rects[i]);
                }
                else {
                    r = rects[i] + rects[i + 2];
                }
                int b = rects[i+1] + rects[i + 3];

                drawableRects.add(new Rect((int) (l * scaleX), (int) (t * scaleY), (int) (r * scaleX), (int) (b * scaleY)));

                // Unscaled frame coordinates of the last rect, also when there is only one.
                globalRect = new Rect(l, t, r, b);
            }

            // Sent on every frame, including an empty list.
            FingerEngine.getFingerEngineInstance().setDisplayFingerRects(drawableRects);

            // Fires only for state OK with at least one rect, so globalRect is set.
            if (state == FingerEngine.E_TouchlessFingerState.E_TOUCHLESS_FINGER_OK && drawableRects.size() > 0) {
                if (callback != null) {
                    callback.onFingersFound(globalRect);
                }
            }

            // Releasing the permit lets FingerProcessor start the runnable for the next frame.
            semaphore.release();

        } catch (InterruptedException e) {
           e.printStackTrace();
        }

    }
}
