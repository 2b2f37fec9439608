package com.branerex.panocamera.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.branerex.panocamera.R;
import com.branerex.panocamera.base.BaseActivity;
import com.branerex.panocamera.leancloud.AddPersonDialog;
import com.branerex.panocamera.leancloud.FeedBackDialog;
import com.branerex.panocamera.ui.ui.about.AboutFragment;
import com.branerex.panocamera.ui.ui.gallery.GalleryFragment;

import app.dialog.PrivacyDialog;
import util.AgreementCallback;
import util.AppInfo;
import util.PreferenceStore;

/**
 * The launcher: a tab bar over the camera screen, the gallery and the about page.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The build's flavour; "google" builds show no ads.
     */
    public static final String FLAVOR = "standard";

    public int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.tab_camera).setOnClickListener(this);
        findViewById(R.id.tab_gallery).setOnClickListener(this);
        findViewById(R.id.tab_about).setOnClickListener(this);
        showTab(R.id.tab_camera);
        // The consent dialog comes at every start until the user agrees; rejecting closes the app.
        if (AppInfo.isAgreementEnabled() && !PreferenceStore.getBoolean("agreed", false)) {
            new PrivacyDialog(this).showAgreement(new AgreementCallback() {
                @Override
                public void onAgree() {
                    PreferenceStore.putBoolean("agreed", true);
                }

                @Override
                public void onReject() {
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_feedback) {
            new FeedBackDialog(this).show();
            return true;
        }
        if (item.getItemId() == R.id.menu_invite) {
            new AddPersonDialog(this).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public String getFlavors() {
        return FLAVOR;
    }

    @Override
    public void onClick(View v) {
        showTab(v.getId());
    }

    /**
     * The camera tab shows the camera screen; the others show their page over it.
     */
    public void showTab(int tabId) {
        currentTab = tabId;
        findViewById(R.id.tab_camera).setSelected(tabId == R.id.tab_camera);
        findViewById(R.id.tab_gallery).setSelected(tabId == R.id.tab_gallery);
        findViewById(R.id.tab_about).setSelected(tabId == R.id.tab_about);
        Fragment page = createPage(tabId);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (page != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page).commitNow();
        } else if (shown != null) {
            getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
        }
        findViewById(R.id.fragment_container).setVisibility(page == null ? View.GONE : View.VISIBLE);
    }

    public Fragment createPage(int tabId) {
        if (tabId == R.id.tab_gallery) {
            return new GalleryFragment();
        }
        if (tabId == R.id.tab_about) {
            return new AboutFragment();
        }
        return null;
    }
}
