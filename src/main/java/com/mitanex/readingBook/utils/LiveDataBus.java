/*
 * Event bus made of one LiveData per string key, created on first request and shared by everyone
 * who asks for that key. Values set before an observer subscribes are not delivered to it. observe
 * does this by raising the new wrapper's version by reflection. observeForever does it by wrapping
 * the observer, and the wrapper drops the dispatch made while observeForever is still registering.
 */
package com.mitanex.readingBook.utils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@SuppressWarnings("all")
public class LiveDataBus {
    /**
     * Maps each key to its LiveData. Entries are never removed, so a key keeps its last value for
     * the life of the process.
     */
    private final Map<String, MutableLiveData<Object>> bus;

    private LiveDataBus() {
        this.bus = new HashMap();
    }

    public static LiveDataBus get() {
        return LiveDataBus.SingletonHolder.INSTANCE;
    }

    public MutableLiveData<Object> with(String key) {
        return this.with(key, Object.class);
    }

    /**
     * type only selects the generic return type and is never checked. Two callers using the same
     * key with different types share one instance.
     */
    public <T> MutableLiveData<T> with(String key, Class<T> type) {
        if (!this.bus.containsKey(key)) {
            this.bus.put(key, new LiveDataBus.VersionLiveData());
        }

        return (MutableLiveData) this.bus.get(key);
    }

    private static final class SingletonHolder {
        private static final LiveDataBus INSTANCE = new LiveDataBus();

        private SingletonHolder() {
        }
    }

    private static class ObserverWrapper<T> implements Observer<T> {
        private Observer<T> observer;

        public ObserverWrapper(Observer<T> observer) {
            this.observer = observer;
        }

        // True while LiveData.observeForever is dispatching the initial value
        private boolean isCallOnObserve() {
            // Scans the current call stack for LiveData.observeForever. The initial dispatch
            // happens inside that method, while later setValue dispatches do not.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            if (stackTrace != null && stackTrace.length > 0) {
                StackTraceElement[] elements = stackTrace;
                int length = stackTrace.length;

                for(int i = 0; i < length; ++i) {
                    StackTraceElement element = elements[i];
                    if ("androidx.lifecycle.LiveData".equals(element.getClassName()) && "observeForever".equals(element.getMethodName())) {
                        return true;
                    }
                }
            }

            return false;
        }

        @Override
        public void onChanged(T t) {
            // While observeForever is still registering, the value is dropped. Every later change
            // is passed through to the wrapped observer.
            if (this.observer != null && this.isCallOnObserve()) {
            } else {
                this.observer.onChanged(t);
            }
        }
    }

    private static class VersionLiveData<T> extends MutableLiveData<T> {
        /**
         * Maps each caller's observer to its wrapper. Registering the same observer twice reuses
         * the same wrapper, and removeObserver can find the wrapper that LiveData actually holds.
         */
        private Map<Observer, Observer> observerMap;

        private VersionLiveData() {
            this.observerMap = new HashMap();
        }

        // Aligns the observer wrapper's last version with the current one so no sticky value is delivered
        private void hook(Observer<? super T> observer) throws Exception {
            // Reaches into LiveData's private observer map to get the wrapper it just created for
            // this observer.
            Field mObserver = LiveData.class.getDeclaredField("mObservers");
            mObserver.setAccessible(true);
            Object mObservers = mObserver.get(this);
            Method get = mObservers.getClass().getDeclaredMethod("get", Object.class);
            get.setAccessible(true);
            // The internal map's get returns an entry rather than the value, so the wrapper is
            // taken from that entry.
            Object objectWrapperEntry = get.invoke(mObservers, observer);
            Object objectWrapper = null;
            if (objectWrapperEntry instanceof Map.Entry) {
                objectWrapper = ((Map.Entry)objectWrapperEntry).getValue();
            }

            Objects.requireNonNull(objectWrapper, "Wrapper can not be null!");
            // The lifecycle-bound wrapper's superclass is the one that declares mLastVersion.
            Class<?> wrapperClass = objectWrapper.getClass().getSuperclass();
            Field mLastVersion = wrapperClass.getDeclaredField("mLastVersion");
            mLastVersion.setAccessible(true);
            Field mVersion = LiveData.class.getDeclaredField("mVersion");
            mVersion.setAccessible(true);
            Object mVersionValue = mVersion.get(this);
            // A fresh wrapper starts below the current version, so LiveData would replay the
            // stored value. Copying mVersion into it, e.g. 3 after three updates, makes the two
            // equal. Only the next setValue, at version 4, then reaches the observer.
            mLastVersion.set(objectWrapper, mVersionValue);
        }

        @Override
        public void observe(LifecycleOwner owner, Observer<? super T> observer) {
            super.observe(owner, observer);

            try {
                // If reflection fails, the observer stays registered and receives the stored
                // value, as with a normal LiveData.
                this.hook(observer);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void observeForever(Observer<? super T> observer) {
            if (!this.observerMap.containsKey(observer)) {
                this.observerMap.put(observer, new LiveDataBus.ObserverWrapper(observer));
            }

            // LiveData only ever sees the wrapper, never the caller's observer.
            super.observeForever(this.observerMap.get(observer));
        }

        @Override
        public void removeObserver(Observer<? super T> observer) {
            if (this.observerMap.containsKey(observer)) {
                // Swaps in the wrapper that was registered, because removing the caller's own
                // observer would not match anything.
                observer = this.observerMap.remove(observer);
            }

            super.removeObserver(observer);
        }
    }
}
