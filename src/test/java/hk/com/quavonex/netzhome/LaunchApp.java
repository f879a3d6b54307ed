/*
 * Runs as a Robolectric test but serves as a start scenario. startLauncher resolves the activity
 * declared for MAIN/LAUNCHER, builds it with the matching intent and lets four seconds of
 * main-looper time pass. launch then prints the visible view tree. Other tests call startLauncher
 * to get a freshly started first screen.
 */
package hk.com.quavonex.netzhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;

/** Not a unit test (no *Test suffix): the start scenario that Launcher runs. Starts the launcher activity that the
 *  manifest declares, as Android does, lets its opening animation run, and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Activity activity = startLauncher();
        System.out.println("Started " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    /** Resolves MAIN/LAUNCHER through the package manager, builds that activity and runs its first seconds. */
    public static Activity startLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        // An empty result means no activity here matches the MAIN/LAUNCHER intent.
        if (found.isEmpty()) throw new IllegalStateException("the manifest declares no launcher");
        // If several activities match, the first one returned is started.
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // Setting the class makes the intent explicit, so the activity sees the same component it
        // was resolved to.
        main.setClassName(context, cls.getName());
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // Four seconds of looper time lets delayed work such as the opening animation run. Screens
        // started during that time are only queued and are not returned here.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return activity;
    }

    private static void print(View v, String indent) {
        // A view that is GONE or INVISIBLE is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        String text = "";
        // EditText is tested before TextView because it is a subclass. Its hint is printed in
        // brackets, followed by its text.
        if (v instanceof EditText) text = " [" + ((EditText) v).getHint() + "] " + ((EditText) v).getText();
        else if (v instanceof TextView) text = " \"" + ((TextView) v).getText() + "\"";
        // Views with no text print nothing, but their children are still visited. Each level adds
        // two spaces of indent.
        if (!text.isEmpty()) System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
