package app.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.events.EventPublisher;

public class DataCollectionConfig {
    public final EventPublisher dataCollector;
    public boolean enabled;
    public final Context context;
    public final SharedPreferences preferences;

    public DataCollectionConfig(Context context, String appId, EventPublisher collector) {
        this.context = v.a_2.e_2.a(context);
        this.preferences = this.context.getSharedPreferences("com.google.firebase.common.prefs:" + appId, 0);
        this.dataCollector = collector;
        boolean enabled = true;
        if (this.preferences.contains("firebase_data_collection_default_enabled")) {
            enabled = this.preferences.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            try {
                PackageManager manager = this.context.getPackageManager();
                if (manager != null) {
                    ApplicationInfo app = manager.getApplicationInfo(this.context.getPackageName(), 128);
                    if (app != null && app.metaData != null && app.metaData.containsKey("firebase_data_collection_default_enabled")) {
                        enabled = app.metaData.getBoolean("firebase_data_collection_default_enabled");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // keep the default when the package info is unavailable
            }
        }
        this.enabled = enabled;
    }
}
