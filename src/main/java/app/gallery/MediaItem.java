/*
 * Holds one image or video entry as stored in the local repository or as read from the MediaStore,
 * plus placeholder row markers. Its helpers build the item's content URI from the image flag and
 * media id. They use that URI to read location and file size through the content resolver.
 * getWeekRange formats the Monday-to-Sunday span of the item's date. equals and hashCode let the
 * scanner find already stored items in a HashSet built from repository rows.
 */
package app.gallery;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

import util.MediaTypeChecker;

public class MediaItem {
    /**
     * Repository row id; -1 from the no-argument constructor and 0 for items built from a
     * MediaStore row.
     */
    public int id;
    public String bucketId;
    public String mediaId;
    public String bucketName;
    /**
     * Milliseconds, as produced by the date fallbacks in the scanner and observers; getWeekRange
     * reads it that way.
     */
    public long date;
    public long duration;
    public String displayName;
    public boolean image = false;
    /**
     * Raised by the observers each time a notification arrives for an item already stored.
     */
    public int count=0;

    public MediaItem() {
        this.id = -1;
    }

    /**
     * Takes every stored column, including the repository id and count; bucketName stays null.
     */
    public MediaItem(int id,String bucketId, String fileName, long dateAdded, long duration, String MediaStore_Id, boolean isImage,int count) {
        this.id=id;
        this.bucketId=bucketId;
        this.displayName=fileName;
        this.date=dateAdded;
        this.duration=duration;
        this.mediaId=MediaStore_Id;
        this.image=isImage;
        this.count=count;
    }

    /**
     * Used for rows read from the MediaStore: id and count keep their default 0.
     */
    public MediaItem(String bucketId, String fileName, long dateAdded, long duration, String MediaStore_Id, boolean isImage,String bucketName) {
        this.bucketId=bucketId;
        this.displayName=fileName;
        this.date=dateAdded;
        this.duration=duration;
        this.mediaId=MediaStore_Id;
        this.image=isImage;
        this.bucketName=bucketName;
    }

    /**
     * Builds a placeholder entry recognised by its display name, which isRowMarker checks; passing
     * false throws.
     */
    public MediaItem(boolean rowMarker,int rowId, long dateAdded) {
        if (!rowMarker) throw new IllegalStateException("false created Advertisement_Marker");
        this.id = rowId;
        this.displayName= "row_marker";
        this.date=dateAdded;
    }

    public long getDate() {
        return this.date;
    }

    /**
     * Images are read through EXIF when MediaTypeChecker.isReadable allows it, videos through the
     * location metadata string; returns null when no location is found or when the image stream
     * fails.
     */
    public double[] getCoordinates(Context context) {
        double[] latLong = null;

        if (this.image) {
            if (MediaTypeChecker.isReadable(this)) {
                try (InputStream stream = context.getContentResolver().openInputStream(this.getContentUri())) {
                    latLong=new ExifInterface(stream).getLatLong();
                } catch (IOException ioException) {
                    // ignored
                }
            }
        }
        else {
            MediaMetadataRetriever retriever= new MediaMetadataRetriever();
            retriever.setDataSource(context, getContentUri());
            String coords= retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            if (coords!=null) {
                // ISO 6709: latitude, longitude, an optional altitude (its sign ends the longitude), then "/"
                int[] BoolStartIndi = new int[]{-1, -1, coords.length() - 1};

                for (int i = 0; i < coords.length(); i++) {
                    char letter =coords.charAt(i);
                    if (letter == '-' || letter == '+') {
                        if (BoolStartIndi[0] < 0) {
                            BoolStartIndi[0] = i;
                        }
                        else if (BoolStartIndi[1] < 0) {
                            BoolStartIndi[1] = i;
                        }
                        else {
                            BoolStartIndi[2] = i;
                        }
                    }
                }
                // For "+12.5-45.25/" the signs sit at 0 and 5, so latitude is "+12.5" and
                // longitude runs from 5 up to the '/' at 11, giving "-45.25"; in
                // "+12.5-45.25+3.0/" the third sign at 11 ends the longitude instead. Both values
                // are parsed as float and widened.
                latLong = new double[]{Float.parseFloat(coords.substring(0, BoolStartIndi[1])), Float.parseFloat(coords.substring(BoolStartIndi[1], BoolStartIndi[2]))};
            } else {
                latLong=null;
            }
            try {
                // Any Throwable from release is rethrown unchecked through sneakyThrow.
                retriever.release();
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }
        return latLong;
    }

    /**
     * Reads the SIZE column of the item's own row and returns 0 when the query yields no row.
     */
    public long getFileSize(Context context) {

        Cursor cursor = context.getContentResolver().query(
                this.getContentUri(), null, null, null, null);
        int colIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
        long fileSize=0;
        if (cursor.moveToFirst()) {
            fileSize= cursor.getLong(colIndex);
        }
        cursor.close();
        return fileSize;
    }

    public Uri getContentUri() {
        return Uri.withAppendedPath((this.image)?
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI:
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                this.mediaId);
    }

    /**
     * Returns "dd.MM - dd.MM.yyyy" for the Monday-to-Sunday week that holds date, formatted with
     * the first configured locale; a null context gives an empty string.
     */
    public String getWeekRange(Context context) {

        if (context!=null) {
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(this.date); // week starts Monday

            // formats: dd.MM and dd.MM.yyyy
            SimpleDateFormat dayMonth =new SimpleDateFormat("dd.MM", context.getResources().getConfiguration().getLocales().get(0));
            SimpleDateFormat dayMonthYear =new SimpleDateFormat("dd.MM.yyyy", context.getResources().getConfiguration().getLocales().get(0));

            int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7; a Wednesday (4) gives (4 + 5) % 7
            // = 2, so two days are subtracted.
            int diff = (dayOfWeek + 5) % 7;
            // diff = 0 on Monday … diff = 6 on Sunday

            long millisOfDay = ( this.date - ((long) diff) * 24 * 60 * 60 * 1000);
            now.setTimeInMillis(millisOfDay);
            String monday = dayMonth.format(now.getTime());

            // Six days are 518,400,000 ms, which still fits in the int product before it is added
            // to the long.
            now.setTimeInMillis(millisOfDay + 24 * 6 * 60 * 60 * 1000);
            String sunday = dayMonthYear.format(now.getTime());

            return monday + " - " + sunday;
        }
        return "";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MediaItem) {
            // Two items are equal when they share both id and media id, or when bucket id and
            // media id are both non-null and match; the image flag is not compared. A fresh
            // MediaStore row with id 0 therefore equals a stored item with the same bucket and
            // media id.
            return ((this.id != ((MediaItem) obj).id || !Objects.equals(this.mediaId, ((MediaItem) obj).mediaId)) &&
                    !(this.bucketId != null && this.bucketId.equals(((MediaItem)obj).bucketId) && this.mediaId != null && this.mediaId.equals(((MediaItem) obj).mediaId))) ? false : true;
        } else {
            return false;
        }
    }

    public boolean isRowMarker () {
        return "row_marker".equals(this.displayName);
    }

    public boolean isImage() {
        return image;
    }
    @Override
    public int hashCode() {
        // Equal items share mediaId under either rule of equals, so hashing it alone stays
        // consistent with equals; a null mediaId hashes to 0.
        return Objects.hashCode(this.mediaId);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
