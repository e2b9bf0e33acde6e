/*
 * Shows the media items of CardsViewModel.items as full-screen pages in a RecyclerView, one holder
 * type for pictures (an ImageView filled by Glide) and one for videos (a PlayerView). A video
 * holder keeps only its URI while bound and gets an ExoPlayer only between being attached to and
 * detached from the window, so just the attached pages hold decoders. The loop option in
 * viewModel.loopVideos is read on every bind and attach, and a change of it rebinds all pages.
 * Every page forwards taps to the activity's fullscreenListener.
 */
package cards;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.signature.ObjectKey;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.velnerex.rallavik.R;
import com.velnerex.rallavik.viewpager.CardBrowser.CardsActivity;

import java.util.List;

import app.gallery.MediaItem;
import imaging.GlideApp;
import util.MediaTypeChecker;

/*
 * The pages of the swipable viewer: a picture, or a video with its player and controller. A tap on a page switches the full screen mode.
 */
public class CardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final CardsActivity activity;
    public final CardsViewModel viewModel;

    public CardsAdapter(CardsActivity activity, CardsViewModel viewModel) {
        this.activity = activity;
        this.viewModel = viewModel;
        // The viewer's session keeps this adapter as its notifier.
        viewModel.host.notifier = this;
        // the video pages follow the loop option
        viewModel.loopVideos.observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loop) {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Before the list is loaded the pager shows no pages instead of failing on null.
        List<MediaItem> items = viewModel.items.getValue();
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Items whose MediaTypeChecker type is 0 get view type 1, which onCreateViewHolder turns
        // into a player page; every other type gets the picture page (0).
        return MediaTypeChecker.getMediaType(viewModel.items.getValue().get(position).displayName) == 0 ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setOnClickListener(activity.fullscreenListener);
            return new ImageHolder(imageView);
        } else {
            PlayerView playerView = new PlayerView(parent.getContext());
            playerView.setId(R.id.exo_player);
            playerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            playerView.setOnClickListener(activity.fullscreenListener);
            return new VideoHolder(playerView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MediaItem item = viewModel.items.getValue().get(position);
        if (holder instanceof ImageHolder) {
            // The signature puts item.count into Glide's cache key, so after item.count changes
            // the picture is loaded again rather than taken from the cache.
            GlideApp.with(activity).load(item.getContentUri()).signature(new ObjectKey(item.count)).into(((ImageHolder) holder).imageView);
        } else {
            VideoHolder videoHolder = (VideoHolder) holder;
            Uri uri = item.getContentUri();
            // Only a new URI resets the player: a rebind of the same video, such as after a loop
            // change, leaves playback and position as they are.
            if (!uri.equals(videoHolder.uri)) {
                videoHolder.uri = uri;
                // While the page is detached there is no player; the stored URI is used when it
                // attaches.
                if (videoHolder.player != null) {
                    videoHolder.player.setMediaItem(com.google.android.exoplayer2.MediaItem.fromUri(uri));
                    videoHolder.player.prepare();
                }
            }
            if (videoHolder.player != null) {
                videoHolder.player.setRepeatMode(repeatMode());
            }
        }
    }

    // a video page has a player while it is on the screen or next to it
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof VideoHolder) {
            VideoHolder videoHolder = (VideoHolder) holder;
            // Relies on onBindViewHolder having set uri before the holder is attached.
            videoHolder.player = new ExoPlayer.Builder(activity).build();
            videoHolder.player.setMediaItem(com.google.android.exoplayer2.MediaItem.fromUri(videoHolder.uri));
            videoHolder.player.setRepeatMode(repeatMode());
            videoHolder.player.prepare();
            videoHolder.playerView.setPlayer(videoHolder.player);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof VideoHolder) {
            VideoHolder videoHolder = (VideoHolder) holder;
            // The view lets go of the player before it is released, and player goes back to null
            // so a later bind only stores the URI.
            videoHolder.playerView.setPlayer(null);
            videoHolder.player.release();
            videoHolder.player = null;
        }
    }

    private int repeatMode() {
        // Unboxes the LiveData value; the constructor of CardsViewModel gives it a value from the
        // preferences, so it is not null here.
        return viewModel.loopVideos.getValue() ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF;
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        public ImageHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {
        public final PlayerView playerView;
        public ExoPlayer player;
        public Uri uri;

        public VideoHolder(PlayerView playerView) {
            super(playerView);
            this.playerView = playerView;
        }
    }
}
