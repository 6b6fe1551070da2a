/*
 * Callback reporting progress as a current value out of a total.
 */
package com.garsadex.pocket.main.activity2;

public interface ProgressListener {
    void onProgress(int current, int total);
}
