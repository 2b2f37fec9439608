/*
 * Checks that ProgressDialog shows the text given to setMessage in view E1 and that clicking view
 * k1 dismisses it.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.branerex.panocamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogTest {

    @Test
    public void showsItsMessageAndK1ClosesIt() {
        // A live Activity from Robolectric serves as the dialog's context.
        ProgressDialog dialog = new ProgressDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        dialog.setMessage("saving");
        assertEquals("saving", ((TextView) dialog.findViewById(R.id.E1)).getText().toString());
        dialog.findViewById(R.id.k1).performClick();
        assertFalse(dialog.isShowing());
    }
}
