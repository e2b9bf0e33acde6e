package org.tensorflow.lite;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for TensorFlow Lite's Interpreter (org.tensorflow:tensorflow-lite), whose native engine runs only on Android.
 * It loads the model file it is given and fails as TFLite fails when the file is missing or is no TFLite model
 * (the bytes 4-7 of a TFLite file read "TFL3"). Instead of running the network it answers by one plain rule:
 * - detection model (four outputs: boxes float[1][n][4], classes float[1][n], scores float[1][n], count float[1]):
 *   each solid block of one saturated colour in the input picture (connected pixels of saturation >= 0.5 and
 *   brightness >= 0.25 whose hue falls in the same 30-degree step) is one object: its box (top, left, bottom, right,
 *   as fractions of the picture), its class = that hue step (0 red, 1 orange, 2 yellow, ... 11), its score =
 *   sqrt(block area / picture area); the largest n blocks, largest first.
 * - embedding model (one output float[1][n], FaceNet): output i is the mean of colour channel i % 3 over the i-th of n
 *   equal runs of the input's pixels, less that channel's mean over the whole crop (so that the crop's pattern counts, not
 *   its colour), and the vector is scaled to length 1 (a crop of one colour gives 0): the same crop gives the same embedding,
 *   different crops different ones.
 * The picture comes as float[1][h][w][3] with channels (v - 127.5) / 127.5, or as a ByteBuffer of a square picture's
 * h * w * 3 unsigned bytes (quantized models).
 */
public final class Interpreter implements AutoCloseable {

    public static class Options {
        final List<Delegate> delegates = new ArrayList<>();
        int numThreads = -1;

        public Options setNumThreads(int numThreads) {
            this.numThreads = numThreads;
            return this;
        }

        public Options addDelegate(Delegate delegate) {
            delegates.add(delegate);
            return this;
        }
    }

    private final byte[] model;
    private boolean closed;

    public Interpreter(File modelFile) {
        this(modelFile, null);
    }

    public Interpreter(File modelFile, Options options) {
        String path = modelFile.getPath();
        try {
            model = Files.readAllBytes(modelFile.toPath());
        } catch (IOException e) {
            throw new IllegalArgumentException("Contents of " + path + " does not encode a valid TensorFlow Lite model: Could not open '" + path + "'.");
        }
        String identifier = model.length >= 8 ? new String(model, 4, 4) : "";
        if (!identifier.equals("TFL3")) {
            throw new IllegalArgumentException("Contents of " + path + " does not encode a valid TensorFlow Lite model: Model provided has model identifier '" + identifier + "', should be 'TFL3'");
        }
        if (options != null) {
            for (Delegate delegate : options.delegates) {
                delegate.getNativeHandle();
            }
        }
    }

