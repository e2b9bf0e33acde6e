/*
 * A Runnable that replaces the stored map labels with one label per given photo, holding that
 * photo's id and position. The fragment starts it on its own thread when a cluster is tapped. The
 * clear and the insert are two separate calls on the repository's source.
 */
package photomap;

import app.gallery.Label;
import app.gallery.MediaMarker;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class MarkerUpdateTask implements Runnable {

    private final PhotosViewModel viewModel;
    private final Collection<MediaMarker> photos;

    public MarkerUpdateTask(PhotosViewModel viewModel, Collection<MediaMarker> photos) {

        this.viewModel = viewModel;
        this.photos = photos;
    }

    // Replaces all stored labels with ones built from the given photos
    @Override
    public void run() {
        viewModel.repository.viewModelSource.clearMapMarkers();
        // Labels follow the iteration order of the given collection.
        List<Label> labels = this.photos.stream().map(PhotoToMarkerMapper.INSTANCE)
                .collect(Collectors.toList());
        viewModel.repository.viewModelSource.insertLabels(labels);
    }
}
