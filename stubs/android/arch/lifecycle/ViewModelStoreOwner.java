// Stands in for the android.arch.lifecycle 1.1.1 class ViewModelStoreOwner (not served), as the support library calls it.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
