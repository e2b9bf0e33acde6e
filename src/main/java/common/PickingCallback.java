package common;

// The main screen, told when the user has finished picking media for another app.
public interface PickingCallback {
    void onPickingFinished();
}
