package gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.velnerex.rallavik.R;

import imaging.GlideApp;
import session.MediaCheckTaskService;
import util.MediaTypeChecker;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.gallery.ImageRequestBuilder;
import app.gallery.MediaItem;
import app.gallery.MediaScanner;

/**
 * Grid adapter for media items and week header rows. AsyncListDiffer compares lists off the main
 * thread. markedIds records which rows currently show the mark badge.
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HeaderProvider {
    public final ItemClickListener listener;
    public final AsyncListDiffer<MediaItem> differ;

    public final Drawable markedIcon;
    public final Drawable gifIcon;
    public final Drawable videoIcon;

    public final GalleryViewModel viewModel;
    public volatile Set<Integer> markedIds;

    public PhotoAdapter(Context context, ItemClickListener listener, GalleryViewModel viewModel) {
        DiffUtil.ItemCallback<MediaItem> diffCallback = new DiffUtil.ItemCallback<MediaItem>() {
            @Override
            public boolean areContentsTheSame(MediaItem oldItem, MediaItem newItem) {
                // Two markers with the same date count as equal. Otherwise the contents differ if
                // the id, type or count changed, or if the selection no longer matches the drawn
                // badge.
                if ((oldItem.date != newItem.date || !oldItem.isRowMarker() || !newItem.isRowMarker()) && (oldItem.id != newItem.id || oldItem.image != newItem.image || oldItem.count != newItem.count || viewModel.isSelected(newItem.id) != markedIds.contains(newItem.id))) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean areItemsTheSame(MediaItem oldItem, MediaItem newItem) {
                //check for matching ids or row markers
                return oldItem.date == newItem.date && oldItem.isRowMarker() && newItem.isRowMarker() || oldItem.id == newItem.id && oldItem.image == newItem.image;
            }

            @Override
            public Object getChangePayload(MediaItem oldItem, MediaItem newItem) {
                // The bundle only ever carries a marking change, so the partial bind can swap the
                // badge without reloading the thumbnail.
                Bundle diff = new Bundle();
                //only regular items can carry a marking change
                if (oldItem.isRowMarker() || newItem.isRowMarker()) {
                    //nothing different to add
                } else if (oldItem.id == newItem.id && oldItem.image == newItem.image && oldItem.count == newItem.count) {
                    //check if the marking status differs between the selection and what is shown
                    if (viewModel.isSelected(newItem.id) != markedIds.contains(newItem.id)) {
                        diff.putBoolean("keyMarked", viewModel.isSelected(newItem.id));
                    }
                }

                //return null if nothing different was added otherwise return the bundle
                if (diff.size() == 0) {
                    // A null payload makes RecyclerView bind the row in full.
                    return null;
                } else {
                    return diff;
                }
            }
        };

        //load the icons
        //type two is a gif, type zero a video (MediaTypeChecker.getMediaType)
        this.gifIcon = ContextCompat.getDrawable(context, R.drawable.sm_photo_icon);
        this.videoIcon = ContextCompat.getDrawable(context, R.drawable.video_icon);
        this.markedIcon = ContextCompat.getDrawable(context, R.drawable.checkbox_drawable);

        this.differ = new AsyncListDiffer<>(this, diffCallback);
        this.viewModel = viewModel;
        this.listener = listener;
        //read by the list differ in the background while the rows are bound
        this.markedIds = ConcurrentHashMap.newKeySet();
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    @Override
    public int getItemViewType(int position) {
        //check the row markerId string and return type based on that
        return (!differ.getCurrentList().get(position).displayName.equals("row_marker")) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaItem targetItem = differ.getCurrentList().get(position);
        String displayName = targetItem.displayName;

        if (holder instanceof PhotoViewHolder) {
            final PhotoViewHolder viewHolder = ((PhotoViewHolder) holder);

            boolean marked = viewModel.isSelected(targetItem.id);

            if (marked) {
                viewHolder.markBadge.setImageDrawable(markedIcon);
            } else {
                viewHolder.markBadge.setImageBitmap(null);
            }

            //keep the adapter's marked set in sync with the shown state
            if (marked) {
                // Records the drawn state so the differ can notice a selection change that has not
                // yet been drawn.
                markedIds.add(targetItem.id);
            } else {
                markedIds.remove(targetItem.id);
            }

            //select the correct type icon to display based on the media type of the name
            switch (MediaTypeChecker.getMediaType(displayName)) {
                case 0:
                    viewHolder.typeBadge.setImageDrawable(videoIcon);
                    break;
                case 1:
                case 4:
                    viewHolder.typeBadge.setImageBitmap(null);
                    break;
                case 2:
                    viewHolder.typeBadge.setImageDrawable(gifIcon);
                    break;
            }

            //load in the icon or thumbnail async with Glide
            ImageRequestBuilder<Drawable> request = GlideApp.with(viewHolder.thumbnail.getContext()).load(targetItem.getContentUri()).placeholder(R.drawable.unknown).error(R.drawable.unknown)
                    .apply(new RequestOptions().signature(new ObjectKey(targetItem.count)).centerCrop());

            // The count above is the cache signature, so raising an item's count fetches a new
            // image instead of the cached one. thumbnail(0.3f) first shows a copy at 30% size.
            request = request.thumbnail(0.3f);

            //on a failed load the type icon is removed and a rescan is started
            request = request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    viewHolder.typeBadge.setImageBitmap(null);

                    MediaScanner.startScan(false, false);
                    // Returning false lets Glide still show the error drawable.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide set the image on the view as usual.
                    return false;
                }
            });

            request.into(viewHolder.thumbnail);

            //add handling of clicks and longclick
            viewHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener must be a GalleryFragment, since both click handlers cast it.
                    GalleryFragment fragment = (GalleryFragment) listener;
                    int id = targetItem.id;
                    //a long click toggles the mark; while another app picks, it picks the item (openItem)
                    if (!MediaCheckTaskService.forTask(fragment.getActivity().getTaskId()).pickMode) {
                        if (fragment.viewModel.isSelected(id)) {
                            fragment.deselectItem(id);
                        } else {
                            fragment.selectItem(id);
                        }
                    } else {
                        fragment.openItem(id);
                    }
                    // Returning true consumes the long click, so the plain click handler does not
                    // also open the item.
                    return true;
                }
            });
            // The mode is part of the transition name, e.g. "42#1" for item 42 in mode 1, so the
            // same item in two modes gets two names.
            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //create an unique transitionname for this viewholder image from its mediaid and viewmode.
                    ViewCompat.setTransitionName(viewHolder.thumbnail, targetItem.id + "#" + viewModel.mode);
                    ((GalleryFragment) listener).openItem(targetItem.id);
                }
            });
        } else {
            //its a header type and has only the textview to update with its header text for that holders item
            ((HeaderViewHolder) holder).headerText.setText(targetItem.getWeekRange(holder.itemView.getContext().getApplicationContext()));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // With no payload, the whole row is bound again.
            onBindViewHolder(holder, position);
        } else {
            // do thumbnail update at index "position" using the data provided in the payload bundle
            Bundle changePayload = (Bundle) payloads.get(0);
            for (String key : changePayload.keySet()) {
                if (key.equals("keyMarked")) {
                    // Only the mark badge changes here; the thumbnail and click handlers from the
                    // last full bind stay in place.
                    boolean marked = changePayload.getBoolean(key);

                    //set the icon state to be marked icon or null icon based on marked
                    if (marked) {
                        ((PhotoViewHolder) holder).markBadge.setImageDrawable(markedIcon);
                    } else {
                        ((PhotoViewHolder) holder).markBadge.setImageBitmap(null);
                    }

                    //keep the adapter's marked set in sync with the shown state
                    if (marked) {
                        markedIds.add(differ.getCurrentList().get(position).id);
                    } else {
                        markedIds.remove(differ.getCurrentList().get(position).id);
                    }
                }
            }
        }
    }

    /**
     * Indexes outside the current list return false instead of throwing.
     */
    public boolean isHeader(int index) {
        if (differ.getCurrentList().size() > index && index >= 0) {
            return differ.getCurrentList().get(index).isRowMarker();
        } else {
            return false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a photo row; any other type gets a header row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_holder_layout, parent, false);
            return new PhotoViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_holder_layout, parent, false);
            return new HeaderViewHolder(view);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView headerText;

        public HeaderViewHolder(View v) {
            super(v);
            headerText = v.findViewById(R.id.header_text);
        }
    }

    /**
     * markBadge shows the selection state, and typeBadge shows the media type.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final ImageView typeBadge;
        public final ImageView markBadge;

        public PhotoViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.thumbnail_preview);
            typeBadge = v.findViewById(R.id.type_badge);
            markBadge = v.findViewById(R.id.d_badge);
        }
    }
}
