/*
 * Callback that receives either a single int or a pair of ints.
 */
package zendenia.tubemate.slide;

public interface IndexCallback
{
	void onValue(int value);
	void onRange(int value1, int value2);
}
