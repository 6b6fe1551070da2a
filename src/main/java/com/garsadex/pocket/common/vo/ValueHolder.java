package com.garsadex.pocket.common.vo;

/**
 * Equality needs the same runtime subclass and equal values; hashCode is derived from the value.
 */
public abstract class ValueHolder<P> {
    public P value;

    public P getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ValueHolder<?> that = (ValueHolder<?>) o;

        if (value != null ? !value.equals(that.value) : that.value != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
