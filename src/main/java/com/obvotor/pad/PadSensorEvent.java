package com.obvotor.pad;

/**
 * A motion sensor reading of a pad; the USB pads here have none.
 */
public class PadSensorEvent {
    private final long eventTime;
    private final int controllerId;

    public PadSensorEvent(long eventTime, int controllerId) {
        this.eventTime = eventTime;
        this.controllerId = controllerId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public int getControllerId() {
        return controllerId;
    }
}
