package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for ML Kit's FaceDetector (com.google.mlkit:face-detection), whose model needs Google Play services.
 * Rule: each solid block of the marked skin colour #E0AC69 (every channel within 16 of it; connected pixels) is one
 * face, with the block's box; blocks narrower than a tenth of the picture (ML Kit's default minimum face size) are left out.
 */
public class FaceDetector implements Closeable {
    private static final int SKIN = 0xE0AC69;
    private static final int TOLERANCE = 16;
    private static final float MIN_FACE_SIZE = 0.1f;

    private boolean closed;

    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This detector is already closed!"));
        }
        // The whole picture is scanned on the calling thread before process returns; ML Kit
        // detects in the background and returns a pending task.
        Bitmap bitmap = image.getBitmapInternal();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boolean[] seen = new boolean[w * h];
        int[] queue = new int[w * h];
        List<Face> faces = new ArrayList<>();
        for (int start = 0; start < w * h; start++) {
            if (seen[start] || !isSkin(pixels[start])) continue;
            Rect box = new Rect(w, h, -1, -1);
            int head = 0, tail = 0;
            queue[tail++] = start;
            seen[start] = true;
            while (head < tail) {
                int p = queue[head++], x = p % w, y = p / w;
                box.left = Math.min(box.left, x);
                box.top = Math.min(box.top, y);
                box.right = Math.max(box.right, x + 1);
                box.bottom = Math.max(box.bottom, y + 1);
                int[] neighbours = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
                for (int n : neighbours) {
                    if (n >= 0 && !seen[n] && isSkin(pixels[n])) {
                        seen[n] = true;
                        queue[tail++] = n;
                    }
                }
            }
            if (box.width() >= MIN_FACE_SIZE * w) {
                faces.add(new Face(box));
            }
        }
        return Tasks.forResult(faces);
    }

    private static boolean isSkin(int pixel) {
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((pixel >> shift & 0xFF) - (SKIN >> shift & 0xFF)) > TOLERANCE) return false;
        }
        return true;
    }

    @Override
    public void close() {
        closed = true;
    }
}
