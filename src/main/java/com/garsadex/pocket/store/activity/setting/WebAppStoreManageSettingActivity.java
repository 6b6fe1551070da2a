/*
 * Lets the user edit the list of web app store entries locally and then save them in one request.
 * The list comes from AppCenterService.getWebAppStoreList through the task with id 101. Adding and
 * editing happen in another screen, started with request codes 1029 and 1028. Its results update
 * the adapter and set changed; deleting an entry that already has a server id also adds that id to
 * deletedIds. The Finish button sends the whole item list plus deletedIds through
 * setWebAppStoreSetting, and Cancel asks for confirmation if changed is set.
 */
package com.garsadex.pocket.store.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.store.adapter.WebAppStoreAdapter;
import com.garsadex.pocket.store.vo.WebAppStoreItemVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.common.FloatingListView;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * web应用，管理设置页面
 */
public class WebAppStoreManageSettingActivity extends BaseActivity implements WebAppStoreAdapter.OnStoreItemActionListener {
    private FloatingListView listView;
    private WebAppStoreAdapter adapter;

    /**
     * Only entries with a serverId above 0 are recorded; entries added in this session and then
     * deleted just disappear from the adapter.
     */
    private List<Long> deletedIds = new ArrayList<>();

    /**
     * Set by addItem, updateItem and removeItem and never cleared within this activity.
     */
    private boolean changed = false;//是否有增加、修改或者删除操作

    @Override
    protected String getLoggingTag() {
        return "WebAppStoreManageSettingActivity";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_web_app_store_manage_setting;
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                TextView.class, R.string.cancel,
                TitleBar.LEFT_MARKER,
                TextView.class, R.string.finish
        };
    }

    @Override
    public String getTitleText() {
        return getString(R.string.web_app_manage_setting_title);
    }

    @Override
    protected void onLeftButtonClick() {
        // Only the positive button has a listener here, and it discards the edits by finishing.
        if (changed) {
            final MoaAlertDialog dialog = new MoaAlertDialog(this, MoaAlertDialog.AlertButtonStyle.TWO);
            dialog.setPositiveText(getString(R.string.yes));
            dialog.setNegativeText(getString(R.string.no));
            dialog.setMessage(getString(R.string.web_app_manage_changed_tip));
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissDialog();
                    finish();
                }
            });
            dialog.showDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onRightButtonClick() {
        // With no edits, Finish closes without contacting the server.
        if (!changed) {
            finish();
        } else {
            showProgress(R.string.submitting);
            // The full current list is sent, not only the changed entries, together with the ids
            // removed.
            AppCenterService.setWebAppStoreSetting(adapter.getItems(), deletedIds, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result, List<Void> results) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (CollectionUtils.isActivityAlive(WebAppStoreManageSettingActivity.this)) {
                                onRefresh();
                                finish();
                            }
                        }
                    });
                }

                @Override
                public void onError(int errCode) {
                    // On failure the activity stays open with its local edits intact.
                    new ErrorMessages().showError(WebAppStoreManageSettingActivity.this, errCode);
                }
            });
        }
    }

    @Override
    public void onResume2() {
        super.onResume2();
        listView = (FloatingListView) findViewById(R.id.listview_main);
        adapter = new WebAppStoreAdapter(this, getImageCache());
        listView.setAdapter(adapter);
        adapter.setListener(this);

        // Registered with ActivityUtils each time onResume2 runs and removed in finish.
        ActivityUtils.addActivity(this);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityUtils.removeActivity(this);
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        dispatchAction(101, 0);
    }

    @Override
    public Object runTask(int what, int arg1, Object... args) {
        // Task id 101 returns the server list; any other id returns an empty list, which
        // onTaskResult ignores.
        return what == 101 ? AppCenterService.getWebAppStoreList() : new ArrayList<WebAppStoreItemVo>();
    }

    @Override
    public void onTaskResult(int what, int arg1, Object result) {
        if (what == 101) {
            List<WebAppStoreItemVo> data = (List<WebAppStoreItemVo>) result;
            adapter.setItems(data);
        }
    }

    @Override
    public void onAddItemClick() {
        List<WebAppStoreItemVo> data = adapter.getItems();
        // At 30 or more entries only a one-button tip is shown. For example, with 29 entries one
        // more may be added, bringing the list to 30, after which the tip appears.
        if (data != null && data.size() >= 30) {
            final MoaAlertDialog dialog = new MoaAlertDialog(this, MoaAlertDialog.AlertButtonStyle.ONE);
            dialog.setMessage(getString(R.string.web_app_manage_max_count_tip));
            dialog.showDialog();
        } else {
            AppRouter.StoreIntents.startWebAppStoreNewOrEdit(this, 1029);
        }
    }

    @Override
    public void onItemEdit(WebAppStoreItemVo vo) {
        AppRouter.StoreIntents.startWebAppStoreNewOrEdit(this, vo, 1028);
    }

    @Override
    public void onItemUpdate(WebAppStoreItemVo vo) {
        // Opens the entry's url through AppRouter's web browser route; the list itself is not
        // changed.
        AppRouter.MiscIntents.startWebBrowser(this, vo.url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1028) {
            if (resultCode == Activity.RESULT_OK) {
                // An edit result either deletes the entry, when extra_is_deleted is true, or
                // replaces it with the returned copy; data is expected to be non-null whenever
                // RESULT_OK is returned.
                WebAppStoreItemVo vo = data.getParcelableExtra("extra_return_data");
                boolean isDeleted = data.getBooleanExtra("extra_is_deleted", false);
                if (isDeleted) {
                    if (vo.serverId > 0) {
                        deletedIds.add(vo.serverId);
                    }
                    removeItem(vo);
                } else {
                    updateItem(vo);
                }
            }
        } else if (requestCode == 1029) {
            if (resultCode == Activity.RESULT_OK) {
                WebAppStoreItemVo vo = data.getParcelableExtra("extra_return_data");
                addItem(vo);
            }
        }
    }

    private void addItem(WebAppStoreItemVo vo) {
        adapter.addItem(vo);
        changed = true;
    }

    private void updateItem(WebAppStoreItemVo vo) {
        adapter.updateItem(vo);
        changed = true;
    }

    private void removeItem(WebAppStoreItemVo vo) {
        adapter.removeItem(vo);
        changed = true;
    }
}
