/*
 * Lets the user choose between two location modes, 0 and 1, each shown as a form row with an arrow
 * marking the selection. The stored mode is fetched from LegWorkRepository when the screen opens;
 * if the fetch fails or returns nothing, the screen shows a data-error toast and closes. Tapping a
 * row only changes the arrows. The title's right button saves through LegWorkRepository when
 * isModified finds a difference. Back and the left button ask for confirmation before a change is
 * discarded.
 */
package com.garsadex.pocket.acl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.legwork.pojo.LocationMode;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.procuratorate.R;

/**
 * 定位模式设置
 */
public class SetLocationActivity extends BaseUmengStatisActivity implements View.OnClickListener {
    private TextImageNormalForm oneLocationForm;
    private TextImageNormalForm twoLocationForm;
    /**
     * Stays null until the server answers. While it is null, isModified reports no change, so the
     * title buttons simply close the screen.
     */
    private LocationMode location;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);

        initViews();

        loadLocationMode();
    }

    private void loadLocationMode() {
        // onComplete does nothing; all handling happens in deliver, which skips the update once
        // the activity is destroyed.
        LegWorkRepository.getLocationMode(new CompletionCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                if (!isActivityDestroyed()) {
                    if (!info.error) {
                        // On error, location keeps its old value, so a failed first load leaves it
                        // null and updateSelection then closes the screen.
                        location = (LocationMode) info.data;
                    }
                    // The result is handed to ActivityUtils.runOnUiThread before any view is
                    // touched.
                    ActivityUtils.runOnUiThread(SetLocationActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            updateSelection();
                        }
                    });
                }
            }
        });
    }

    private void updateSelection() {
        if (location == null) {
            showToastById(R.string.data_error);
            finish();
        } else {
            selectMode(location.locationTime);
        }
    }

    /**
     * A mode other than 0 or 1 leaves both arrows as they are.
     */
    private void selectMode(int mode) {
        if (mode == 0) {
            oneLocationForm.setArrowVisible(true);
            twoLocationForm.setArrowVisible(false);
        } else if (mode == 1) {
            oneLocationForm.setArrowVisible(false);
            twoLocationForm.setArrowVisible(true);
        }
    }

    private void initViews() {
        // Passing this as the listener routes the title's left and right buttons to onClick as
        // view_title_left and view_title_right.
        TitleBar.create(this, this, this, this, R.string.location_setting, this, TextView.class, R.string.cancel,
                TitleBar.LEFT_MARKER, TextView.class, R.string.finish);

        oneLocationForm = (TextImageNormalForm) findViewById(R.id.one_location);
        twoLocationForm = (TextImageNormalForm) findViewById(R.id.two_location);
        oneLocationForm.setOnClickListener(this);
        twoLocationForm.setOnClickListener(this);
    }

    @Override
    public String getPageName() {
        return getString(R.string.location_setting);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                onTitleBack();
                break;
            case R.id.view_title_right:
                // When nothing is modified, or the mode has not loaded yet, the screen finishes
                // without a server call.
                if (isModified()) {
                    submit();
                } else {
                    finish();
                }
                break;
            case R.id.one_location:
                selectMode(0);
                break;
            case R.id.two_location:
                selectMode(1);
                break;
            default:
                break;
        }
    }

    private void submit() {
        showProgress(R.string.commiting);
        final LocationMode m = new LocationMode();
        // Only the first form is checked here; if it is not checked, mode 1 is sent.
        m.locationTime = oneLocationForm.isChecked() ? 0 : 1;
        LegWorkRepository.setLocationMode(m, new Callback() {

            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (!isFinishing() && !isActivityDestroyed()) {
                    // onRefresh runs on both outcomes before the result is examined. An error
                    // keeps the screen open with a toast resolved from the error code; success
                    // closes it.
                    onRefresh();
                    if (info.error) {
                        showCenterToast(new ErrorMessages().resolveErrorString(SetLocationActivity.this, info.errorCode));
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Returns false when the mode has not loaded yet or the checked form matches the mode loaded
     * from the server.
     */
    private boolean isModified() {
        if (location == null) {
            return false;
        }
        // Example: a loaded mode 0 with the first form checked reports no change, while a loaded
        // mode 0 with only the second form checked reports a change.
        if ((oneLocationForm.isChecked() && location.locationTime == 0)
                || (twoLocationForm.isChecked() && location.locationTime == 1)) {
            return false;
        }
        return true;
    }

    private void onTitleBack() {
        if (isModified()) {
            confirmQuit();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the title's left button.
        onTitleBack();
    }

    /**
     * 确认是否需要退出界面(修改提示)
     */
    private void confirmQuit() {
        String content = getString(R.string.quit_modify);
        final MoaAlertDialog dialog = new MoaAlertDialog(this);
        dialog.setMessage(content);
        dialog.setTitle("");
        dialog.setNegativeText(getString(R.string.no));
        // Choosing no only closes the dialog and keeps the screen with its edits.
        dialog.setNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        });
        dialog.setPositiveText(getString(R.string.yes));
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismissDialog(); // 进入修改状态时才有退出提示
                SetLocationActivity.this.finish();
            }
        });
        dialog.showDialog();
    }
}
