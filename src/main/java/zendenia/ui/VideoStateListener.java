/*
 * An interface with no methods; VideoChromeClient exposes a public field of this type.
 */
package zendenia.ui;

public interface VideoStateListener {

}
