/*
 * Runs one suggestion search off the main thread and delivers the ranked results to a
 * SearchCursorAdapter. run queries the database with a full-text pattern and a LIKE pattern. It
 * normalises each match and splits tag matches into their matching words. It merges everything by
 * text, adds the query itself when no match equals it, sorts, and builds a cursor of indices and
 * texts. The adapter list and cursor are then posted through the handler. The active flag lets a
 * newer search's results stop this one at several checkpoints. The generation number taken at
 * construction lets the adapter ignore results that arrive out of order.
 */
package rallavik.search;

import android.content.Context;
import android.database.MatrixCursor;
import android.os.Handler;

import app.gallery.FaceMatch;
import app.gallery.FaceSearchSource;
import app.gallery.MediaItem;

import com.velnerex.rallavik.ContentActivity;
import com.velnerex.rallavik.Databaseroom.GalleryDatabase;
import com.velnerex.rallavik.SettingsActivity;

import util.MediaTypeChecker;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class SearchThread extends Thread {
    /**
     * Shared counter that each new thread reads as its generation before incrementing it.
     */
    public static volatile Integer sequence = 0;

    public final SearchCursorAdapter adapter;
    public final String query;
    public volatile int generation = 0;
    /**
     * Cleared by the adapter once newer results are shown; run checks it before each match, before
     * sorting, before filling the cursor and before posting.
     */
    public volatile boolean active = true;
    public final Context context;
    public final Handler handler;

    @Override
    public void run() {

        final GalleryDatabase database = GalleryDatabase.getInstance(context);
        final FaceSearchSource searchSource = database.searchDao();

        String ftsQuery;
        List<FaceMatch> items;

        Map<String, FaceMatch> merged = new HashMap<>();

//        Step 1: Perform full text search in the database for matches of the query -> get matched media items
        String unfilteredQuery = this.query.toLowerCase();

        // Builds the full-text pattern from the raw query. Double quotes are removed, and a query
        // with '-' or '_' is wrapped in quotes with '-' turned into ':'. For example "new-york"
        // becomes "*\"new:york\"*" while "cat" becomes "*cat*". The LIKE pattern below keeps the
        // raw query, as "%new-york%".
        ftsQuery = query.replace("\"", "");
        String quotedQuery = ftsQuery;
        if (ftsQuery.contains("-") || ftsQuery.contains("_")){
            quotedQuery = "\"" + ftsQuery.replace("-", ":") + "\"";
        }
        ftsQuery = "*" + quotedQuery + "*";

        String likeQuery = "%" + query + "%";

        // The token count over the pattern is passed to the DAO; "*\"new:york\"*" splits on '*',
        // '"' and ':' into new and york, giving 2.
        StringTokenizer tokenizer = new StringTokenizer(ftsQuery, "\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~ ");
            // The foreign-language setting decides which DAO query runs; both take the same three
            // arguments.
            items = SettingsActivity.isSearchForeignLangEnabled(ContentActivity.appContext)
                    ? searchSource.querySuggestionsWithForeignLabels(ftsQuery, likeQuery, tokenizer.countTokens())
                    : searchSource.querySuggestions(ftsQuery, likeQuery, tokenizer.countTokens());
//        Step 2: split result item matches into word subsets and add them as possible results
        // Iterate through result items
            for (FaceMatch item: items){

                if (!active)
                    break;

                // Every type except 3 and 4 is kept as one entry keyed by its whole normalised
                // text.
                if (item.type != 3 && item.type != 4) {
//                    Case 1: all entries except tags are matched as a whole
//                    Reformat string and copy FaceMatch item, now with reformatted text, into hashmap
                        String text = item.text.toLowerCase().replace("  ", " ");
                        while (!text.isEmpty() && text.charAt(0) == ' ')
                            text = text.substring(1);
                        item.text = text;
                        boolean textMatchesQuery = false;
                        // Text that equals the query once all punctuation and spaces are removed
                        // is renamed to the query itself. For query "new york" and text "new-york"
                        // both reduce to "newyork", so the entry takes the key "new york" and the
                        // query is not added again later.
                        if (!item.text.equals(unfilteredQuery)){
                            StringTokenizer tokQuery = new StringTokenizer(unfilteredQuery, "\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~ ");
                            StringTokenizer tokText = new StringTokenizer(item.text, "\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~ ");
                            StringBuilder builderText = new StringBuilder();
                            while (tokText.hasMoreTokens())
                                builderText.append(tokText.nextToken());
                            StringBuilder builderQuery = new StringBuilder();
                            while (tokQuery.hasMoreTokens())
                                builderQuery.append(tokQuery.nextToken());
                            textMatchesQuery = builderText.toString().equals(builderQuery.toString());
                        } else {
                            textMatchesQuery = true;
                        }
                        if (textMatchesQuery) {
                            item.text = unfilteredQuery;
                        }
                        // Keeps one entry per text. An existing entry is replaced when it has no
                        // media item or when the new one's item has a later date, so the newest
                        // item wins.
                        if (!merged.containsKey(item.text)) {
                            merged.put(item.text, item);
                        } else {
                            FaceMatch targetItem = merged.get(item.text);
                            if (targetItem.item == null || (item.item != null && targetItem.item.date < item.item.date))
                                merged.replace(targetItem.text, targetItem, item);
                        }
                } else {
//                    Case 2: Tags, simply iterate through words and add them as possible results
                        String tagString = item.text;
                        LinkedList<String> tokens = new LinkedList<>();
                        // Tags shorter than the query yield nothing. Otherwise the whole
                        // lowercased tag comes first, then each word between characters of
                        // MediaTypeChecker.delimiters that contains the query.
                        if (tagString != null && tagString.length() >= this.query.length()){
                            tokens.add(tagString.toLowerCase());
                            boolean inToken = false;
                            int tokenStart = 0;
                            for (int i = 0; i < tagString.length(); i++) {
                                //noinspection AutoBoxing
                                if (MediaTypeChecker.delimiters.contains(tagString.charAt(i))) {
                                    if (inToken) {
                                        String currentToken = tagString.substring(tokenStart, i).toLowerCase();
                                        if (currentToken.contains(unfilteredQuery)) {
                                            tokens.add(currentToken);
                                        }
                                    }
                                    tokenStart = i;
                                    inToken = false;
                                } else {
                                    if (!inToken) {
                                        tokenStart = i;
                                        inToken = true;
                                    }
                                }
                            }
                            // The last word has no delimiter after it, so it is checked here after
                            // the loop.
                            if (inToken){
                                if (tagString.substring(tokenStart).toLowerCase().contains(unfilteredQuery))
                                    tokens.add(tagString.substring(tokenStart).toLowerCase());
                            }
                        }

                        LinkedList<FaceMatch> tagItems = new LinkedList<>();
//                    Copy every matching word of the tag into its own search result
                        for (String token: tokens){
                            FaceMatch tagItem;
                            // The first token reuses the original match. Later tokens get copies
                            // with their own MediaItem so that setting their text leaves the
                            // others alone. A missing item becomes a placeholder with id -1 and
                            // date 0, which any dated item replaces in the merge and which the
                            // adapter shows as an icon.
                            if (tagItems.isEmpty()){
                                tagItem = item;
                            } else if (item.item == null){
                                tagItem = new FaceMatch(item.text, item.type, new MediaItem(-1, "", "", 0, 0, "", false, 0), item.x, item.y, item.width, item.height, item.score);
                            } else {
                                tagItem = new FaceMatch(item.text, item.type, new MediaItem(item.item.id, item.item.bucketId, item.item.displayName, item.item.date, item.item.duration, item.item.mediaId, item.item.image, item.item.count), item.x, item.y, item.width, item.height, item.score);
                            }
                            tagItem.text = token;
                            tagItems.add(tagItem);
                        }
//                        Merge the split results into the map, keeping the newest media item per text
                        for (FaceMatch tagMatch: tagItems) {
                                if (!merged.containsKey(tagMatch.text)) {
                                    merged.put(tagMatch.text, tagMatch);
                                } else {
                                    FaceMatch targetItem = merged.get(tagMatch.text);
                                    if (targetItem.item == null || (tagMatch.item != null && targetItem.item.date < tagMatch.item.date))
                                        merged.replace(tagMatch.text, targetItem, tagMatch);
                                }
                        }
                }
            }

        // When nothing is keyed by the query, the query is added as type 6, or as type 7 if there
        // were no other results.
        if (!merged.containsKey(unfilteredQuery)) {
//        Last step, add the query itself as an entry if no result matches it
            int type = 6;
            if (merged.isEmpty())
                    type = 7;
            merged.put(unfilteredQuery, new FaceMatch(unfilteredQuery, type, new MediaItem(-1, "", "", 0, 0, "", false, 0), 0, 0, 0, 0, 0));
        }

//        Copy hashmap values to list and sort list.
//        Put matches starting with the query first, tags containing a dot to the bottom
        List<FaceMatch> results = new LinkedList<>(merged.values());
        // The comparator only puts type-3 entries containing '.' last when the query itself does
        // not start with '.'. Among the rest, entries starting with the query come first, and ties
        // sort alphabetically. For query "sun", "sunset" precedes "beach sun", and a type-3
        // "sun.jpg" goes after both.
        if (active)
            Collections.sort(results, new Comparator<FaceMatch>() {
                @Override
                public int compare(FaceMatch e1, FaceMatch e2) {
                    boolean e1starts = e1.text.startsWith(unfilteredQuery);
                    boolean e2starts = e2.text.startsWith(unfilteredQuery);
                    boolean e1Special = e1.type == 3 && e1.text.contains(".");
                    boolean e2Special = e2.type == 3 && e2.text.contains(".");
                    if ((!unfilteredQuery.startsWith(".") && (e1Special || e2Special)) && e1Special != e2Special){
                        return e1Special ? 1 : -1;
                    }
                    if (e1starts == e2starts)
                        return e1.text.compareTo(e2.text);
                    return e1starts ? -1 : 1;
                }
            });

        // The row's first value is the entry's position in results; the adapter reads that value
        // back to find the FaceMatch. The cursor also needs a column named "_id". One row array is
        // reused because addRow copies the values in.
        String[] columns = new String[]{"_id", "term"};
        Object[] row = new Object[]{0, "x"};
        final MatrixCursor matrixCursor = new MatrixCursor(columns);
        if (active) {
            for (int i = 0; i < results.size(); i++) {
                row[0] = i;
                row[1] = results.get(i).text;
                matrixCursor.addRow(row);
            }
        }

//        Hand the results to the adapter unless this search was cancelled by a newer one
        if (active) {
            // setResults runs on the handler's thread and receives this thread's generation, so
            // the adapter can reject it if newer results are already shown.
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                        adapter.setResults(matrixCursor, results, generation, unfilteredQuery);
                }
            };
            handler.post(myRunnable);
        }
    }

    public SearchThread(String query, Context context, Handler handler, SearchCursorAdapter adapterToNotify){
        this.query = query;
        this.context = context.getApplicationContext();
        this.handler = handler;
        // Taking the counter in the constructor orders searches by when they were created, not by
        // when they finish.
        this.generation = sequence;
        this.adapter = adapterToNotify;
        synchronized (sequence) {
            SearchThread.sequence++;
        }
    }
}
