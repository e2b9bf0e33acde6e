package app.detection.ui;

// The screen that shows the object labels of a DetectionAdapter and opens them (DetectionTabFragment).
public interface DetectionItemListener {
}
