/*
 * Declares a single-method listener receiving a result key and its Bundle.
 */
package app.events;

import android.os.Bundle;

public interface ResultCallback {
    public void onResult(String resultKey, Bundle result);
}
