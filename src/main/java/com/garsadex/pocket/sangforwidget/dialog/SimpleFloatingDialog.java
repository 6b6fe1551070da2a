/*
 * FloatingDialog subclass that adds nothing, with a protected constructor that passes a null
 * context.
 */
package com.garsadex.pocket.sangforwidget.dialog;

/**
 * 空的悬浮弹框
 */
public class SimpleFloatingDialog extends FloatingDialog {

    protected SimpleFloatingDialog() {
        super(null);
    }

}
