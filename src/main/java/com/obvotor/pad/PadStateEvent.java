package com.obvotor.pad;

/**
 * A pad connecting (state 1) or disconnecting (state 0).
 */
public class PadStateEvent {
    private final long eventTime;
    private final int controllerId;
    private final int state;
    private String mac;

    public PadStateEvent(long eventTime, int controllerId, int state, int connected) {
        this.eventTime = eventTime;
        this.controllerId = controllerId;
        this.state = state;
    }

    public long getEventTime() {
        return eventTime;
    }

    public int getControllerId() {
        return controllerId;
    }

    public int getState() {
        return state;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
