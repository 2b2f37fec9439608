/*
 * Tests two PermissionHelper lookups. The first finds which asked permissions an Activity lacks,
 * kept in the asked order. The second finds which method of a class carries a given permission
 * annotation with a given requestCode, or null when none does.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import annotation.PermissionRequest;
import annotation.PermissionRequestCompat;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * Fixture with one method per annotation type, each with its own requestCode, so a lookup must
     * match both the annotation and the code.
     */
    static class Host {
        @PermissionRequest(requestCode = 1)
        void openCamera() {
        }

        @PermissionRequestCompat(requestCode = 2)
        void openGallery() {
        }
    }

    @Test
    public void listsTheDeniedPermissionsInOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only RECORD_AUDIO is granted, so the middle one of the three asked drops out and the
        // other two keep their order.
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION),
                PermissionHelper.findDeniedPermissions(activity, Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void findsTheMethodByAnnotationAndRequestCode() throws Exception {
        assertEquals(Host.class.getDeclaredMethod("openCamera"),
                PermissionHelper.findAnnotatedMethod(Host.class, PermissionRequest.class, 1));
        assertEquals(Host.class.getDeclaredMethod("openGallery"),
                PermissionHelper.findAnnotatedMethod(Host.class, PermissionRequestCompat.class, 2));
        // Request code 2 exists only on the Compat annotation, so the plain annotation finds
        // nothing.
        assertNull(PermissionHelper.findAnnotatedMethod(Host.class, PermissionRequest.class, 2));
    }
}
