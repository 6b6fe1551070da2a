/*
 * A single-select screen whose options come from a Serializable loader in the intent. The loader
 * is either a DataLoader or a LoadListener, and ListenerLoader adapts the latter so the rest of
 * the class sees one DataLoader. loadData starts it with loadCallback, whose methods move to the
 * UI thread before touching views. A failure shows a tap-to-retry view; retry hides it and calls
 * the loader's retry. finish cancels the loader. Final and local results both reach onDataLoaded,
 * but only the final one runs onRefresh first.
 */
package com.garsadex.pocket.uin.common;

import android.content.Intent;
import android.view.View;

import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.ArrayList;

public class LoadSingleSelectActivity extends SingleSelectActivity implements View.OnClickListener {
    /**
     * Implementations here post their work to the UI thread, so a loader may report from any
     * thread.
     */
    public static interface LoadCallback extends Serializable {
        public void onLoadStarted();

        public void onLoadFinished(final ArrayList<Serializable> data);

        public void onLoadFailed(int code);

        public void onDataLoaded(final ArrayList<Serializable> data);
    }

    public static interface DataLoader extends Serializable {

        public void load(final LoadCallback callback);

        public void retry(final LoadCallback callback);

        public void cancel();
    }

    /** What a LoadListener reports its progress to; the same steps as LoadCallback. */
    public static interface LoadResult {
        public void showLoading();

        public void onLoaded(ArrayList<Serializable> data);

        public void onLocalLoaded(ArrayList<Serializable> data);

        public void onFailed(int code);
    }

    /** A loader in listener form: started, reloaded on retry, released when the screen closes. */
    public static interface LoadListener extends Serializable {
        public void onStart(LoadResult result);

        public void onReload(LoadResult result);

        public void onRelease();
    }

    /** Lets a LoadListener be given in place of a DataLoader. */
    private static class ListenerLoader implements DataLoader {
        private final LoadListener listener;

        ListenerLoader(LoadListener listener) {
            this.listener = listener;
        }

        /**
         * Maps each LoadResult step to its LoadCallback counterpart: showLoading to onLoadStarted,
         * onLoaded to onLoadFinished, onLocalLoaded to onDataLoaded, and onFailed to onLoadFailed.
         * A new wrapper is made for each load or retry.
         */
        private static LoadResult wrap(final LoadCallback callback) {
            return new LoadResult() {
                public void showLoading() {
                    callback.onLoadStarted();
                }

                public void onLoaded(ArrayList<Serializable> data) {
                    callback.onLoadFinished(data);
                }

                public void onLocalLoaded(ArrayList<Serializable> data) {
                    callback.onDataLoaded(data);
                }

                public void onFailed(int code) {
                    callback.onLoadFailed(code);
                }
            };
        }

        public void load(LoadCallback callback) {
            listener.onStart(wrap(callback));
        }

        public void retry(LoadCallback callback) {
            listener.onReload(wrap(callback));
        }

        public void cancel() {
            listener.onRelease();
        }
    }

    /**
     * The first load and every retry share this one callback.
     */
    private LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void onLoadStarted() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showError("");
                }
            });
        }

        @Override
        public void onLoadFinished(final ArrayList<Serializable> data) {
            // A null result is dropped without touching the screen.
            if (data != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                        LoadSingleSelectActivity.this.onDataLoaded(data);
                    }
                });
            }
        }

        // The failure code is not used here. The retry view is shown after the refresh state is
        // ended.
        @Override
        public void onLoadFailed(int code) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                    retryView.setVisibility(View.VISIBLE);
                }
            });
        }

        // Local results are shown without calling onRefresh, so the loading state can continue
        // until the final result.
        @Override
        public void onDataLoaded(final ArrayList<Serializable> data) {
            if (data != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadSingleSelectActivity.this.onDataLoaded(data);
                    }
                });
            }
        }
    };
    private DataLoader dataLoader;
    private View retryView;

    @Override
    protected Intent parseIntent(Intent mIntent) {
        super.parseIntent(mIntent);
        Serializable loader = mIntent.getSerializableExtra("extra_data_loader");
        // A LoadListener extra is wrapped. Any other value is cast to DataLoader. A missing extra
        // leaves dataLoader null, so loading, retry and cancel are all skipped.
        dataLoader = loader instanceof LoadListener ? new ListenerLoader((LoadListener) loader) : (DataLoader) loader;
        return mIntent;
    }

    @Override
    public void initData() {
        super.initData();
        // Taps on the retry view come back to this class's onClick.
        retryView = findViewById(R.id.tv_touch_to_retry);
        retryView.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        super.loadData();
        // Runs only after the parent's loadData has run.
        if (dataLoader != null)
            dataLoader.load(loadCallback);
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    /**
     * The loader is cancelled after the parent's finish has run.
     */
    @Override
    public void finish() {
        super.finish();
        if (dataLoader != null) {
            dataLoader.cancel();
        }
    }

    /**
     * Hides the retry view before asking the loader to retry, and does nothing without a loader.
     */
    private void retry() {
        if (dataLoader != null) {
            retryView.setVisibility(View.GONE);
            showError("");
            dataLoader.retry(loadCallback);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_touch_to_retry:
                retry();
                break;
            default:
                // Every other id is left to the parent's handling.
                super.onClick(v);
                break;
        }
    }
}
