/*
 * Only java.vm.name is changed; every other system property still reports the host JVM.
 */
package stub.host;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Part of the Robolectric host device: before any scenario or test runs, the JVM names itself as
 * Android's VM does, so that libraries which look for Android that way behave as on a phone (Retrofit
 * then delivers its callbacks on the main thread). The JVM ignores -Djava.vm.name on its command line,
 * so it is set here; surefire and the Launcher both register this listener.
 */
public class AndroidHost extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        System.setProperty("java.vm.name", "Dalvik");
    }
}
