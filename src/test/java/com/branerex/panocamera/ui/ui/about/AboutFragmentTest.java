/*
 * Checks the version line on the about tab in both states of the static MyApplication.debugMode
 * flag.
 */
package com.branerex.panocamera.ui.ui.about;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.branerex.panocamera.R;
import com.branerex.panocamera.base.MyApplication;
import com.branerex.panocamera.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void versionLineInDebugAndReleaseBuilds() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MyApplication.debugMode = true;
        activity.findViewById(R.id.tab_about).performClick();
        assertEquals("V 1.0", ((TextView) activity.findViewById(R.id.L1)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.m1).getVisibility());

        // Clicking the tab again after flipping the flag shows the line for the new state. In
        // debug mode it is the bare version with m1 visible; otherwise the string A follows in
        // parentheses. The flag is left false when the test ends.
        MyApplication.debugMode = false;
        activity.findViewById(R.id.tab_about).performClick();
        assertEquals("V 1.0 (" + activity.getString(R.string.A) + ")",
                ((TextView) activity.findViewById(R.id.L1)).getText().toString());
    }
}
