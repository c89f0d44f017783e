package com.obvotor.pad;

/**
 * Where a device hands its events, on the thread that reads it.
 */
public interface IPadCallback {
    void onKeyEvent(PadKeyEvent event);

    void onMotionEvent(PadMotionEvent event);

    void onStateEvent(PadStateEvent event);
}
