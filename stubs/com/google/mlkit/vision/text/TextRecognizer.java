package com.google.mlkit.vision.text;

import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/*
 * Stand-in for ML Kit's TextRecognizer (com.google.mlkit:text-recognition), whose model needs Google Play services.
 * Rule: the text recognised in a picture is its EXIF ImageDescription (empty when the picture has none, or when the
 * image was given as a Bitmap, which carries no EXIF data).
 */
public class TextRecognizer implements Closeable {
    private boolean closed;

    public Task<Text> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This detector is already closed!"));
        }
        if (image.getUri() == null) {
            return Tasks.forResult(new Text(""));
        }
        // The picture is read on the calling thread; ML Kit recognises text in the background.
        try (InputStream stream = image.getContext().getContentResolver().openInputStream(image.getUri())) {
            String description = new ExifInterface(stream).getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
            return Tasks.forResult(new Text(description == null ? "" : description));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    @Override
    public void close() {
        closed = true;
    }
}
