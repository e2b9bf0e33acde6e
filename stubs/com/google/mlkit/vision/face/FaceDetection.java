package com.google.mlkit.vision.face;

// Stand-in for ML Kit's FaceDetection (com.google.mlkit:face-detection): hands out the stand-in FaceDetector.
public class FaceDetection {
    public static FaceDetector getClient() {
        return new FaceDetector();
    }
}
