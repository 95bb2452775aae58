/*
 * Wraps an Android support-library pool so that acquire falls back to a Factory whenever no idle
 * object is available. A FactoryPool first asks the inner pool, then builds a new object if
 * needed. On release it marks Poolable objects as recycled through their StateVerifier, runs the
 * Resetter, and hands the object back to the inner pool. The public create methods pick either a
 * synchronized pool of a given size or an unsynchronized pool of 150, both with a Resetter that
 * does nothing. listPool pairs a synchronized pool of 20 with a factory that makes ArrayLists and
 * a resetter that clears them.
 */
package com.bumptech.glide.util.pool;

import android.support.annotation.NonNull;
import android.support.v4.util.Pools;
import android.util.Log;

import java.util.List;

public final class FactoryPools {
    /**
     * Shared by every pool made without its own resetter; it keeps no state, so one instance
     * serves all element types.
     */
    private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        @Override
        public final void reset(@NonNull Object object) {
        }
    };

    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Factory<T> factory;
        private final Pools.Pool<T> pool;
        private final Resetter<T> resetter;

        FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public final T acquire() {
            // An empty inner pool returns null, which is the signal to build a fresh instance
            // instead.
            T result = this.pool.acquire();
            if (result == null) {
                result = this.factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    new StringBuilder("Created new ").append(result.getClass());
                }
            }
            // Clears the recycled flag so the new holder's throwIfReleased calls pass, whether the
            // object was reused or newly built.
            if (result instanceof Poolable) {
                ((Poolable) result).getStateHolder().setRecycled(false);
            }
            return result;
        }

        @Override
        public final boolean release(@NonNull T instance) {
            // The flag is set before the reset and before the pool takes the object back, so a
            // caller still holding it fails its throwIfReleased checks from here on.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateHolder().setRecycled(true);
            }
            // The reset runs even when the inner pool is full and refuses the instance; the
            // returned boolean only reports whether it was kept.
            this.resetter.reset(instance);
            return this.pool.release(instance);
        }
    }

    public interface Factory<T> {
        T create();
    }

    public interface Poolable {
        @NonNull
        StateVerifier getStateHolder();
    }

    public interface Resetter<T> {
        void reset(@NonNull T object);
    }

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> create(int size, @NonNull Factory<T> factory) {
        // Thread-safe pool keeping at most size idle instances.
        return create(new Pools.SynchronizedPool(size), factory);
    }

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> create(@NonNull Factory<T> factory) {
        // Support-library SimplePool is not synchronized, so this pool belongs to one thread; it
        // keeps up to 150 idle instances.
        return create(new Pools.SimplePool(150), factory);
    }

    @NonNull
    private static <T extends Poolable> Pools.Pool<T> create(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
        // The double cast lets the one Object-typed no-op resetter serve as Resetter<T>; it never
        // touches the object, so the unchecked cast cannot fail at run time.
        return create(pool, factory, (Resetter<T>) (Resetter<?>) EMPTY_RESETTER);
    }

    @NonNull
    private static <T> Pools.Pool<T> create(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
        return new FactoryPool(pool, factory, resetter);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> listPool() {
        // Lists handed out are empty when first made, and reused ones were cleared by ListResetter
        // when they came back.
        return create(new Pools.SynchronizedPool(20), new ListFactory(), new ListResetter());
    }
}
