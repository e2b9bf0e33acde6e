/*
 * Builds a TensorFlow Lite interpreter on the model file in the asset pack's folder, using 4
 * threads and, from Android P on, the NNAPI delegate. detect packs a bitmap's pixels into the
 * model's input, either raw RGB bytes for a quantized model or floats scaled to -1..1, runs the
 * model into four output arrays (boxes, classes, scores, count) and turns each valid result into a
 * Detection carrying the labelId of the matching Group from labels.
 */
package com.velnerex.rallavik.Objectdetection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.nnapi.NnApiDelegate;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.gallery.Group;
import util.PathUtil;

// Finds objects in a picture with the SSD detection model of the asset pack "assetpackdetect" (TensorFlow Lite):
// the model takes an inputSize x inputSize RGB picture and gives NUM_DETECTIONS boxes, each with the index of its
// label (a line of the label files, = Group.labelId) and a score.
public class ObjectDetector {
    public static final String MODEL_FILE = "detect.tflite";
    private static final int NUM_DETECTIONS = 10;
    /**
     * With mean and deviation both 127.5 a channel value v becomes (v - 127.5) / 127.5: 0 gives
     * -1, 255 gives 1.
     */
    private static final float IMAGE_MEAN = 127.5f;
    private static final float IMAGE_STD = 127.5f;
    private static final int NUM_THREADS = 4;

    public Interpreter interpreter;
    public NnApiDelegate nnApiDelegate;
    /**
     * Indexed by the class number the model returns.
     */
    private final List<Group> labels;
    private final int inputSize;
    /**
     * Chooses the input format: bytes 0..255 when true, normalized floats when false.
     */
    private final boolean quantized;

    private ObjectDetector(List<Group> labels, int inputSize, boolean quantized) {
        this.labels = labels;
        this.inputSize = inputSize;
        this.quantized = quantized;
    }

    // The interpreter stays null while the pack is not on the device.
    public static ObjectDetector create(Context context, List<Group> labels, int inputSize, boolean quantized) {
        ObjectDetector detector = new ObjectDetector(labels, inputSize, quantized);
        AssetPackLocation assetPack = AssetPackManagerFactory.getInstance(context).getPackLocation("assetpackdetect");
        if (assetPack != null) {
            Interpreter.Options options = new Interpreter.Options();
            options.setNumThreads(NUM_THREADS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                detector.nnApiDelegate = new NnApiDelegate();
                options.addDelegate(detector.nnApiDelegate);
            }
            detector.interpreter = new Interpreter(new File(PathUtil.join(assetPack.assetsPath(), MODEL_FILE)), options);
        }
        return detector;
    }

    // The bitmap is inputSize x inputSize; the boxes are in its pixels.
    public List<Detection> detect(Bitmap bitmap) {
        int[] pixels = new int[inputSize * inputSize];
        // getPixels fills the array row by row with ARGB ints, stride inputSize, so pixel i is at
        // row i / inputSize and column i % inputSize.
        bitmap.getPixels(pixels, 0, inputSize, 0, 0, inputSize, inputSize);
        Object input;
        if (quantized) {
            // Three bytes per pixel, R, G, B, with alpha dropped: an input of 300 x 300 needs
            // 270000 bytes.
            ByteBuffer imgData = ByteBuffer.allocateDirect(inputSize * inputSize * 3);
            imgData.order(ByteOrder.nativeOrder());
            for (int pixel : pixels) {
                imgData.put((byte) (pixel >> 16 & 0xFF));
                imgData.put((byte) (pixel >> 8 & 0xFF));
                imgData.put((byte) (pixel & 0xFF));
            }
            input = imgData;
        } else {
            float[][][][] imgData = new float[1][inputSize][inputSize][3];
            for (int i = 0; i < pixels.length; i++) {
                float[] channels = imgData[0][i / inputSize][i % inputSize];
                channels[0] = ((pixels[i] >> 16 & 0xFF) - IMAGE_MEAN) / IMAGE_STD;
                channels[1] = ((pixels[i] >> 8 & 0xFF) - IMAGE_MEAN) / IMAGE_STD;
                channels[2] = ((pixels[i] & 0xFF) - IMAGE_MEAN) / IMAGE_STD;
            }
            input = imgData;
        }
        float[][][] outputLocations = new float[1][NUM_DETECTIONS][4];
        float[][] outputClasses = new float[1][NUM_DETECTIONS];
        float[][] outputScores = new float[1][NUM_DETECTIONS];
        float[] numDetections = new float[1];
        Map<Integer, Object> outputMap = new HashMap<>();
        // The keys are the model's output indexes: 0 boxes, 1 class numbers, 2 scores, 3 count of
        // detections.
        outputMap.put(0, outputLocations);
        outputMap.put(1, outputClasses);
        outputMap.put(2, outputScores);
        outputMap.put(3, numDetections);
        interpreter.runForMultipleInputsOutputs(new Object[]{input}, outputMap);

        List<Detection> detections = new LinkedList<>();
        // The count the model reports is capped at the 10 rows the arrays hold.
        int count = Math.min(NUM_DETECTIONS, (int) numDetections[0]);
        for (int i = 0; i < count; i++) {
            int labelIndex = (int) outputClasses[0][i];
            // A class number outside the label list is skipped rather than failing on labels.get.
            if (labelIndex < 0 || labelIndex >= labels.size()) continue;
            // the model gives top, left, bottom, right as fractions of the picture
            RectF box = new RectF(outputLocations[0][i][1] * inputSize, outputLocations[0][i][0] * inputSize,
                    outputLocations[0][i][3] * inputSize, outputLocations[0][i][2] * inputSize);
            // Example: the fractions 0.1, 0.2, 0.5, 0.6 with inputSize 300 give left 60, top 30,
            // right 180, bottom 150.
            detections.add(new Detection(labels.get(labelIndex).labelId, outputScores[0][i], box));
        }
        return detections;
    }

    public static class Detection {
        public final int label;
        public final float confidence;
        private final RectF boundingBox;
        // the box in the pixels of the original picture, set by the caller
        public RectF scaledBox;

        public Detection(int label, float confidence, RectF boundingBox) {
            this.label = label;
            this.confidence = confidence;
            this.boundingBox = boundingBox;
        }

        public RectF getBoundingBox() {
            return boundingBox;
        }
    }
}
