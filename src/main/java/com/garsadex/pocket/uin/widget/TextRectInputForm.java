package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

/**
 * <p/>
 * 带有标题并且可以自定义是否可编辑的表单
 * <p/>
 */

public class TextRectInputForm extends RectInputForm {

  private TextView nameView;

  private String name;

  private int nameSize;
  private int nameColor;

  /**
   * Instantiates a new text editable form.
   *
   * @param context the context
   */
  public TextRectInputForm(Context context) {
    super(context);
  }

  /**
   * Instantiates a new text editable form.
   *
   * @param context the context
   * @param attrs   the attrs
   */
  public TextRectInputForm(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Instantiates a new text editable form.
   *
   * @param context  the context
   * @param attrs    the attrs
   * @param defStyle the def style
   */
  public TextRectInputForm(Context context, AttributeSet attrs,
                           int defStyle) {
    super(context, attrs, defStyle);

  }

  /**
   * Instantiates a new text editable form.
   *
   * @param context     the context
   * @param attrs       the attrs
   * @param defStyle    the def style
   * @param defStyleRes the def style res
   */
  public TextRectInputForm(Context context, AttributeSet attrs,
                           int defStyle, int defStyleRes) {

    super(context, attrs, defStyle, defStyleRes);
  }

  @Override
  protected Integer makeLeftLayout() {
    return R.layout.view_text_editable_form_left_part;
  }

  @Override
  protected void onLeftLayoutAttach(View leftLayout) {
    nameView = (TextView) leftLayout.findViewById(R.id.tv_name);
  }

  @Override
  protected void assignDefaultXml() {
    super.assignDefaultXml();
    Resources res = getResources();

    nameSize = res.getDimensionPixelSize(R.dimen.public_form_left_name_txt_size);
    nameColor = res.getColor(R.color.public_form_left_name_txt_color);
  }

  @Override
  protected void assignXml(AttributeSet attrs) {
    super.assignXml(attrs);

    // 获取xml属性
    if (attrs != null) {
      // 获取基础xml属性
      TypedArray commonTa = context.obtainStyledAttributes(attrs, Styleables.Styleable.Form);
      if (commonTa != null) {
        // 按需装配
        nameColor = commonTa.getColor(3, nameColor);
        nameSize = commonTa.getDimensionPixelSize(2, nameSize);
        // A missing name gives null, which xmlTakeEffects passes on and so clears any layout text.
        name = commonTa.getString(7);

        commonTa.recycle();
      }
    }
  }

  @Override
  protected void xmlTakeEffects() {
    super.xmlTakeEffects();

    setNameTextSize(nameSize);
    setNameTextColor(nameColor);
    setName(name);
  }

  /**
   * Sets the name.
   *
   * @param name the new name
   */
  public void setName(String name) {
    // Ignored before the left layout is attached.
    if (nameView != null) {
      nameView.setText(name);
    }
  }

  public void setName(int resId) {
    if (nameView != null) {
      nameView.setText(resId);
    }
  }

  /**
   * Sets the name txt size.
   *
   * @param size the new name txt size
   */
  public void setNameTextSize(int size) {
    if (nameView != null) {
      // Size is in pixels, matching getDimensionPixelSize above.
      nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
  }

  /**
   * Sets the name txt color.
   *
   * @param color the new name txt color
   */
  public void setNameTextColor(int color) {
    if (nameView != null) {
      nameView.setTextColor(color);
    }
  }
}
