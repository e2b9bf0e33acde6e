/*
 * Shows detection groups in a grid whose column count comes from the preview size setting, with a
 * floor of two. A DetectionViewModel scoped to this fragment supplies the groups LiveData, which
 * is observed for the view's lifetime and handed to the adapter's differ. Each resume checks
 * acceptance again. If acceptance is needed, it returns to the consent screen and turns object
 * detection off; otherwise it schedules the object detection and text recognition workers.
 */
package app.detection.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
        final RecyclerView recyclerView = view.findViewById(R.id.photo_recycler_view);
        recyclerView.setHasFixedSize(true);
        // spanCount and viewModel are set in onCreate, which runs before onCreateView, so both are
        // ready here.
        GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), this.spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // summary rows span the whole width
                if (DetectionTabFragment.this.adapter.getItemViewType(position) != 0) {
                    return DetectionTabFragment.this.spanCount;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The field is assigned before the observer is added, since both the span lookup and the
        // observer read this.adapter.
        DetectionAdapter detectionAdapter = new DetectionAdapter(this);
        this.adapter = detectionAdapter;
        recyclerView.setAdapter(detectionAdapter);
        this.viewModel.groups.observe(getViewLifecycleOwner(), new Observer<List<PersonGroup>>() {
            @Override
            public void onChanged(List<PersonGroup> value) {
                DetectionAdapter adapter = DetectionTabFragment.this.adapter;
                // Null values are skipped. The differ compares each new list with the current one
                // on a background thread before dispatching changes.
                if (value != null) {
                    adapter.differ.submitList(value);
                }
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the activity's options menu each time this tab resumes.
        requireActivity().invalidateOptionsMenu();
        if (AppPreferences.isAnalyticsEnabled(requireContext())) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "tab_object");
            bundle.putString("screen_class", "tab_object");
            FirebaseAnalytics.getInstance(requireContext()).logEvent("screen_view", bundle);
        }
        // Acceptance is checked on every resume, so withdrawn consent sends the user back to the
        // consent screen even after setup.
        if (AppPreferences.needsAcceptance(requireContext())) {
            FragmentManager supportFragmentManager = getParentFragmentManager();
            supportFragmentManager.beginTransaction().replace(R.id.detection_fragment_container, new DetectionAcceptFragment()).commit();
            SettingsActivity.setObjectDetection(requireContext(), false);
        } else {
            BackgroundWorkerObjectDetection.scheduleWork(requireContext(), false);
            BackgroundWorkerTextrec.scheduleWork(requireContext(), false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.viewModel = new ViewModelProvider(this).get(DetectionViewModel.class);
        // Clamped so the grid has at least two columns: a preview size of 1 gives 2, and 4 gives
        // 4.
        this.spanCount = Math.max(2, SettingsActivity.getPreviewSize(requireContext()));
    }
}
