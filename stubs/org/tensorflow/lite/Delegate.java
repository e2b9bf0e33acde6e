package org.tensorflow.lite;

// Stand-in for TensorFlow Lite's Delegate (org.tensorflow:tensorflow-lite): a hardware back end an Interpreter runs on.
public interface Delegate {
    long getNativeHandle();
}
