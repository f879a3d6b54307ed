/*
 * Static helpers for the Robolectric scene and rule tests that extend this class. The JUnit class
 * hooks run the local cloud server around all of a subclass's tests. openMenu, next and pick move
 * through screens by replaying the intents that activities start, while call and udid query the
 * server over HTTP to read or change its state directly.
 */
package hk.com.quavonex.netzhome;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import hk.com.quavonex.netzhome.Activity.MenuActivity;
import stub.cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/** Base of the scene and rule tests: the cloud stand-in for the class, the menu after logging in, the device chooser,
 *  and the stand-in's state as the seeded user (userId 1001). */
public abstract class SceneRuleHost {

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
    }

    /** Logs the seeded user in and starts the menu that the login screen opens. */
    public static MenuActivity openMenu() throws Exception {
        Activity login = TestHost.logIn("demo@example.com", "demo1234");
        // A one-element array lets the lambda store the intent, since a lambda may capture only
        // effectively final locals.
        Intent[] menu = new Intent[1];
        TestHost.waitFor(() -> {
            // Each getNextStartedActivity call consumes one intent, so this drains everything the
            // login screen started and keeps the last menu intent seen.
            for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(MenuActivity.class.getName())) menu[0] = i;
            return menu[0] != null;
        });
        return Robolectric.buildActivity(MenuActivity.class, menu[0]).setup().get();
    }

    /** Builds and shows the screen that from started last (the next started activity of that class). */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Intents started before the wanted one are consumed and dropped; with no match the queue
        // ends empty and the test fails.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()))
                return Robolectric.buildActivity(screen, i).setup().get();
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** Taps the device with this name once the device chooser lists it. */
    public static void pick(Activity chooser, String device) throws Exception {
        View[] row = new View[1];
        // find runs again after each looper step of waitFor, so the row may appear once the list
        // loads; waitFor fails the test after 30 seconds.
        TestHost.waitFor(() -> (row[0] = find(chooser.findViewById(android.R.id.content), device)) != null);
        row[0].performClick();
    }

    /**
     * Depth-first search for a shown title view whose text equals title exactly; returns its
     * parent, the row that pick clicks, or null. Hidden views are skipped.
     */
    private static View find(View v, String title) {
        if (v instanceof TextView && v.getId() == R.id.add_device_to_group_title && v.isShown()
                && ((TextView) v).getText().toString().equals(title))
            return (View) v.getParent();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), title);
                if (found != null) return found;
            }
        return null;
    }

    /** POSTs the name/value pairs to path and returns the answer's resData as JSON text. */
    public static String call(String path, String... nameValues) throws Exception {
        // Values are URL-encoded but names are not; an odd number of nameValues throws
        // ArrayIndexOutOfBoundsException on the missing value.
        StringBuilder form = new StringBuilder("userId=1001");
        for (int i = 0; i < nameValues.length; i += 2)
            form.append('&').append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + CloudServer.port() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing the body with doOutput set turns the request into a POST.
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
        org.json.JSONObject answer = new org.json.JSONObject(out.toString("UTF-8"));
        // Any resCode other than "200" fails the test with the path and the whole answer.
        if (!answer.getString("resCode").equals("200")) throw new AssertionError(path + ": " + answer);
        return answer.get("resData").toString();
    }

    /** The user_device_id of the seeded device with this title. */
    public static String udid(String title) throws Exception {
        // Returns the first device of user 1001 whose title matches exactly, so a later duplicate
        // title is never found.
        org.json.JSONArray list = new org.json.JSONArray(call("smart/device/deviceList"));
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString("title").equals(title)) return list.getJSONObject(i).getString("user_device_id");
        throw new AssertionError("no device " + title);
    }
}
