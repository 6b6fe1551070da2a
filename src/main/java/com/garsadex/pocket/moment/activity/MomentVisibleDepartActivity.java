/*
 * Shows which departments a moment is visible to. It reads department ids from the "moment_depart"
 * long-array extra and asks GroupService2 to load the matching groups. It then writes their names
 * into one text view, joined by "、". Results are applied on the UI thread: an error becomes a
 * centered toast, and an empty result leaves the text unchanged. The only handled click is the
 * title bar's left view, which closes the page.
 */
package com.garsadex.pocket.moment.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 同事圈可见部门列表.
 */
public class MomentVisibleDepartActivity extends BaseImageCacheActivity implements View.OnClickListener {

    /**
     * 部门id列表
     */
    private List<Long> departIds;

    private TextView departsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visible_depart);
        // The list must exist before readDepartIds fills it.
        departIds = new ArrayList<Long>();
        readDepartIds();
        initTitleBar();
        // departsText must be found before loadDepartNames, whose callback writes into it.
        departsText = (TextView) findViewById(R.id.txt_departs);
        loadDepartNames();
    }

    public void readDepartIds() {
        // The caller must supply a long array under "moment_depart", since the loop reads it
        // directly. Each id is boxed into departIds in the same order.
        long[] ids = getIntent().getLongArrayExtra("moment_depart");
        for (long id : ids) {
            departIds.add(id);
        }
    }

    public void initTitleBar() {
        // A tap on the left title view arrives in onClick as view_title_left and closes the page.
        TitleBar.create(this, this, this, this, R.string.moment_visible_range, this, ImageButton.class,
                R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
    }

    public void loadDepartNames() {
        new GroupService2().loadGroups(departIds, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                // View updates are posted to the UI thread because the service callback is not
                // assumed to run there.
                MomentVisibleDepartActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (info.error) {
                            showCenterToast(new ErrorMessages().getErrorMessage(MomentVisibleDepartActivity.this, info.errorCode));
                        } else {
                            try {
                                List groups = info.dataList;
                                // With a null or empty list the text view keeps whatever it showed
                                // before.
                                if (CollectionUtils.isNotEmpty(groups)) {
                                    StringBuilder builder = new StringBuilder();
                                    // A separator follows every entry except the one at the last
                                    // index, so groups [A, B, C] give "A、B、C". A null entry adds
                                    // neither a name nor a separator.
                                    for (int i = 0; i < groups.size(); i++) {
                                        Group group = (Group) groups.get(i);
                                        if (group != null) {
                                            builder.append(group.name);
                                            if (i != groups.size() - 1) {
                                                builder.append("、");
                                            }
                                        }
                                    }

                                    String departNames = builder.toString();
                                    departsText.setText(departNames);
                                }
                            } catch (Exception e) {
                                AppLogger.error("MomentVisibleDepartActivity", " 群组数据处理异常."
                                        + Log.getStackTraceString(e));
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the left title view is handled. Other ids are ignored.
        switch (v.getId()) {
        case R.id.view_title_left:
            finish();
            break;

        default:
            break;
        }
    }

}
