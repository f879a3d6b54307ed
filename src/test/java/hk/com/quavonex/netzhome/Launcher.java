/*
 * Runs the given JUnit classes, or LaunchApp when no argument is given, with an AndroidHost
 * listener attached. It prints every failure with its stack trace, then a pass/fail count, and
 * exits with status 0 only when all tests passed.
 */
package hk.com.quavonex.netzhome;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stub.host.AndroidHost;

/** Starts the app under Robolectric, its host here: runs a scenario class (LaunchApp unless named) through JUnit. */
public class Launcher {
    public static void main(String[] args) throws Exception {
        // A value passed with -D is kept; the default false applies only when the property is
        // absent.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Class<?>[] classes;
        if (args.length == 0) {
            classes = new Class<?>[] {LaunchApp.class};
        } else {
            classes = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) classes[i] = Class.forName(args[i]);
        }
        JUnitCore junit = new JUnitCore();
        junit.addListener(new AndroidHost());
        Result result = junit.run(classes);
        for (Failure f : result.getFailures()) {
            System.out.println(f.toString());
            System.out.println(f.getTrace());
        }
        // Passed is run minus failed: 7 run with 2 failures prints "5 passed, 2 failed".
        System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, " + result.getFailureCount() + " failed");
        // Robolectric leaves a non-daemon main-looper thread: exit explicitly or the JVM (and exec:java) never ends
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
