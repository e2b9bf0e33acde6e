package app.detection.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnerex.rallavik.Objectdetection.BackgroundWorkerObjectDetection;
import com.velnerex.rallavik.R;
import com.velnerex.rallavik.SettingsActivity;
import com.velnerex.rallavik.Textrecognition.BackgroundWorkerTextrec;

import cards.AnalyticsUtils;
import app.gallery.PersonGroup;
import app.prefs.AppPreferences;

import java.util.List;

public class DetectionTabFragment extends Fragment implements DetectionItemListener {
    public DetectionAdapter adapter;
    public int spanCount;
    public DetectionViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.object_gallery_fragment, container, false);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.photo_recycler_view);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(i(), this.spanCount);
        layoutManager.K = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // summary rows span the whole width
                if (DetectionTabFragment.this.adapter.e(position) != 0) {
                    return DetectionTabFragment.this.spanCount;
                }
                return 1;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        DetectionAdapter detectionAdapter = new DetectionAdapter(this);
        this.adapter = detectionAdapter;
        recyclerView.setAdapter(detectionAdapter);
        this.viewModel.groups.f(w(), new Observer<List<PersonGroup>>() {
            @Override
            public void onChanged(List<PersonGroup> value) {
                DetectionAdapter adapter = DetectionTabFragment.this.adapter;
                if (value != null) {
                    adapter.differ.submitList(value);
                }
            }
        });
        return view;
    }

    @Override
    public void P() {
        this.S = true;
    }

    @Override
    public void Q() {
        i().invalidateOptionsMenu();
        if (AppPreferences.isAnalyticsEnabled(l())) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "tab_object");
            bundle.putString("screen_class", "tab_object");
            FirebaseAnalytics.getInstance(l()).logEvent("screen_view", bundle);
        }
        if (AppPreferences.needsAcceptance(l())) {
            FragmentManager supportFragmentManager = q();
            BackStackRecord fragmentTransaction = new BackStackRecord(supportFragmentManager);
            fragmentTransaction.g(R.id.detection_fragment_container, new DetectionAcceptFragment());
            fragmentTransaction.c();
            SettingsActivity.setObjectDetection(l(), false);
        } else {
            BackgroundWorkerObjectDetection.scheduleWork(l(), false);
            BackgroundWorkerTextrec.scheduleWork(l(), false);
        }
        this.S = true;
    }

    @Override
    public void S() {
        i();
        AnalyticsUtils.flushEvents();
        this.S = true;
    }

    @Override
    public void F(Bundle savedInstanceState) {
        super.F(savedInstanceState);
        this.viewModel = new ViewModelProvider(this).get(DetectionViewModel.class);
        this.spanCount = Math.max(2, SettingsActivity.getPreviewSize(l()));
    }
}
