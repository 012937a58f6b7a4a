/*
 * Marks whether a design's assets are bundled resources or fetched online.
 */
package nl.zaltevo.timestables3.model;

public enum DesignType {
    INTERNAL,
    ONLINE
}
