// Stand-in for Fabric API's Event (not Fabric's code): the listeners in the order registered.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** Calls each listener, as the stand-in client fires the event. */
    public void fire(Consumer<T> call) {
        listeners.forEach(call);
    }
}
