/*
 * A form row that supplies view_pw_detail_member_right_form as the right part of the base form and
 * exposes setters for its title and count. The base class gets the layout from makeRightLayout and
 * passes the inflated view back to onRightLayoutAttach, which caches the child views.
 */
package com.garsadex.pocket.planwork.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.uin.widget.LeftWrapContentTextImageNormalForm;
import com.garsadex.procuratorate.R;

/**
 * Describe：右侧显示文字和数量的表单项
 */

public class PwDetailMemberForm extends LeftWrapContentTextImageNormalForm {
  private TextView titleView;
  private ImageView imageView;
  private TextView countView;


  public PwDetailMemberForm(Context context) {
    super(context);
  }

  public PwDetailMemberForm(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PwDetailMemberForm(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected Integer makeRightLayout() {
    return R.layout.view_pw_detail_member_right_form;
  }

  /**
   * Valid only after onRightLayoutAttach has cached titleView; the same holds for setCount and
   * countView.
   */
  public void setText(String text) {
    titleView.setText(text);
  }

  public void setCount(String count) {
    countView.setText(count);
  }

  @Override
  protected void onRightLayoutAttach(View rightLayout) {
    titleView = (TextView) rightLayout.findViewById(R.id.tv_value);
    countView = (TextView) rightLayout.findViewById(R.id.tv_count);
    imageView = (ImageView) rightLayout.findViewById(R.id.iv_image);
  }
}
