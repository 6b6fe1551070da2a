/*
 * Builds a form row with a name and an image on the left and a select mark on the right, and
 * reports its value as the mark's selected state. makeLeftLayout and makeRightLayout name the
 * layout resources, and the attach hooks keep references to the inner views. Resource defaults are
 * read first, XML attributes then overwrite them, and xmlTakeEffects pushes the stored name,
 * color, size and images onto the views. One click listener, built in initMembers, is shared by
 * both touch-enlarging containers and forwards each tap to the image or the select view inside.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

/**
 * <p/>
 * 文本多选表单 (文字、图片、单选框)
 * <p/>
 */
public class TextImageSelectForm extends RightAdaptedForm {

  private TextView nameView;
  private FrameLayout expanderView;
  private ImageView imageView;
  private LinearLayout checkExpander;
  private SelectView selectView;

  /**
   * These values are gathered from resources and XML before the views exist to take them; imageRes
   * and selectRes stay null unless an attribute supplies a non-zero resource id.
   */
  private String nameValue;
  private int nameColor;
  private int nameSize;
  private Integer imageRes;
  private Integer selectRes;
  private View.OnClickListener clickListener;

  /**
   * Instantiates a new text image check form.
   *
   * @param context the context
   */
  public TextImageSelectForm(Context context) {
    super(context);
  }

