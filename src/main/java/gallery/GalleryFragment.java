/*
 * Builds a GalleryViewModel from the "mode" and "id" arguments and shows its sorted items in a
 * grid whose adapter reads the same view model. The selection lives in the view model's
 * selectedIds and changes only under a lock on the view model. After each change, selectionChanged
 * refreshes the grid, the menu and, while picking, the task's picked ids. Picking state is not
 * kept here: MediaCheckTaskService.forTask returns one shared object per activity task, so the
 * hosting activity and this fragment read and write the same pickMode, allowMultiple and
 * selectedIds.
 */
package gallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerex.rallavik.R;
import com.velnerex.rallavik.SettingsActivity;
import com.velnerex.rallavik.viewpager.CardBrowser.CardsActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import app.gallery.MediaItem;
import common.PickingCallback;
import common.QuitCallback;
import request.IntentSenderRequest;
import session.MediaCheckTaskService;

/*
 * The photo grid of an album (mode 0, 4), a search (1), a person (2), an object (6) or the map (7), with week headers.
 * A tap opens the viewer at the item, a long press selects; the selection can be shared (on the album, person and object
 * screens) or deleted. While another app picks media, a tap picks the item, or selects it when several may be picked.
 */
public class GalleryFragment extends Fragment implements ItemClickListener {
    /**
     * onActivityResult matches this code to scroll the grid to where the viewer was left.
     */
    private static final int REQUEST_VIEWER = 1421;
    /**
     * Package-visible, unlike REQUEST_VIEWER. A RESULT_OK with this code is taken as the user's
     * consent and deletes the selection.
     */
    static final int REQUEST_DELETE = 5489;

