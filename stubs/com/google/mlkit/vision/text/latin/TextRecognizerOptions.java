package com.google.mlkit.vision.text.latin;

// Stand-in for ML Kit's TextRecognizerOptions (com.google.mlkit:text-recognition): the Latin-script recognizer's options.
public class TextRecognizerOptions {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();
}
