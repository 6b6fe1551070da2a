/*
 * Holds one process-wide AtomicBoolean flag, true at startup, readable and settable from any
 * thread.
 */
package com.garsadex.pocket.IM.handler;

import java.util.concurrent.atomic.AtomicBoolean;

public class SwitchHolder {

    public static final AtomicBoolean enabled = new AtomicBoolean(true);
}
