/*
 * A main-looper Handler that holds its referent weakly, so getReferent returns null once the
 * referent has been collected.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class WeakRefHandler<T> extends Handler {
    private final WeakReference<T> reference;

    public WeakRefHandler(T referent) {
        super(Looper.getMainLooper());
        reference = new WeakReference<>(referent);
    }

    public T getReferent() {
        return reference.get();
    }
}
