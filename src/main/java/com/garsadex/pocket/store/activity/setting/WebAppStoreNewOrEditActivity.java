/*
 * Lets the user fill in a name, address and icon for one web-app entry and hands the result back
 * through setResult. parseIntentExtras reads the mode and any existing entry before the views
 * exist, onResume2 wires the views and copies the entry into them, and the icon field is the
 * working copy that showIcon renders and the icon picker replaces. Saving checks the three inputs
 * in turn; deleting returns the entry flagged as deleted, and cancelling finishes without setting
 * a result.
 */
package com.garsadex.pocket.store.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.store.vo.WebAppStoreItemVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.procuratorate.R;

/**
 * 新建或编辑应用库中的一个微应用：名称、地址和图标。
 * extra_mode 0 为新建，1 为编辑（extra_data 为原条目）；结果放在 extra_return_data，
 * 编辑时删除以 extra_is_deleted 标记。
 */
public class WebAppStoreNewOrEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the icon picker; onActivityResult only accepts a result carrying this code.
     */
    private static final int REQUEST_CHOOSE_ICON = 1030;

    /**
     * Read from extra_mode with 0 as the default; only the value 1 switches the title to edit and
     * can show the delete button.
     */
    private int mode;
    private WebAppStoreItemVo data;
    /**
     * Working icon, seeded from the entry and replaced by the picker; saving refuses to go on
     * while it is null.
     */
    private Attachment icon;

    private EditText nameEdit;
    private EditText urlEdit;
    private ImageView iconView;

    @Override
    protected String getLoggingTag() {
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_web_app_store_new_or_edit;
    }

    @Override
    public String getTitleText() {
        return getString(mode == 1 ? R.string.web_app_edit_title : R.string.add_web_app);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish};
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        mode = intent.getIntExtra("extra_mode", 0);
        data = intent.getParcelableExtra("extra_data");
        if (data != null) {
            // Only the icon reference is taken here; a later pick replaces this field, and
            // data.icon keeps its old value until saving writes the new one.
            icon = data.icon;
        }
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        nameEdit = (EditText) findViewById(R.id.et_name);
        urlEdit = (EditText) findViewById(R.id.et_url);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        findViewById(R.id.ll_icon).setOnClickListener(this);
        Button deleteButton = (Button) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        // Delete needs both edit mode and an entry, since it returns that entry; mode 1 with no
        // extra_data keeps the button hidden.
        deleteButton.setVisibility(mode == 1 && data != null ? View.VISIBLE : View.GONE);
        if (data != null) {
            nameEdit.setText(data.name);
            urlEdit.setText(data.url);
        }
        showIcon();
    }

    private void showIcon() {
        String url = "";
        // With no icon, or when parsing yields null, the address stays empty and that empty
        // address is still handed to the image cache.
        ImJsonParser.ImPictureOrFile pic = icon != null ? VoHelper.parseAttachment(icon) : null;
        if (pic != null) {
            url = pic.toString();
        }
        PictureInfo picInfo = PictureInfo.newImageSmall(url, false);
        picInfo.isARGB8888 = true;
        getImageCache().displayImage(picInfo, iconView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_icon:
                // The picker receives the current icon's file key, or null when there is no icon
                // or it does not parse.
                ImJsonParser.ImPictureOrFile pic = icon != null ? VoHelper.parseAttachment(icon) : null;
                AppRouter.StoreIntents.startWebAppStoreChooseIcon(this, REQUEST_CHOOSE_ICON,
                        pic != null ? pic.getFileKey() : null);
                break;
            case R.id.btn_delete:
                Intent intent = new Intent();
                // The entry is returned as it arrived, ignoring any unsaved edits in the fields,
                // with the flag telling the caller to remove it.
                intent.putExtra("extra_return_data", data);
                intent.putExtra("extra_is_deleted", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {
        String name = nameEdit.getText().toString().trim();
        String url = urlEdit.getText().toString().trim();
        // Checks run in the order name, address, icon, each on trimmed text; the first failure
        // shows its toast and keeps the screen open, so a name of only spaces counts as empty.
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.web_app_name_empty);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            showToast(R.string.web_app_url_empty);
            return;
        }
        if (icon == null) {
            showToast(R.string.web_app_icon_empty);
            return;
        }
        WebAppStoreItemVo result;
        if (data != null) {
            // Editing changes the received entry in place and sets both icon and attachment to the
            // same attachment, so a caller reading either field sees the new icon.
            result = data;
            result.name = name;
            result.url = url;
            result.icon = icon;
            result.attachment = icon;
        } else {
            result = WebAppStoreItemVo.create(name, url, icon);
        }
        Intent intent = new Intent();
        intent.putExtra("extra_return_data", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter data here is the returned Intent, shadowing the entry field; a cancelled
        // pick or a result without an attachment leaves the current icon as it was.
        if (requestCode == REQUEST_CHOOSE_ICON && resultCode == Activity.RESULT_OK && data != null) {
            Attachment chosen = data.getParcelableExtra("extra_return_data");
            if (chosen != null) {
                icon = chosen;
                showIcon();
            }
        }
    }
}
