/*
 * Shows download progress for the asset pack named assetpackdetect and moves on to the detection
 * tab once the pack is present. onResume first checks the stored installed flag, then asks the
 * AssetPackManager for the pack location on a background thread. Meanwhile the state listener
 * registered in onCreateView drives the circular progress bar and captions from status updates.
 * The background check and the COMPLETED status both store the installed flag, schedule the object
 * detection worker and, while resumed, replace this fragment with DetectionTabFragment. Bar mode,
 * percent and caption are saved in onSaveInstanceState and read back when the view is created
 * again.
 */
package app.detection.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnerex.rallavik.Objectdetection.BackgroundWorkerObjectDetection;
import com.velnerex.rallavik.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import app.prefs.AppPreferences;

public class DetectionDownloadFragment extends Fragment {
    /**
     * Created and registered in onCreateView; onDestroy unregisters it from packManager.
     */
    public AssetPackStateUpdateListener packListener;
    /**
     * Obtained from the application context in onCreateView. It stays null if no view was ever
     * created, which onDestroy checks before unregistering.
     */
    public AssetPackManager packManager;

    @Override
    public void onDestroy() {
        super.onDestroy();
        AssetPackManager manager = this.packManager;
        if (manager != null) {
            manager.unregisterListener(this.packListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppPreferences.isAnalyticsEnabled(requireContext())) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "tab_object_download");
            bundle.putString("screen_class", "tab_object_download");
            FirebaseAnalytics.getInstance(requireContext()).logEvent("screen_view", bundle);
        }
        // When the stored flag already says installed, the fragment goes straight to the tab
        // without asking the asset pack manager.
        if (AppPreferences.isPackInstalled(requireContext())) {
            FragmentManager supportFragmentManager = getParentFragmentManager();
            supportFragmentManager.beginTransaction().replace(R.id.detection_fragment_container, new DetectionTabFragment()).commit();
        } else {
            // Application context and activity are captured on the main thread because
            // requireContext throws once the fragment is detached, which can happen while the
            // background task runs.
            final Context context = requireContext().getApplicationContext();
            final Activity activity = requireActivity();
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // A non-null location means the pack is on the device. A null result leaves
                    // the screen waiting for listener updates.
                    if (AssetPackManagerFactory.getInstance(context).getPackLocation("assetpackdetect") != null) {
                        AppPreferences.setPackInstalled(context, true);
                        BackgroundWorkerObjectDetection.scheduleWork(context, false);
                        // The fragment swap has to run on the main thread, so it is posted back
                        // through the captured activity.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // only swap fragments while this one is resumed
                                if (DetectionDownloadFragment.this.isResumed()) {
                                    FragmentManager supportFragmentManager = DetectionDownloadFragment.this.getParentFragmentManager();
                                    supportFragmentManager.beginTransaction().replace(R.id.detection_fragment_container, new DetectionTabFragment()).commit();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the values under IsIndeterminateMode, Percent and TextBelow, the keys
        // onCreateView reads. Without a view it stores indeterminate mode, 0 and an empty caption.
        CircularProgressBar progressBar;
        float percent;
        String text;
        TextView textBelow;
        View view = getView();
        if (view != null) {
            progressBar = view.findViewById(R.id.progressBar);
            textBelow = view.findViewById(R.id.textBelow);
        } else {
            progressBar = null;
            textBelow = null;
        }
        boolean isIndeterminateMode = true;
        if (progressBar != null) {
            isIndeterminateMode = progressBar.getIndeterminateMode();
            percent = progressBar.getProgress();
        } else {
            percent = 0.0f;
        }
        if (textBelow != null) {
            text = textBelow.getText().toString();
        } else {
            text = "";
        }
        outState.putBoolean("IsIndeterminateMode", isIndeterminateMode);
        outState.putFloat("Percent", percent);
        outState.putString("TextBelow", text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.object_download_popup, container, false);
        // A manager is fetched and a new listener registered each time the view is created; the
        // listener captures this view's widgets.
        this.packManager = AssetPackManagerFactory.getInstance(requireContext().getApplicationContext());
        final CircularProgressBar mProgressBar = view.findViewById(R.id.progressBar);
        mProgressBar.setIndeterminateMode(true);
        final TextView percentText = view.findViewById(R.id.percenttext);
        final TextView textBelow = view.findViewById(R.id.textBelow);
        // A fresh start shows the waiting caption in indeterminate mode. After recreation the
        // saved mode and caption return, and a determinate bar shows the saved percent truncated
        // to an int, so a saved 42.7 shows 42%.
        if (savedInstanceState == null) {
            percentText.setText("");
            textBelow.setText(R.string.objwait);
            mProgressBar.setIndeterminateMode(true);
        } else {
            if (savedInstanceState.getBoolean("IsIndeterminateMode", true)) {
                percentText.setText("");
                mProgressBar.setIndeterminateMode(true);
            } else {
                int percent = (int) savedInstanceState.getFloat("Percent", 0.0f);
                mProgressBar.setIndeterminateMode(false);
                percentText.setText(percent + "%");
            }
            textBelow.setText(savedInstanceState.getString("TextBelow", getString(R.string.objwait)));
        }
        this.packListener = new AssetPackStateUpdateListener() {
            @Override
            public void onStateUpdate(AssetPackState state) {
                // Updates for any other pack name are ignored.
                if (state.name().equals("assetpackdetect")) {
                    switch (state.status()) {
                        // Statuses without measurable progress, failure and cancel included, put
                        // the view back into the waiting state; nothing here restarts a download.
                        case AssetPackStatus.UNKNOWN:
                        case AssetPackStatus.PENDING:
                        case AssetPackStatus.FAILED:
                        case AssetPackStatus.CANCELED:
                        case AssetPackStatus.WAITING_FOR_WIFI:
                        case AssetPackStatus.NOT_INSTALLED:
                            mProgressBar.setIndeterminateMode(true);
                            percentText.setText("");
                            textBelow.setText(R.string.objwait);
                            return;
                        case AssetPackStatus.DOWNLOADING:
                            // Whole-number percent, guarded against a zero total. For example,
                            // 3,500,000 of 10,000,000 bytes gives 35.
                            long progress = state.totalBytesToDownload() == 0 ? 0 : (state.bytesDownloaded() * 100) / state.totalBytesToDownload();
                            mProgressBar.setIndeterminateMode(false);
                            mProgressBar.setProgressWithAnimation((int) progress);
                            percentText.setText(Long.toString(progress) + "%");
                            textBelow.setText(R.string.objdownload);
                            return;
                        case AssetPackStatus.TRANSFERRING:
                            mProgressBar.setIndeterminateMode(true);
                            percentText.setText("");
                            textBelow.setText(R.string.objtransfer);
                            return;
                        case AssetPackStatus.COMPLETED:
                            // Stores the installed flag so later visits skip this screen. The swap
                            // happens only while resumed, but the worker is scheduled either way.
                            AppPreferences.setPackInstalled(DetectionDownloadFragment.this.requireContext(), true);
                            if (DetectionDownloadFragment.this.isResumed()) {
                                FragmentManager supportFragmentManager = DetectionDownloadFragment.this.getParentFragmentManager();
                                supportFragmentManager.beginTransaction().replace(R.id.detection_fragment_container, new DetectionTabFragment()).commit();
                            }
                            BackgroundWorkerObjectDetection.scheduleWork(DetectionDownloadFragment.this.requireContext(), false);
                            return;
                        // Statuses not listed above leave the views unchanged.
                        default:
                            return;
                    }
                }
            }
        };
        // From here on, status updates write into the views captured above.
        this.packManager.registerListener(this.packListener);
        return view;
    }
}