    public void run(Object input, Object output) {
        runForMultipleInputsOutputs(new Object[]{input}, Collections.singletonMap(0, output));
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        if (closed) {
            throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        }
        int[][] rgb = picture(inputs[0]);
        if (outputs.size() == 4) {
            detect(rgb, (float[][][]) outputs.get(0), (float[][]) outputs.get(1), (float[][]) outputs.get(2), (float[]) outputs.get(3));
        } else if (outputs.size() == 1) {
            embed(rgb, ((float[][]) outputs.get(0))[0]);
        } else {
            throw new IllegalArgumentException("Invalid output Tensor index: " + outputs.size());
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    // the picture as rows of packed 0xRRGGBB pixels
    private static int[][] picture(Object input) {
        if (input instanceof ByteBuffer) {
            ByteBuffer bytes = (ByteBuffer) input;
            int side = (int) Math.round(Math.sqrt(bytes.capacity() / 3.0));
            int[][] rgb = new int[side][side];
            for (int i = 0; i < side * side; i++) {
                rgb[i / side][i % side] = (bytes.get(3 * i) & 0xFF) << 16 | (bytes.get(3 * i + 1) & 0xFF) << 8 | (bytes.get(3 * i + 2) & 0xFF);
            }
            return rgb;
        }
        float[][][] values = ((float[][][][]) input)[0];
        int[][] rgb = new int[values.length][values[0].length];
        for (int y = 0; y < rgb.length; y++) {
            for (int x = 0; x < rgb[y].length; x++) {
                for (int c = 0; c < 3; c++) {
                    int v = Math.round(values[y][x][c] * 127.5f + 127.5f);
                    rgb[y][x] |= Math.max(0, Math.min(255, v)) << (16 - 8 * c);
                }
            }
        }
        return rgb;
    }

    private static void detect(int[][] rgb, float[][][] boxes, float[][] classes, float[][] scores, float[] count) {
        int h = rgb.length, w = rgb[0].length;
        int[] colour = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            colour[i] = hueStep(rgb[i / w][i % w]);
        }
        // connected blocks of one colour: top, left, bottom, right, area, hue step
        List<int[]> blocks = new ArrayList<>();
        boolean[] seen = new boolean[w * h];
        int[] queue = new int[w * h];
        for (int start = 0; start < w * h; start++) {
            if (seen[start] || colour[start] < 0) continue;
            int[] block = {h, w, -1, -1, 0, colour[start]};
            int head = 0, tail = 0;
            queue[tail++] = start;
            seen[start] = true;
            while (head < tail) {
                int p = queue[head++], x = p % w, y = p / w;
                block[0] = Math.min(block[0], y);
                block[1] = Math.min(block[1], x);
                block[2] = Math.max(block[2], y);
                block[3] = Math.max(block[3], x);
                block[4]++;
                int[] neighbours = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
                for (int n : neighbours) {
                    if (n >= 0 && !seen[n] && colour[n] == colour[start]) {
                        seen[n] = true;
                        queue[tail++] = n;
                    }
                }
            }
            blocks.add(block);
        }
        blocks.sort((a, b) -> b[4] - a[4]);
        int n = Math.min(blocks.size(), scores[0].length);
        for (int i = 0; i < n; i++) {
            int[] block = blocks.get(i);
            boxes[0][i] = new float[]{block[0] / (float) h, block[1] / (float) w, (block[2] + 1) / (float) h, (block[3] + 1) / (float) w};
            classes[0][i] = block[5];
            scores[0][i] = (float) Math.sqrt(block[4] / (double) (w * h));
        }
        count[0] = n;
    }

    // the 30-degree hue step of a saturated, not dark colour, or -1
    private static int hueStep(int rgb) {
        int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        if (max < 64 || (max - min) * 2 < max) return -1;
        float delta = max - min;
        float hue = max == r ? (g - b) / delta : max == g ? 2 + (b - r) / delta : 4 + (r - g) / delta;
        return Math.round(hue * 2 + 12) % 12;
    }

    private static void embed(int[][] rgb, float[] embedding) {
        int h = rgb.length, w = rgb[0].length, pixels = w * h, n = embedding.length;
        double[] mean = new double[3];
        for (int p = 0; p < pixels; p++) {
            for (int c = 0; c < 3; c++) {
                mean[c] += (rgb[p / w][p % w] >> (16 - 8 * c) & 0xFF) / (double) pixels;
            }
        }
        double length = 0;
        for (int i = 0; i < n; i++) {
            int from = (int) ((long) i * pixels / n), to = Math.max(from + 1, (int) ((long) (i + 1) * pixels / n));
            double sum = 0;
            for (int p = from; p < to; p++) {
                sum += (rgb[p / w][p % w] >> (16 - 8 * (i % 3)) & 0xFF) - mean[i % 3];
            }
            embedding[i] = (float) (sum / (to - from));
            length += embedding[i] * embedding[i];
        }
        for (int i = 0; i < n; i++) {
            embedding[i] = length > 0 ? (float) (embedding[i] / Math.sqrt(length)) : 0;
        }
    }
}
