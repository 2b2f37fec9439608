/*
 * Drives HomeActivity under Robolectric from a scripted list of steps and records what results.
 * start prepares the environment (LeanCloudServer, StandInCamera, granted camera and microphone
 * permissions, seeded media), launches, then calls run and show for each non-blank step. run turns
 * one step into a click, gesture, menu pick, key, relaunch or clock move, then opens any activity
 * the app started, closes finished ones and lets StandInCamera settle. Views are found through
 * roots, topmost window first, and show prints each window's texts, the camera's repeating request
 * and any new toast, and writes a numbered PNG.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.branerex.panocamera.camera.StandInCamera;
import com.branerex.panocamera.ui.HomeActivity;
import com.branerex.panocamera.view.Gestures;

import leancloud.LeanCloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.camera.GlPreviewView;
import app.render.PanoramaRenderer;
import app.util.MediaStoreUtils;

/**
 * The app's start on this machine: Robolectric hosts HomeActivity, runs the steps given in the
 * "steps" property (separated by ';'), and after the launch and each step prints the texts on
 * screen and writes a screenshot to target/start/.
 *
 * Steps: click:LABEL, longclick:LABEL (LABEL is a view's text, description or id name),
 * link:TEXT (a link inside a text), type:ID=TEXT, menu:TITLE, back, restart,
 * wait:MS (real time, for background work), advance:MS (the app's clock), frame:bright and
 * frame:plain (a preview frame for object detection, see frame()), and the gestures
 * pinch:ID=FACTOR, tap:ID=X,Y, drag:ID=DY (points as fractions of the view; negative DY is up).
 * While the camera runs, the last request its preview repeats is printed too.
 *
 * The "media" property names a folder whose day folders (yyyy-MM-dd, holding .jpg, .png and .mp4
 * files) are copied, modification times kept, into the gallery's MonitorCamera folder before the
 * launch. Activities the app starts are opened over it and closed when they finish.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    private ActivityController<HomeActivity> controller;
    /**
     * Activities the app started, in the order opened; run closes and drops each once it is
     * finishing.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private final File out = new File("target/start");
    /**
     * The toast count already printed, so show reports each toast only once.
     */
    private int toasts;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        LeanCloudServer server = LeanCloudServer.startFor(RuntimeEnvironment.getApplication());
        System.out.println("LeanCloud server stand-in at " + server.url());
        StandInCamera.install(RuntimeEnvironment.getApplication());
        // Granted before the launch so askPermissions finds none denied and opens the camera
        // within onCreate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // Seeded before the launch so the files are in place from the first screen on.
        seed(System.getProperty("media", ""));
        launch();
        // The launch screen is index 0, so screenshots 01.png onward match the steps in order.
        show(0, "launch");
        String steps = System.getProperty("steps", "");
        int n = 0;
        // Blank pieces, such as those from a trailing ';' or an empty property, are skipped and
        // take no number.
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                run(step.trim());
                show(++n, step.trim());
            }
        }
        // The same teardown as restart, so HomeActivity's onStop and onDestroy let the camera go.
        controller.pause().stop().destroy();
    }

    private void run(String step) throws Exception {
        // A step without ':' is all verb, as with back and restart; only the first colon splits,
        // so an argument may contain more.
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        Activity activity = controller.get();
        switch (verb) {
            case "click":
                find(arg).performClick();
                break;
            case "longclick":
                find(arg).performLongClick();
                break;
            case "link":
                clickLink(arg);
                break;
            case "type":
                // Split at the first '=' only, so the text may itself contain '='; type:name=a=b
                // sets "a=b".
                String[] pair = arg.split("=", 2);
                ((TextView) find(pair[0])).setText(pair[1]);
                break;
            case "pinch":
            case "tap":
            case "drag":
                String[] target = arg.split("=", 2);
                // pinch and drag read only the first value, tap the first two; tap:ID=0.5,0.25
                // gives x 0.5 and y 0.25.
                String[] values = target[1].split(",");
                View view = find(target[0]);
                if (verb.equals("pinch")) {
                    Gestures.pinch(view, Float.parseFloat(values[0]));
                } else if (verb.equals("tap")) {
                    Gestures.tap(view, Float.parseFloat(values[0]), Float.parseFloat(values[1]));
                } else {
                    Gestures.drag(view, Float.parseFloat(values[0]));
                }
                break;
            case "menu":
                Menu menu = shadowOf(activity).getOptionsMenu();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    // Every item whose title equals the argument is selected, not only the first.
                    if (arg.contentEquals(item.getTitle())) {
                        activity.onOptionsItemSelected(item);
                    }
                }
                break;
            case "back":
                // The topmost shown window: the activity gets onBackPressed, while a dialog or
                // popup gets a back key down and then up on its root.
                View top = roots().get(roots().size() - 1);
                if (top == activity.getWindow().getDecorView()) {
                    activity.onBackPressed();
                } else {
                    top.dispatchKeyEvent(new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
                    top.dispatchKeyEvent(new android.view.KeyEvent(1, android.view.KeyEvent.KEYCODE_BACK));
                }
                break;
            case "restart":
                controller.pause().stop().destroy();
                launch();
                break;
            case "wait":
                // Real time passes here while the main looper is drained every 20 ms, so work on
                // other threads can finish and whatever it posts to the main thread runs.
                long end = System.currentTimeMillis() + Long.parseLong(arg);
                while (System.currentTimeMillis() < end) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(20);
                }
                break;
            case "advance":
                // Moves the looper's clock ahead and runs every task due by then without real time
                // passing, which suits delays such as TouchView's 1500 ms hide.
                ShadowLooper.idleMainLooper(Long.parseLong(arg), TimeUnit.MILLISECONDS);
                break;
            case "frame":
                frame(arg.equals("bright"));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        // Lets work posted by the step run before looking for a started activity.
        ShadowLooper.idleMainLooper();
        // One started activity is taken per step; getNextStartedActivity removes it from the
        // queue.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null && started.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start and resume and makes the window visible, so the new
            // activity appears among roots and in the screenshot.
            opened.add(Robolectric.buildActivity(type, started).setup());
        }
        // Iterates over a copy because finished controllers are removed from opened inside the
        // loop.
        for (ActivityController<? extends Activity> open : new ArrayList<>(opened)) {
            if (open.get().isFinishing()) {
                open.pause().stop().destroy();
                opened.remove(open);
            }
        }
        // controller.get() is read afresh because restart replaces the controller; the looper is
        // then drained again for whatever this posts.
        StandInCamera.idle(controller.get().cameraView);
        ShadowLooper.idleMainLooper();
    }

    private static void seed(String media) throws Exception {
        if (media.isEmpty()) {
            return;
        }
        // Only folders at the top level count as days; loose files there are ignored.
        File[] days = new File(media).listFiles(File::isDirectory);
        if (days == null) {
            throw new IllegalArgumentException("no folder " + media);
        }
        for (File day : days) {
            // The same path DirectoryScanner lists, so each copied folder becomes a gallery day.
            File to = new File(MediaStoreUtils.baseDir + File.separator + "MonitorCamera", day.getName());
            to.mkdirs();
            for (File file : day.listFiles(File::isFile)) {
                // COPY_ATTRIBUTES keeps the modification times, and REPLACE_EXISTING lets a rerun
                // copy over files left from before.
                Files.copy(file.toPath(), new File(to, file.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    /**
     * The stand-in GPU draws a preview frame: dark grey, for "bright" with a light grey square a
     * third of the view wide in its middle, left in the renderer's pixel buffer as glReadPixels
     * would leave it (RGBA rows from the bottom up). Then waits until detection looked at it.
     */
    private void frame(boolean bright) throws InterruptedException {
        HomeActivity activity = controller.get();
        PanoramaRenderer renderer = ((GlPreviewView) activity.cameraView.preview).renderer.renderer;
        // Example: a 1080 by 1920 view gives side 360 and a second argument of (1920 - 360) / 2 =
        // 780, centring the square vertically.
        int side = PanoramaRenderer.viewWidth / 3;
        byte[] frame = StandInCamera.frame(side, (PanoramaRenderer.viewHeight - side) / 2, bright ? side : 0);
        // Written into the backing array of the renderer's own buffer, where onDrawFrame then
        // finds it.
        System.arraycopy(frame, 0, renderer.pixelBuffer.array(), 0, frame.length);
        renderer.onDrawFrame(null);
        // Blocks until detection has looked at the frame, so the next screenshot shows its result.
        StandInCamera.awaitDetection(activity.captureController);
    }

    /**
     * Starts HomeActivity; the stand-in GPU then gives its camera preview a surface.
     */
    private void launch() {
        // Each call builds a fresh activity; restart relies on this after tearing the previous one
        // down.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Must follow setup, since cameraView is only assigned in onCreate.
        StandInCamera.startPreview(controller.get().cameraView);
    }

    /**
     * The window roots, bottom first: the activity, then its dialogs and popups.
     */
    private static List<View> roots() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            // Windows not shown are skipped, so find, clickLink and show all ignore them.
            if (root != null && root.isShown()) {
                roots.add(root);
            }
        }
        // An activity's window lies under its dialogs even when a dialog was added first.
        roots.sort(Comparator.comparing(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type
                != WindowManager.LayoutParams.TYPE_BASE_APPLICATION));
        // false sorts before true, so the base application window comes first; List.sort is
        // stable, so the other windows keep their order from getViewRootNames.
        return roots;
    }

    private View find(String label) {
        List<View> roots = roots();
        // Searched topmost first, so a label on an open dialog wins over the same label on the
        // screen beneath.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), label);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("nothing on screen is labelled " + label);
    }

    private static View find(View view, String label) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried last-drawn first and before the group itself, so the deepest,
            // topmost match is returned.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        // Resource ids are positive, so a view without one has no entry name to match.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        // contentEquals compares characters, so styled or spanned text still matches its plain
        // label.
        boolean text = view instanceof TextView && label.contentEquals(((TextView) view).getText());
        boolean description = view.getContentDescription() != null && label.contentEquals(view.getContentDescription());
        return text || description || label.equals(id) ? view : null;
    }

    private void clickLink(String label) {
        for (View root : roots()) {
            if (clickLink(root, label)) {
                return;
            }
        }
        throw new IllegalArgumentException("no link " + label);
    }

    private static boolean clickLink(View view, String label) {
        // Unlike find, this walks children in drawing order and has no isShown check of its own.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickLink(group.getChildAt(i), label)) {
                    return true;
                }
            }
        } else if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                // The label must equal the whole linked span, e.g. link:Privacy Policy clicks only
                // a span covering exactly those words.
                if (label.contentEquals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))) {
                    span.onClick(view);
                    return true;
                }
            }
        }
        return false;
    }

    private void show(int index, String step) throws Exception {
        List<View> roots = roots();
        View base = controller.get().getWindow().getDecorView();
        // The canvas is the activity window's size, and other windows are drawn centred on it.
        Bitmap shot = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.WHITE);
        System.out.println("== " + index + " " + step);
        for (View root : roots) {
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            System.out.println("  [" + root.getClass().getSimpleName() + "] " + String.join(" | ", texts));
            canvas.save();
            if (root != base) {
                // A translucent black wash dims what lies below each dialog or popup, which is
                // then centred.
                canvas.drawColor(0x66000000);
                canvas.translate((shot.getWidth() - root.getWidth()) / 2f, (shot.getHeight() - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restore();
        }
        showCameraRequest();
        // Only a toast shown since the last screenshot is printed, and only the latest if several
        // came.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  [Toast] " + ShadowToast.getTextOfLatestToast());
        }
        File file = new File(out, String.format("%02d.png", index));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  screenshot " + file.getPath());
    }

    /**
     * What the stand-in camera now applies to each preview frame: the last repeating request.
     */
    private void showCameraRequest() {
        CameraCaptureSession session = controller.get().cameraView.camera.captureSession;
        // With no session or no repeating request yet, the line is left out.
        CaptureRequest request = session == null ? null : ((StandInCamera.Session) Shadow.extract(session)).repeating;
        if (request == null) {
            return;
        }
        MeteringRectangle[] regions = request.get(CaptureRequest.CONTROL_AF_REGIONS);
        System.out.println("  [Camera request] crop " + request.get(CaptureRequest.SCALER_CROP_REGION).toShortString()
                + ", AE mode " + request.get(CaptureRequest.CONTROL_AE_MODE)
                + ", flash mode " + request.get(CaptureRequest.FLASH_MODE)
                + ", exposure compensation " + request.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION)
                + ", AF mode " + request.get(CaptureRequest.CONTROL_AF_MODE)
                + ", AF region " + (regions == null ? "none" : regions[0])
                + ", focus distance " + request.get(CaptureRequest.LENS_FOCUS_DISTANCE));
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                String line = text.toString().replace('\n', ' ');
                // Lines over 80 characters are cut to 80 and marked with an ellipsis.
                texts.add(line.length() > 80 ? line.substring(0, 80) + "…" : line);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
