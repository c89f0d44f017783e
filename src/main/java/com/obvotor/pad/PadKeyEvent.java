package com.obvotor.pad;

/**
 * A key of a pad going down or up, or a trigger (action -1) at a pressure of 0.0..1.0.
 */
public class PadKeyEvent {
    private final long eventTime;
    private final int controllerId;
    private final int keyCode;
    private final int action;
    private final float pressure;

    public PadKeyEvent(long eventTime, int controllerId, int keyCode, int action, float pressure) {
        this.eventTime = eventTime;
        this.controllerId = controllerId;
        this.keyCode = keyCode;
        this.action = action;
        this.pressure = pressure;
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

    public int getAction() {
        return action;
    }

    public float getPressure() {
        return pressure;
    }
}