    public GalleryViewModel viewModel;
    public PhotoAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Arguments go through the bundle so they survive recreation. onCreate reads them back with
     * requireArguments, which throws if the bundle is missing.
     */
    public static GalleryFragment newInstance(int mode, String id) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("mode", mode);
        arguments.putString("id", id);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected would not be called.
        setHasOptionsMenu(true);
        GalleryViewModelFactory factory = new GalleryViewModelFactory(requireActivity().getApplication(),
                requireArguments().getInt("mode"), requireArguments().getString("id"));
        // Scoped to this fragment, so after a configuration change the provider returns the
        // existing view model and the factory is not used again.
        viewModel = new ViewModelProvider(this, factory).get(GalleryViewModel.class);
        // The adapter takes the view model, so the view model must be created first.
        adapter = new PhotoAdapter(requireContext(), this, viewModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        // One column more than the preview-size setting, never fewer than 2. A setting of 0 gives
        // max(2, 1) = 2 columns; a setting of 3 gives 4.
        final int spanCount = Math.max(2, SettingsActivity.getPreviewSize(requireContext()) + 1);
        GridLayoutManager layoutManager = new GridLayoutManager(inflater.getContext(), spanCount);
        // a week header takes the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeader(position) ? spanCount : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The decoration reads header rows through the same adapter that fills the grid.
        recyclerView.addItemDecoration(new StickyHeaderDecoration(recyclerView, adapter));
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Observing with the view's lifecycle owner ends these observers when the view is
        // destroyed, and the next onViewCreated registers them again.
        viewModel.sortedItemsLiveData.observe(getViewLifecycleOwner(), new Observer<List<MediaItem>>() {
            @Override
            public void onChanged(List<MediaItem> items) {
                // The differ compares the new list with the shown one off the main thread and then
                // updates only the rows that changed.
                adapter.differ.submitList(items);
            }
        });
        // the MediaStore asks the user before it deletes
        viewModel.pendingSender.observe(getViewLifecycleOwner(), new Observer<IntentSenderRequest>() {
            @Override
            public void onChanged(IntentSenderRequest request) {
                try {
                    // Starting the sender from the fragment sends the result to this fragment's
                    // onActivityResult with request.requestCode.
                    startIntentSenderForResult(request.sender, request.requestCode, null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException e) {
                    // the deletion stays pending
                }
            }
        });
        // the detail screens show the name of the album, person or object
        viewModel.nameLiveData.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String name) {
                if (getActivity() instanceof QuitCallback) {
                    getActivity().setTitle(name);
                }
            }
        });
        // the toolbar's pick button confirms the items picked for another app
        requireActivity().findViewById(R.id.menu_item_pick_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPicking();
            }
        });
    }

    @Override
    public void openItem(int id) {
        // Three cases. Picking a single item stores just this id and finishes at once. Picking
        // several items, or any existing selection, toggles the id. Otherwise the viewer opens at
        // the item.
        MediaCheckTaskService task = MediaCheckTaskService.forTask(requireActivity().getTaskId());
        if (task.pickMode && !task.allowMultiple) {
            // A fresh list replaces any earlier pick, so exactly one id is handed over.
            task.selectedIds = new LinkedList<>();
            task.selectedIds.add(id);
            finishPicking();
        } else if (task.pickMode || !viewModel.hasNoSelection()) {
            if (viewModel.isSelected(id)) {
                deselectItem(id);
            } else {
                selectItem(id);
            }
        } else {
            // The viewer gets the live item list through a static field; only the start id, the
            // mode and the id travel in the intent.
            CardsActivity.cards = viewModel.itemsLiveData;
            Intent intent = new Intent(requireActivity(), CardsActivity.class);
            intent.putExtra("startMediaId", id);
            intent.putExtra("id", viewModel.id);
            intent.putExtra("mode", viewModel.mode);
            startActivityForResult(intent, REQUEST_VIEWER);
        }
    }

    @Override
    public void selectItem(int id) {
        // Locking on the view model makes the change atomic for any code that synchronizes on the
        // same object.
        synchronized (viewModel) {
            viewModel.selectedIds.add(id);
        }
        selectionChanged();
    }

    @Override
    public void deselectItem(int id) {
        synchronized (viewModel) {
            viewModel.selectedIds.remove(id);
        }
        selectionChanged();
    }

    // leaves the selection; true if there was one
    public boolean handleBackPress() {
        if (viewModel.hasNoSelection()) {
            return false;
        }
        viewModel.clearSelection();
        selectionChanged();
        return true;
    }

    // the grid shows the new marks, the menu the actions for the selection, and a picking app gets the selected items
    private void selectionChanged() {
        // A new list instance is submitted because AsyncListDiffer ignores a submit of the list it
        // already holds.
        adapter.differ.submitList(new ArrayList<>(adapter.differ.getCurrentList()));
        MediaCheckTaskService task = MediaCheckTaskService.forTask(requireActivity().getTaskId());
        if (task.pickMode) {
            // Ids are collected in grid order, not in the order they were tapped. A selected id
            // that is no longer in the shown list is dropped.
            task.selectedIds = adapter.differ.getCurrentList().stream().filter(item -> viewModel.isSelected(item.id))
                    .mapToInt(IdSelector.INSTANCE).collect(ArrayList::new, ListIntAdder.INSTANCE, ArrayList::addAll);
        }
        // This triggers onPrepareOptionsMenu, which recomputes which items are visible.
        requireActivity().invalidateOptionsMenu();
    }

    private void finishPicking() {
        Activity activity = requireActivity();
        // PickingCallback is checked first, so an activity that implements both interfaces only
        // gets onPickingFinished. One that implements neither gets nothing.
        if (activity instanceof PickingCallback) {
            ((PickingCallback) activity).onPickingFinished();
        } else if (activity instanceof QuitCallback) {
            ((QuitCallback) activity).quit();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the delete item is added here; the share item comes from the activity's menu.
        menu.add(Menu.NONE, R.id.delete, Menu.NONE, R.string.yes_delete_picture).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // With no selection, share gets HideMenuItemFirst and delete gets HideMenuItemThird. With
        // a selection while picking, they get HideMenuItemSecond and HideMenuItemFourth. With a
        // selection and no picking, both get ShowMenuItem. Optional skips an item the menu does
        // not hold.
        boolean picking = MediaCheckTaskService.forTask(requireActivity().getTaskId()).pickMode;
        boolean selection = !viewModel.hasNoSelection();
        // the browsers' share item, this grid's delete item, and the toolbar's pick button
        Optional.ofNullable(menu.findItem(R.id.gallerypager_share)).ifPresent(!selection ? HideMenuItemFirst.INSTANCE : picking ? HideMenuItemSecond.INSTANCE : ShowMenuItem.INSTANCE);
        Optional.ofNullable(menu.findItem(R.id.delete)).ifPresent(!selection ? HideMenuItemThird.INSTANCE : picking ? HideMenuItemFourth.INSTANCE : ShowMenuItem.INSTANCE);
        // INVISIBLE keeps the layout space of the pick controls, so the toolbar does not shift
        // when they appear.
        requireActivity().findViewById(R.id.menu_item_button_layout).setVisibility(selection && picking ? View.VISIBLE : View.INVISIBLE);
        requireActivity().findViewById(R.id.menu_item_pick_button).setVisibility(selection && picking ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.gallerypager_share) {
            // The ids are copied into a new LinkedList before clearSelection, so the background
            // share keeps its ids after the selection is emptied.
            AsyncTask.execute(new ShareSelectedRunnable(viewModel, new LinkedList<>(viewModel.selectedIds), requireActivity()));
            viewModel.clearSelection();
            selectionChanged();
            return true;
        } else if (item.getItemId() == R.id.delete) {
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.title_delete_picture)
                    .setNegativeButton(R.string.no_stay_picture, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.yes_delete_picture, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            viewModel.deleteSelected();
                            // Run after deleting so the selection marks and the menu items are
                            // brought up to date.
                            selectionChanged();
                        }
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled viewer or a refused deletion changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_DELETE) {
            // the user allowed the deletion: the pending items are deleted
            viewModel.deleteSelected();
        } else if (requestCode == REQUEST_VIEWER && data != null) {
            // the grid shows the item the viewer was left at
            List<MediaItem> items = adapter.differ.getCurrentList();
            // If the extra is missing, lastId is 0. The loop stops at the first matching id, and
            // with no match the grid does not scroll.
            int lastId = data.getIntExtra("dataReturnKey", 0);
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id == lastId) {
                    recyclerView.scrollToPosition(i);
                    break;
                }
            }
        }
    }
}
