/*
 * Shows each list of strings the observed LiveData emits in a ListView, one plain text row per
 * string.
 */
package cards;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.lifecycle.Observer;

import java.util.List;

public class InfoListObserver implements Observer<List<String>> {
    public final Context context;
    public final ListView listView;

    public InfoListObserver(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    // shows the received strings in the list view
    @Override
    public void onChanged(List<String> strings) {
        // Every change builds a fresh adapter over the given list and swaps it in, so the rows
        // show only the latest emitted list and never merge it with earlier ones.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, strings);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
