package org.tensorflow.lite.nnapi;

import org.tensorflow.lite.Delegate;

// Stand-in for TensorFlow Lite's NnApiDelegate (org.tensorflow:tensorflow-lite), the Android Neural Networks API back end.
// Here the stand-in Interpreter computes everything itself; the delegate only keeps TFLite's rule that a closed
// delegate must not be used any more.
public class NnApiDelegate implements Delegate, AutoCloseable {
    private boolean closed;

    @Override
    public long getNativeHandle() {
        if (closed) {
            throw new IllegalStateException("Should not access delegate after it has been closed.");
        }
        return System.identityHashCode(this);
    }

    @Override
    public void close() {
        closed = true;
    }
}
