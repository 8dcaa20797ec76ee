// Stands in for the android.arch.lifecycle 1.1.1 class Observer (not served), as the support library calls it.
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
