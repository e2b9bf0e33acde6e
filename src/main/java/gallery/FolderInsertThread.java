/*
 * Background thread that records the view model's current id as a search query, stored as a
 * FolderInfo with 0 as its first value.
 */
package gallery;

import app.gallery.FolderInfo;

public class FolderInsertThread extends Thread {
    public final GalleryViewModel viewModel;

    public FolderInsertThread(GalleryViewModel viewModel) {
        super();
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        viewModel.repository.viewModelSource.insertSearchQuery(new FolderInfo(0, viewModel.id));
    }
}
