/*
 * Glide Resource holding one non-null object. Its class is the value's runtime class, its size is
 * a fixed 1, and recycle frees nothing.
 */
package app.resource;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public abstract class BaseResource implements Resource {
    public final Object value;
    public BaseResource(Object val) {
        value=Preconditions.checkNotNull(val);
    }

    @Override
    public Class<?> getResourceClass() {
        return value.getClass();
    }

    @Override
    public final Object get() {
        return value;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
    }
}
