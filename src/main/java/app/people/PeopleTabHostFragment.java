package app.people;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.o_2;
import androidx.fragment.app.z_2;

import com.velnerex.rallavik.R;
import com.velnerex.rallavik.SettingsActivity;

import app.prefs.AppPreferences;

public class PeopleTabHostFragment extends o_2 {
    @Override
    public void F(Bundle savedInstanceState) {
        super.F(savedInstanceState);


        if (savedInstanceState == null) {
            z_2 fm = k();
            androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);
            final Context appCtx = l();

            o_2 initFragment;

            if(SettingsActivity.isFaceRecPermissionGranted(appCtx) && !AppPreferences.isFacerecPaused(appCtx)){
                boolean userConsent;
                synchronized (AppPreferences.class) {
                    AppPreferences.init(appCtx);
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
            ft.g(R.id.container, initFragment);
            ft.c();
        }
    }

    @Override
    public View H(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_people, container, false);
    }
}
