/*
 * Keeps one shared list of listeners and calls each, on the posting thread, for every event posted
 * while it is registered.
 */
package event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util.EventType;

/**
 * The app's event bus: whatever registers a listener hears every event posted after.
 */
public final class EventDispatcher {

    public interface Listener {
        void onEvent(EventType type);
    }

    private static final EventDispatcher instance = new EventDispatcher();

    /**
     * A copy-on-write list, so a listener can register or unregister during post without
     * disturbing the loop in progress.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void register(Listener listener) {
        listeners.add(listener);
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void post(EventType type) {
        for (Listener listener : listeners) {
            listener.onEvent(type);
        }
    }
}
