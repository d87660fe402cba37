/*
 * Configuration type with no fields; instances carry no settings.
 */
package app.model;

public class CrashConfig {
}
