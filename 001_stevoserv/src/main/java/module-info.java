/**
 * Names the application module; it needs only the base and desktop modules.
 */
module StevoServerManager {
	requires java.base;
	requires java.desktop;
}
