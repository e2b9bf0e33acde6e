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

import java.util.List;

import app.gallery.BucketRow;

// The fifth tab: the albums (folders) of the device, one cell each with its newest picture, its name and its number of items.
public class AlbumListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_list, container, false);
        RecyclerView albumList = view.findViewById(R.id.album_list);
        albumList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        final AlbumAdapter adapter = new AlbumAdapter(this);
        albumList.setAdapter(adapter);
        GalleryDatabase.getInstance(requireContext()).peopleDao().observeBuckets().observe(getViewLifecycleOwner(), new Observer<List<BucketRow>>() {
            @Override
            public void onChanged(List<BucketRow> buckets) {
                adapter.setBuckets(buckets);
            }
        });
        return view;
    }
}
