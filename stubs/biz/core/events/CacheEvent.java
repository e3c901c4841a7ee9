/*
 * Stand-in for the event type of the outside billing SDK, which can't be had here: only what the
 * app uses. See README, "Stand-ins".
 */
package biz.core.events;

/**
 * An event that the SDK hands to a cache; a billing response is one.
 */
public class CacheEvent {
}
