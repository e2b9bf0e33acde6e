/*
 * Shows search suggestions as list rows, where column 0 of each cursor row is an index into the
 * parallel list of FaceMatch results. setResults is the entry point for finished searches. It
 * drops results from a generation older than the one shown, deactivates and forgets older pending
 * searches, and then swaps in the new list and cursor. bindView renders each row: it bolds the
 * query inside the entry text and builds a Glide request whose source and sizing depend on the
 * entry's type and on whether it has a real media item.
 */
package rallavik.search;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.velnerex.rallavik.R;

import app.gallery.FaceMatch;
import app.people.SpanHighlighter;

import imaging.GlideApp;

import java.util.LinkedList;
import java.util.List;

public class SearchCursorAdapter extends CursorAdapter {

    /**
     * Parallel to the cursor: bindView looks up the entry at the index held in the row's first
     * column, under this list's monitor.
     */
    public List<FaceMatch> results;
    public String query;
    /**
     * Searches still running for this adapter; setResults deactivates and removes each one whose
     * generation is older than the results being shown.
     */
    public final List<SearchThread> pendingSearches;
    // the generation of the shown results: an older search that posts after it is not shown
    public int shownGeneration = -1;

    public void setResults(Cursor c, List<FaceMatch> results, int generation, String query){
        // A search that finishes late for an older query is discarded, so the list never falls
        // back to stale suggestions; equal generations are still accepted.
        if (generation < shownGeneration) {
            return;
        }
        shownGeneration = generation;
        this.query = query;
        // Walks backwards so removing entry i does not shift the entries not yet visited.
        for (int i = pendingSearches.size() - 1; i >= 0; i-- ){
            if (pendingSearches.get(i).generation < generation) {
                // Clearing active makes the thread skip its sort, its cursor rows and its post to
                // the handler.
                pendingSearches.get(i).active = false;
                pendingSearches.remove(i);
            }
        }
        // The new list and cursor are swapped together while holding the incoming list's monitor.
        synchronized (results) {
            this.results = results;
            super.changeCursor(c);
        }
    }

    public SearchCursorAdapter(Context context, Cursor c, List<FaceMatch> results) {
        // The false argument turns off auto-requery; the cursor only changes through setResults.
        super(context, c, false);
        this.results = results;
        this.pendingSearches = new LinkedList<>();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the list view attaches the row itself.
        return inflater.inflate(R.layout.search_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        synchronized (results) {
            int index = cursor.getInt(0);
            // A row whose index is past the end of the list is not rebound and keeps whatever the
            // recycled view last showed.
            if (index < results.size()){
                FaceMatch result = results.get(index);
                TextView text = view.findViewById(R.id.text);
                ImageView gridThumbnail = view.findViewById(R.id.gridthumbnail);
                // Escape the text before marking the query in bold
                String escapedQuery = Html.escapeHtml(query);
                // Both sides are escaped first so markup in the text cannot take effect and the
                // escaped query still matches. For text "cats & dogs" and query "dogs" this yields
                // "cats &amp; <b>dogs</b>". The replace is case-sensitive and marks every
                // occurrence.
                text.setText(Html.fromHtml(Html.escapeHtml(result.text).replace(escapedQuery, "<b>" + escapedQuery + "</b>"), Html.FROM_HTML_MODE_LEGACY));
                RequestBuilder<Drawable> thumbnailRequest;
                // Entries backed by a media item show its thumbnail, all others an icon for their type
                if (result.item != null && result.item.id != -1) {
                    // Types 1 and 2 load the item's image and pass the entry's x, y, width and
                    // height to SpanHighlighter as a transform.
                    if (result.type == 1 || result.type == 2) {
                        thumbnailRequest = GlideApp.with(gridThumbnail.getContext())
                                .load(result.item.getContentUri())
                                .apply(new RequestOptions().signature(new ObjectKey(result.item.count)))
                                .override(Integer.MIN_VALUE)
                                .placeholder(R.drawable.ic_image_placeholder)
                                .transform(new SpanHighlighter(result.x, result.y, result.width, result.height));
                    } else if (result.type == 3 || result.type == 4 || result.type == 5) {
                        // Types 3, 4 and 5 load the item itself, center-cropped to 200 by 200
                        // pixels.
                        RequestBuilder<Drawable> previewRequest = GlideApp.with(gridThumbnail.getContext())
                                .load(result.item.getContentUri())
                                .apply(new RequestOptions().signature(new ObjectKey(result.item.count)))
                                .placeholder(R.drawable.ic_image_placeholder);
                        previewRequest.thumbnail(0.1f);
                        thumbnailRequest = previewRequest
                                .override(200,200)
                                .centerCrop();
                    } else {
                        thumbnailRequest = GlideApp.with(gridThumbnail.getContext()).load(R.drawable.ic_image_select).centerCrop().override(200, 200);
                    }
                } else {
                    if (result.type == 0){
                        // Entries with no media item, or a placeholder item with id -1, get an
                        // icon chosen by type: 0, 6 and 7 each have their own drawable, and any
                        // other type falls back to ic_image_select.
                        thumbnailRequest = GlideApp.with(gridThumbnail.getContext()).load(R.drawable.ic_search_face).centerCrop().override(200, 200);
                    } else if (result.type == 6){
                        thumbnailRequest = GlideApp.with(gridThumbnail.getContext()).load(R.drawable.ic_search_tag).centerCrop().override(200, 200);
                    } else if (result.type == 7){
                        thumbnailRequest = GlideApp.with(gridThumbnail.getContext()).load(R.drawable.ic_search_tag_add).centerCrop().override(200, 200);
                    } else {
                        thumbnailRequest = GlideApp.with(gridThumbnail.getContext()).load(R.drawable.ic_image_select).centerCrop().override(200, 200);
                    }
                }
                // Glide ties the request to the view, so a recycled row drops its earlier load.
                thumbnailRequest.into(gridThumbnail);
            }
        }
    }

}
