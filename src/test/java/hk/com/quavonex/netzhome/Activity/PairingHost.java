package hk.com.quavonex.netzhome.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;

import static hk.com.quavonex.netzhome.TestHost.logIn;
import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** For the pairing tests: the menu on its devices tab after logging in, the phone's Wi-Fi, following started screens. */
final class PairingHost {

    private PairingHost() {
    }

    /** Logs in as the seeded user and opens the devices tab of the menu. */
    static ActivityController<MenuActivity> menuOnDevicesTab() throws Exception {
        Activity login = logIn("demo@example.com", "demo1234");
        Intent[] menu = new Intent[1];
        waitFor(() -> (menu[0] = next(login, MenuActivity.class)) != null);
        ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class, menu[0]).setup();
        c.get().findViewById(R.id.menu_device_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static WifiInfo wifi;

    /** The phone is connected to the Wi-Fi ssid, whose access point is bssid, with the address ip; each context
     *  has its own WifiManager: the application's, the given screens' and those clickTo builds learn it. */
    static void joinWifi(String ssid, String bssid, String ip, Activity... screens) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf(wifi).setBSSID(bssid);
        shadowOf(wifi).setInetAddress(InetAddress.getByName(ip));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        for (Activity a : screens) shadowOf(a.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
    }

    /** Clicks the view and builds the screen it starts. */
    static <T extends Activity> T clickTo(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        Intent i = next(from, screen);
        if (i == null) throw new AssertionError(screen.getSimpleName() + " not started");
        return build(screen, i);
    }

    static <T extends Activity> T build(Class<T> screen, Intent i) {
        ActivityController<T> c = Robolectric.buildActivity(screen, i);
        if (wifi != null) shadowOf(c.get().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        return c.setup().get();
    }

    /** The next started intent for the screen, skipping others; null when none. */
    static Intent next(Activity from, Class<?> screen) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        return null;
    }

    /** Lets the fake clock run a second at a time (real time for the stand-ins) until the condition holds. */
    static void runClockUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            return condition.getAsBoolean();
        });
    }

    /** Brings the menu back to the front and waits until its device list (what the devices tab shows) has the device. */
    static void menuLists(ActivityController<MenuActivity> menu, String deviceId) throws InterruptedException {
        menu.pause().resume();
        runClockUntil(() -> DeviceManager.getSharedManager().getDeviceByID(deviceId) != null);
    }
}
