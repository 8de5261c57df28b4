/*
 * An interface with no methods, so implementing it adds no behavior.
 */
package zendenia.ui;

public interface Marker {

}
