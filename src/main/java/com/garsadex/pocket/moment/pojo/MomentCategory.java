/*
 * A moment label that is compared, hashed and shown by its text alone. Two labels with equal text,
 * or both with null text, are equal. string() and toString return the text itself, which may be
 * null.
 */
package com.garsadex.pocket.moment.pojo;

import com.garsadex.pocket.common.StringValue;

/**
 * A label (category) a moment can carry; equal when the label texts are equal.
 */
public class MomentCategory implements StringValue {
    private static final long serialVersionUID = 1L;

    public String category;

    public MomentCategory() {
    }

    public MomentCategory(String category) {
        this.category = category;
    }

    @Override
    public String string() {
        return category;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MomentCategory)) {
            return false;
        }
        String other = ((MomentCategory) o).category;
        // A null text equals only another null text.
        return category == null ? other == null : category.equals(other);
    }

    @Override
    public int hashCode() {
        // Uses 0 for a null text, which agrees with equals.
        return category == null ? 0 : category.hashCode();
    }

    @Override
    public String toString() {
        return category;
    }
}
