/*
 * Stand-in for a callback that the app's zxing-android-embedded fork had and that no served version
 * of the library holds: the capture manager tells its activity that the camera could not be used.
 */
package com.journeyapps.barcodescanner;

public interface CaptureCallBack {
    void onCaptureError();
}
