/*
 * Static helpers for runtime permissions. findDeniedPermissions keeps the permissions the activity
 * lacks. getActivity resolves a Fragment or Activity target to its Activity. findAnnotatedMethod
 * finds the method carrying a given annotation whose requestCode matches, checking the code
 * through matchesRequestCode.
 */
package app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import annotation.PermissionRequest;
import annotation.PermissionRequestCompat;

public abstract class PermissionHelper {

    /**
     * The result keeps the order of the arguments, and an empty varargs gives an empty list.
     */
    public static List findDeniedPermissions(Activity activity, String... permissions) {
        List deniedPermissions = new ArrayList<>();
        for (String value : permissions) {
            if (activity.checkSelfPermission(value) != PackageManager.PERMISSION_GRANTED){
                deniedPermissions.add(value);
            }
        }
        return deniedPermissions;
    }

    /**
     * Only methods declared on cls itself are scanned, not inherited ones. The first match in
     * reflection order wins, and null means none matched.
     */
    public static Method findAnnotatedMethod(Class cls, Class annotation, int requestCode) {
        Method[] methods = cls.getDeclaredMethods();
        for (Method m : methods){
            if (m.isAnnotationPresent(annotation) && matchesRequestCode(m,annotation,requestCode)){
                return m;
            }
        }
        return null;
    }

    /**
     * Any other type, including null, gives null.
     */
    public static Activity getActivity(Object targetObject) {
        if (targetObject instanceof Fragment) {
            return ((Fragment) targetObject).getActivity();
        } else if (targetObject instanceof Activity) {
            return ((Activity) targetObject);
        }
        return null;
    }

    /**
     * The method must carry the annotation, since getAnnotation returns null otherwise and the
     * requestCode call would throw. Annotations other than these two never match.
     */
    public static boolean matchesRequestCode(Method method, Class annotation, int requestCode) {
        if (annotation.equals(PermissionRequest.class)) {
            PermissionRequest requestPermission = method.getAnnotation(PermissionRequest.class);
            return requestPermission.requestCode() == requestCode;
        } else if (annotation.equals(PermissionRequestCompat.class)) {
            PermissionRequestCompat requestPermission = method.getAnnotation(PermissionRequestCompat.class);
            return requestPermission.requestCode() == requestCode;
        }
        return false;
    }

    public static boolean isSupported() {
        return true;
    }
}
