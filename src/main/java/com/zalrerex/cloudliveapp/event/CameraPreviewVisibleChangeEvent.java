/*
 * Event carrying one visibility flag for the camera preview, fixed at construction.
 */
package com.zalrerex.cloudliveapp.event;

public class CameraPreviewVisibleChangeEvent {

    private boolean visible;
    public CameraPreviewVisibleChangeEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }
}
