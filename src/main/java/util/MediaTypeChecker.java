package util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import app.gallery.MediaItem;

public class MediaTypeChecker {
    // the file types whose metadata androidx ExifInterface reads
    private static final List<String> EXIF_TYPES = Arrays.asList("jpg", "jpeg", "png", "webp", "heic", "heif", "dng", "cr2", "nef", "nrw", "arw", "rw2", "orf", "pef", "srw", "raf");
    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "3gp", "3g2", "webm", "mkv", "mov", "avi", "ts", "m4v", "mpg", "mpeg", "wmv", "flv");
    // the pictures the viewer can turn (ImageRotator)
    private static final List<String> ROTATABLE_TYPES = Arrays.asList("jpg", "jpeg", "png");

    // the viewer keeps one page on each side of the current one
    public static int pageLimit = 1;

    // the characters that separate the words of a file or album name (search suggestions)
    public static final Collection<Character> delimiters = Arrays.asList('"', '#', '$', '%', '&', '\'', '(', ')', '*', '+', ',', '-', '.', '/', ':', ';', '<', '=', '>', '?', '@', '[', '\\', ']', '^', '_', '`', '{', '|', '}', '~', ' ');

    public static boolean isReadable(MediaItem item) {
        return item.displayName != null && EXIF_TYPES.contains(extension(item.displayName));
    }

    // 0 video, 1 picture the viewer can turn (jpg, png), 2 gif, 4 other picture
    public static int getMediaType(String name) {
        String extension = extension(name);
        if (VIDEO_TYPES.contains(extension)) {
            return 0;
        } else if (extension.equals("gif")) {
            return 2;
        } else if (ROTATABLE_TYPES.contains(extension)) {
            return 1;
        }
        return 4;
    }

    // opens a maps app at the place
    public static void showOnMap(Context context, float latitude, float longitude) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorCache.logCaughtExceptionStatic(e);
        }
    }

    // the analytics name of a viewer opened from an album (mode 0, 4), a search (1), a person (2), an object (6) or the map (7)
    public static String getScreenName(int mode, String id) {
        switch (mode) {
            case 0:
            case 4:
                return "481528489".equals(id) ? "cards_recent" : "cards_album";
            case 1:
                return "cards_search";
            case 2:
                return "cards_person";
            case 6:
                return "cards_object";
            case 7:
                return "cards_map";
            default:
                return "cards";
        }
    }

    public static ExifInterface createExifReader(MediaItem item, Context context) throws IOException {
        try (InputStream stream = context.getContentResolver().openInputStream(item.getContentUri())) {
            return new ExifInterface(stream);
        }
    }

    private static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }
}
