package com.google.mlkit.vision.face;

import android.graphics.Rect;

// Stand-in for ML Kit's Face (com.google.mlkit:face-detection): one face the stand-in FaceDetector found.
public class Face {
    private final Rect boundingBox;

    Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
