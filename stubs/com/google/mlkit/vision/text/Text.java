package com.google.mlkit.vision.text;

// Stand-in for ML Kit's Text (com.google.mlkit:text-recognition): the text the stand-in TextRecognizer read.
public class Text {
    private final String text;

    Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
