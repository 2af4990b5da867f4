/*
 * Lets a host ask the capture screen to restart its preview.
 */
package br.com.calrivo.captureexample.ui.fragment;

public interface ActivityCallback {
    void restartCameraSource();
}
