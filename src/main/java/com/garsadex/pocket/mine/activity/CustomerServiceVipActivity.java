/*
 * Shows a VIP assistant's name, work phone, home phone and qq number with a background image, and
 * lets the user dial or copy them. initViews binds the views and paints a blank VipAssistantVo.
 * loadVipInfo then asks VipAssistantService for the real record and hands it to showVipInfo, which
 * stores it in vipInfo, fills the text views on the UI thread and starts loadBackground. The
 * shared imageFetcher is paused in onPause and resumed in onResume and onActivityResult. The phone
 * rows read vipInfo when clicked, but the qq row reads the visible text of qqView.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageLoadCallback;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.listener.TouchFeedbackListener;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.service.VipAssistantService;
import com.garsadex.pocket.mine.vo.VipAssistantVo;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.uin.widget.AutoFitImageView;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.procuratorate.R;

public class CustomerServiceVipActivity extends BaseImageCacheActivity implements View.OnClickListener {

    private AutoFitImageView assistantBg;
    private TextView assistantTip, workPhoneView, homePhoneView, qqView;
    private VipAssistantVo vipInfo;
    /**
     * Image loader taken from an ImageWorker2; it is null until onCreate sets it, which is why
     * each lifecycle method and loadBackground check it first.
     */
    private ImageWorker imageFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service_vip);
        // The fetcher is created and configured before initViews and loadVipInfo, since the first
        // showVipInfo call already reaches loadBackground, which needs it.
        imageFetcher = new ImageWorker2(this, false).imageFetcher;
        imageFetcher.setLoadingBitmap((Bitmap) null);
        imageFetcher.setUseDefaultImages(false);
        imageFetcher.setCompressFormat(Bitmap.CompressFormat.PNG);
        // initViews must run before loadVipInfo because showVipInfo writes to the text views that
        // initViews looks up.
        initViews();
        loadVipInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (imageFetcher != null) {
            imageFetcher.setPaused(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (imageFetcher != null) {
            // Loading is paused while the screen is not in the foreground.
            imageFetcher.setPaused(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imageFetcher != null) {
            // On return from another activity, onActivityResult runs before onResume, so loading
            // restarts at the earliest point.
            imageFetcher.setPaused(false);
        }
    }

    private void initViews() {
        assistantBg = (AutoFitImageView) findViewById(R.id.im_assistant_bg);
        assistantTip = (TextView) findViewById(R.id.tv_assistant_tip);
        workPhoneView = (TextView) findViewById(R.id.tv_work_photo);
        homePhoneView = (TextView) findViewById(R.id.tv_home_phone);
        qqView = (TextView) findViewById(R.id.tv_qq);

        assistantBg.setFixMode(1);

        View back = findViewById(R.id.back);
        back.setOnClickListener(this);
        TouchFeedbackListener tfl = new TouchFeedbackListener();
        // The touch feedback listener is attached only on API levels above 10; the click listener
        // is attached on every level.
        if (Build.VERSION.SDK_INT > 10) {
            back.setOnTouchListener(tfl);
        }

        findViewById(R.id.ll_work_photo).setOnClickListener(this);
        findViewById(R.id.ll_home_phone).setOnClickListener(this);
        findViewById(R.id.ll_qq).setOnClickListener(this);

        // Painting an empty VipAssistantVo fills every field with blank placeholders and makes
        // vipInfo non-null before the network answer. Its phone fields are null, so tapping a
        // phone row at this point only logs a warning.
        showVipInfo(new VipAssistantVo());
    }

    private void loadVipInfo() {
        VipAssistantService.fetchVipAssistant(new Callback() {

            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // A failed request or null data leaves the placeholder values in place.
                if (!info.error && info.data != null) {
                    showVipInfo((VipAssistantVo) info.data);
                }
            }
        });
    }

    private void showVipInfo(final VipAssistantVo vip) {
        // The callback can arrive after the screen has been closed, and then nothing is touched; a
        // null record is ignored as well.
        if (isFinishing()) {
            return;
        }
        if (vip == null) {
            return;
        }
        // vipInfo is replaced before the UI update is queued, so the click handlers see the new
        // record even if the Runnable has not run yet.
        vipInfo = vip;
        // runOnUiThread makes the view updates valid whichever thread delivers the callback.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // vip_assistant_tip is formatted with the assistant name and the domain type; a
                // null name becomes four spaces.
                assistantTip.setText(getString(R.string.vip_assistant_tip, vip.name == null ? "    "
                        : vip.name, DomainService.getDomainType()));
                // A null number is shown as one space; a later qq click trims that to an empty
                // string.
                workPhoneView.setText(vip.workPhone == null ? " " : vip.workPhone);
                homePhoneView.setText(vip.homePhone == null ? " " : vip.homePhone);
                qqView.setText(vip.qqNumber == null ? " " : vip.qqNumber);

                loadBackground(vip.image);
            }
        });
    }

    private void loadBackground(ImJsonParser.ImPictureOrFile image) {
        if (image == null) {
            return;
        }
        if (imageFetcher == null) {
            return;
        }
        // The string form of image identifies the picture to load, and ARGB_8888 decoding is
        // requested.
        PictureInfo pi = PictureInfo.newImageLarge(image.toString(), true);
        pi.isARGB8888 = true;
        imageFetcher.displayImage(pi, null, new ImageLoadCallback() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // Only onBitmapLoaded is used; setImage is left empty.
                assistantBg.setBitmap(bitmap);
            }

            @Override
            public void setImage(boolean urlValid) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.ll_work_photo:
                if (vipInfo != null) {
                    if (!TextUtils.isEmpty(vipInfo.workPhone)) {
                        // Spaces and hyphens are removed before dialing, so "12-34 56" becomes
                        // "123456". The contact is recorded only when the listener's onCall fires,
                        // using vipInfo.id as read at that moment.
                        IntentUtils.confirmDialPhoneWithCallback(this,
                                vipInfo.workPhone.replaceAll("[ -]", ""), new IntentUtils.PhoneCallListener() {

                                    @Override
                                    public void onCall(String phoneNumber) {
                                        VipAssistantService.recordContact(vipInfo.id);
                                    }
                                });
                    } else {
                        AppLogger.warn("CustomerServiceVipActivity", "workPhone is empty");
                    }
                }
                break;

            case R.id.ll_home_phone:
                if (vipInfo != null) {
                    if (!TextUtils.isEmpty(vipInfo.homePhone)) {
                        // This follows the same flow as the work phone row, using homePhone.
                        IntentUtils.confirmDialPhoneWithCallback(this,
                                vipInfo.homePhone.replaceAll("[ -]", ""), new IntentUtils.PhoneCallListener() {

                                    @Override
                                    public void onCall(String phoneNumber) {
                                        VipAssistantService.recordContact(vipInfo.id);
                                    }
                                });
                    } else {
                        AppLogger.warn("CustomerServiceVipActivity", "homePhone is empty");
                    }
                }
                break;

            case R.id.ll_qq:
                // The qq row uses the displayed text rather than vipInfo, so the placeholder " "
                // trims to "" and only logs a warning.
                String qqNumber = qqView.getText().toString().trim();
                if (!TextUtils.isEmpty(qqNumber)) {
                    copyAndAddQq(qqNumber);
                } else {
                    AppLogger.warn("CustomerServiceVipActivity", "qqNumber is empty");
                }
                break;

            default:
                break;
        }
    }

    private void copyAndAddQq(String qqNumber) {
        // The number is copied only when the app is installed; otherwise a one-button notice is
        // shown and nothing is copied.
        if (IntentUtils.isQQInstalled(this)) {
            ClipboardUtils.copy((CharSequence) qqNumber);
            showCopyDialog();
        } else {
            showUninstallDialog();
        }
    }

    private void showCopyDialog() {
        String message = getString(R.string.copy_and_add_friend);
        final MoaAlertDialog dialog = new MoaAlertDialog(this, MoaAlertDialog.AlertButtonStyle.ONE);
        dialog.setMessage(message);
        dialog.setPositiveText(getString(R.string.ok));
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the app is opened, with the number already on the
                // clipboard.
                IntentUtils.openQQ(CustomerServiceVipActivity.this);
            }
        });
        dialog.show();
    }

    private void showUninstallDialog() {
        String message = getString(R.string.qq_uninstall);
        final MoaAlertDialog dialog = new MoaAlertDialog(this, MoaAlertDialog.AlertButtonStyle.ONE);
        dialog.setMessage(message);
        dialog.setDetailText("");
        dialog.setPositiveText(getString(R.string.ok));
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
