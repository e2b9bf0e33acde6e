/*
 * Runs as a WorkManager background job that repeatedly takes the oldest media item whose
 * coordinate-collection tries counter is zero. It reads the item's date and GPS position from EXIF
 * tags for images, or from MediaMetadataRetriever for other media, and writes the results back
 * through the FaceDao. Each item that finishes without a SecurityException or an
 * UnsupportedOperationException gets its counter set to 1 or 3, so the next query moves on. The
 * loop ends when no zero-try item remains or the worker is stopped. A working flag in
 * AppPreferences is set at the start and cleared before every return.
 */
package com.velnerex.rallavik.MetadataCollector;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.velnerex.rallavik.Databaseroom.GalleryDatabase;
import com.velnerex.rallavik.SettingsActivity;

import app.prefs.AppPreferences;

import app.gallery.FaceDao;
import app.gallery.IdNameEntry;
import app.gallery.Label;
import app.gallery.MediaItem;

import util.MediaTypeChecker;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds no state of its own; everything it finds is written to the database, and its progress
 * flags go to AppPreferences.
 */
public class BackgroundWorkerMetadataCollector extends Worker {

    public BackgroundWorkerMetadataCollector(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Returns failure when access to location metadata is refused, retry when stopped early or
     * when an original stream is unsupported, and success once every item has been tried.
     */
    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public Result doWork() {
        AppPreferences.init(getApplicationContext());
        SettingsActivity.initPreferences(getApplicationContext());

        final Context context = getApplicationContext();
        final FaceDao faceDao = GalleryDatabase.getInstance(context).faceDao();

        // Every return below clears this flag first, so any new early return must clear it too.
        AppPreferences.setWorking(context, true);


        // check media location permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Without this permission the platform withholds location metadata, so the job fails
            // at once rather than marking every item as having no position.
            if (getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                AppPreferences.setWorking(getApplicationContext(), false);
                return Result.failure();
            }
        }

        MediaItem currElement;
        while (!isStopped()) {
            // Passing 0 selects only items not yet tried; the counter set further down keeps the
            // same item from being returned again.
            currElement  = faceDao.getOldestWithCoordinateCollectionTries(0);
            if (currElement != null) {
                // The -1 sentinels fail the later "> 10" checks, so a missing date never
                // overwrites the stored one.
                double[] coords = null;
                long dateTimeOriginal = -1;
                long dateTime = -1;

                try {
                    if (currElement.isImage()) {
                        if (MediaTypeChecker.isReadable(currElement)){
                            try {
                                InputStream inputStream;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    // setRequireOriginal asks for the unredacted file, which is
                                    // needed for the GPS tags to be present.
                                    inputStream = getApplicationContext().getContentResolver().openInputStream(MediaStore.setRequireOriginal(currElement.getContentUri()));
                                } else {
                                    inputStream = getApplicationContext().getContentResolver().openInputStream(currElement.getContentUri());
                                }

                                final ExifInterface exifReader = new ExifInterface(inputStream);
                                // the dates are null when the file has no such tag
                                Long exifDateTime = exifReader.getDateTime();
                                if (exifDateTime != null) dateTime = exifDateTime;
                                Long exifDateTimeOriginal = exifReader.getDateTimeOriginal();
                                if (exifDateTimeOriginal != null) dateTimeOriginal = exifDateTimeOriginal;
                                // getLatLong gives null when the GPS tags are absent, which leaves
                                // coords null and leads to the "no position" counter value.
                                coords = exifReader.getLatLong();
                                inputStream.close();
                            } catch (IOException e) {
                                // ignored
                            } catch (UnsupportedOperationException e) {
                                // The item's counter is left at 0, so a retried run picks this
                                // same item up again.
                                AppPreferences.setWorking(getApplicationContext(), false);
                                return Result.retry();
                            }
                        }
                    } else {
                        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            final Uri uri;
                            try {
                                // If the original URI cannot be requested, the whole job ends with
                                // failure rather than just skipping this item.
                                uri = MediaStore.setRequireOriginal(currElement.getContentUri());
                            } catch (RuntimeException e) {
                                AppPreferences.setWorking(getApplicationContext(), false);

                                return Result.failure();
                            }
                            retriever.setDataSource(getApplicationContext(), uri);
                        } else {
                            retriever.setDataSource(getApplicationContext(), currElement.getContentUri());
                        }

                        // For example, "+37.5090-122.3000/" has signs at index 0 and 8, and end
                        // stays at 17, the "/", giving latitude "+37.5090" and longitude
                        // "-122.3000". If an altitude is present, its sign becomes end, so the
                        // altitude is cut off.
                        String metadataString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                        if (metadataString != null) {
                            int longitudeStart = -1;
                            int latitudeStart = -1;
                            // ISO 6709: latitude, longitude, an optional altitude (its sign ends the longitude), then "/"
                            int end = metadataString.length() - 1;
                            for (int i = 0; i < metadataString.length(); i++) {
                                if (metadataString.charAt(i) == '-' || metadataString.charAt(i) == '+') {
                                    if (latitudeStart < 0)
                                        latitudeStart = i;
                                    else if (longitudeStart < 0)
                                        longitudeStart = i;
                                    else
                                        end = i;
                                }
                            }
                            // Values pass through Float.parseFloat, so they keep only float
                            // precision even though they are stored as doubles.
                            double latitude = Float.parseFloat(metadataString.substring(0, longitudeStart));
                            double longitude = Float.parseFloat(metadataString.substring(longitudeStart, end));
                            coords = new double[] {latitude, longitude};
                        }


                        String dateString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                        if (dateString != null && !(dateString.equals("19040101T000000.000Z"))) {  // skip the empty default date
                            try {
                                // the date is given in UTC
                                SimpleDateFormat utcFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
                                utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                dateTimeOriginal = utcFormat.parse(dateString).getTime();
                            } catch (Exception e) {
                                try {
                                    // This fallback covers space-separated dates and, unlike the
                                    // first pattern, reads them in the device's default time zone.
                                    dateTimeOriginal = new SimpleDateFormat("yyyy MM dd", Locale.getDefault()).parse(dateString).getTime();
                                } catch (Exception f) {
                                    // ignored
                                }
                            }
                        }

                        retriever.release();
                    }

                    // the original date only replaces the stored one if it differs by more than a day
                    boolean dateChanged = false;
                    // The EXIF DateTime wins whenever it is present and differs. The "> 10" bound
                    // rules out both the -1 sentinel and a zero value.
                    if (dateTime > 10 && dateTime != currElement.date) {
                        currElement.date = dateTime;
                        dateChanged = true;
                    } else if (dateTimeOriginal > 10 && Math.abs(dateTimeOriginal - currElement.date) > 24 * 60 * 60 * 1000) {
                        currElement.date = dateTimeOriginal;
                        dateChanged = true;
                    }

                    if (dateChanged) {
                        // The counter rises only when the date really changed, and the item is
                        // saved only in that case.
                        currElement.count++;
                        faceDao.saveItem(currElement);
                    }

                    // A zero in either coordinate counts as no position, the same as a missing
                    // one.
                    if (coords != null && coords[0] != 0 && coords[1] != 0)
                    {
                        Label position = new Label(currElement.id, (float) coords[0], (float) coords[1], 0);
                        faceDao.insertLabel(position);

                        // Both 1 here and 3 below move the item off 0, which is what lets the loop
                        // advance.
                        faceDao.setCoordinateCollectionTries(currElement.id, 1);
                    }
                    else
                    {
                        faceDao.setCoordinateCollectionTries(currElement.id, 3);
                    }

                    // java.time.Month needs API 26, so older devices get no date search text.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        Date date = new Date(currElement.date);
                        // Builds the numeric day.month.year, then the full standalone month name
                        // taken from the "MM" number via Month.of, then the weekday name, all in
                        // the default locale.
                        String dayMonthYear = "" +
                                (new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
                                        .format(date)) + " " +
                                (Month.of(Integer.parseInt(
                                        new SimpleDateFormat("MM", Locale.getDefault())
                                                .format(date))).
                                        getDisplayName(TextStyle.FULL_STANDALONE,
                                                Locale.getDefault())) + " " +
                                (DateFormat.format("EEEE", date));
                        // Any existing search text is kept in front, so the date words are
                        // appended to it rather than replacing it.
                        String name = faceDao.getSearchText(currElement.id);
                        if (name != null)
                            dayMonthYear = name + " " + dayMonthYear;
                        faceDao.insertSearchText(new IdNameEntry(currElement.id, dayMonthYear));
                    }
                } catch (SecurityException e) {
                    AppPreferences.setWorking(getApplicationContext(), false);
                    // The current item's counter stays at 0 here, so a later run tries it again.
                    return Result.failure();
                } catch (Exception e) {
                    // Any other error marks the item with 3, so one bad file cannot stop the loop
                    // from reaching the rest.
                    faceDao.setCoordinateCollectionTries(currElement.id, 3);
                }

            } else break;
        }

        // Checked again after the loop because the loop may also end through isStopped with items
        // still left.
        boolean metadataDone = (faceDao.getOldestWithCoordinateCollectionTries(0) == null);
        if (metadataDone) {
            // Locking on the class and initialising again makes sure AppPreferences.preferences is
            // set before it is written; apply stores the flag asynchronously.
            synchronized (AppPreferences.class) {
                AppPreferences.init(context);
                SharedPreferences.Editor editor = AppPreferences.preferences.edit();
                editor.putBoolean("dk1nmt21mg934j5uzgjhjkldametasuc", true);
                editor.apply();
            }
        }

        AppPreferences.setWorking(getApplicationContext(), false);
        if (metadataDone) return Result.success();
        // Retry lets WorkManager run the job again later to continue with the items that are still
        // untried.
        return Result.retry();
    }
}
