/*
 * Declares a single-method listener receiving an event name with its Bundle.
 */
package app.events;

import android.os.Bundle;

public interface EventCallback {
    public void onEvent(String eventName, Bundle bundle);
}
