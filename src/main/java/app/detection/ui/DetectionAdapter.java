/*
 * Feeds a grid of PersonGroup entries into a RecyclerView through an AsyncListDiffer, so callers
 * submit whole lists and the diff callback decides which rows change. A group whose name equals a
 * fixed marker string is drawn as a full summary row with the share of images already tried by
 * object detection and text recognition. Every other group is a photo tile with its name, a dotted
 * count and the image transformed by the detection box. getChangePayload bundles let an amount
 * change rewrite only the count text, while a picture change rebinds the tile; tapping a tile
 * opens the detections browser for that label.
 */
package app.detection.ui;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.velnerex.rallavik.ContentActivity;
import com.velnerex.rallavik.R;
import com.velnerex.rallavik.viewpager.Detectionsbrowser.ActivityFotobrowserDetections;

import app.gallery.Extras;
import app.gallery.MediaItem;
import app.gallery.PersonGroup;
import app.people.SpanHighlighter;
import imaging.GlideApp;

import java.util.List;

public class DetectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows with a detection are matched by labelId. A row without one matches only when the old
     * item carries the marker name. Contents compare amount, labelId, image, id and count for
     * detection rows, but only item.count for the row without a detection.
     */
    public static final DiffUtil.ItemCallback<PersonGroup> diffCallback = new DiffUtil.ItemCallback<PersonGroup>() {
        @Override
        public boolean areContentsTheSame(PersonGroup oldItem, PersonGroup newItem) {
            if (oldItem.detection == null) {
                return oldItem.item.count == newItem.item.count;
            }
            return oldItem.amount == newItem.amount && oldItem.detection.labelId == newItem.detection.labelId && oldItem.item.image == newItem.item.image && oldItem.item.id == newItem.item.id && oldItem.item.count == newItem.item.count;
        }

        @Override
        public boolean areItemsTheSame(PersonGroup oldItem, PersonGroup newItem) {
            return (oldItem.detection == null && newItem.detection == null && oldItem.name.equals("asdfpep\u00f6eogftmasdf(dsakpd..dia")) || (oldItem.detection != null && newItem.detection != null && oldItem.detection.labelId == newItem.detection.labelId);
        }

        @Override
        public Object getChangePayload(PersonGroup oldItem, PersonGroup newItem) {
            Bundle diffBundle = new Bundle();
            // Payloads are built only for detection rows. A change of item id, image or count sets
            // keyPic, which forces a full rebind, and a changed amount carries the new value under
            // keyAmount. For the row without a detection the bundle stays empty, which the payload
            // bind treats as a full rebind.
            if (oldItem.detection != null) {
                if (oldItem.item.id != newItem.item.id || oldItem.item.image != newItem.item.image || oldItem.item.count != newItem.item.count) {
                    diffBundle.putBoolean("keyPic", true);
                }
                if (oldItem.amount != newItem.amount) {
                    diffBundle.putInt("keyAmount", newItem.amount);
                }
            }
            return diffBundle;
        }
    };
    /**
     * Holds the displayed list; every read in this adapter goes through differ.getCurrentList(),
     * so submitList is the way to change what is shown.
     */
    public final AsyncListDiffer<PersonGroup> differ;
    /**
     * The tile click handler casts this to DetectionTabFragment, so the listener passed in has to
     * be that fragment.
     */
    public final DetectionItemListener host;

    public class SummaryViewHolder extends RecyclerView.ViewHolder {
        public final TextView countText;
        public final TextView percentText;
        public final TextView pictureText;

        public SummaryViewHolder(View itemView) {
            super(itemView);
            this.pictureText = itemView.findViewById(R.id.picture_percent);
            this.countText = itemView.findViewById(R.id.filecount);
            this.percentText = itemView.findViewById(R.id.folder_percent);
        }
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public final TextView amount;
        public final ImageView photo;
        public final TextView title;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            this.photo = itemView.findViewById(R.id.image_view);
            this.title = itemView.findViewById(R.id.title);
            this.amount = itemView.findViewById(R.id.amount);
        }
    }

    // group the digits in threes, separated by '.'
    public static String formatAmount(int amount) {
        // Walks the digits from the right, prepending each one and adding a dot after every third
        // unless it was the last digit. For example, 1234567 gives 1.234.567 and 999 stays 999.
        String temp = Integer.toString(amount);
        StringBuilder value = new StringBuilder();
        for (int digit = 1; digit <= temp.length(); digit++) {
            value.insert(0, temp.charAt(temp.length() - digit));
            if (digit % 3 == 0 && digit != temp.length()) {
                value.insert(0, ".");
            }
        }
        return value.toString();
    }

    public DetectionAdapter(DetectionItemListener listener) {
        this.host = listener;
        this.differ = new AsyncListDiffer<>(this, diffCallback);
    }

    @Override
    public int getItemCount() {
        return this.differ.getCurrentList().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the summary layout and 0 the photo tile. A null entry counts as summary in the
        // first two positions and as a tile after that. A non-null entry is a summary only when
        // its name equals the marker string.
        if (this.differ.getCurrentList().get(position) == null) {
            if (position < 2) {
                return 1;
            }
            return 0;
        } else if (this.differ.getCurrentList().get(position).name.equals("asdfpep\u00f6eogftmasdf(dsakpd..dia")) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 0 inflates the photo column layout; any other value inflates the summary item
        // layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_object_column, parent, false);
            return new PhotoViewHolder(view);
        }
        View summaryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_object_item_summary, parent, false);
        return new SummaryViewHolder(summaryView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoViewHolder) {
            PersonGroup group = this.differ.getCurrentList().get(position);
            // A null entry is skipped, leaving the holder's previously bound views as they were.
            if (group == null) {
                return;
            }
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            photoHolder.title.setText(group.name);
            photoHolder.amount.setText(formatAmount(group.amount));
            MediaItem item = group.item;
            // The request signature is keyed on item.count, so Glide treats a changed count as a
            // new cache entry even for the same content Uri. SpanHighlighter receives the
            // detection box, and a failed load shows the photo placeholder icon.
            GlideApp.with(photoHolder.photo.getContext()).load(item.getContentUri()).apply(new RequestOptions().signature(new ObjectKey(item.count))).override(Integer.MIN_VALUE).error(R.drawable.ic_insert_photo_white_24dp).transform(new SpanHighlighter(group.detection.x, group.detection.y, group.detection.width, group.detection.height)).into(photoHolder.photo);
            // Copied into a final local so the listener set in this bind keeps this row's label.
            final int labelId = group.detection.labelId;
            photoHolder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = Integer.toString(labelId);
                    DetectionTabFragment fragment = (DetectionTabFragment) DetectionAdapter.this.host;
                    Intent intent = new Intent(fragment.requireContext(), ActivityFotobrowserDetections.class);
                    intent.putExtra("mode", 6);
                    intent.putExtra("id", id);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(fragment.requireActivity());
                    // Opens the browser in mode 6 with the label id passed as a string, using a
                    // scene transition. Since the activity starts it, the result goes back to the
                    // activity under request code 1814, not to the fragment.
                    fragment.requireActivity().startActivityForResult(intent, 1814, options.toBundle());
                }
            });
        } else if (this.differ.getCurrentList().get(position) != null) {
            Extras extras = this.differ.getCurrentList().get(position).extras;
            // When nothing has been counted or text-scanned and the list holds at most this row,
            // placeholder text is shown and both count fields are cleared.
            if (extras.count == 0 && extras.textRecognitionTriedCount == 0 && this.differ.getCurrentList().size() <= 1) {
                ((SummaryViewHolder) holder).pictureText.setText(R.string.unknown_object);
                ((SummaryViewHolder) holder).countText.setText("");
                ((SummaryViewHolder) holder).percentText.setText("");
                return;
            }
            int textPercent = 0;
            // Percentages are floored and fall back to 0 when total is 0. With total 250,
            // objectDetectionTriedCount 125 and textRecognitionTriedCount 83, the row shows 50%
            // and 33%.
            int objectPercent = extras.total != 0 ? (int) Math.floor((extras.objectDetectionTriedCount * 100.0d) / extras.total) : 0;
            if (extras.total != 0) {
                textPercent = (int) Math.floor((extras.textRecognitionTriedCount * 100.0d) / extras.total);
            }
            SummaryViewHolder summaryHolder = (SummaryViewHolder) holder;
            // Label strings are looked up through ContentActivity.appContext, not through the
            // holder's view context.
            summaryHolder.pictureText.setText(ContentActivity.appContext.getString(R.string.faceAmount) + ": " + objectPercent + "%");
            summaryHolder.countText.setText(ContentActivity.appContext.getString(R.string.imagesamount) + ": " + extras.count);
            ((SummaryViewHolder) holder).percentText.setText(ContentActivity.appContext.getString(R.string.percentsum) + ": " + textPercent + "%");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list, or an empty first bundle, means a full rebind. Otherwise only the
        // first bundle in the list is read.
        if (payloads.isEmpty() || ((Bundle) payloads.get(0)).isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        Bundle bundle = (Bundle) payloads.get(0);
        // keyPic triggers a full rebind, which also sets the amount. keyAmount alone only rewrites
        // the amount text in the dotted format.
        for (String key : bundle.keySet()) {
            if (key.equals("keyPic")) {
                onBindViewHolder(holder, position);
            } else if (key.equals("keyAmount")) {
                ((PhotoViewHolder) holder).amount.setText(formatAmount(bundle.getInt(key)));
            }
        }
    }
}
