package com.garsadex.pocket.expenses.wedgit;

import android.content.Context;

/**
 * The expense type dialog in edit mode: the name field starts with the type's current name.
 */
public class TypeEditDialogBuilderHolder {

    public static class TypeEditDialogBuilder extends TypeDialogBuilderHolder.Builder<TypeEditDialogBuilder> {
        public TypeEditDialogBuilder(Context context) {
            super(context);
        }

        public TypeEditDialogBuilder setName(String name) {
            nameEdit().setText(name);
            if (name != null) {
                nameEdit().setSelection(name.length());
            }
            return this;
        }
    }
}
