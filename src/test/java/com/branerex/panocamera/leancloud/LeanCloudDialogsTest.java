/*
 * Robolectric tests that open the feedback and invite dialogs from HomeActivity's options menu,
 * then check both the dialog views and the records that reached the LeanCloudServer. setUp starts
 * the server for the application and gives the device a fresh ANDROID_ID before building the
 * activity. open() selects a menu item and returns the dialog it showed. Server replies arrive
 * asynchronously, so waitFor polls while running the main looper. Records outlive each test, so
 * assertions compare counts taken before and after, or filter by a random contact or device name.
 */
package com.branerex.panocamera.leancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.provider.Settings;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.branerex.panocamera.R;
import com.branerex.panocamera.base.MyApplication;
import com.branerex.panocamera.ui.HomeActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import event.EventDispatcher;
import leancloud.LeanCloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import util.AppInfo;
import util.EventType;
import util.PreferenceStore;

/**
 * The feedback and invite dialogs, opened from HomeActivity's menu, against the LeanCloud
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LeanCloudDialogsTest {

    private LeanCloudServer server;
    private HomeActivity activity;
    private String deviceName;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = LeanCloudServer.startFor(app);
        // a device of its own for every test: the server keeps its objects from test to test
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        // Every Device lookup and query below keys on this name.
        deviceName = AppInfo.getDeviceName(app);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private Dialog open(int itemId) {
        // Runs pending main-thread work first, so the options menu built during setup exists and
        // earlier posts have run before the item is selected.
        ShadowLooper.idleMainLooper();
        Menu menu = shadowOf(activity).getOptionsMenu();
        activity.onOptionsItemSelected(menu.findItem(itemId));
        // Assumes selecting the item shows its dialog synchronously; otherwise this returns
        // whatever dialog was shown last.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Polls for up to 10000 ms, running the main looper on each pass so callbacks posted from
     * server replies can run. On timeout it fails and names the latest toast, which is usually the
     * error the app showed.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private JsonObject device(String name) {
        // Returns the first match among at most 100 results. It throws if no device with that name
        // exists yet, so callers wait for registration first.
        return server.find("Device", json("{'deviceName':'" + name + "'}"), 100).get(0);
    }

    @Test
    public void feedbackWithAMessageReachesTheServerAnEmptyOneSendsNothing() throws Exception {
        // Baseline over all FeedBack records (limit 1000), because other tests' records are still
        // on the server.
        int before = server.find("FeedBack", new JsonObject(), 1000).size();
        Dialog dialog = open(R.id.menu_feedback);
        // The first submit has both fields empty; the dialog must stay open, and the final count
        // check proves that nothing was sent.
        dialog.findViewById(R.id.tv_commit).performClick();
        assertTrue(dialog.isShowing());

        String contact = "mail-" + UUID.randomUUID();
        ((TextView) dialog.findViewById(R.id.et_feedback)).setText("The preview is dark");
        ((TextView) dialog.findViewById(R.id.et_contact)).setText(contact);
        dialog.findViewById(R.id.tv_commit).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> activity.getString(R.string.submit_success).equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> sent = server.find("FeedBack", json("{'contact':'" + contact + "'}"), 100);
        assertEquals(1, sent.size());
        assertEquals("The preview is dark", sent.get(0).get("message").getAsString());
        // Exactly one record was added in total, so the empty submit added none.
        assertEquals(before + 1, server.find("FeedBack", new JsonObject(), 1000).size());
    }

    @Test
    public void firstOpenRegistersTheDeviceWithThreeInvitesSecondOpenFindsIt() throws Exception {
        Dialog dialog = open(R.id.menu_invite);
        // The count label reading "3" marks the end of registration.
        waitFor(() -> "3".equals(text(dialog, R.id.tv_count)));
        String code = text(dialog, R.id.tv_invite);
        JsonObject device = device(deviceName);
        // The code is the objectId from index 18 to the end; a 24-character objectId would give a
        // 6-character code.
        assertEquals(device.get("objectId").getAsString().substring(18), code);
        waitFor(() -> device(deviceName).has("inviteCode"));
        assertEquals(code, device(deviceName).get("inviteCode").getAsString());
        assertFalse(device.get("invited").getAsBoolean());
        dialog.dismiss();

        Dialog again = open(R.id.menu_invite);
        // The second open must find the existing record: same code, same count, and still only one
        // Device with this name.
        waitFor(() -> code.equals(text(again, R.id.tv_invite)));
        assertEquals("3", text(again, R.id.tv_count));
        assertEquals(1, server.find("Device", json("{'deviceName':'" + deviceName + "'}"), 100).size());
    }

    @Test
    public void redeemingAnotherDevicesCodeTakesOneOfItsInvites() throws Exception {
        String other = "other-" + UUID.randomUUID();
        JsonObject friend = server.create("Device", json("{'deviceName':'" + other + "','count':3,'invited':false}"));
        // Derived the same way the app derives a code, so the friend looks like a registered
        // device.
        String friendCode = friend.get("objectId").getAsString().substring(18);
        server.update("Device", friend.get("objectId").getAsString(), json("{'inviteCode':'" + friendCode + "'}"));

        // this device registered before, so the dialog's only save of it is the redeeming one
        server.create("Device", json("{'deviceName':'" + deviceName + "','count':3,'invited':false,'inviteCode':'abc123'}"));
        Dialog dialog = open(R.id.menu_invite);
        waitFor(() -> "3".equals(text(dialog, R.id.tv_count)));
        ((TextView) dialog.findViewById(R.id.et_invite)).setText(friendCode.toUpperCase());
        dialog.findViewById(R.id.tv_commit).performClick();
        // Disabling the input marks the end of redemption; by then the friend's count has gone
        // from 3 to 2.
        waitFor(() -> !dialog.findViewById(R.id.et_invite).isEnabled());
        assertFalse(dialog.findViewById(R.id.tv_commit).isEnabled());
        assertEquals(2, device(other).get("count").getAsInt());
        // The invited flag is written in a separate save, so it is polled for.
        waitFor(() -> device(deviceName).get("invited").getAsBoolean());
    }

    @Test
    public void aDeviceWhoseInvitesAreUsedUpGetsAdsRemoved() throws Exception {
        // Registered with no invites left, which should trigger the reward as soon as the dialog
        // loads the record.
        server.create("Device", json("{'deviceName':'" + deviceName + "','count':0,'invited':false,'inviteCode':'abc123'}"));
        List<EventType> events = new ArrayList<>();
        EventDispatcher.Listener listener = events::add;
        // EventDispatcher is shared through getInstance, so the listener is removed in finally to
        // keep it out of later tests.
        EventDispatcher.getInstance().register(listener);
        try {
            Dialog dialog = open(R.id.menu_invite);
            // The invite dialog is replaced by the reward AlertDialog; the wait ends once a
            // different dialog is the latest.
            waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
            assertFalse(dialog.isShowing());
            AlertDialog reward = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.invite_reward_message),
                    ((TextView) reward.findViewById(android.R.id.message)).getText().toString());
            assertTrue(MyApplication.adsRemoved);
            assertTrue(PreferenceStore.getBoolean("removed_ads", false));
            // Exactly one event was sent, and it was the ads-removed one.
            assertEquals(List.of(EventType.SETTINGS_REMOVE_ADS_SUCCESS), events);
        } finally {
            EventDispatcher.getInstance().unregister(listener);
        }
    }
}
