package com.garsadex.pocket.utils;

/**
 * A loading {@link BackgroundTask}: subclasses override runInBackground and the result hooks.
 */
public abstract class AsyncLoadTask<Params, Progress, Result> extends BackgroundTask<Params, Progress, Result> {
}
