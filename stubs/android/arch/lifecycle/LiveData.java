// Stands in for the android.arch.lifecycle 1.1.1 class LiveData (not served), as the support library calls it.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** A value whose observers hear each change while their owner is started. */
public abstract class LiveData<T> {
    private final LinkedHashMap<Observer<T>, ObserverWrapper> mObservers = new LinkedHashMap<>();
    private int mActiveCount;
    private int mVersion;
    private T mData;

    public void observe(LifecycleOwner owner, Observer<T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        ObserverWrapper wrapper = new ObserverWrapper(owner, observer);
        if (mObservers.put(observer, wrapper) == null) {
            owner.getLifecycle().addObserver(wrapper);
        }
    }

    public void removeObserver(Observer<T> observer) {
        ObserverWrapper wrapper = mObservers.remove(observer);
        if (wrapper != null) {
            wrapper.mOwner.getLifecycle().removeObserver(wrapper);
            wrapper.setActive(false);
        }
    }

    public boolean hasActiveObservers() {
        return mActiveCount > 0;
    }

    public T getValue() {
        return mData;
    }

    /** Sets the value on the main thread later. */
    protected void postValue(T value) {
        // Each post here is delivered on its own. The library keeps only the latest pending value,
        // so several posts made before the main thread runs give a single change there.
        new Handler(Looper.getMainLooper()).post(() -> setValue(value));
    }

    /**
     * There is no main-thread check here, unlike the library, which throws when setValue runs on
     * another thread.
     */
    protected void setValue(T value) {
        mVersion++;
        mData = value;
        for (ObserverWrapper wrapper : new ArrayList<>(mObservers.values())) {
            wrapper.dispatch();
        }
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    private class ObserverWrapper implements GenericLifecycleObserver {
        final LifecycleOwner mOwner;
        final Observer<T> mObserver;
        boolean mActive;
        int mLastVersion;

        ObserverWrapper(LifecycleOwner owner, Observer<T> observer) {
            mOwner = owner;
            mObserver = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = mOwner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                removeObserver(mObserver);
            } else {
                setActive(state.isAtLeast(Lifecycle.State.STARTED));
            }
        }

        void setActive(boolean active) {
            if (active == mActive) {
                return;
            }
            mActive = active;
            mActiveCount += active ? 1 : -1;
            if (active && mActiveCount == 1) {
                onActive();
            } else if (!active && mActiveCount == 0) {
                onInactive();
            }
            dispatch();
        }

        void dispatch() {
            if (mActive && mLastVersion < mVersion) {
                mLastVersion = mVersion;
                mObserver.onChanged(mData);
            }
        }
    }
}
