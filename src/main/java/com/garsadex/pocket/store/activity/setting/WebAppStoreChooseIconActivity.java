/*
 * Icon picker for a web app. It lays out a four-column grid, fills it with the icon attachments
 * returned by AppCenterService.getWebAppIconList, and hands the adapter the URL that came in as
 * extra_selected. Picking an icon ends the screen with RESULT_OK and the chosen Attachment under
 * extra_return_data. The BaseActivity hooks split the work: parseIntentExtras reads the extra,
 * onResume2 builds the grid and adapter, onLoadFinished2 attaches the click listener and
 * refreshData loads the list.
 */
package com.garsadex.pocket.store.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;

import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.recyclerview.DividerGridItemDecoration;
import com.garsadex.pocket.store.adapter.IconPickerAdapter;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * web应用，选择图标
 */
public class WebAppStoreChooseIconActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private IconPickerAdapter adapter;
    /**
     * Passed to the adapter in onResume2, so it only takes effect if parseIntentExtras has run by
     * then; null when the extra is absent.
     */
    private String selectedIconUrl;

    @Override
    protected String getLoggingTag() {
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_web_app_store_choose_icon;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.web_app_choose_icon_title);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn};
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        selectedIconUrl = intent.getStringExtra("extra_selected");
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_main);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4,
                GridLayoutManager.VERTICAL, false));
        // Each cell is a quarter of the display width, to match the four grid columns; for
        // example, a 1080 px wide display gives 270 px cells.
        adapter = new IconPickerAdapter(this, getImageCache(), getWindowManager().getDefaultDisplay().getWidth() / 4, 4, selectedIconUrl);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        adapter.setSelectListener(new IconPickerAdapter.OnIconClickListener() {
            @Override
            public void onIconClick(Attachment attachment) {
                Intent intent = new Intent();
                // The cast picks the Parcelable overload of putExtra, so Attachment must be
                // Parcelable for this to run.
                intent.putExtra("extra_return_data", (Parcelable) attachment);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        showLoadingView();
        AppCenterService.getWebAppIconList(new ResultCallback<Attachment>() {
            @Override
            public void onSuccess(Attachment result, final List<Attachment> results) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list arrives through a callback and is posted to the UI thread; it
                        // is applied only if the activity is still alive by then.
                        if (CollectionUtils.isActivityAlive(WebAppStoreChooseIconActivity.this)) {
                            showRefreshView();
                            adapter.setAttachments(results);
                        }
                    }
                });
            }

            @Override
            public void onError(int errCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (CollectionUtils.isActivityAlive(WebAppStoreChooseIconActivity.this)) {
                            showRefreshView();
                            // On failure the adapter is not touched, so the grid keeps its current
                            // icons.
                            setProgressVisible(true);
                        }
                    }
                });
            }
        });
    }
}
