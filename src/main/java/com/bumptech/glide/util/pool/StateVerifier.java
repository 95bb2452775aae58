/*
 * Tracks whether a pooled object has been handed back. FactoryPool flips the flag through the
 * package-private setRecycled, and the object's own code calls throwIfReleased to fail fast when
 * it is used after release.
 */
package com.bumptech.glide.util.pool;

public abstract class StateVerifier {

    private static final class DefaultStateVerifier extends StateVerifier {
        /**
         * Volatile so a release on one thread is seen by throwIfReleased on another.
         */
        private volatile boolean isReleased;

        public DefaultStateVerifier() {
            super();
        }

        @Override
        public final void throwIfReleased() {
            if (this.isReleased) {
                throw new IllegalStateException("Already released");
            }
        }

        @Override
        public final void setRecycled(boolean isRecycled) {
            this.isReleased = isRecycled;
        }
    }

    public static StateVerifier newInstance() {
        return new DefaultStateVerifier();
    }

    abstract void setRecycled(boolean isRecycled);

    public abstract void throwIfReleased();

    /**
     * Private constructor limits subclasses to the nested default, which is created only through
     * newInstance.
     */
    private StateVerifier() {
    }
}
