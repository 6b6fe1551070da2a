/*
 * Applies rotation, scale and alpha to one ImageView in a single call. On Honeycomb and later it
 * sets the view properties directly. On older versions only the rotation is applied, through an
 * image matrix built around the drawable's centre, and scale and alpha are dropped.
 */
package com.jalnenix.pullrefresh.ui;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageView3In1Helper
{
  private Matrix mMatrix;
  private float mRotationPivotX;
  private float mRotationPivotY;
  private final ImageView mImageView;

  public ImageView3In1Helper(ImageView imageView)
  {
    this.mImageView = imageView;
  }

  public void set(float rotation, float scale, float alpha)
  {
    if (APIUtils.hasHoneycomb())
    {
      this.mImageView.setRotation(rotation);
      this.mImageView.setScaleX(scale);
      this.mImageView.setScaleY(scale);
      this.mImageView.setAlpha(alpha);
    }
    else
    {
      // The pivot is computed once, on the first call, from the drawable present then; with no
      // drawable it stays at 0,0 for all later calls. A 25 by 25 drawable gives 12.5, rounded to
      // 13.
      if (this.mMatrix == null)
      {
        this.mMatrix = new Matrix();
        Drawable drawable = this.mImageView.getDrawable();
        if (drawable != null)
        {
          this.mRotationPivotX = Math.round(drawable.getIntrinsicWidth() / 2.0F);
          this.mRotationPivotY = Math.round(drawable.getIntrinsicHeight() / 2.0F);
        }
      }
      // setRotate replaces the whole matrix each time, so angles do not accumulate across calls.
      this.mMatrix.setRotate(rotation, this.mRotationPivotX, this.mRotationPivotY);
      this.mImageView.setImageMatrix(this.mMatrix);
    }
  }
}
