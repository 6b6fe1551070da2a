/*
 * Full-screen guide page built from intent extras: an image, a title, a hint line and an optional
 * bottom hint in which one stretch of text can be made clickable. parseIntentExtras reads every
 * value with defaults, and onResume2 binds them to the views. A tap on the link reaches
 * onItemAction, which hands the parameter to the LinkClickListener passed in as a serializable
 * extra.
 */
package com.garsadex.pocket.uin.common;

import android.content.Intent;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.notify.activity.ItemActionListener;
import com.garsadex.pocket.notify.activity.NoLineClickSpan;
import com.garsadex.procuratorate.R;

import java.io.Serializable;

/**
 * 使用者引导界面
 */
public class HintActivity extends BaseScrollActivity implements ItemActionListener {
    //图片资源ID
    private int imageRes;
    private ImageView imageView;
    //说明
    private String hint;
    private TextView hintView;
    private TextView bottomHintView;
    //下脚细提示
    private String bottomHint;
    //下脚细提示中，某段文字的开始
    private int linkStart;
    //下脚细提示中，同上，某段文字的长度，从上面一个参数往后数该长度即为连续pattern
    private int linkLength;
    //下脚细提示中，同上，某段文字的点击事件参数，在回调的时候传给使用者
    private Parcelable clickParam;

    //下脚细提示中，同上，某段文字的点击事件回调
    private LinkClickListener linkClickListener;

    private String title;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        title = intent.getStringExtra("extra_title");
        // A missing title becomes an empty string, so getTitleText returns empty text rather than
        // null.
        if (title == null) {
            title = "";
        }
        imageRes = intent.getIntExtra("extra_img", R.drawable.tip_smiler);
        hint = intent.getStringExtra("extra_hint");
        bottomHint = intent.getStringExtra("extra_bottom_hint");
        // linkStart defaults to -1, which onResume2 treats as no link; linkLength defaults to 0.
        linkStart = intent.getIntExtra("extra_link_start", -1);
        linkLength = intent.getIntExtra("extra_link_len", 0);
        // The listener crosses the Intent as a Serializable, so implementations must be
        // serializable; a static nested class such as OpenChatOnClick avoids pulling an outer
        // instance into serialization.
        linkClickListener = (LinkClickListener) intent.getSerializableExtra("extra_onlinkclick");
        clickParam = intent.getParcelableExtra("extra_click_param");
        return intent;
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn};
    }

    @Override
    public String getTitleText() {
        return title;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_hint;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        //不允许上下拉
        return false;
    }

    @Override
    protected boolean isFillViewport() {
        return true;
    }

    /**
     * Runs on every resume, so views are looked up and filled again each time; a null hint or
     * bottom hint leaves that view's layout text in place.
     */
    @Override
    public void onResume2() {
        super.onResume2();
        setAllBackgroundColor(-1);
        imageView = (ImageView) findViewById(R.id.iv);
        hintView = (TextView) findViewById(R.id.tv_hint);
        bottomHintView = (TextView) findViewById(R.id.tv_bottom_hint);
        imageView.setImageResource(imageRes);
        if (hint != null) {
            hintView.setText(hint);
        }
        if (bottomHint != null) {
            SpannableString span = new SpannableString(bottomHint);
            // The span runs from linkStart up to linkStart + linkLength, exclusive, and that range
            // must lie inside bottomHint or substring throws: a start of 4 with a length of 6
            // marks characters 4 to 9.
            if (linkStart >= 0) {
                span.setSpan(new NoLineClickSpan(this, bottomHint.substring(linkStart, linkStart + linkLength), clickParam), linkStart, linkStart+ linkLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //使链接文字可点击
                bottomHintView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            bottomHintView.setText(span);
        }
    }

    @Override
    public void onItemAction(View itemView, String action, Object param) {
        // Only param is forwarded; the item view and action string are ignored.
        if (linkClickListener != null) {
            linkClickListener.onLinkClick(this, param);
        }
    }

    /**
     * 下脚细提示中文字事件回调
     */
    public interface LinkClickListener extends Serializable {
        public void onLinkClick(HintActivity activity, Object contact);
    }

}