  /**
   * Instantiates a new text image check form.
   *
   * @param context the context
   * @param attrs   the attrs
   */
  public TextImageSelectForm(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Instantiates a new text image check form.
   *
   * @param context  the context
   * @param attrs    the attrs
   * @param defStyle the def style
   */
  public TextImageSelectForm(Context context, AttributeSet attrs,
                             int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Instantiates a new text image check form.
   *
   * @param context     the context
   * @param attrs       the attrs
   * @param defStyle    the def style
   * @param defStyleRes the def style res
   */
  public TextImageSelectForm(Context context, AttributeSet attrs,
                             int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
  }


  @Override
  public void save(String attrName, Bundle bundle) {

  }

  @Override
  public void restore(String attrName, Bundle bundle) {

  }


  @Override
  public String getValue() {
    // Gives the text "true" or "false" from the select view's state, so callers compare strings
    // rather than read a boolean.
    return selectView.isSelected() + "";
  }

  @Override
  public String getValueTrim() {
    return getValue().trim();
  }

  @Override
  public void setValue(String value) {

  }

  @Override
  protected Integer makeLeftLayout() {
    return R.layout.view_text_image_check_left_part;
  }

  @Override
  protected Integer makeRightLayout() {
    return R.layout.view_text_image_check_right_part;
  }

  @Override
  protected void onLeftLayoutAttach(View leftLayout) {
    nameView = (TextView) leftLayout.findViewById(R.id.tv_name_of_text_image_check);
    expanderView = (FrameLayout) leftLayout.findViewById(R.id.fl_image_expander_of_text_image_check);
    imageView = (ImageView) leftLayout.findViewById(R.id.iv_image_of_text_image_check);

    // The container gets clickListener as it is at this moment. That listener is created in
    // initMembers, so that hook has to have run before the layouts attach, or taps on the
    // containers are not forwarded.
    expanderView.setOnClickListener(clickListener);
  }

  @Override
  protected void onRightLayoutAttach(View rightLayout) {
    checkExpander = (LinearLayout) rightLayout.findViewById(R.id.ll_cb_expander);
    selectView = (SelectView) rightLayout.findViewById(R.id.sv_check);

    // A tap anywhere in the wider container reaches the select view through the shared listener.
    checkExpander.setOnClickListener(clickListener);
  }

  @Override
  protected void assignDefaultXml() {
    super.assignDefaultXml();
    Resources res = getResources();

    nameColor = res.getColor(R.color.public_form_left_name_txt_color);
    nameSize = res.getDimensionPixelSize(R.dimen.public_form_left_name_txt_size);

    // The content padding defaults to the form margin on both sides; the right side copies the
    // left value rather than reading a resource of its own.
    contentPaddingLeft = res.getDimensionPixelSize(R.dimen.public_form_margin);
    contentPaddingRight = contentPaddingLeft;
  }

  @Override
  protected void assignXml(AttributeSet attrs) {
    super.assignXml(attrs);
    // Without attributes, the defaults from assignDefaultXml stay in place.
    if (attrs == null) {
      return;
    }

    // 获取基础xml属性
    TypedArray commonTa = context.obtainStyledAttributes(attrs, Styleables.Styleable.Form);
    if (commonTa != null) {
      // 按需装配
      nameValue = commonTa.getString(7);
      // 装配默认属性
      nameColor = commonTa.getColor(3, nameColor);
      this.nameSize = commonTa.getDimensionPixelSize(2, nameSize);
      // A zero id means the attribute is absent, so selectRes stays null and xmlTakeEffects leaves
      // the select view's image alone.
      int res = commonTa.getResourceId(24, 0);
      if (res != 0) {
        this.selectRes = res;
      }

      commonTa.recycle();
    }

    // 获取自定义xml属性
    TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.TextImageSelectForm);
    if (ta != null) {
      // Index 0 of the TextImageSelectForm styleable gives the left image; zero again means none.
      int resId = ta.getResourceId(0, 0);
      if (resId != 0) {
        imageRes = resId;
      }
    }
  }

  @Override
  protected void xmlTakeEffects() {
    super.xmlTakeEffects();

    // Color and size are always applied because they have defaults; the name and images are
    // applied only when set, so a view given no such attribute keeps what its layout resource
    // defines.
    setNameTextColor(nameColor);
    setNameTextSize(nameSize);
    if (nameValue != null) {
      setName(nameValue);
    }
    if (imageRes != null) {
      setImage(imageRes);
    }
    if (selectRes != null) {
      setSelectRes(selectRes);
    }
  }

  @Override
  protected void initMembers() {
    super.initMembers();

    clickListener = new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Switching on the tapped view's id lets one listener serve both containers; performClick
        // runs the inner view's own click handling and listeners.
        switch (v.getId()) {
          case R.id.fl_image_expander_of_text_image_check:
            imageView.performClick();
            break;
          case R.id.ll_cb_expander:
            selectView.performClick();
            break;
        }
      }
    };
  }

  /**
   * The name, image and select-image setters ignore calls made before the layouts attach. The
   * listener, visibility, tag, enabled and clickable setters further down dereference their views
   * directly and need the layouts attached first.
   */
  public void setName(String value) {
    if (nameView != null) {
      nameView.setText(value);
    }
  }

  public void setName(int resId) {
    if (nameView != null) {
      nameView.setText(resId);
    }
  }

  public void setLeftMaxWidth(int maxWidth) {
    if (nameView != null) {
      nameView.setMaxWidth(maxWidth);
    }
  }

  public void setNameTextSize(int size) {
    if (nameView != null) {
      nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
  }

  public void setNameTextColor(int color) {
    if (nameView != null) {
      nameView.setTextColor(color);
    }
  }

  public void setImage(int resId) {
    if (imageView != null) {
      imageView.setImageResource(resId);
    }

  }

  public void setSelectRes(int resId) {
    if (selectView != null) {
      selectView.setImageResource(resId);
    }
  }

  public void setImageOnClickListener(OnClickListener listener) {
    imageView.setOnClickListener(listener);
  }

  public void setOnSelectChangeListener(SelectView.OnSelectChangeListener listener) {
    selectView.setOnSelectChangeListener(listener);
  }

  /**
   * Routes the form's selected state to the select mark, which getValue then reports.
   */
  @Override
  public void setSelected(boolean selected) {
    selectView.setSelected(selected);
  }

  public void setImageVisibility(int visibility) {
    imageView.setVisibility(visibility);
  }

  public void setNameOnClickListener(OnClickListener listener) {
    nameView.setOnClickListener(listener);
  }

  public void setSelectEnabled(boolean enabled) {
    selectView.setEnabled(enabled);
  }

  public void setTagForName(Object tag) {
    nameView.setTag(tag);
  }

  public void setTagForImage(Object tag) {
    imageView.setTag(tag);
  }

  /**
   * Both the mark and its surrounding container change, so turning this off stops taps on either.
   */
  public void setSelectClickable(boolean clickable) {
    selectView.setClickable(clickable);
    checkExpander.setClickable(clickable);
  }
}
