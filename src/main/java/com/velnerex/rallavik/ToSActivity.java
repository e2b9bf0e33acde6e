package com.velnerex.rallavik;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics;

import ads.AdsManager;
import app.prefs.AppPreferences;

/**
 * Consent screen shown on first launch or when opened from the settings. Once the ToS are accepted
 * and it is not opened from the settings, it forwards straight to ContentActivity.
 */
public class ToSActivity extends AppCompatActivity {


    // defines if we were given an intent from the settings activity
    public boolean fromSettings = false;
    public boolean consentRequired = true;

    /**
     * On first launch Back does nothing, so the user has to accept or decline.
     */
    @Override

    public void onBackPressed() {
        if (fromSettings) {
            ExitHelper.exit(this);
        }
    }
    /**
     * Runs either directly from onCreate or from the consent-status callback, after
     * consentRequired has been set.
     */
    public final void setupConsentViews() {
        if (!AppPreferences.isTosAccepted(getApplicationContext()) || fromSettings) {
            Button acceptButton = findViewById(R.id.ToSButtonAccept);
            CheckBox consentCheckBox = findViewById(R.id.ToSConsentCheckBox);

            // these texts are loaded but not used here
            getString(R.string.about_terms);
            getString(R.string.terms_link_title);
            getString(R.string.terms_of_use);
            getString(R.string.terms_privacy);

            Spanned htmlTerms = Html.fromHtml(getString(R.string.I_have_read_and_understood) + "<font color=\"#F15d36\"><u>" + getString(R.string.consent) + "</u></font>", Html.FROM_HTML_MODE_LEGACY);
            SpannableString spannableTerms = new SpannableString(htmlTerms);
            ClickableSpan clickableTerms = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Open the terms of use in the WebView
                    WebViewActivity.openLink(ToSActivity.this, true);
                    // Cancels the pending click so tapping the link does not also toggle the
                    // checkbox.
                    widget.cancelPendingInputEvents();
                }


            };
            // The span offsets assume the plain text from Html.fromHtml keeps the prefix length.
            // For example, a 12-character prefix and a 7-character link text give a span of
            // 12..19. Markup or entities inside the string resources would shift the span.
            int startPos = getString(R.string.I_have_read_and_understood).length();
            int endPos = startPos + getString(R.string.consent).length();
            spannableTerms.setSpan(clickableTerms, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableTerms.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pisattention)), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Create the clickable span for the link
            Spanned htmlPrivacy = Html.fromHtml(getString(R.string.You_can_read) + "<font color=\"#F15d36\"><u>" + getString(R.string.PrivacyPolicy)
                    + "</u></font>" + ".", Html.FROM_HTML_MODE_LEGACY);
            SpannableString spannablePrivacy = new SpannableString(htmlPrivacy);
            ClickableSpan clickablePrivacy = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Open the privacy policy in the WebView
                    WebViewActivity.openLink(ToSActivity.this, false);
                    widget.cancelPendingInputEvents();
                }


            };
            startPos = getString(R.string.You_can_read).length();
            endPos = startPos + getString(R.string.PrivacyPolicy).length();
            spannablePrivacy.setSpan(clickablePrivacy, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannablePrivacy.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pisattention)), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView textPrivacy = findViewById(R.id.textViewToS);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps.
            textPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
            textPrivacy.setText(spannablePrivacy);

            TextView thirdPartyWarning = findViewById(R.id.ToSThirdpartyWarning1);
            thirdPartyWarning.setText(Html.fromHtml(getString(R.string.these_services_will) + "<br><b>" + getString(R.string.thirdpartywarning) + "</b>", Html.FROM_HTML_MODE_LEGACY));

            CheckBox ads = findViewById(R.id.ToSAds);
            ads.setText(R.string.Show_ads3);
            CheckBox firebase = findViewById(R.id.ToSFirebase);
            firebase.setText(R.string.Track_app_usage2);

            consentCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
            consentCheckBox.setText(spannableTerms);

            // The accept button and the optional choices are only usable while the main consent
            // box is checked.
            consentCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                thirdPartyWarning.setEnabled(isChecked);
                acceptButton.setEnabled(isChecked);
                firebase.setEnabled(isChecked);
                ads.setEnabled(isChecked);
            });
            acceptButton.setText(getString(R.string.accepttos));
            acceptButton.setOnClickListener(v -> {
                // Code to proceed with the initialization
                if (consentCheckBox.isChecked()) {
                    AppPreferences.setTosAccepted(getApplicationContext(), true);
                    AppPreferences.setAnalyticsEnabled(getApplicationContext(), firebase.isChecked());
                    AppPreferences.setAdsEnabled(getApplicationContext(), ads.isChecked());
                    // When analytics is enabled, collection restarts from reset data. When it is
                    // disabled, collection stops before the data is cleared.
                    if (firebase.isChecked()) {
                        FirebaseAnalytics.getInstance(ToSActivity.this).resetAnalyticsData();
                        FirebaseAnalytics.getInstance(ToSActivity.this).setAnalyticsCollectionEnabled(true);
                    } else {
                        FirebaseAnalytics.getInstance(ToSActivity.this).setAnalyticsCollectionEnabled(false);
                        FirebaseAnalytics.getInstance(ToSActivity.this).resetAnalyticsData();
                    }
                    if (ads.isChecked()) {
                        AdsManager.getInstance().apply();
                        AdsManager.getInstance().setEnabled(true);
                    } else {
                        AdsManager.getInstance().setEnabled(false);
                        AdsManager.getInstance().apply();
                    }
                    // When opened from the settings, it just closes back there. On first launch
                    // the app continues to ContentActivity, and FLAG_ACTIVITY_FORWARD_RESULT
                    // passes any pending result request on.
                    if (!fromSettings) {
                        Intent intent = new Intent(this, ContentActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                    }
                    finish();
                }
            });
            Button declineButton = findViewById(R.id.ToSButtonDecline);
            declineButton.setText(getString(R.string.quit));
            declineButton.setOnClickListener(v -> {
                AppPreferences.setTosAccepted(getApplicationContext(), false);
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                System.exit(0);
                finish();

                // User has declined the Terms of Service
                Intent intent = new Intent();
                intent.putExtra("returnTosAccepted", false);
                setResult(RESULT_OK, intent);
                finish();

            });
            consentCheckBox.setVisibility(View.VISIBLE);
            findViewById(R.id.textViewToS).setVisibility(View.VISIBLE);
            declineButton.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.VISIBLE);
            findViewById(R.id.mainConsentProgressBar).setVisibility(View.INVISIBLE);

            // The optional consents are only shown when opened from the settings
            if (fromSettings) {
                ads.setVisibility(View.VISIBLE);
                firebase.setVisibility(View.VISIBLE);
                thirdPartyWarning.setVisibility(View.VISIBLE);
            } else {
                // On first launch the hidden optional boxes are preset. They are off when consent
                // is required (EEA, unknown location or failed lookup) and on otherwise. Accepting
                // stores whatever they hold.
                if (consentRequired) {
                    ads.setChecked(false);
                    firebase.setChecked(false);
                } else {
                    ads.setChecked(true);
                    firebase.setChecked(true);
                }
                ads.setVisibility(View.INVISIBLE);
                firebase.setVisibility(View.INVISIBLE);
                thirdPartyWarning.setVisibility(View.INVISIBLE);
            }

            if (fromSettings && AppPreferences.isTosAccepted(getApplicationContext())) {
                // Opened from the settings after the ToS were accepted: restore the stored choices
                consentCheckBox.setEnabled(true);
                thirdPartyWarning.setEnabled(true);
                acceptButton.setEnabled(true);
                firebase.setEnabled(true);
                ads.setEnabled(true);
                consentCheckBox.setChecked(true);
                firebase.setChecked(AppPreferences.isAnalyticsEnabled(getApplicationContext()));
                ads.setChecked(AppPreferences.isAdsEnabled(getApplicationContext()));
            } else {
                // Fresh state: only the main checkbox is usable until it is checked.
                consentCheckBox.setEnabled(true);
                thirdPartyWarning.setEnabled(false);
                acceptButton.setEnabled(false);
                firebase.setEnabled(false);
                ads.setEnabled(false);
            }
        } else {
            // Proceed with initialization
            Intent intent = new Intent(this, ContentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tos_activity);
        // Must be read before setupConsentViews, which branches on it.
        fromSettings = getIntent().getBooleanExtra("fromSettings", false);
        Toolbar toolbar = findViewById(R.id.ToSToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // load the stored preferences
        AppPreferences.init(getApplicationContext());
        SettingsActivity.initPreferences(getApplicationContext());

        // Get the ConsentInformation instance
        final ConsentInformation consentInformation = ConsentInformation.getInstance(this);

        // The consent status is only requested on first launch. Accepted or settings-opened
        // screens skip the network request.
        if (fromSettings || AppPreferences.isTosAccepted(getApplicationContext())) {
            setupConsentViews();
        } else {
            String[] publisherIds = {"pub-0000000000000000"};

            // Request an update of the consent status
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    consentRequired = consentInformation.isRequestLocationInEeaOrUnknown();
                    setupConsentViews();
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    // If the lookup fails, consent is treated as required, so the optional choices
                    // start unchecked.
                    consentRequired = true;
                    setupConsentViews();

                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onNavigateUp() {
        // Up navigation is not handled here.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ContentActivity.handleMenuItem(this, item.getItemId());
        return super.onOptionsItemSelected(item);
    }

}
