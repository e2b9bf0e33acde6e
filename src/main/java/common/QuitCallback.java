package common;

// A screen that leaves when picking is done.
public interface QuitCallback {
    void quit();
}
