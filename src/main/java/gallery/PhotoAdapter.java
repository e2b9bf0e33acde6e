package gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnerex.rallavik.R;

import util.ErrorCache;
import util.MediaTypeChecker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.gallery.ImageRequestBuilder;
import app.gallery.MediaItem;
import app.gallery.MediaScanner;

public class PhotoAdapter extends RecyclerView.e_2<RecyclerView.b0_2> implements HeaderProvider {
    public final ItemClickListener listener;
    public final androidx.recyclerview.widget.e_2<MediaItem> differ;

    public final Drawable markedIcon;
    public final Drawable typeTwoIcon;
    public final Drawable typeZeroIcon;

    public final GalleryViewModel viewModel;
    public volatile Set<Integer> markedIds;

    public PhotoAdapter(Context context, ItemClickListener listener, GalleryViewModel viewModel) {
        androidx.recyclerview.widget.o_2.e_2<MediaItem> diffCallback = new androidx.recyclerview.widget.o_2.e_2<MediaItem>() {
            @Override
            public boolean a(MediaItem oldItem, MediaItem newItem) {
                if ((oldItem.date != newItem.date || !oldItem.isRowMarker() || !newItem.isRowMarker()) && (oldItem.id != newItem.id || oldItem.image != newItem.image || oldItem.count != newItem.count || viewModel.isSelected(newItem.id) != markedIds.contains(newItem.id))) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean b(MediaItem oldItem, MediaItem newItem) {
                //check for matching ids or row markers
                return oldItem.date == newItem.date && oldItem.isRowMarker() && newItem.isRowMarker() || oldItem.id == newItem.id && oldItem.image == newItem.image;
            }

            @Override
            public Object c(MediaItem oldItem, MediaItem newItem) {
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
                    return null;
                } else {
                    return diff;
                }
            }
        };

        //load the icons
        this.typeTwoIcon = v.a_2.c_2.b(context, R.drawable.video_icon);
        this.typeZeroIcon = v.a_2.c_2.b(context, R.drawable.sm_photo_icon);
        this.markedIcon = v.a_2.c_2.b(context, R.drawable.checkbox_drawable);

        this.differ = new androidx.recyclerview.widget.e_2<>(this, diffCallback);
        this.viewModel = viewModel;
        this.listener = listener;
        this.markedIds = new HashSet<>();
    }

    @Override
    public int c() {
        return differ.f.size();
    }

    @Override
    public int e(int position) {
        //check the row markerId string and return type based on that
        return (!differ.f.get(position).displayName.equals("row_marker")) ? 0 : 1;
    }

    @Override
    public void g(RecyclerView.b0_2 holder, int position) {
        MediaItem targetItem = differ.f.get(position);
        String displayName = targetItem.displayName;

        if (holder instanceof PhotoViewHolder) {
            final PhotoViewHolder viewHolder = ((PhotoViewHolder) holder);

            boolean playInfoAvailable = viewModel.isSelected(targetItem.id);

            if (playInfoAvailable) {
                viewHolder.markBadge.setImageDrawable(markedIcon);
            } else {
                viewHolder.markBadge.setImageBitmap(null);
            }

            //keep the adapter's marked set in sync with the shown state
            if (playInfoAvailable) {
                markedIds.add(targetItem.id);
            } else {
                markedIds.remove(targetItem.id);
            }

            //select the correct type icon to display based on the media type of the name
            switch (MediaTypeChecker.getType(displayName)) {
                case 0:
                    viewHolder.typeBadge.setImageDrawable(typeZeroIcon);
                    break;
                case 1:
                case 4:
                    ((PhotoViewHolder) holder).typeBadge.setImageBitmap(null);
                    break;
                case 2:
                    viewHolder.typeBadge.setImageDrawable(typeTwoIcon);
                    break;
            }

            //load in the icon or thumbnail async with Glide
            ImageRequestBuilder rb = w.f_2.g(viewHolder.thumbnail.getContext()).u(targetItem.getContentUri()).k(R.drawable.unknown).l(R.drawable.unknown)
                    .T(((q2.g_2) new q2.g_2().x(new t2.d_2(targetItem.count))).e());

            rb.b0(0.3f);

            //on a failed load the type icon is removed and a rescan is started
            rb.U = null;
            rb.F(new q2.f_2() {
                @Override
                public boolean a(a2.r_2 e, Object model, r2.h_2 target, boolean isFirstResource) {
                    viewHolder.typeBadge.setImageBitmap(null);

                    MediaScanner.startScan(false, false);
                    return false;
                }

                @Override
                public boolean b(Object resource, Object model, r2.h_2 target, com.bumptech.glide.load.a_2 dataSource, boolean isFirstResource) {
                    return false;
                }
            });

            rb.M(viewHolder.thumbnail);

            //add handling of clicks and longclick
            viewHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    GalleryFragment fragment = (GalleryFragment) listener;
                    int id = targetItem.id;
                    //in selection mode a long click toggles the mark, otherwise it opens the item
                    if (ErrorCache.forTask(fragment.i().getTaskId()).currentMode == ErrorCache.forTask(fragment.i().getTaskId()).selectionMode) {
                        if (fragment.viewModel.isSelected(id)) {
                            fragment.deselectItem(id);
                        } else {
                            fragment.selectItem(id);
                        }
                    } else {
                        fragment.openItem(id);
                    }
                    return true;
                }
            });
            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //create an unique transitionname for this viewholder image from its mediaid and viewmode.
                    e0.v_2.i_2.v(((PhotoViewHolder) holder).thumbnail, targetItem.id + "#" + viewModel.mode);
                    ((GalleryFragment) listener).openItem(targetItem.id);
                }
            });
        } else {
            //its a header type and has only the textview to update with its header text for that holders item
            ((HeaderViewHolder) holder).headerText.setText(targetItem.getWeekRange(holder.a.getContext().getApplicationContext()));
        }
    }

    @Override
    public void h(RecyclerView.b0_2 holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            g(holder, position);
        } else {
            // do thumbnail update at index "position" using the data provided in the payload bundle
            Bundle changePayload = (Bundle) payloads.get(0);
            for (String s : changePayload.keySet()) {
                if (s.equals("keyMarked")) {
                    boolean playInfoAvailable = changePayload.getBoolean(s);

                    //set the icon state to be marked icon or null icon based on playInfoAvailable
                    if (playInfoAvailable) {
                        ((PhotoViewHolder) holder).markBadge.setImageDrawable(markedIcon);
                    } else {
                        ((PhotoViewHolder) holder).markBadge.setImageBitmap(null);
                    }

                    //keep the adapter's marked set in sync with the shown state
                    if (playInfoAvailable) {
                        markedIds.add(differ.f.get(position).id);
                    } else {
                        markedIds.remove(differ.f.get(position).id);
                    }
                }
            }
        }
    }

    public boolean isSelectable(int index) {
        if (differ.f.size() > index && index >= 0) {
            return differ.f.get(index).isRowMarker();
        } else {
            return false;
        }
    }

    @Override
    public RecyclerView.b0_2 i(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_holder_layout, parent, false);
            return new PhotoViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_holder_layout, parent, false);
            return new HeaderViewHolder(view);
        }
    }

    public class HeaderViewHolder extends RecyclerView.b0_2 {
        public final TextView headerText;

        public HeaderViewHolder(View v) {
            super(v);
            headerText = v.findViewById(R.id.header_text);
        }
    }

    public class PhotoViewHolder extends RecyclerView.b0_2 {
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
