package com.branerex.panocamera.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.branerex.panocamera.R;
import com.branerex.panocamera.base.BaseActivity;
import com.branerex.panocamera.ui.ui.gallery.GalleryFragment;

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
        return null;
    }
}
