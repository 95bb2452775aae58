/*
 * Empties each list as listPool takes it back, so reused lists start without old elements.
 */
package com.bumptech.glide.util.pool;

import android.support.annotation.NonNull;

import java.util.List;

final class ListResetter implements FactoryPools.Resetter {
    ListResetter() {
    }

    @Override
    public final void reset(@NonNull Object object) {
        ((List) object).clear();
    }
}
