/*
 * Listener interface declaring no methods, so implementing it requires nothing.
 */
package app.model;

public interface CrashListener {
}
