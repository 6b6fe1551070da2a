/*
 * Holds one process-wide boolean flag, initially false, in a static AtomicBoolean.
 */
package com.garsadex.pocket.IM;

import java.util.concurrent.atomic.AtomicBoolean;

public class ChatFlags {

    public static AtomicBoolean active = new AtomicBoolean(false);
}
