/*
 * Hosts the camera screen under a tab bar that swaps the gallery and about pages in over it, and
 * wires the on-screen controls to a CaptureController. The controller is created only in
 * openCamera, which runs through the @PermissionRequest lookup once camera permission is held, so
 * the click handlers that use it check it for null first. Tab switches and the start/stop
 * lifecycle both go through releaseCamera and reopenCamera, which share cameraReleased, logCut and
 * currentTab so that the camera is let go once and comes back only on the camera tab. The capture
 * mode lives in the static CaptureController.mode and is cycled through MODES.
 */
package com.branerex.panocamera.ui;

import android.Manifest;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branerex.panocamera.R;
import com.branerex.panocamera.base.BaseActivity;
import com.branerex.panocamera.camera.CameraView;
import com.branerex.panocamera.leancloud.AddPersonDialog;
import com.branerex.panocamera.leancloud.FeedBackDialog;
import com.branerex.panocamera.ui.ui.about.AboutFragment;
import com.branerex.panocamera.ui.ui.gallery.GalleryFragment;
import com.branerex.panocamera.view.TouchView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import annotation.PermissionRequest;
import app.camera.FilterFactory;
import app.capture.CaptureController;
import app.dialog.PrivacyDialog;
import app.display.AspectRatio;
import app.permission.PermissionHelper;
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

    public static final int REQUEST_CAMERA = 1;

    /**
     * The modes the mode control goes through, and their words.
     */
    public static final CaptureController.CaptureMode[] MODES = {CaptureController.CaptureMode.MODE_PHOTO,
            CaptureController.CaptureMode.MODE_VIDEO, CaptureController.CaptureMode.MODE_LOG};
    /**
     * Indexed in step with MODES, so MODE_NAMES[i] is the word shown for MODES[i].
     */
    public static final int[] MODE_NAMES = {R.string.mode_photo, R.string.mode_video, R.string.mode_log};

    /**
     * The id of the tab last passed to showTab; reopenCamera brings the camera back only while
     * this is tab_camera.
     */
    public int currentTab;
    public CameraView cameraView;
    public CaptureController captureController;
    /**
     * Set while the camera is let go because another tab shows or the app is away.
     */
    public boolean cameraReleased;
    /**
     * Set when letting the camera go ended a running log recording, which starts again with it.
     */
    public boolean logCut;
    /**
     * The exposure value last given to the camera, stepped through -1..1 by the exposure control.
     */
    public double exposure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Every tab and control goes to this activity's onClick, which tells them apart by view
        // id.
        findViewById(R.id.tab_camera).setOnClickListener(this);
        findViewById(R.id.tab_gallery).setOnClickListener(this);
        findViewById(R.id.tab_about).setOnClickListener(this);
        findViewById(R.id.shutter).setOnClickListener(this);
        findViewById(R.id.filter).setOnClickListener(this);
        findViewById(R.id.flash).setOnClickListener(this);
        findViewById(R.id.ratio).setOnClickListener(this);
        findViewById(R.id.exposure).setOnClickListener(this);
        findViewById(R.id.mode).setOnClickListener(this);
        findViewById(R.id.stop).setOnClickListener(this);
        // Labels the mode control from the static CaptureController.mode, which keeps its value
        // across activity instances while the class stays loaded.
        showMode();
        // Assigned before showTab and askPermissions, since openCamera may run within this method
        // and needs it.
        cameraView = findViewById(R.id.camera_view);
        // The controller is still null here, so this only marks the tab and hides the page
        // container; releaseCamera and reopenCamera do nothing yet.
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
        // Runs last: with both permissions held, openCamera runs right here, otherwise after the
        // user answers.
        askPermissions(REQUEST_CAMERA, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Runs the @PermissionRequest method of requestCode, at once when the permissions are held,
     * else once the user grants them.
     */
    public void askPermissions(int requestCode, String... permissions) {
        // Only permissions not yet held are asked for; when all are held, the user sees no
        // request.
        List denied = PermissionHelper.findDeniedPermissions(this, permissions);
        if (denied.isEmpty()) {
            runPermissionRequest(requestCode);
        } else {
            requestPermissions((String[]) denied.toArray(new String[0]), requestCode);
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result arrays are empty when the request was interrupted, and the length check then
        // skips opening the camera.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera needs only its own permission: a refused microphone leaves clips silent.
        if (permissions.length > 0 && PermissionHelper.findDeniedPermissions(this, Manifest.permission.CAMERA).isEmpty()) {
            runPermissionRequest(requestCode);
        }
    }

    public void runPermissionRequest(int requestCode) {
        Method method = PermissionHelper.findAnnotatedMethod(getClass(), PermissionRequest.class, requestCode);
        try {
            // Invoked with no arguments on this activity; any reflective failure, including an
            // exception thrown by the method itself, becomes an unchecked IllegalStateException.
            method.invoke(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @PermissionRequest(requestCode = REQUEST_CAMERA)
    public void openCamera() {
        captureController = new CaptureController();
        captureController.initCamera(this, cameraView);
        captureController.bindViews(findViewById(R.id.camera));
        // Every session starts at 4:3; the ratio control moves on from here.
        captureController.setAspectRatio(AspectRatio.RATIO_4_3);
        captureController.applyAspectRatio();
        captureController.touchView.setListener(touchListener);
        // showControls reads the controller, so it must run only once the controller exists.
        showControls();
    }

    public void releaseCamera() {
        if (captureController != null && !cameraReleased) {
            // Read before the release, while the recording still runs; only a log recording is
            // restarted later.
            logCut = CaptureController.mode == CaptureController.CaptureMode.MODE_LOG && captureController.isBusy();
            captureController.releaseCamera();
            // Keeps the camera from being released twice, as leaving the camera tab and then the
            // app would otherwise do.
            cameraReleased = true;
        }
    }

    public void reopenCamera() {
        // All three must hold: a controller exists, the camera was let go, and the camera tab
        // shows; onStart with the gallery open keeps it released.
        if (captureController != null && cameraReleased && currentTab == R.id.tab_camera) {
            cameraReleased = false;
            // The camera comes back through applyAspectRatio, the same call openCamera makes after
            // setting the ratio.
            captureController.applyAspectRatio();
            if (logCut) {
                // Only a log recording that releaseCamera cut starts again; photo and video modes
                // wait for the shutter.
                captureController.startRecording(false);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start the controller may not exist yet, and then nothing happens.
        reopenCamera();
    }

    @Override
    protected void onStop() {
        releaseCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (captureController != null) {
            captureController.release();
        }
        super.onDestroy();
    }

    @Override
    public void onScreenOrientationChanged(int orientation) {
        if (captureController != null) {
            captureController.setOrientation(orientation);
        }
    }

    public String getFlavors() {
        return FLAVOR;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shutter) {
            // One clip at a time; in log mode the shutter starts the chain of clips.
            if (captureController == null || captureController.isBusy()) {
                return;
            }
            if (CaptureController.mode == CaptureController.CaptureMode.MODE_LOG) {
                captureController.startRecording(false);
            } else {
                captureController.startCapture();
            }
        } else if (v.getId() == R.id.filter) {
            // Cycles the types 0-29; type 0 is the plain pass-through.
            int type = (FilterFactory.lastType + 1) % 30;
            // Example: after type 29 the next click wraps to 0; the label shows the new number.
            cameraView.preview.setFilter(FilterFactory.createFilter(type, this));
            ((TextView) v).setText(getString(R.string.filter_type, type));
        } else if (v.getId() == R.id.flash || v.getId() == R.id.ratio || v.getId() == R.id.exposure) {
            if (captureController != null) {
                // The controller exists only once camera permission was granted, so these controls
                // do nothing before that.
                changeControl(v.getId());
            }
        } else if (v.getId() == R.id.mode) {
            // indexOf finds the current mode; adding one and taking the remainder wraps LOG back
            // to PHOTO.
            int index = Arrays.asList(MODES).indexOf(CaptureController.mode);
            CaptureController.mode = MODES[(index + 1) % MODES.length];
            showMode();
        } else if (v.getId() == R.id.stop) {
            if (captureController != null) {
                // Log mode starts a clip after each one saved, so stopping leaves it first.
                if (CaptureController.mode == CaptureController.CaptureMode.MODE_LOG) {
                    CaptureController.mode = CaptureController.CaptureMode.MODE_PHOTO;
                    showMode();
                }
                captureController.stopRecording();
            }
        } else {
            showTab(v.getId());
        }
    }

    public void showMode() {
        int index = Arrays.asList(MODES).indexOf(CaptureController.mode);
        ((TextView) findViewById(R.id.mode)).setText(MODE_NAMES[index]);
    }

    /**
     * The camera tab shows the camera screen; the others show their page over it.
     */
    public void showTab(int tabId) {
        currentTab = tabId;
        findViewById(R.id.tab_camera).setSelected(tabId == R.id.tab_camera);
        findViewById(R.id.tab_gallery).setSelected(tabId == R.id.tab_gallery);
        findViewById(R.id.tab_about).setSelected(tabId == R.id.tab_about);
        // A new page instance on every call; the camera tab has none.
        Fragment page = createPage(tabId);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (page != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page).commitNow();
        } else if (shown != null) {
            // Going back to the camera tab removes the page that was shown instead of leaving it
            // under the hidden container.
            getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
        }
        findViewById(R.id.fragment_container).setVisibility(page == null ? View.GONE : View.VISIBLE);
        if (tabId == R.id.tab_camera) {
            reopenCamera();
        } else {
            // Gallery and about cover the preview, so the camera is let go while they show.
            releaseCamera();
        }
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

    /**
     * Flash cycles its modes 0-4, ratio the ratios the camera offers, exposure steps of 0.5.
     */
    public void changeControl(int controlId) {
        if (controlId == R.id.flash) {
            // Flash modes run 0 to 4; from 4 the next click gives (4 + 1) % 5 = 0.
            captureController.setFlash((captureController.getFlash() + 1) % 5);
        } else if (controlId == R.id.ratio) {
            List<AspectRatio> ratios = new ArrayList<>(cameraView.camera.getPreviewSizes());
            // When the current ratio is not offered, indexOf gives -1 and next is 0, picking the
            // first offered ratio; from the last one it wraps to the first.
            int next = ratios.indexOf(captureController.getAspectRatio()) + 1;
            captureController.setAspectRatio(ratios.get(next % ratios.size()));
        } else {
            // Steps by 0.5 from 0: 0.5, 1, then -1, -0.5, 0 and on; any value at 1 or above drops
            // to -1.
            exposure = exposure >= 1 ? -1 : exposure + 0.5;
            captureController.setExposure(exposure);
        }
        showControls();
    }

    /**
     * Each control shows its current value.
     */
    public void showControls() {
        ((TextView) findViewById(R.id.flash)).setText(getResources().getStringArray(R.array.flash_modes)[captureController.getFlash()]);
        ((TextView) findViewById(R.id.ratio)).setText(captureController.getAspectRatio().toString());
        ((TextView) findViewById(R.id.exposure)).setText(getString(R.string.exposure_value, exposure));
    }

    /**
     * The preview's gestures: pinch zooms, a tap focuses there, a drag moves the lens.
     */
    public final TouchView.Listener touchListener = new TouchView.Listener() {
        @Override
        public void onZoom(float scaleFactor) {
            captureController.setZoom(false, scaleFactor);
        }

        @Override
        public void onFocus(float x, float y) {
            captureController.setFocusPoint(x, y, true);
        }

        @Override
        public void onLensDistance(float dragFraction) {
            // Adds 1 to each drag step, so no movement gives 1 and a drag up by a tenth of the
            // view's height between two events gives 1.1.
            captureController.setLensDistance(false, 1 + dragFraction);
        }
    };
}
