package com.google.mlkit.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

// Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common): a picture handed to the stand-in detectors,
// turned upright, from a Bitmap or decoded from a content Uri (whose EXIF data the stand-in text recognizer reads).
public class InputImage {
    private final Bitmap bitmap;
    private final Context context;
    private final Uri uri;

    private InputImage(Bitmap bitmap, Context context, Uri uri) {
        this.bitmap = bitmap;
        this.context = context;
        this.uri = uri;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        if (rotationDegrees % 90 != 0) {
            throw new IllegalArgumentException("Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        return new InputImage(rotationDegrees == 0 ? bitmap : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), null, null);
    }

    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        Bitmap bitmap;
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(stream);
        }
        if (bitmap == null) {
            throw new IOException("Image " + uri + " could not be decoded");
        }
        return new InputImage(bitmap, context, uri);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    // for the stand-in recognizers: where an image read with fromFilePath came from (null for a Bitmap)
    public Context getContext() {
        return context;
    }

    public Uri getUri() {
        return uri;
    }
}
