/*
 * Shows a QR code for a link passed in by the caller. onCreate reads the "url" extra, finds the
 * image view and then draws the code with a logo into it. If no bitmap can be made, a toast is
 * shown instead. The transparent title bar's back button closes the page through onClick.
 */
package com.garsadex.pocket.roster.activity.recommend;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.common.QrCodeUtils;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseNoStatusActivity;
import com.garsadex.procuratorate.R;

public class QRActivity extends BaseNoStatusActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private String url;
    private ImageView qrImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        initStatusBar();
        initTitleBar();
        // Must run before showQrCode, which encodes whatever url holds at that moment.
        readExtras();
        qrImage = (ImageView) findViewById(R.id.img_qr);
        showQrCode();
    }

    private void initTitleBar() {
        titleBar = TitleBar.create(this, this, this, this, R.string.recommend_to_friend, this,
                ImageButton.class, R.drawable.new_back_btn_white, TitleBar.LEFT_MARKER);
        // Fully transparent title bar with white title text over the page background. The catch
        // blocks ignore any failure while recoloring the center view, so the page still opens.
        titleBar.setBackgroundColor2(Color.parseColor("#00ffffff"));
        titleBar.hideBottomLine();
        try {
            View cview = titleBar.getCenterView();
            if (cview instanceof TextView) {
                ((TextView) cview).setTextColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    public void readExtras() {
        url = getIntent().getStringExtra("url");
    }

    public void showQrCode() {
        // A null bitmap, for example when the code cannot be built from url, leads to the error
        // toast instead of an image.
        Bitmap qrCodeWithLogo = QrCodeUtils.createQrCodeWithLogo(this, url);
        if (qrCodeWithLogo != null) {
            qrImage.setImageBitmap(qrCodeWithLogo);
        } else {
            showCenterToast(getString(R.string.qrcode_error));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The left back button is the only handled click; it closes the page.
        case R.id.view_title_left:
            finish();
            break;
        default:
            break;
        }
    }
}
