/*
 * Static helpers that each make exactly one Android platform call (a constructor, a getter or a
 * field write) and return its result to the caller.
 */
package androidx.tracing;

import android.app.Notification;
import android.media.session.MediaSessionManager;
import android.util.FloatProperty;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Map;

public final class ApiModelOutline {
    public static MediaSessionManager.RemoteUserInfo newRemoteUserInfo(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public static WindowInsets getRootWindowInsets(DrawerLayout drawerLayout) {
        return drawerLayout.getRootWindowInsets();
    }

    public static Notification.DecoratedMediaCustomViewStyle newDecoratedMediaCustomViewStyle() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    /**
     * Stores the given array reference in the public field, replacing any earlier value; Java
     * assignment does not copy the array.
     */
    public static void setContentMimeTypes(EditorInfo editorInfo, String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    public static String getName(FloatProperty floatProperty) {
        return floatProperty.getName();
    }

    /**
     * Because the FloatProperty parameter is raw, the value read from obj comes back typed as
     * Object, and callers must cast it.
     */
    public static Object get(FloatProperty floatProperty, Object obj) {
        return floatProperty.get(obj);
    }

    /**
     * The raw Map goes straight to the constructor, so its key and value types are not checked
     * here.
     */
    public static AccessibilityNodeInfo.TouchDelegateInfo newTouchDelegateInfo(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }
}
