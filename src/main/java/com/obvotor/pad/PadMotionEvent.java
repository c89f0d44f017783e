package com.obvotor.pad;

/**
 * A stick of a pad (key code 200 left, 201 right) at x, y of -1.0..1.0.
 */
public class PadMotionEvent {
    private final long eventTime;
    private final int controllerId;
    private final int keyCode;
    private final float x;
    private final float y;

    public PadMotionEvent(long eventTime, int controllerId, int keyCode, float x, float y) {
        this.eventTime = eventTime;
        this.controllerId = controllerId;
        this.keyCode = keyCode;
        this.x = x;
        this.y = y;
    }

    public long getEventTime() {
        return eventTime;
    }

    public int getControllerId() {
        return controllerId;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
