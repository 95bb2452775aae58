/*
 * Supplies listPool with a new empty ArrayList whenever the pool has no idle list.
 */
package com.bumptech.glide.util.pool;

import android.support.annotation.NonNull;

import java.util.ArrayList;

final class ListFactory implements FactoryPools.Factory {
    ListFactory() {
    }

    @Override
    @NonNull
    public final Object create() {
        return new ArrayList();
    }
}
