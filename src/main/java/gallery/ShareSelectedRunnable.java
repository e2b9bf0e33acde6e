/*
 * Shares the media behind a list of item ids: under the list's lock it looks up each id, collects
 * the content URIs of items still found, and offers them through a system chooser as one
 * ACTION_SEND_MULTIPLE intent with read permission granted.
 */
package gallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedList;

import app.gallery.MediaItem;

public class ShareSelectedRunnable implements Runnable {
    public final GalleryViewModel viewModel;
    public final LinkedList<Integer> selectedIds;
    public final Context context;

    public ShareSelectedRunnable(GalleryViewModel viewModel, LinkedList<Integer> selectedIds, Context context) {
        this.viewModel = viewModel;
        this.selectedIds = selectedIds;
        this.context = context;
    }

    @Override
    public void run() {
        //declare an arraylist of file uri's
        synchronized(selectedIds) {
            // The selection count only sizes the initial capacity; the ids come from the list
            // given to the constructor, and ids with no stored item are skipped.
            ArrayList<Uri> fileUris = new ArrayList<>(viewModel.selectedCount());

            //fill the array from real items in selection
            MediaItem currentItem;
            for (int itemId : selectedIds) {
                currentItem = viewModel.repository.viewModelSource.findById(itemId);
                if (currentItem != null) {
                    fileUris.add(currentItem.getContentUri());
                }
            }

            //share the collected content uris thru android intents
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // A failing start, such as ActivityNotFoundException, is caught and dropped, so
                // the runnable ends quietly.
                context.startActivity(Intent.createChooser(intent, "Share Content via ..."));
            } catch (RuntimeException e) {
                //sharing is not possible, ignore
            }
        }
    }
}
