/*
 * Runs on its own thread and removes one MediaItem: first the file through the ContentResolver,
 * then its search text and its row through the repository's data source. When the ContentResolver
 * refuses with a SecurityException nothing is removed from the database; a recoverable refusal
 * becomes an IntentSenderRequest posted to viewModel.pendingSender, any other refusal a toast.
 */
package cards;

import android.annotation.SuppressLint;
import android.app.RecoverableSecurityException;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import com.velnerex.rallavik.R;

import app.gallery.MediaItem;
import request.IntentSenderRequest;

/*
 * Deletes one item from the MediaStore and from the database; when the MediaStore asks the user first, the request goes to the viewer (1578)
 */
public class ItemDeleter extends Thread {
    public final CardsViewModel viewModel;
    public final MediaItem item;

    public ItemDeleter(CardsViewModel viewModel, MediaItem item) {
        this.viewModel = viewModel;
        this.item = item;
    }

    @Override
    @SuppressLint("InlinedApi")
    public void run() {
        // Holding the view model's lock keeps a delete from overlapping a rotation or another
        // delete of the same viewer.
        synchronized (viewModel.lock) {
            try {
                Uri uri = item.getContentUri();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android Q on, the URI asks for the original file.
                    uri = MediaStore.setRequireOriginal(uri);
                }
                viewModel.context.getContentResolver().delete(uri, null, null);

                // Reached only when the MediaStore delete did not throw, so the database never
                // loses an item the MediaStore still has.
                viewModel.repository.viewModelSource.deleteSearchText(item.id);
                viewModel.repository.viewModelSource.delete(item);
            } catch (SecurityException ex) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ex instanceof RecoverableSecurityException) {
                    IntentSender intentSender = ((RecoverableSecurityException) ex).getUserAction().getActionIntent().getIntentSender();
                    // postValue because this is a background thread; the viewer launches the
                    // sender and gets 1578 back as its request code.
                    viewModel.pendingSender.postValue(new IntentSenderRequest(intentSender, 1578));
                } else {
                    // A Toast is shown from the main looper, not from this thread, which has none.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(viewModel.context, R.string.write_permission_denied, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }
}
