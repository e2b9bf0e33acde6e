package app.people;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.o_2;

import com.velnerex.rallavik.ContentActivity;
import com.velnerex.rallavik.R;

import app.gallery.Extras;
import app.gallery.ImageRequestBuilder;
import app.gallery.MediaGroup;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PeopleAdapter extends RecyclerView.e_2<RecyclerView.b0_2> {
    public final androidx.recyclerview.widget.e_2<MediaGroup> differ;
    public final SelectionCallbacks listener;
    public PeopleViewModel selection;
    public volatile Set<Integer> markedIds;

    public PeopleAdapter(Context context, PeopleViewModel viewModel, SelectionCallbacks listener) {
        super();

        o_2.e_2 DIFF_CALLBACK = new o_2.e_2() {

            @Override
            public boolean a(Object oldObject, Object newObject) {
                MediaGroup oldItem = (MediaGroup) oldObject;
                MediaGroup newItem = (MediaGroup) newObject;
                if (oldItem.face == null) {
                    return oldItem.item.count == newItem.item.count;
                }
                return oldItem.id == newItem.id && oldItem.name.equals(newItem.name)
                        && oldItem.item.image == newItem.item.image
                        && oldItem.item.id == newItem.item.id
                        && oldItem.item.count == newItem.item.count
                        && selection.isSelected(newItem.face.clusterId)
                        == markedIds.contains(newItem.face.clusterId);
            }

            @Override
            public boolean b(Object oldObject, Object newObject) {
                MediaGroup oldItem = (MediaGroup) oldObject;
                MediaGroup newItem = (MediaGroup) newObject;
                if (oldItem.face == null && newItem.face == null && oldItem.name.equals("asdfpep\u00f6eogftmasdf(dsakpd..dia")) {
                    return true;
                }
                if (oldItem.face == null || newItem.face == null) {
                    return false;
                }
                return oldItem.face.clusterId == newItem.face.clusterId;
            }

            @Override
            public Object c(Object oldObject, Object newObject) {
                MediaGroup oldItem = (MediaGroup) oldObject;
                MediaGroup newItem = (MediaGroup) newObject;
                Bundle diff = new Bundle();
                if (oldItem.face != null) {
                    if (oldItem.item.id != newItem.item.id || oldItem.item.image != newItem.item.image
                            || oldItem.item.count != newItem.item.count)
                        diff.putBoolean("keyPic", true);
                    if (oldItem.id != newItem.id)
                        diff.putInt("keyAmount", newItem.id);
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
        differ = new androidx.recyclerview.widget.e_2<>(this, DIFF_CALLBACK);
        markedIds = new HashSet<>();
        this.selection = viewModel;

        // loads a drawable; the result is not used
        v.a_2.c_2.b(context, 2131230956);
    }

    @Override
    public int c() {
        return differ.f.size();
    }

    public class StatusViewHolder extends RecyclerView.b0_2 {
        public final TextView percentView;
        public final TextView statusView;

        public StatusViewHolder(View itemView) {
            super(itemView);
            percentView = itemView.findViewById(R.id.peopleDownloadPercent);
            statusView = itemView.findViewById(2131362025);
        }
    }

    @Override
    public int e(int position) {
        if (differ.f.get(position) == null) {
            if (position == 0) return 1;
            return 0;
        }
        if (differ.f.get(position).name.equals("asdfpep\u00f6eogftmasdf(dsakpd..dia")) return 1;
        return 0;
    }

    public class PersonViewHolder extends RecyclerView.b0_2 {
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
    public RecyclerView.b0_2 i(ViewGroup parent, int viewType) {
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
    public void h(RecyclerView.b0_2 holder, final int position,
                  List<Object> payloads) {
        if (payloads.isEmpty() || ((Bundle) payloads.get(0)).isEmpty()) {
            g(holder, position);
            return;
        }
        Bundle bundle = (Bundle) payloads.get(0);
        for (String key : bundle.keySet()) {
            if (key.equals("keyPic")) {
                g(holder, position);
            } else if (key.equals("keyAmount")) {
                ((PersonViewHolder) holder).countView.setText(
                        Integer.toString(bundle.getInt(key)));
            } else if (key.equals("keyName")) {
                ((PersonViewHolder) holder).nameView.setText(bundle.getString(key));
            } else if (key.equals("keyMarked")) {
                PersonViewHolder viewHolder = ((PersonViewHolder) holder);
                viewHolder.setMarked(bundle.getBoolean(key));

                boolean isMarked = bundle.getBoolean(key);
                viewHolder.setMarked(isMarked);

                if (isMarked) {
                    markedIds.add(differ.f.get(position).face.clusterId);
                } else {
                    markedIds.remove(differ.f.get(position).face.clusterId);
                }
            }
        }
    }

    @Override
    public void g(RecyclerView.b0_2 holder, int position) {
        if (holder instanceof PersonViewHolder) {
            MediaGroup mediaGroup = differ.f.get(position);


            boolean isSelected = selection.isSelected(mediaGroup.face.clusterId);
            PersonViewHolder viewHolder = ((PersonViewHolder) holder);
            viewHolder.setMarked(isSelected);
            if (isSelected) {
                markedIds.add(differ.f.get(position).face.clusterId);
            } else {
                markedIds.remove(differ.f.get(position).face.clusterId);
            }

            viewHolder.nameView.setText(mediaGroup.name);

            //thousand seperated (.)

            String tmpStr = Integer.toString(mediaGroup.id);

            StringBuilder sb = new StringBuilder();
            for (int j = 1, k = 1; k <= tmpStr.length(); j++, k++) {
                sb.insert(0, tmpStr.charAt(tmpStr.length() - j));
                if (k % 3 == 0 && k != tmpStr.length())
                    sb.insert(0, ".");
            }


            viewHolder.countView.setText(sb.toString());

            ImageRequestBuilder<Drawable> thumbnailRequest =
                    w.f_2.g(viewHolder.photo.getContext()).u(mediaGroup.item.getContentUri())
                            .T(new q2.g_2().x(new t2.d_2(mediaGroup.item.count)));
            thumbnailRequest.b0(0.3f);

            ((ImageRequestBuilder) thumbnailRequest.Z(Integer.MIN_VALUE)
                    .k(R.drawable.resized_image_icon)
                    .l(R.drawable.resized_image_icon)
                    .D(new SpanHighlighter(mediaGroup.face.x, mediaGroup.face.y, mediaGroup.face.width, mediaGroup.face.height),
                            true))
                    .M(viewHolder.photo);

            final int clusterId = mediaGroup.face.clusterId;

            viewHolder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PeopleFragment) listener).openPerson(clusterId);
                }
            });

            viewHolder.photo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ((PeopleFragment) listener).toggleSelection(clusterId);
                    return true;
                }
            });

        } else {
            Extras extras = differ.f.get(position).extras;

            if (extras.processed == 0 && differ.f.size() <= 1) {
                ((StatusViewHolder) holder).percentView.setText(R.string.io_error);
                ((StatusViewHolder) holder).statusView.setText("");
            } else {
                int percent = extras.total != 0 ?
                        (int) Math.floor((100.0 * extras.processed) / extras.total) : 0;
                if (extras.failCount < 2) {
                    ((StatusViewHolder) holder).percentView.setText(
                            ContentActivity.appContext.getString(R.string.loading_status) + ": (" +
                                    extras.processed + '/' + extras.total + ") " + percent + '%');
                } else {
                    ((StatusViewHolder) holder).percentView.setText(
                            ContentActivity.appContext.getString(R.string.loading_status) + ": " + percent + '%');
                }
                ((StatusViewHolder) holder).statusView.setText(
                        ContentActivity.appContext.getString(R.string.loading_failcount) + ": " + extras.failCount);
            }
        }
    }
}
