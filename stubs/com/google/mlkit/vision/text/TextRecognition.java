package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

// Stand-in for ML Kit's TextRecognition (com.google.mlkit:text-recognition): hands out the stand-in TextRecognizer.
public class TextRecognition {
    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer();
    }
}
