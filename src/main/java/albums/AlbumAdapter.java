package albums;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.velnerex.rallavik.R;
import com.velnerex.rallavik.viewpager.Gallyerbrowser.ActivityFotobrowserAlbum;

import java.util.ArrayList;
import java.util.List;

import app.gallery.BucketRow;
import imaging.GlideApp;

// One cell per album: the cover (its newest item), the album's name and how many items it holds. A tap opens the album.
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private final Fragment host;
    private List<BucketRow> buckets = new ArrayList<>();

    public AlbumAdapter(Fragment host) {
        this.host = host;
    }

    public void setBuckets(List<BucketRow> buckets) {
        this.buckets = buckets;
        notifyDataSetChanged();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        final BucketRow bucket = buckets.get(position);
        holder.name.setText(bucket.bucketName);
        holder.count.setText(Integer.toString(bucket.count));
        // the item's refresh counter is the signature, so an edited cover is loaded again
        GlideApp.with(holder.cover.getContext()).load(bucket.media.getContentUri())
                .apply(new RequestOptions().centerCrop().signature(new ObjectKey(bucket.media.count)))
                .into(holder.cover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the album screen shows the gallery of the bucket given as "id"; its result goes to the main screen (1814)
                Intent intent = new Intent(host.requireContext(), ActivityFotobrowserAlbum.class);
                intent.putExtra("id", bucket.media.bucketId);
                host.requireActivity().startActivityForResult(intent, 1814);
            }
        });
    }

    @Override
    public int getItemCount() {
        return buckets.size();
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public final ImageView cover;
        public final TextView name;
        public final TextView count;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.album_cover);
            name = itemView.findViewById(R.id.album_name);
            count = itemView.findViewById(R.id.album_count);
        }
    }
}
