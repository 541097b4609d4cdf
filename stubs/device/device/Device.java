/*
 * Stand-in for the phone, which can't be had here: runs the app's MainActivity in Robolectric and
 * stands in for the user. Not part of the app.
 */
package device;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts a Robolectric session (see {@link Session}) that reads commands on standard input.
 */
public class Device {
    /**
     * Arguments: --downloads FOLDER (files put into the app's download folder at start),
     * --media FOLDER (the media store's folder: each sub-folder a bucket).
     */
    public static void main(String[] args) {
        for (int i = 0; i + 1 < args.length; i += 2) {
            System.setProperty("device." + args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
