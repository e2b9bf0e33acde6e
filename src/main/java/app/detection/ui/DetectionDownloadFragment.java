package app.detection.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnerex.rallavik.Objectdetection.BackgroundWorkerObjectDetection;
import com.velnerex.rallavik.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import app.prefs.AppPreferences;

public class DetectionDownloadFragment extends Fragment {
    public u7.e_2 packListener;
    public u7.c_2 packManager;

    @Override
    public void I() {
        this.S = true;
        u7.c_2 manager = this.packManager;
        if (manager != null) {
            manager.b(this.packListener);
        }
    }

    @Override
    public void P() {
        this.S = true;
    }

    @Override
    public void Q() {
        if (AppPreferences.isAnalyticsEnabled(l())) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "tab_object_download");
            bundle.putString("screen_class", "tab_object_download");
            FirebaseAnalytics.getInstance(l()).logEvent("screen_view", bundle);
        }
        if (AppPreferences.isPackInstalled(l())) {
            FragmentManager supportFragmentManager = q();
            BackStackRecord fragmentTransaction = new BackStackRecord(supportFragmentManager);
            fragmentTransaction.g(R.id.detection_fragment_container, new DetectionTabFragment());
            fragmentTransaction.c();
        } else {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (u7.d_2.a(DetectionDownloadFragment.this.l()).c("assetpackdetect") != null) {
                        AppPreferences.setPackInstalled(DetectionDownloadFragment.this.l(), true);
                        BackgroundWorkerObjectDetection.scheduleWork(DetectionDownloadFragment.this.l(), false);
                        DetectionDownloadFragment.this.i().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // only swap fragments while this one is resumed
                                if (DetectionDownloadFragment.this.o >= 7) {
                                    FragmentManager supportFragmentManager2 = DetectionDownloadFragment.this.q();
                                    BackStackRecord fragmentTransaction2 = new BackStackRecord(supportFragmentManager2);
                                    fragmentTransaction2.g(R.id.detection_fragment_container, new DetectionTabFragment());
                                    fragmentTransaction2.c();
                                }
                            }
                        });
                    }
                }
            });
        }
        this.S = true;
    }

    @Override
    public void R(Bundle outState) {
        CircularProgressBar bar;
        float percent;
        String text;
        TextView text2;
        View view = this.U;
        if (view != null) {
            bar = (CircularProgressBar) view.findViewById(R.id.progressBar);
            text2 = (TextView) view.findViewById(R.id.textBelow);
        } else {
            bar = null;
            text2 = null;
        }
        boolean isIndeterminateMode2 = true;
        if (bar != null) {
            isIndeterminateMode2 = bar.getIndeterminateMode();
            percent = bar.getProgress();
        } else {
            percent = 0.0f;
        }
        if (text2 != null) {
            text = (String) text2.getText();
        } else {
            text = "";
        }
        outState.putBoolean("IsIndeterminateMode", isIndeterminateMode2);
        outState.putFloat("Percent", percent);
        outState.putString("TextBelow", text);
    }

    @Override
    public void F(Bundle savedInstanceState) {
        super.F(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.object_download_popup, container, false);
        this.packManager = u7.d_2.a(l().getApplicationContext());
        final CircularProgressBar mProgressBar = (CircularProgressBar) view.findViewById(R.id.progressBar);
        mProgressBar.setIndeterminateMode(true);
        final TextView percentText = (TextView) view.findViewById(R.id.percenttext);
        final TextView textBelow = (TextView) view.findViewById(R.id.textBelow);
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
            textBelow.setText(savedInstanceState.getString("TextBelow", u(R.string.objwait)));
        }
        this.packListener = new u7.e_2() {
            @Override
            public void a(Object state) {
                if (((AssetPackState) state).c().equals("assetpackdetect")) {
                    switch (((AssetPackState) state).d()) {
                        case 0:
                        case 1:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            mProgressBar.setIndeterminateMode(true);
                            percentText.setText("");
                            textBelow.setText(R.string.objwait);
                            return;
                        case 2:
                            long progress2 = (((AssetPackState) state).a() * 100) / ((AssetPackState) state).e();
                            mProgressBar.setIndeterminateMode(false);
                            mProgressBar.setProgressWithAnimation((int) progress2);
                            percentText.setText(Long.toString(progress2) + "%");
                            textBelow.setText(R.string.objdownload);
                            return;
                        case 3:
                            mProgressBar.setIndeterminateMode(true);
                            percentText.setText("");
                            textBelow.setText(R.string.objtransfer);
                            return;
                        case 4:
                            AppPreferences.setPackInstalled(DetectionDownloadFragment.this.l(), true);
                            if (DetectionDownloadFragment.this.o >= 7) {
                                FragmentManager supportFragmentManager2 = DetectionDownloadFragment.this.q();
                                BackStackRecord fragmentTransaction2 = new BackStackRecord(supportFragmentManager2);
                                fragmentTransaction2.g(R.id.detection_fragment_container, new DetectionTabFragment());
                                fragmentTransaction2.c();
                            }
                            BackgroundWorkerObjectDetection.scheduleWork(DetectionDownloadFragment.this.l(), false);
                            return;
                        default:
                            return;
                    }
                }
            }
        };
        this.packManager.d(this.packListener);
        return view;
    }
}
