/*
 * Contract for saving state into a Bundle and restoring it from one, both given the same String
 * prefix.
 */
package com.garsadex.pocket.uin.widget.forms;

import android.os.Bundle;

public interface StateSaveable {
    public void save(String prefix, Bundle status);

    public void restore(String prefix, Bundle status);

}
