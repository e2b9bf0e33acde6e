/*
 * Builds the readable info lines for one media item and posts them to a LiveData in three stages:
 * date, time and size first, then image EXIF or video metadata, then coordinates and an address.
 * Each post sends a copy of the growing list, so observers never hold the list still being filled.
 * Found coordinates are also stored at index 0 of the latitude and longitude arrays. Any exception
 * stops the collecting early, but the final post still sends every line gathered so far.
 */
package cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaMetadataRetriever;

import androidx.exifinterface.media.ExifInterface;
import androidx.lifecycle.MutableLiveData;

import com.velnerex.rallavik.R;

import app.gallery.MediaItem;

import util.MediaTypeChecker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MetadataLoader implements Runnable {
    public final MediaItem item;
    public final Context context;
    public final MutableLiveData<List<String>> callback;
    /**
     * These are output arrays: only index 0 is written, and only when a non-zero location is
     * found.
     */
    public final float[] latitudes;
    public final float[] longitudes;

    public MetadataLoader(MediaItem item, Context context, MutableLiveData<List<String>> callback, float[] latitudes, float[] longitudes) {
        this.item = item;
        this.context = context;
        this.callback = callback;
        this.latitudes = latitudes;
        this.longitudes = longitudes;
    }

    @Override
    public void run() {
        ArrayList<String> strings = new ArrayList<>();
        try {
            // Both formatters read the same instant, giving day.month.year and 24-hour time in the
            // default locale.
            Date creationDate = new Date(item.getDate());
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            strings.add(context.getString(R.string.info_date) + ": " + dateFormatter.format(creationDate));
            strings.add(context.getString(R.string.info_time) + ": " + timeFormatter.format(creationDate));

            // Dividing by 10486, rounding, then dividing by 100 gives megabytes with two decimals.
            // For example, 5,242,880 bytes gives 499.99, which rounds to 500 and shows as 5.0 MB.
            String size = (Math.round(item.getFileSize(context) / 10486d) / 100d) + " MB";
            strings.add(context.getString(R.string.info_size) + ": " + size);
            // First post, so the basic rows appear before the metadata reads below run.
            callback.postValue(new ArrayList<>(strings));

            if (item.isImage()) {
                // Tag names and labels are parallel lists: the label for tag i is entry i of
                // readableAttributes, so both lists must change together.
                final ArrayList<String> metadataAttributes = new ArrayList<>(Arrays.asList(
                        "ImageDescription", "ImageLength", "ISOSpeedRatings",
                        "FNumber", "ShutterSpeedValue", "ExposureTime",
                        "FocalLength", "DigitalZoomRatio", "Make",
                        "Software", "Copyright"
                ));

                final ArrayList<String> readableAttributes = new ArrayList<>(Arrays.asList(
                        context.getString(R.string.info_description), context.getString(R.string.info_resolution), context.getString(R.string.info_iso),
                        context.getString(R.string.info_f_number), context.getString(R.string.info_shutter_speed), context.getString(R.string.info_exposure_time),
                        context.getString(R.string.info_focal_length), context.getString(R.string.info_digital_zoom), context.getString(R.string.info_device),
                        context.getString(R.string.info_software), context.getString(R.string.info_copyright)
                ));

                ExifInterface exif = MediaTypeChecker.createExifReader(item, context);

                for (int i = 0; i < metadataAttributes.size(); i++) {
                    String attribute = exif.getAttribute(metadataAttributes.get(i));
                    // A value made only of spaces splits into no parts and is skipped.
                    if (attribute != null && attribute.split(" ").length > 0) {
                        String text;

                        switch (metadataAttributes.get(i)) {
                            // ImageLength is the height and is shown after ImageWidth, e.g. 4000
                            // and 3000 give 4000x3000; a missing width drops the row.
                            case "ImageLength":
                                String width = exif.getAttribute("ImageWidth");
                                if (width == null)
                                    continue;
                                text = width;
                                // A width of 0 makes the whole file be decoded just to measure it.
                                // The continue inside the try still closes the stream, and a
                                // missing file drops the row.
                                if (width.equals("0")) {
                                    try (InputStream is = context.getContentResolver().openInputStream(item.getContentUri())) {
                                        Bitmap bmp = BitmapFactory.decodeStream(is);
                                        //a picture the decoder cannot read has no resolution to show
                                        if (bmp == null)
                                            continue;

                                        int w = bmp.getWidth();
                                        int h = bmp.getHeight();

                                        bmp.recycle();

                                        strings.add(readableAttributes.get(i) + ": " + w + "x" + h);
                                        continue;
                                    } catch (FileNotFoundException notFoundException) {
                                        continue;
                                    }
                                }
                                text += "x" + attribute;
                                break;

                            case "Make":
                                text = attribute;
                                // The device row joins Make and Model with a space; without a
                                // Model the row is dropped, even if Make exists.
                                String model = exif.getAttribute("Model");
                                if (model == null)
                                    continue;
                                text += " " + model;
                                break;

                            default:
                                text = attribute;
                                break;
                        }

                        strings.add(readableAttributes.get(i) + ": " + text);
                    }
                }
            } else {
                // Non-images are read through MediaMetadataRetriever, which is released in the
                // finally block whether or not reading succeeds.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // A failing setDataSource or an unparsable number throws a RuntimeException that
                // ends the video rows, keeping those already added.
                try {
                    retriever.setDataSource(context, item.getContentUri());

                    // Keys and labels are parallel lists, matched by index like the EXIF lists
                    // above.
                    List<Integer> keys = Arrays.asList(MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                            MediaMetadataRetriever.METADATA_KEY_AUTHOR, MediaMetadataRetriever.METADATA_KEY_BITRATE, MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
                    List<String> metaStrings = Arrays.asList(context.getString(R.string.info_duration), context.getString(R.string.info_resolution),
                            context.getString(R.string.info_artist), context.getString(R.string.info_author), context.getString(R.string.info_bitrate), context.getString(R.string.info_framerate));

                    for (int i = 0; i < keys.size(); i++) {
                        String extractedData = retriever.extractMetadata(keys.get(i));
                        if (extractedData != null) {
                            String text;
                            switch (keys.get(i)) {
                                case MediaMetadataRetriever.METADATA_KEY_DURATION:
                                    // Milliseconds are split into zero-padded hours, minutes and
                                    // seconds, e.g. 3725000 gives 01:02:05; hours above 99 keep
                                    // all their digits.
                                    String hours = String.valueOf((int) Math.floor(Integer.parseInt(extractedData) / 3600000));
                                    if (hours.length() == 1) hours = "0" + hours;
                                    String minutes = String.valueOf((int) Math.floor(Integer.parseInt(extractedData) % 3600000 / 60000));
                                    if (minutes.length() == 1) minutes = "0" + minutes;
                                    String seconds = String.valueOf((int) Math.floor(Integer.parseInt(extractedData) % 60000 / 1000));
                                    if (seconds.length() == 1) seconds = "0" + seconds;

                                    text = hours + ":" + minutes + ":" + seconds;
                                    break;
                                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                                    String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                    if (width == null)
                                        continue;
                                    // The height is paired with the width key, e.g. 1920 and 1080
                                    // give 1920x1080; without a width the row is dropped.
                                    text = Integer.parseInt(width) + "x" + Integer.parseInt(extractedData);
                                    break;
                                case MediaMetadataRetriever.METADATA_KEY_BITRATE:
                                    // Bits per second are divided by 1000 with integer division,
                                    // e.g. 8000000 gives 8000kBit/s.
                                    text = Integer.parseInt(extractedData) / 1000 + "kBit/s";
                                    break;
                                default:
                                    text = extractedData;
                            }
                            strings.add(metaStrings.get(i) + ": " + text);
                        }
                    }
                } catch (RuntimeException ex) {
                    // ignored
                } finally {
                    retriever.release();
                }
            }
            // Second post, now with the metadata rows added.
            callback.postValue(new ArrayList<>(strings));

            double[] coordinates = item.getCoordinates(context);
            // A null result or a zero in either coordinate counts as no location, so neither the
            // arrays nor the rows change.
            if (coordinates != null && coordinates[0] != 0 && coordinates[1] != 0) {
                latitudes[0] = (float) coordinates[0];
                longitudes[0] = (float) coordinates[1];

                // This row starts with the same label LocationClickListener checks before it opens
                // the map.
                strings.add(context.getString(R.string.info_coordinates) + ": " + latitudes[0] + "," + longitudes[0]);

                try {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    // Only the first match is requested, and its first address line is shown; an
                    // IOException leaves just the coordinate row.
                    List<Address> addresses = geocoder.getFromLocation(latitudes[0], longitudes[0], 1);
                    if (!addresses.isEmpty()) {
                        String address = addresses.get(0).getAddressLine(0);
                        strings.add(context.getString(R.string.info_address) + ": " + address);
                    }
                } catch (IOException e) {
                    // ignored
                }
            }

        } catch (Exception e) {
            // ignored
        }
        // Final post, reached after success or after any caught exception, with every line
        // collected.
        callback.postValue(new ArrayList<>(strings));
    }
}
