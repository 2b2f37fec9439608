package util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Background work of the gallery (scanning and deleting files), one task at a time in the order
 * given; results go back to the main thread through runOnUiThread.
 */
public final class AppExecutors {

    public static final Executor executor = Executors.newSingleThreadExecutor();
}
