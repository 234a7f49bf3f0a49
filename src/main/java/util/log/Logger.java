package util.log;

import timber.log.Timber;

/**
 * The log calls of the data tasks, handed on to Timber.
 */
public class Logger {
    public static void log(String format, Object... args) {
        Timber.i(format, args);
    }

    public static void error(Throwable t) {
        Timber.e(t);
    }
}
