/*
 * Exposes a task's status and progress; NativeEngine reads it through its static listener.
 */
package zendenia.tubemate;

public interface TaskStatus{
    public int getStatus();
    public int getProgress();
}
