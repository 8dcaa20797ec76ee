// Stands in for the android.arch.lifecycle 1.1.1 class MutableLiveData (not served), as the support library calls it.
package android.arch.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
