/*
 * Shows the device's albums in a two-column grid, fed by a database LiveData of bucket rows. On
 * every change it puts a synthetic all-media row in front and hands the new list to AlbumAdapter,
 * which binds the cells and opens an album on tap.
 */
package albums;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerex.rallavik.Databaseroom.GalleryDatabase;
import com.velnerex.rallavik.R;

import java.util.ArrayList;
import java.util.List;

import app.gallery.BucketRow;
import app.gallery.MediaItem;

// The fifth tab: "Recent" and the albums (folders) of the device, one cell each with its newest picture, its name and its number of items.
public class AlbumListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_list, container, false);
        RecyclerView albumList = view.findViewById(R.id.album_list);
        albumList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        final AlbumAdapter adapter = new AlbumAdapter(this);
        albumList.setAdapter(adapter);
        // The observer is tied to the view's lifecycle, so updates stop when the view is
        // destroyed.
        GalleryDatabase.getInstance(requireContext()).bucketDao().observeBuckets().observe(getViewLifecycleOwner(), new Observer<List<BucketRow>>() {
            @Override
            public void onChanged(List<BucketRow> buckets) {
                // first the pseudo-album "Recent" (481528489) of all items, with the newest of them as its cover
                List<BucketRow> albums = new ArrayList<>(buckets);
                // With no buckets, no summary row is added. Working on the copy leaves the
                // observed list unchanged.
                if (!buckets.isEmpty()) {
                    MediaItem newest = buckets.get(0).media;
                    int count = 0;
                    for (BucketRow bucket : buckets) {
                        // Item counts are summed, e.g. buckets of 3 and 5 items give the summary
                        // row 8.
                        count += bucket.count;
                        // The test is strictly greater, so on equal dates the earlier bucket's
                        // item keeps the cover.
                        newest = bucket.media.date > newest.date ? bucket.media : newest;
                    }
                    // The newest item is copied under the summary bucket id, which AlbumAdapter
                    // sends as the album to open on tap.
                    albums.add(0, new BucketRow(count, new MediaItem(newest.id, "481528489", newest.displayName, newest.date, newest.duration, newest.mediaId, newest.image, newest.count), "Recent"));
                }
                adapter.setBuckets(albums);
            }
        });
        return view;
    }
}
