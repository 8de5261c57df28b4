/*
 * A final class with no members, holding no state or behavior.
 */
package zendenia.ui;

public final class Placeholder {
	
}
