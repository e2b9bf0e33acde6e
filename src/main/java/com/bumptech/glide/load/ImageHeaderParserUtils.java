package com.bumptech.glide.load;

import pool.ByteArrayPool;
import stream.MarkableInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class ImageHeaderParserUtils {
    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, final ByteArrayPool byteArrayPool) throws IOException {
        int i = -1;
        if (inputStream == null) {
            return -1;
        }
        if (!inputStream.markSupported()) {
            inputStream = new MarkableInputStream(inputStream, byteArrayPool);
        }
        inputStream.mark(5242880);
        int size = list.size();
        for (int i2 = 0; i2 < size; i2++) {
            ImageHeaderParser imageHeaderParser = list.get(i2);
            int parseOrientation;
            try {
                parseOrientation = imageHeaderParser.parseOrientation(inputStream, byteArrayPool);
            } finally {
                inputStream.reset();
            }
            if (parseOrientation != -1) {
                i = parseOrientation;
                break;
            }
        }
        return i;
    }

    public static ImageHeaderParser.ImageType getImageType(List<ImageHeaderParser> list, InputStream inputStream, ByteArrayPool byteArrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new MarkableInputStream(inputStream, byteArrayPool);
        }
        inputStream.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                ImageHeaderParser.ImageType parseImageType = imageHeaderParser.parseImageType(inputStream);
                if (parseImageType != ImageHeaderParser.ImageType.UNKNOWN) {
                    return parseImageType;
                }
            } finally {
                inputStream.reset();
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
