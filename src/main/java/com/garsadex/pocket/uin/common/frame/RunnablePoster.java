/*
 * A single-method contract for handing a Runnable to an implementer.
 */
package com.garsadex.pocket.uin.common.frame;

public interface RunnablePoster {
    public void post(Runnable runnable);
}
