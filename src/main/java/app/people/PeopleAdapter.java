/*
 * RecyclerView adapter for a list of MediaGroup entries: person rows, one per face cluster, and
 * status rows that show face-recognition progress. AsyncListDiffer compares lists off the main
 * thread with an ItemCallback that matches rows by cluster id. It detects changes to name, amount,
 * picture and selection and returns a Bundle payload naming just the changed parts, so the payload
 * bind updates only those views. Selection lives in PeopleViewModel, while markedIds records which
 * clusters currently show a checkmark. A mismatch between the two marks a row as changed. Photo
 * clicks and long clicks pass the cluster id to SelectionCallbacks.
 */
package app.people;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import com.velnerex.rallavik.ContentActivity;
import com.velnerex.rallavik.R;

import app.gallery.Extras;
import app.gallery.MediaGroup;
import imaging.GlideApp;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PeopleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the current list; every read of rows goes through getCurrentList.
     */
    public final AsyncListDiffer<MediaGroup> differ;
    public final SelectionCallbacks listener;
    public PeopleViewModel selection;
    /**
     * A volatile concurrent set, because the diff callbacks read it on the differ's background
     * thread while binds on the main thread add and remove ids.
     */
    public volatile Set<Integer> markedIds;

    public PeopleAdapter(Context context, PeopleViewModel viewModel, SelectionCallbacks listener) {
        super();

        DiffUtil.ItemCallback<MediaGroup> DIFF_CALLBACK = new DiffUtil.ItemCallback<MediaGroup>() {

            @Override
            public boolean areContentsTheSame(MediaGroup oldItem, MediaGroup newItem) {
                // Rows without a face count as unchanged as long as item.count matches.
                if (oldItem.face == null) {
                    return oldItem.item.count == newItem.item.count;
                }
                // The last clause is true when the view model's selection matches the checkmark
                // drawn for that cluster. Toggling selection makes them differ and forces a
                // rebind.
                return oldItem.amount == newItem.amount && oldItem.name.equals(newItem.name)
                        && oldItem.item.image == newItem.item.image
                        && oldItem.item.id == newItem.item.id
                        && oldItem.item.count == newItem.item.count
                        && selection.isSelected(newItem.face.clusterId)
                        == markedIds.contains(newItem.face.clusterId);
            }

            @Override
            public boolean areItemsTheSame(MediaGroup oldItem, MediaGroup newItem) {
                // Two faceless rows are the same item only when the old row has the name that
                // getItemViewType maps to the status type. Any other faceless pair never matches.
                if (oldItem.face == null && newItem.face == null && oldItem.name.equals("asdfpep\u00f6eogftmasdf(dsakpd..dia")) {
                    return true;
                }
                if (oldItem.face == null || newItem.face == null) {
                    return false;
                }
                return oldItem.face.clusterId == newItem.face.clusterId;
            }

            @Override
            public Object getChangePayload(MediaGroup oldItem, MediaGroup newItem) {
                // Faceless rows get an empty Bundle, which the payload bind treats as a full
                // rebind.
                Bundle diff = new Bundle();
                if (oldItem.face != null) {
                    if (oldItem.item.id != newItem.item.id || oldItem.item.image != newItem.item.image
                            || oldItem.item.count != newItem.item.count)
                        diff.putBoolean("keyPic", true);
                    if (oldItem.amount != newItem.amount)
                        diff.putInt("keyAmount", newItem.amount);
                    if (!oldItem.name.equals(newItem.name))
                        diff.putString("keyName", newItem.name);
                    if (selection.isSelected(newItem.face.clusterId)
                            != markedIds.contains(newItem.face.clusterId))
                        diff.putBoolean("keyMarked", selection.isSelected(newItem.face.clusterId));
                }
                return diff;
            }
        };

        this.listener = listener;
        differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);
        markedIds = ConcurrentHashMap.newKeySet();
        this.selection = viewModel;
    }

    //thousand seperated (.)
    public static String formatAmount(int amount) {
        // Digits are read from the right and a dot is prepended after every third one unless it
        // was the last. For example, 1234567 gives 1.234.567, while 123 stays 123 because k equals
        // the length at the third digit.
        String tmpStr = Integer.toString(amount);

        StringBuilder sb = new StringBuilder();
        // j and k advance together; j indexes characters from the end of the string.
        for (int j = 1, k = 1; k <= tmpStr.length(); j++, k++) {
            sb.insert(0, tmpStr.charAt(tmpStr.length() - j));
            if (k % 3 == 0 && k != tmpStr.length())
                sb.insert(0, ".");
        }
        return sb.toString();
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    public class StatusViewHolder extends RecyclerView.ViewHolder {
        public final TextView percentView;
        public final TextView statusView;

        public StatusViewHolder(View itemView) {
            super(itemView);
            percentView = itemView.findViewById(R.id.peopleDownloadPercent);
            statusView = itemView.findViewById(R.id.peopleDownloadStatus);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is a status row at position 0 and a person row anywhere else.
        if (differ.getCurrentList().get(position) == null) {
            if (position == 0) return 1;
            return 0;
        }
        // The status type is chosen by this exact name string.
        if (differ.getCurrentList().get(position).name.equals("asdfpep\u00f6eogftmasdf(dsakpd..dia")) return 1;
        return 0;
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {
        public final ImageView photo;
        public final ImageView checkmark;
        public final TextView nameView;
        public final TextView countView;

        public PersonViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.peoplePhoto);
            checkmark = itemView.findViewById(R.id.selectedCheckmark);
            nameView = itemView.findViewById(R.id.name);
            countView = itemView.findViewById(R.id.amount);
        }

        public void setMarked(boolean isSelected) {
            checkmark.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates a person row; any other value inflates the status layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_people_list_item, parent, false);
            return new PersonViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_people_status_item, parent, false);
            return new StatusViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position,
                                 List<Object> payloads) {
        // With no payload, or an empty Bundle, this falls back to a full bind. Only the first
        // payload in the list is read.
        if (payloads.isEmpty() || ((Bundle) payloads.get(0)).isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        Bundle bundle = (Bundle) payloads.get(0);
        for (String key : bundle.keySet()) {
            // A picture change rebinds the whole row, which also redraws name, count and mark.
            if (key.equals("keyPic")) {
                onBindViewHolder(holder, position);
            } else if (key.equals("keyAmount")) {
                ((PersonViewHolder) holder).countView.setText(
                        formatAmount(bundle.getInt(key)));
            } else if (key.equals("keyName")) {
                ((PersonViewHolder) holder).nameView.setText(bundle.getString(key));
            } else if (key.equals("keyMarked")) {
                PersonViewHolder viewHolder = ((PersonViewHolder) holder);
                viewHolder.setMarked(bundle.getBoolean(key));

                boolean isMarked = bundle.getBoolean(key);
                viewHolder.setMarked(isMarked);

                // Updating markedIds makes the next diff see this cluster as unchanged until the
                // selection moves again.
                if (isMarked) {
                    markedIds.add(differ.getCurrentList().get(position).face.clusterId);
                } else {
                    markedIds.remove(differ.getCurrentList().get(position).face.clusterId);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PersonViewHolder) {
            MediaGroup mediaGroup = differ.getCurrentList().get(position);


            // A full bind syncs markedIds with the view model in the same way as the keyMarked
            // payload.
            boolean isSelected = selection.isSelected(mediaGroup.face.clusterId);
            PersonViewHolder viewHolder = ((PersonViewHolder) holder);
            viewHolder.setMarked(isSelected);
            if (isSelected) {
                markedIds.add(differ.getCurrentList().get(position).face.clusterId);
            } else {
                markedIds.remove(differ.getCurrentList().get(position).face.clusterId);
            }

            viewHolder.nameView.setText(mediaGroup.name);

            viewHolder.countView.setText(formatAmount(mediaGroup.amount));

            RequestBuilder<Drawable> thumbnailRequest =
                    GlideApp.with(viewHolder.photo.getContext()).load(mediaGroup.item.getContentUri())
                            .apply(new RequestOptions().signature(new ObjectKey(mediaGroup.item.count)));
            thumbnailRequest.thumbnail(0.3f);

            // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the image loads at full size before
            // SpanHighlighter is applied with the face box x, y, width and height.
            thumbnailRequest.override(Integer.MIN_VALUE)
                    .error(R.drawable.resized_image_icon)
                    .fallback(R.drawable.resized_image_icon)
                    .transform(new SpanHighlighter(mediaGroup.face.x, mediaGroup.face.y, mediaGroup.face.width, mediaGroup.face.height))
                    .into(viewHolder.photo);

            // The id is captured at bind time, so both listeners report the cluster this row was
            // bound to.
            final int clusterId = mediaGroup.face.clusterId;

            viewHolder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openPerson(clusterId);
                }
            });

            viewHolder.photo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.toggleSelection(clusterId);
                    return true;
                }
            });

        } else {
            Extras extras = differ.getCurrentList().get(position).extras;

            // With no faces tried and at most one row in the list, the status row shows the
            // io_error text and clears the second line.
            if (extras.faceRecognitionTriedCount == 0 && differ.getCurrentList().size() <= 1) {
                ((StatusViewHolder) holder).percentView.setText(R.string.io_error);
                ((StatusViewHolder) holder).statusView.setText("");
            } else {
                // The percent is rounded down. For example, 37 tried of 120 gives floor(3700 /
                // 120) = 30. A count of 0 gives 0.
                int percent = extras.count != 0 ?
                        (int) Math.floor((100.0 * extras.faceRecognitionTriedCount) / extras.count) : 0;
                // With fewer than two persons, the tried and total counts are shown as well, as in
                // "(37/120) 30%". Otherwise only the percent is shown.
                if (extras.personCount < 2) {
                    ((StatusViewHolder) holder).percentView.setText(
                            ContentActivity.appContext.getString(R.string.loading_status) + ": (" +
                                    extras.faceRecognitionTriedCount + '/' + extras.count + ") " + percent + '%');
                } else {
                    ((StatusViewHolder) holder).percentView.setText(
                            ContentActivity.appContext.getString(R.string.loading_status) + ": " + percent + '%');
                }
                ((StatusViewHolder) holder).statusView.setText(
                        ContentActivity.appContext.getString(R.string.loading_failcount) + ": " + extras.personCount);
            }
        }
    }
}
