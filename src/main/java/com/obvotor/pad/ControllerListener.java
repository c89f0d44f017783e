package com.obvotor.pad;

/**
 * A client's view of the pads, called on the handler it gave PadServiceBinder.setListener.
 */
public interface ControllerListener {
    void onKeyDown(int keyCode, PadKeyEvent keyEvent);

    void onKeyUp(int keyCode, PadKeyEvent keyEvent);

    void onKeyPressure(int keyCode, float pressure, PadKeyEvent keyEvent);

    void onLeftStick(float x, float y, PadMotionEvent motionEvent);

    void onRightStick(float x, float y, PadMotionEvent motionEvent);

    void onSensorEvent(PadSensorEvent sensorEvent);

    void onStateEvent(PadStateEvent stateEvent);
}
