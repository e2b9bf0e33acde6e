/*
 * Shows people as a grid fed by the view model's live list, and keeps a multi-selection of person
 * ids that switches the toolbar and menu between browse mode and selection mode. Taps go to
 * openPerson, which opens a person's photo browser while nothing is selected and otherwise toggles
 * that id. Each selection change invalidates the options menu, so onCreateOptionsMenu redraws the
 * toolbar count and menu items from the current selection. Merging is gated on face recognition
 * progress and a confirmation dialog, then runs PersonMergeTask in the background. On resume the
 * tab is swapped for a setup screen when face recognition lacks permission or is paused.
 */
package app.people;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnerex.rallavik.Facerecognition.BackgroundWorkerFacerec;
import com.velnerex.rallavik.R;
import com.velnerex.rallavik.SettingsActivity;
import com.velnerex.rallavik.viewpager.Peoplebrowser.ActivityFotobrowserPeople;

import app.gallery.MediaGroup;

import app.prefs.AppPreferences;
import common.MenuUtils;
import session.MediaCheckTaskService;

import gallery.MenuItemVisibilityConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class PeopleFragment extends Fragment implements SelectionCallbacks {
    public RecyclerView recyclerView;
    public int spanCount;
    public PeopleAdapter adapter;

    // model
    public PeopleViewModel viewModel;

    public static final int NO_MODE = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Needed so onCreateOptionsMenu is called, which is where the selection toolbar state is
        // drawn.
        setHasOptionsMenu(true);

        // Scoped to this fragment, so the list and the selection survive configuration changes but
        // are not shared with other fragments.
        this.viewModel = new ViewModelProvider(this).get(PeopleViewModel.class);
        // The column count is the preview size plus one, with a floor of two: a preview size of 3
        // gives 4 columns, and 0 or less gives 2.
        Context ctx = requireContext();
        // determine span count
        this.spanCount = Math.max(2, SettingsActivity.getPreviewSize(ctx) + 1);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View v = layoutInflater.inflate(R.layout.fragment_people, viewGroup, false);
        // init members
        recyclerView = v.findViewById(R.id.list);
        GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), spanCount);
        // View type 0 is an ordinary person cell taking one column. Any other type, such as a
        // header, spans the whole row so it sits alone on its line.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                int kind = adapter.getItemViewType(i);
                // every kind other than 0 takes the full row
                if (kind != 0) {
                    return spanCount;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        this.adapter = new PeopleAdapter(requireContext(), viewModel, this);
        recyclerView.setAdapter(this.adapter);

        // Bound to the view lifecycle so updates stop when the view is destroyed. Null values are
        // skipped, and the differ computes item changes against the previous list.
        viewModel.peopleLiveData.observe(getViewLifecycleOwner(), new Observer<List<MediaGroup>>() {
            @Override
            public void onChanged(List<MediaGroup> items) {
                if (items != null) {
                    adapter.differ.submitList(items);
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu on return so it matches a selection that may have changed while the
        // fragment was paused.
        requireActivity().invalidateOptionsMenu();

        if(AppPreferences.isAnalyticsEnabled(requireContext())){
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "tab_people");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "tab_people");
            FirebaseAnalytics.getInstance(requireContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
        final Context appCtx = requireContext();

        // Background face recognition is scheduled only when permission is granted and it is not
        // paused. Otherwise the tab content is replaced by the setup fragment on every resume that
        // fails this check.
        if(SettingsActivity.isFaceRecPermissionGranted(appCtx) && !AppPreferences.isFacerecPaused(appCtx)){
            BackgroundWorkerFacerec.scheduleWork(appCtx, false);
        }
        else{
            // override tab content
            FragmentManager fm = getParentFragmentManager();
            fm.beginTransaction().replace(R.id.container, new FacerecSetupFragment()).commit();
        }
    }

    /**
     * With no selection, a tap opens the photo browser for that person, passing the id as a string
     * together with mode 2. With a selection active, the same tap adds or removes the id instead.
     */
    public void openPerson(int personId) {
        if(viewModel.isSelectionEmpty()) {
            Intent intent = new Intent(requireContext(), ActivityFotobrowserPeople.class);
            intent.putExtra("mode", 2);
            intent.putExtra("personId", String.valueOf(personId));
            // Started from the activity rather than the fragment, so the result is delivered to
            // the activity's handler.
            requireActivity().startActivityForResult(intent, 1814);
        }
        else{
            toggleSelection(personId);
        }
    }

    /**
     * Swaps in a new empty set under the model's lock instead of clearing the existing one. The
     * menu refresh then returns the toolbar to browse mode.
     */
    public static void clearSelection(PeopleFragment peopleFragment){
        PeopleViewModel model = peopleFragment.viewModel;
        synchronized (model) {
            model.selectedIds = ConcurrentHashMap.newKeySet();
        }
        peopleFragment.requireActivity().invalidateOptionsMenu();
    }

    public void toggleSelection(int personId)
    {
        // In the task's pick mode the tap is passed to openPerson instead of changing the
        // selection.
        if(!MediaCheckTaskService.forTask(requireActivity().getTaskId()).pickMode ) {
            if(viewModel.isSelected(personId)){
                synchronized (viewModel) {
                    viewModel.selectedIds.remove(personId);
                }
                requireActivity().invalidateOptionsMenu();
                // When ids remain, the app bar is expanded so the selection count stays visible.
                // When the last id is removed, every cell is redrawn so selection marks disappear.
                if(!viewModel.isSelectionEmpty())
                    ((AppBarLayout) requireActivity().findViewById(R.id.app_bar)).setExpanded(true, false);
                else
                    adapter.notifyDataSetChanged();
            }
            else{
                ((AppBarLayout) requireActivity().findViewById(R.id.app_bar)).setExpanded(true, false);
                synchronized (viewModel) {
                    viewModel.selectedIds.add(personId);
                }
                requireActivity().invalidateOptionsMenu();
            }
        }
        else{
            openPerson(personId);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Browse mode hides the merge item and the selection count and shows search, sort, view
        // options and the age filter. Selection mode reverses this and wires the merge and cancel
        // actions.
        if(viewModel.isSelectionEmpty()){
            menu.findItem(R.id.menu_find_people).setVisible(false);

            requireActivity().findViewById(R.id.toolbar_button_cancel).setVisibility(View.INVISIBLE);
            ((TextView)requireActivity().findViewById(R.id.toolbar_selectioncount)).setText("0");
            requireActivity().findViewById(R.id.toolbar_selectioncount).setVisibility(View.INVISIBLE);

            MenuItem searchItem = menu.findItem(R.id.action_search);
            if(searchItem != null){
                searchItem.setVisible(true);
            }

            MenuUtils.setItemsVisible(menu, R.id.menu_sort, true, R.id.menu_sort_asc, true);

            MenuUtils.setItemsVisible(menu, R.id.menu_view_as, true, R.id.menu_view_as_list, true);

            Optional.ofNullable(menu.findItem(R.id.menu_filter_age)).ifPresent(MenuItemVisibilityConsumer.SHOW_PRIMARY);
        }
        else{
            requireActivity().findViewById(R.id.toolbar_button_cancel).setVisibility(View.VISIBLE);
            int selectionCount;
            synchronized (viewModel) {
                selectionCount = viewModel.selectedIds.size();
            }
            ((TextView)requireActivity().findViewById(R.id.toolbar_selectioncount)).setText(Integer.toString(selectionCount));
            requireActivity().findViewById(R.id.toolbar_selectioncount).setVisibility(View.VISIBLE);

            menu.findItem(R.id.menu_find_people).setVisible(true);
            menu.findItem(R.id.menu_find_people).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    List<MediaGroup> peopleData = viewModel.peopleLiveData.getValue();
                    // Item 0 is the header group, whose extras carry library-wide totals. With no
                    // data or no extras, the click does nothing.
                    if (peopleData != null && !peopleData.isEmpty() && peopleData.get(0).extras != null) {
                        int selectedImages = peopleData.get(0).extras.faceRecognitionTriedCount;
                        int totalImages = peopleData.get(0).extras.count;
                        // Merging is refused until face recognition has tried at least 95 percent
                        // of images. For example, 940 of 1000 is 0.94 and is blocked, while 950 of
                        // 1000 passes. A total of 0 skips this check.
                        if (totalImages != 0 && (float) selectedImages / (float) totalImages < 0.95) {
                            Toast.makeText(requireContext(), getString(R.string.message_merging_disabled_facerec_in_progress), Toast.LENGTH_LONG).show();
                        } else {
                            final int numSelected;
                            synchronized (viewModel) {
                                numSelected = viewModel.selectedIds.size();
                            }
                            // A merge needs at least two people, one to keep and one or more to
                            // fold into it.
                            if (numSelected < 2) {
                                Toast.makeText(requireContext(), getString(R.string.message_merging_disabled_only_one_selected), Toast.LENGTH_LONG).show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(requireContext(), R.style.AppDialogTheme));
                                // dialog message
                                builder.setMessage(requireContext().getString(R.string.dialog_confirm_merging_message));
                                builder.setPositiveButton(requireContext().getString(R.string.dialog_confirm_merging_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        PeopleViewModel model = viewModel;
                                        // The ids are copied into a list so the background task
                                        // keeps a fixed set even after the selection is cleared on
                                        // the next line.
                                        List<Integer> ids = new ArrayList<>(model.selectedIds);
                                        if (ids.size() > 1) {
                                            AsyncTask.execute(new PersonMergeTask(model, ids));
                                        }
                                        // Runs right after queueing the task, so the selection
                                        // ends without waiting for the merge to finish.
                                        clearSelection(PeopleFragment.this);
                                    }
                                });
                                builder.setNegativeButton(requireContext().getString(R.string.dialog_confirm_merging_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    }
                    // Returning false lets the menu's normal item handling still run after this
                    // listener.
                    return false;
                }
            });
            requireActivity().findViewById(R.id.toolbar_button_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearSelection(PeopleFragment.this);
                }
            });

            MenuItem searchItem = menu.findItem(R.id.action_search);
            if(searchItem != null){
                searchItem.setVisible(false);
            }

            MenuUtils.setItemsVisible(menu, R.id.menu_sort, false, R.id.menu_sort_asc, false);

            MenuUtils.setItemsVisible(menu, R.id.menu_view_as, false, R.id.menu_view_as_list, false);
        }

        // Redraws every cell so the selection marks match the mode just drawn in the menu.
        adapter.notifyDataSetChanged();
    }

}
