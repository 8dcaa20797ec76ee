// Stands in for the android.arch.lifecycle 1.1.1 class ViewModel (not served), as the support library calls it.
package android.arch.lifecycle;

public abstract class ViewModel {
    /** Called when the owning store is cleared. */
    protected void onCleared() {
    }
}
