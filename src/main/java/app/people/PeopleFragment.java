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

import androidx.fragment.app.o_2;
import androidx.fragment.app.z_2;
import androidx.lifecycle.d0_2;
import androidx.lifecycle.t_2;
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
import cards.AnalyticsUtils;
import util.ErrorCache;

import gallery.MenuItemVisibilityConsumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

public class PeopleFragment extends o_2 implements SelectionCallbacks {
    public RecyclerView recyclerView;
    public int spanCount;
    public PeopleAdapter adapter;

    // model
    public PeopleViewModel viewModel;

    public static final int NO_MODE = 0;

    @Override
    public void F(Bundle bundle) {
        super.F(bundle);

        i0(true);

        this.viewModel = new d0_2(this).a(PeopleViewModel.class);
        Context ctx = l();
        // determine span count
        this.spanCount = Math.max(2, SettingsActivity.getPreviewSize(ctx) + 1);
    }

    @Override
    public View H(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View v = layoutInflater.inflate(R.layout.fragment_people, viewGroup, false);
        // init members
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        GridLayoutManager layoutManager = new GridLayoutManager(i(), spanCount);
        layoutManager.K = new GridLayoutManager.c_2() {
            @Override
            public int c(int i) {
                int kind = adapter.getViewKind(i);
                // every kind other than 0 takes the full row
                if (kind != 0) {
                    return spanCount;
                }
                return 1;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        this.adapter = new PeopleAdapter(l(), viewModel, this);
        recyclerView.setAdapter(this.adapter);

        viewModel.peopleLiveData.f(w(), new t_2<List<MediaGroup>>() {
            @Override
            public void a(List<MediaGroup> items) {
                if (items != null) {
                    adapter.differ.b(items);
                }
            }
        });

        return v;
    }

    @Override
    public void Q() {
        i().invalidateOptionsMenu();

        if(AppPreferences.isAnalyticsEnabled(l())){
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "tab_people");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "tab_people");
            FirebaseAnalytics.getInstance(l()).a(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
        final Context appCtx = l();

        if(SettingsActivity.isFaceRecPermissionGranted(appCtx) && !AppPreferences.isFacerecPaused(appCtx)){
            BackgroundWorkerFacerec.scheduleWork(appCtx, false);
        }
        else{
            // override tab content
            z_2 fm = q();
            androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);
            ft.g(R.id.container, new FacerecSetupFragment());
            ft.c();
        }
        this.S = true;
    }

    @Override
    public void S(){
        this.S = true;
        i();
        AnalyticsUtils.endScreen();
    }

    public void openPerson(int i) {
        if(viewModel.isSelectionEmpty()) {
            Intent intent = new Intent(l(), ActivityFotobrowserPeople.class);
            intent.putExtra("mode", 2);
            intent.putExtra("personId", String.valueOf(i));
            i().startActivityForResult(intent, 1814);
        }
        else{
            toggleSelection(i);
        }
    }

    public static void clearSelection(PeopleFragment peopleFragment){
        PeopleViewModel model = peopleFragment.viewModel;
        synchronized (model) {
            model.selectedIds = new HashSet<>();
        }
        peopleFragment.i().invalidateOptionsMenu();
    }

    public void toggleSelection(int personId)
    {
        if(!ErrorCache.forTask(i().getTaskId()).hasError ) {
            if(viewModel.isSelected(personId)){
                synchronized (viewModel) {
                    viewModel.selectedIds.remove(personId);
                }
                i().invalidateOptionsMenu();
                if(!viewModel.isSelectionEmpty())
                    ((AppBarLayout) i().findViewById(R.id.topbar)).c(true, false, true);
                else
                    adapter.a.b();
            }
            else{
                ((AppBarLayout) i().findViewById(R.id.topbar)).c(true, false, true);
                synchronized (viewModel) {
                    viewModel.selectedIds.add(personId);
                }
                i().invalidateOptionsMenu();
            }
        }
        else{
            openPerson(personId);
        }
    }

    @Override
    public void G(Menu menu, MenuInflater menuInflater) {
        if(viewModel.isSelectionEmpty()){
            menu.findItem(R.id.menu_find_people).setVisible(false);

            i().findViewById(R.id.toolbar_button_cancel).setVisibility(View.INVISIBLE);
            ((TextView)i().findViewById(R.id.toolbar_selectioncount)).setText("0");
            i().findViewById(R.id.toolbar_selectioncount).setVisibility(View.INVISIBLE);

            MenuItem gcbrSearch = menu.findItem(R.id.menu_search);
            if(gcbrSearch != null){
                gcbrSearch.setVisible(true);
            }

            MenuUtils.setItemsVisible(menu, R.id.menu_sort, true, R.id.menu_sort_asc, true);

            MenuUtils.setItemsVisible(menu, R.id.menu_view_as, true, R.id.menu_view_as_list, true);

            Optional.ofNullable(menu.findItem(R.id.menu_filter_age)).ifPresent(MenuItemVisibilityConsumer.AGE_FILTER_ITEM_CONSUMER);
        }
        else{
            i().findViewById(R.id.toolbar_button_cancel).setVisibility(View.VISIBLE);
            int selectionCount;
            synchronized (viewModel) {
                selectionCount = viewModel.selectedIds.size();
            }
            ((TextView)i().findViewById(R.id.toolbar_selectioncount)).setText(Integer.toString(selectionCount));
            i().findViewById(R.id.toolbar_selectioncount).setVisibility(View.VISIBLE);

            menu.findItem(R.id.menu_find_people).setVisible(true);
            menu.findItem(R.id.menu_find_people).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    List<MediaGroup> peopleData = viewModel.peopleLiveData.d();
                    if (peopleData != null && !peopleData.isEmpty() && peopleData.get(0).extras != null) {
                        int selectedImages = peopleData.get(0).extras.matchCount;
                        int totalImages = peopleData.get(0).extras.count;
                        if (totalImages != 0 && (float) selectedImages / (float) totalImages < 0.95) {
                            Toast.makeText(l(), u(R.string.message_merging_disabled_facerec_in_progress), Toast.LENGTH_LONG).show();
                        } else {
                            final int numSelected;
                            synchronized (viewModel) {
                                numSelected = viewModel.selectedIds.size();
                            }
                            if (numSelected < 2) {
                                Toast.makeText(l(), u(R.string.message_merging_disabled_only_one_selected), Toast.LENGTH_LONG).show();
                            } else {
                                androidx.appcompat.app.d_2.a_2 builder = new androidx.appcompat.app.d_2.a_2(new ContextThemeWrapper(l(), R.style.AppDialogTheme));
                                // dialog message
                                builder.a.f = l().getString(R.string.dialog_confirm_merging_message);
                                builder.d(l().getString(R.string.dialog_confirm_merging_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        PeopleViewModel model = viewModel;
                                        List<Integer> ids = new ArrayList<>(model.selectedIds);
                                        if (ids.size() > 1) {
                                            AsyncTask.execute(new PersonMergeTask(model, ids));
                                        }
                                        clearSelection(PeopleFragment.this);
                                    }
                                });
                                builder.b(l().getString(R.string.dialog_confirm_merging_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    }
                    return false;
                }
            });
            i().findViewById(R.id.toolbar_button_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearSelection(PeopleFragment.this);
                }
            });

            MenuItem gcbrSearch = menu.findItem(R.id.menu_search);
            if(gcbrSearch != null){
                gcbrSearch.setVisible(false);
            }

            MenuUtils.setItemsVisible(menu, R.id.menu_sort, false, R.id.menu_sort_asc, false);

            MenuUtils.setItemsVisible(menu, R.id.menu_view_as, false, R.id.menu_view_as_list, false);
        }

        adapter.a.b();
    }

}
