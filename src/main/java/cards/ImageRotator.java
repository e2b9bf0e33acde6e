/*
 * Turns one image a quarter turn clockwise on its own thread, under the view model's lock. Non-PNG
 * files get their EXIF orientation tag advanced in place. PNG files get their pixels rotated and
 * rewritten. JPEG files also get the MediaStore orientation column set a quarter turn further. A
 * denied write either posts the user action's IntentSender to the view model or shows a toast.
 * Afterwards the item's count is raised and its row is notified with that count.
 */
package cards;

import android.annotation.SuppressLint;
import android.app.RecoverableSecurityException;
import android.content.ContentValues;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;

import com.velnerex.rallavik.R;

import app.gallery.MediaItem;

import request.IntentSenderRequest;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;

public class ImageRotator extends Thread {
    public final MediaItem item;

    public ImageRotator(CardsViewModel viewModel, MediaItem item) {
        this.viewModel = viewModel;
        this.item = item;
    }

    public final CardsViewModel viewModel;

    @Override
    @SuppressLint("InlinedApi")
    public void run() {
        // Rotators sharing this view model take its lock in turn, so each one reads the
        // orientation the previous one saved instead of both advancing from the same starting
        // value.
        synchronized (viewModel.lock) {

            // Takes the text after the last dot; a name with no dot yields the whole name, which
            // matches no format below, so only the EXIF step runs.
            String extension = this.item.displayName.substring(this.item.displayName.lastIndexOf('.') + 1);

            try {
                // the MediaStore orientation is read before the file is turned: the MediaStore reads a written file again
                int rotation = 0;

                Uri imageUri = this.item.getContentUri();
                String[] requestedColumns = {MediaStore.Images.ImageColumns.ORIENTATION};
                Cursor cursor = viewModel.context.getContentResolver().query(imageUri, requestedColumns, null, null, null);

                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    // Advances the stored orientation by 90 and wraps at 360, e.g. 270 becomes 0
                    // and 90 becomes 180; without exactly one row the value stays 0.
                    rotation = (cursor.getInt(0) + 90) % 360;
                }

                cursor.close();

                // a PNG has no EXIF orientation to turn: only its pixels are turned, below
                if (!extension.toLowerCase().equals("png")) try (ParcelFileDescriptor parcelFileDescriptor = viewModel.context.getContentResolver().openFileDescriptor(this.item.getContentUri(), "rw")) {
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                    ExifInterface exifReader = new ExifInterface(fileDescriptor);

                    // turn the EXIF orientation a quarter turn further clockwise
                    int orientation = ExifInterface.ORIENTATION_ROTATE_90;

                    try {
                        // A missing tag makes parseInt throw, which is caught below, and a NORMAL
                        // or mirrored value matches no case, so all of these become ROTATE_90; the
                        // cycle runs from 90 to 180 to 270 to NORMAL.
                        switch (Integer.parseInt(exifReader.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                orientation = ExifInterface.ORIENTATION_ROTATE_180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                orientation = ExifInterface.ORIENTATION_NORMAL;
                                break;
                        }
                    } catch (NumberFormatException ignored) {
                        // ignored
                    }

                    exifReader.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));

                    exifReader.saveAttributes();

                } catch (IOException e) {
                    // ignored
                }

                if (extension.toLowerCase().equals("png")) {
                    // The decoded bitmap is redrawn through a 90 degree matrix, which swaps its
                    // sides (e.g. 400x300 becomes 300x400), and is then written over the original
                    // content.
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(viewModel.context.getContentResolver(), this.item.getContentUri());
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

                    OutputStream out = viewModel.context.getContentResolver().openOutputStream(this.item.getContentUri());
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } else if (extension.toLowerCase().equals("jpg") || extension.toLowerCase().equals("jpeg")) {
                    // Below Q the orientation column is written directly, with the value read
                    // before the EXIF change.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        ContentValues cv = new ContentValues();
                        cv.put(MediaStore.Images.ImageColumns.ORIENTATION, rotation);
                        viewModel.context.getContentResolver().update(imageUri, cv, null, null);
                    } else {
                        // From Q on, the row is first marked pending; a second update then gives
                        // it the new orientation and releases it. An IllegalArgumentException from
                        // either update is dropped.
                        try {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
                            viewModel.context.getContentResolver().update(imageUri, contentValues, null, null);

                            contentValues = new ContentValues();
                            contentValues.put(MediaStore.Images.ImageColumns.ORIENTATION, rotation);
                            contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
                            viewModel.context.getContentResolver().update(imageUri, contentValues, null, null);
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }
            } catch (IOException e) {
                // ignored
            } catch (SecurityException ex) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // A recoverable denial carries a user action; its IntentSender is posted to
                    // pendingSender so that an observer of that LiveData can launch it.
                    if (ex instanceof RecoverableSecurityException) {
                        RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) ex;
                        IntentSender intentSender = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
                        viewModel.pendingSender.postValue(new IntentSenderRequest(intentSender, 9145));
                    } else {
                        // This code runs on a worker thread, so the toast is posted to the main
                        // looper.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(viewModel.context, R.string.write_permission_denied, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(viewModel.context, R.string.write_permission_denied, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            // Raised even when a step above failed, so a redraw is posted after every attempt.
            this.item.count++;
            // the page of the item is drawn again, with its new version
            final int position = viewModel.items.getValue().indexOf(this.item);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The new count is passed as the change payload for the item at that position.
                    viewModel.host.notifier.notifyItemChanged(position, item.count);
                }
            });
        }
    }
}
