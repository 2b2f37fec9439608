/*
 * Builds HomeActivity through Robolectric's full setup (create, start, resume, visible) and checks
 * that it opens on the camera tab with the gallery tab labelled.
 */
package com.branerex.panocamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.branerex.panocamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launchShowsTheHomeScreen() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Gallery", ((TextView) activity.findViewById(R.id.tab_gallery)).getText().toString());
        assertTrue(activity.findViewById(R.id.tab_camera).isSelected());
    }
}
