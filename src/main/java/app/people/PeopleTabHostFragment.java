/*
 * Chooses which child screen fills the people tab when it is first created: a setup screen if face
 * recognition permission is missing or paused, a consent screen if the stored consent flag is
 * false, and the people list otherwise.
 */
package app.people;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velnerex.rallavik.R;
import com.velnerex.rallavik.SettingsActivity;

import app.prefs.AppPreferences;

public class PeopleTabHostFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // On recreation the child fragment manager restores the previously shown child, so
        // replacing it here would discard that state.
        if (savedInstanceState == null) {
            FragmentManager fm = getChildFragmentManager();
            final Context appCtx = requireContext();

            Fragment initFragment;

            if(SettingsActivity.isFaceRecPermissionGranted(appCtx) && !AppPreferences.isFacerecPaused(appCtx)){
                boolean userConsent;
                // Init and read run together under the lock on AppPreferences.class.
                synchronized (AppPreferences.class) {
                    AppPreferences.init(appCtx);
                    // A missing flag reads as false, which leads to the consent screen.
                    userConsent = AppPreferences.preferences.getBoolean("dk3kf912k4t12hjk3jt2gt", false);
                }
                if(userConsent){
                    initFragment = new PeopleFragment();
                }
                else{
                    initFragment = new PeopleConsentFragment();
                }
            }
            else{
                initFragment = new FacerecSetupFragment();
            }
            // Commit is asynchronous, so the replace runs after onCreateView has inflated the
            // layout holding R.id.container.
            fm.beginTransaction().replace(R.id.container, initFragment).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.tab_people, container, false);
    }
}
