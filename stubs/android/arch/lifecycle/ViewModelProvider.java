// Stands in for the android.arch.lifecycle 1.1.1 class ViewModelProvider (not served), as the support library calls it.
package android.arch.lifecycle;

public class ViewModelProvider {
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final ViewModelStore mViewModelStore;
    private final Factory mFactory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        mViewModelStore = store;
        mFactory = factory;
    }

    /** Returns the store's ViewModel of this class, created by the factory on first use. */
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        // Local and anonymous classes get a key ending in "null" here; the library throws for
        // them.
        String key = "android.arch.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.getCanonicalName();
        ViewModel viewModel = mViewModelStore.get(key);
        if (!modelClass.isInstance(viewModel)) {
            viewModel = mFactory.create(modelClass);
            mViewModelStore.put(key, viewModel);
        }
        return (T) viewModel;
    }
}
