/*
 * Shows one contact as a head image, a name line and an optional extra text line, with getLayout
 * naming the layout resource that holds these three views. initLayout finds the views,
 * assignDefaultXml loads resource defaults, assignXml overrides them from ContactView attributes,
 * and xmlTakeEffects pushes the values into the views. xmlTakeEffects therefore needs the other
 * three to have run first. At runtime, setContact fills the image and name and decides whether
 * tapping the head opens the person's detail.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.uin.widget.textview.ContactStateTextview;
import com.garsadex.procuratorate.R;

public class ContactView extends DiyWidget {
    private Contact contact;

    private ImageView headView;
    private int headWidth;
    private int headHeight;

    private ContactStateTextview nameView;
    private float nameTextSize;
    private int nameTextColor;

    private TextView extraView;
    private float extraTextSize;
    private int extraTextColor;

    private int innerMargin;

    private ImageWorker imageWorker;

    // 传给名字控件的显示模式
    private int contactMode;

    public ContactView(Context context, AttributeSet attrs, int defStyle, int layout) {
        super(context, attrs, defStyle, layout);
    }

    public ContactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactView(Context context) {
        super(context);
    }

    /**
     * Must be set before setContact, which dereferences the worker on every call.
     */
    public void setImageWorker(ImageWorker imageWorker) {
        this.imageWorker = imageWorker;
    }

    /**
     * Only stores the mode; the name view receives it on the next setContact.
     */
    public void setContactMode(int mode) {
        contactMode = mode;
    }

    /**
     * Deleted contacts, as judged by ContactViewUtils, get the worker's default image and a head
     * click that does nothing. Other contacts load the small thumbnail named by thumbLabel, with
     * the name passed alongside, and their head opens the person detail for serverId.
     */
    public void setContact(Contact contact) {
        this.contact = contact;
        boolean isDeleted = false;
        if (ContactViewUtils.isDeleted(contact)) {
            isDeleted = true;
            imageWorker.setDefaultImage(headView);
        } else {
            PictureInfo bean = PictureInfo.newContactSmall(contact.thumbLabel);
            this.imageWorker.displayImage(bean, contact != null ? contact.name : null, this.headView);
        }
        // The stored mode is passed before the contact, so the name view already has it when it
        // receives the content.
        nameView.setMode(contactMode);
        nameView.setContent(contact);

        if (!isDeleted) {
            // The listener reads the field at click time, so a later setContact retargets the
            // click without needing a new listener.
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != ContactView.this.contact) {
                        RosterNavigator.openPersonDetail(ContactView.this.context, ContactView.this.contact.serverId);
                    }
                }
            });
        } else {
            // Replacing the listener with an empty one stops a reused view from still opening the
            // previously shown contact.
            headView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    public void setNameSingleLine() {
        nameView.setSingleLine();
    }

    public void setNameEllipse(TextUtils.TruncateAt at) {
        nameView.setEllipsize(at);
    }

    /**
     * The cast requires the head view's parent in the layout to be a LinearLayout.
     */
    public void setHeadSize(int width, int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        headView.setLayoutParams(lp);
    }

    /**
     * Sizes are in pixels, matching the values that getDimension returns in assignDefaultXml and
     * assignXml.
     */
    public void setNameTextSize(float size) {
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setNameTextColor(int color) {
        nameView.setTextColor(color);
    }

    /**
     * 设置名字下还有一行文字的文字大小
     */
    public void setExtraTextSize(float size) {
        extraView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * 设置名字下还有一行文字的颜色
     */
    public void setExtraTextColor(int color) {
        extraView.setTextColor(color);
    }

    /**
     * 设置名字下还有一行文字
     */
    public void setExtra(String extra) {
        // Null hides the line, and any non-null text, even an empty one, shows it. Visibility only
        // switches between GONE and VISIBLE, so a line set to INVISIBLE stays invisible.
        extraView.setText(extra);
        if (null != extra) {
            if (View.GONE == extraView.getVisibility()) {
                extraView.setVisibility(View.VISIBLE);
            }
        } else {
            if (View.VISIBLE == extraView.getVisibility()) {
                extraView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.diy_contact_view;
    }

    @Override
    protected void initLayout(View rootLayout) {
        super.initLayout(rootLayout);
        // The three ids must exist in the layout resource returned by getLayout, otherwise the
        // fields stay null and the setters fail.
        this.headView = (ImageView) rootLayout.findViewById(R.id.iv_head_of_contact_view);
        this.nameView = (ContactStateTextview) rootLayout.findViewById(R.id.tv_name_of_contact_view);
        this.extraView = (TextView) rootLayout.findViewById(R.id.tv_extra_line_of_contact_view);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();

        Resources res = getResources();
        this.headWidth = res.getDimensionPixelSize(R.dimen.contact_view_head_width_default);
        this.headHeight = res.getDimensionPixelSize(R.dimen.contact_view_head_height_default);
        this.nameTextSize = res.getDimension(R.dimen.contact_view_name_text_size_default);
        this.extraTextSize = res.getDimension(R.dimen.contact_view_extra_text_size_default);
        this.nameTextColor = res.getColor(R.color.contact_view_name_text_color_default);
        this.extraTextColor = res.getColor(R.color.contact_view_extra_text_color_default);
        this.innerMargin = res.getDimensionPixelSize(R.dimen.contact_view_inner_margin_default);
        // Mode 0 stays in effect unless the XML or setContactMode changes it.
        this.contactMode = 0;
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        if (null != attrs) {
            // Attributes are read by index from the ContactView styleable array and fall back to
            // the values set in assignDefaultXml.
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Styleable.ContactView);
            if (a != null) {
                this.headWidth = a.getDimensionPixelSize(0, this.headWidth);
                this.headHeight = a.getDimensionPixelSize(1, this.headHeight);
                this.nameTextSize = a.getDimension(2, this.nameTextSize);
                this.extraTextSize = a.getDimension(4, this.extraTextSize);
                this.nameTextColor = a.getColor(3, this.nameTextColor);
                this.extraTextColor = a.getColor(5, this.extraTextColor);
                this.innerMargin = a.getDimensionPixelSize(6, this.innerMargin);
                this.contactMode = a.getInt(7, this.contactMode);
                a.recycle();
            }
        }
    }

    /**
     * Applies the head size, both text sizes, both colours and the contact mode to the child
     * views.
     */
    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        this.setHeadSize(this.headWidth, this.headHeight);
        this.setNameTextSize(this.nameTextSize);
        this.setNameTextColor(this.nameTextColor);
        this.setExtraTextSize(this.extraTextSize);
        this.setExtraTextColor(this.extraTextColor);
        this.setContactMode(this.contactMode);
    }

}
