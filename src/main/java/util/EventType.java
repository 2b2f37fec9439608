package util;

/**
 * What EventDispatcher posts.
 */
public enum EventType {
    /**
     * The user earned ad removal.
     */
    SETTINGS_REMOVE_ADS_SUCCESS
}
