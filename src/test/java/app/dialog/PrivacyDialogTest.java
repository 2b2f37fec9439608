/*
 * Drives the dialog that HomeActivity shows on start. One button keeps the consent, so a later
 * start opens no new dialog. The other finishes the activity and lets the dialog appear again.
 * Links in its text open an InfoDialog behind a click debounce, which the test steps past by
 * moving lastClickTime back.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.branerex.panocamera.R;
import com.branerex.panocamera.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {

    /**
     * Builds HomeActivity and runs it through setup, which is when the dialog appears. The
     * returned controller lets a test check whether the activity is finishing.
     */
    private static ActivityController<HomeActivity> start() {
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /**
     * Clicks each ClickableSpan whose covered text equals link, as a tap on that link would. A
     * link text that matches no span clicks nothing.
     */
    private static void tap(TextView view, String link) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (link.contentEquals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))) {
                span.onClick(view);
            }
        }
    }

    @Test
    public void agreeIsKeptSoTheNextStartShowsNoDialog() {
        start();
        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clicking c dismisses the dialog. The second start creates no dialog of its own, so the
        // latest dialog is still this instance.
        dialog.findViewById(R.id.c).performClick();
        assertFalse(dialog.isShowing());
        start();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rejectClosesTheAppAndAsksAgainNextStart() {
        ActivityController<HomeActivity> controller = start();
        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        // Clicking d both hides the dialog and finishes the activity.
        dialog.findViewById(R.id.d).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(controller.get().isFinishing());
        start();
        // A new dialog instance that is showing proves the reject was not stored.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void linkOpensItsTextButNotAgainWithin500Ms() {
        start();
        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        tap(dialog.contentView, "用户协议");
        // This tap follows the first one inside the debounce window, so it is dropped and the info
        // dialog still carries the first link's title.
        tap(dialog.contentView, "隐私政策");
        InfoDialog info = (InfoDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("用户协议", info.titleView.getText().toString());
        assertTrue(info.messageView.getText().toString().contains("监控相机"));
        info.findViewById(R.id.G).performClick();
        assertFalse(info.isShowing());
        assertTrue(dialog.isShowing());

        // Moving the last click 500 ms into the past lets the next tap through without waiting.
        dialog.lastClickTime -= 500;
        tap(dialog.contentView, "隐私政策");
        info = (InfoDialog) ShadowDialog.getLatestDialog();
        assertEquals("隐私政策", info.titleView.getText().toString());
    }
}
