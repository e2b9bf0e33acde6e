package util;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import app.gallery.MediaItem;

public class MediaTypeChecker {
    // the file types whose metadata androidx ExifInterface reads
    private static final List<String> EXIF_TYPES = Arrays.asList("jpg", "jpeg", "png", "webp", "heic", "heif", "dng", "cr2", "nef", "nrw", "arw", "rw2", "orf", "pef", "srw", "raf");

    // the characters that separate the words of a file or album name (search suggestions)
    public static final Collection<Character> delimiters = Arrays.asList('"', '#', '$', '%', '&', '\'', '(', ')', '*', '+', ',', '-', '.', '/', ':', ';', '<', '=', '>', '?', '@', '[', '\\', ']', '^', '_', '`', '{', '|', '}', '~', ' ');

    public static boolean isReadable(MediaItem item) {
        return item.displayName != null && EXIF_TYPES.contains(extension(item.displayName));
    }

    private static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }
}
