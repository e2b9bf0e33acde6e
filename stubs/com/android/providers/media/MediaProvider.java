// Stand-in for the device's MediaStore (Android's media provider, authority "media"), which Robolectric does not have.
// It serves the image and video files of one folder on this machine (MediaProvider.root, set by the start command or a
// test, which registers the provider): queries of the Images, Video and Files collections and of single items (any
// selection and sort order, run by SQLite over the folder's current files), openFile, getType (an item's MIME type, the
// collection's type for the Images and Video collections), insert (a new file), update (columns kept beside the file),
// delete (the file), and change notifications. An item inserted with IS_PENDING=1 is left out of queries until its next
// update (IS_PENDING=0), as a device leaves another app's pending item out.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaProvider extends ContentProvider {
    public static File root;

    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.ORIENTATION, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.IS_PENDING, MediaStore.Files.FileColumns.MEDIA_TYPE};

    /**
     * Ids live only as long as this provider object and are handed out 1, 2, 3 in the order paths
     * are first met, while a device keeps the ids it stores.
     */
    private final Map<String, Long> ids = new HashMap<>();
    private final Map<Long, ContentValues> updates = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Only these extensions are served; any other picture or video file in the folder is left out
     * of every query, while a device lists those too.
     */
    private static String mimeType(String name) {
        switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "heic": return "image/heic";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "webm": return "video/webm";
            case "mkv": return "video/x-matroska";
            default: return null;
        }
    }

    private synchronized long idOf(File file) {
        Long id = ids.get(file.getPath());
        if (id == null) {
            id = ids.size() + 1L;
            ids.put(file.getPath(), id);
        }
        return id;
    }

    private void collect(File folder, List<File> files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else if (mimeType(child.getName()) != null) {
                files.add(child);
            }
        }
    }

    private Object[] row(File file) {
        long id = idOf(file);
        String mime = mimeType(file.getName());
        boolean image = mime.startsWith("image/");
        File parent = file.getParentFile();
        String relative = root.toURI().relativize(parent.toURI()).getPath();
        Long taken = null;
        int orientation = 0;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        if (image) {
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            try {
                ExifInterface exif = new ExifInterface(file.getPath());
                taken = exif.getDateTimeOriginal();
                orientation = exif.getRotationDegrees();
            } catch (IOException ignored) {
            }
        }
        // DATE_ADDED is the file's modification time, DURATION is always null and videos get no
        // width or height here, while a device records when the item was added and reads these
        // values from the file.
        Object[] row = {id, file.getPath(), file.getName(), mime, file.length(), file.lastModified() / 1000, file.lastModified() / 1000, taken,
                (long) parent.getPath().hashCode(), parent.getName(), relative, image ? orientation : null,
                image ? bounds.outWidth : null, image ? bounds.outHeight : null, null, 0,
                image ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO};
        ContentValues changed = updates.get(id);
        if (changed != null) {
            for (String key : changed.keySet()) {
                row[Arrays.asList(COLUMNS).indexOf(key)] = changed.get(key);
            }
        }
        return row;
    }

    // the files of the collection the uri names (images, videos or both), or the one item it names
    private List<File> files(Uri uri) {
        List<File> all = new ArrayList<>();
        if (root != null) {
            collect(root, all);
        }
        List<String> segments = uri.getPathSegments();
        String collection = segments.size() > 1 ? segments.get(1) : "file";
        long id = segments.size() > 3 || (collection.equals("file") && segments.size() > 2) ? ContentUris.parseId(uri) : -1;
        List<File> result = new ArrayList<>();
        for (File file : all) {
            String mime = mimeType(file.getName());
            boolean matches = collection.equals("images") ? mime.startsWith("image/") : !collection.equals("video") || mime.startsWith("video/");
            if (matches && (id == -1 || idOf(file) == id)) {
                result.add(file);
            }
        }
        return result;
    }

    // as on a device, a change on a named volume (external_primary) is also announced on "external", which covers every volume
    private void changed(Uri item) {
        getContext().getContentResolver().notifyChange(item, null);
        String volume = item.getPathSegments().get(0);
        if (!volume.equals(MediaStore.VOLUME_EXTERNAL)) {
            getContext().getContentResolver().notifyChange(Uri.parse(item.toString().replaceFirst("/" + volume + "/", "/external/")), null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 2 && !segments.get(1).equals("file") && !segments.get(2).equals("media")) {
            // thumbnails and other tables: none are kept
            return new MatrixCursor(projection != null ? projection : COLUMNS);
        }
        SQLiteDatabase db = SQLiteDatabase.create(null);
        StringBuilder create = new StringBuilder("CREATE TABLE media (");
        for (int i = 0; i < COLUMNS.length; i++) {
            create.append(i > 0 ? "," : "").append(COLUMNS[i]);
        }
        db.execSQL(create.append(")").toString());
        for (File file : files(uri)) {
            ContentValues values = new ContentValues();
            Object[] row = row(file);
            for (int i = 0; i < COLUMNS.length; i++) {
                if (row[i] instanceof Number) {
                    values.put(COLUMNS[i], ((Number) row[i]).longValue());
                } else {
                    values.put(COLUMNS[i], (String) row[i]);
                }
            }
            db.insert("media", null, values);
        }
        db.delete("media", MediaStore.MediaColumns.IS_PENDING + " = 1", null);
        Cursor cursor = db.query("media", projection, selection, selectionArgs, null, null, sortOrder);
        MatrixCursor copy = new MatrixCursor(cursor.getColumnNames(), cursor.getCount());
        while (cursor.moveToNext()) {
            Object[] values = new Object[cursor.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                int type = cursor.getType(i);
                values[i] = type == Cursor.FIELD_TYPE_NULL ? null : type == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(i) : cursor.getString(i);
            }
            copy.addRow(values);
        }
        cursor.close();
        db.close();
        copy.setNotificationUri(getContext().getContentResolver(), uri);
        return copy;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> found = files(uri);
        if (found.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(found.get(0), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        if (!uri.getLastPathSegment().matches("\\d+")) {
            return uri.getPathSegments().get(1).equals("images") ? MediaStore.Images.Media.CONTENT_TYPE
                    : uri.getPathSegments().get(1).equals("video") ? MediaStore.Video.Media.CONTENT_TYPE : null;
        }
        List<File> found = files(uri);
        return found.size() == 1 ? mimeType(found.get(0).getName()) : null;
    }

    // a new, empty file named by DISPLAY_NAME in RELATIVE_PATH (default: the collection's folder); its content is written through openFile
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String folder = values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH) ? values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                : uri.getPathSegments().contains("video") ? "Movies" : "Pictures";
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        String mime = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        if (mime != null && mimeType(name) == null) {
            // as on a device, a name without an extension gets the one of its MIME type
            name += "." + mime.substring(mime.indexOf('/') + 1).replace("jpeg", "jpg");
        }
        File file = new File(new File(root, folder), name);
        ContentValues kept = new ContentValues();
        kept.put(MediaStore.MediaColumns.IS_PENDING, values.containsKey(MediaStore.MediaColumns.IS_PENDING) ? values.getAsInteger(MediaStore.MediaColumns.IS_PENDING) : 0);
        updates.put(idOf(file), kept); // before the file is made, so that no query serves a pending item
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        Uri item = ContentUris.withAppendedId(uri, idOf(file));
        changed(item);
        return item;
    }

    /**
     * The selection and its arguments are ignored; only the uri decides which items change, unlike
     * a device, which applies the selection.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<File> found = files(uri);
        for (File file : found) {
            long id = idOf(file);
            ContentValues kept = updates.containsKey(id) ? updates.get(id) : new ContentValues();
            kept.putAll(values);
            // Any update clears the pending state, even one that sets IS_PENDING to 1, while a
            // device stores the given value.
            kept.remove(MediaStore.MediaColumns.IS_PENDING);
            updates.put(id, kept);
            changed(ContentUris.withAppendedId(uri, id));
        }
        return found.size();
    }

    /**
     * The selection is ignored here as well: every file the uri names is deleted.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        for (File file : files(uri)) {
            if (file.delete()) {
                deleted++;
                changed(uri.getPathSegments().size() > 3 ? uri : ContentUris.withAppendedId(uri, idOf(file)));
            }
        }
        return deleted;
    }
}
