/*
 * Loads the FaceNet interpreter and an ML Kit face detector once in the constructor; detectFaces
 * then decodes a picture, finds its faces and runs each clipped, stretched crop through the model,
 * storing the resulting vector as bytes in a MediaFaceRecord. Both resources stay null when the
 * asset pack has no location or the model cannot be opened, which isReady reports. detectFaces
 * needs isReady to be true and a background thread, and onDestroy releases both.
 */
package detection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;

import org.tensorflow.lite.Interpreter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import app.gallery.MediaFaceRecord;
import app.gallery.MediaItem;
import imaging.GlideApp;
import util.ErrorCache;
import util.PathUtil;

// Finds the faces of a picture and embeds each: the face detector gives the boxes, each box is cut out, scaled to the
// 160 x 160 input of the FaceNet model of the asset pack "assetpackfacenet" and turned into 512 floats.
public class BitmapScaler {
    public static final String MODEL_FILE = "facenet.tflite";
    private static final int INPUT_SIZE = 160;
    private static final int EMBEDDING_SIZE = 512;
    /**
     * Mean and spread of 127.5 map a channel value from 0..255 to -1..1: 0 gives -1, 127.5 gives
     * 0, 255 gives 1.
     */
    private static final float IMAGE_MEAN = 127.5f;
    private static final float IMAGE_STD = 127.5f;
    // a face whose thumbnail (a square twice the box, shown at 200 px) is not enlarged
    private static final int GOOD_PICTURE_SIZE = 100;

    private final Context context;
    private Interpreter interpreter;
    private FaceDetector faceDetector;

    public BitmapScaler(Context context) {
        this.context = context;
        // A null location means the pack is not available; then interpreter and faceDetector both
        // stay null.
        AssetPackLocation assetPack = AssetPackManagerFactory.getInstance(context).getPackLocation("assetpackfacenet");
        if (assetPack != null) {
            try {
                interpreter = new Interpreter(new File(PathUtil.join(assetPack.assetsPath(), MODEL_FILE)));
                faceDetector = FaceDetection.getClient();
            } catch (IllegalArgumentException e) {
                // The detector is created only after the interpreter, so when the model cannot be
                // opened both fields stay null and the error is only logged.
                ErrorCache.logCaughtExceptionStatic(e);
            }
        }
    }

    // true when the model is loaded
    public boolean isReady() {
        return interpreter != null;
    }

    // The faces of the item, in the pixels of the picture: new faces are unconfirmed guesses.
    public LinkedList<MediaFaceRecord> detectFaces(MediaItem item) throws ExecutionException, InterruptedException {
        // Blocks until Glide has decoded the picture; Glide's future and Tasks.await both refuse
        // to wait on the main thread, so this must run on a background thread.
        Bitmap bitmap = GlideApp.with(context).asBitmap().load(item.getContentUri()).submit().get();
        // Rotation 0 because the bitmap is passed as decoded, so the face boxes are in that
        // bitmap's pixels.
        List<Face> faces = Tasks.await(faceDetector.process(InputImage.fromBitmap(bitmap, 0)));
        LinkedList<MediaFaceRecord> records = new LinkedList<>();
        for (Face face : faces) {
            Rect box = new Rect(face.getBoundingBox());
            // intersect clips the box to the bitmap and returns false when they do not overlap,
            // which skips the face; a box from -20 to 80 across a 100 px wide picture becomes 0 to
            // 80.
            if (!box.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) continue;
            // The crop is stretched to 160 x 160 whatever its shape, so an 80 x 100 box is scaled
            // unevenly on the two axes.
            Bitmap crop = Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, box.left, box.top, box.width(), box.height()), INPUT_SIZE, INPUT_SIZE, true);
            int[] pixels = new int[INPUT_SIZE * INPUT_SIZE];
            crop.getPixels(pixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE);
            float[][][][] input = new float[1][INPUT_SIZE][INPUT_SIZE][3];
            for (int i = 0; i < pixels.length; i++) {
                // The pixel array is row after row: index i is row i / 160 and column i % 160, so
                // 161 is row 1, column 1.
                float[] channels = input[0][i / INPUT_SIZE][i % INPUT_SIZE];
                // Red, green and blue are taken from the packed ARGB int; alpha is dropped.
                channels[0] = ((pixels[i] >> 16 & 0xFF) - IMAGE_MEAN) / IMAGE_STD;
                channels[1] = ((pixels[i] >> 8 & 0xFF) - IMAGE_MEAN) / IMAGE_STD;
                channels[2] = ((pixels[i] & 0xFF) - IMAGE_MEAN) / IMAGE_STD;
            }
            float[][] embedding = new float[1][EMBEDDING_SIZE];
            interpreter.run(input, embedding);
            // 512 floats at 4 bytes each give 2048 bytes, written in ByteBuffer's default
            // big-endian order, so whatever reads the stored embedding back must use the same
            // order.
            ByteBuffer embeddingBytes = ByteBuffer.allocate(EMBEDDING_SIZE * 4);
            for (float value : embedding[0]) {
                embeddingBytes.putFloat(value);
            }
            // Measured on the clipped box, so a face cut by the picture's edge can fall below 100
            // px and count as not good.
            boolean goodPicture = box.width() >= GOOD_PICTURE_SIZE && box.height() >= GOOD_PICTURE_SIZE;
            records.add(new MediaFaceRecord(item.id, box.left, box.top, box.width(), box.height(), embeddingBytes.array(), 0, true, 1, goodPicture));
        }
        return records;
    }

    /**
     * Both fields are nulled after closing, so isReady turns false and a second call does nothing.
     */
    public void onDestroy() {
        if (interpreter != null) {
            interpreter.close();
            interpreter = null;
        }
        if (faceDetector != null) {
            faceDetector.close();
            faceDetector = null;
        }
    }
}
