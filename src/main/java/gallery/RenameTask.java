package gallery;

import app.gallery.MediaItem;

/**
 * Renames the person whose id is the view model's id. It then raises that person's newest item
 * count by one, because the thumbnail cache key and the diff both compare counts, so views reload.
 */
public class RenameTask extends Thread{
    public final GalleryViewModel viewModel;
    public final String newName;

    public RenameTask(GalleryViewModel viewModel, String name, String newName) {
        super(name);
        this.viewModel = viewModel;
        this.newName = newName;
    }

    @Override
    public void run() {
        //update the database with new folder name
        int folderId = Integer.parseInt(viewModel.id);
        viewModel.repository.viewModelSource.renamePerson(folderId, newName);

        //increment the folder item's count so the folder view updates
        MediaItem folderItem = viewModel.repository.viewModelSource.findNewestOfPerson(folderId);

        viewModel.repository.viewModelSource.updateCount(folderItem.id, folderItem.count + 1);
    }
}
