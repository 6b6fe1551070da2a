/*
 * Rotates one ImageView, using the view's rotation property on Honeycomb and later and an image
 * matrix about the drawable's centre on older versions. It matches ImageView3In1Helper but handles
 * rotation only.
 */
package com.jalnenix.pullrefresh.ui;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewRotationHelper
{
  private Matrix mMatrix;
  private float mRotationPivotX;
  private float mRotationPivotY;
  private final ImageView mImageView;

  public ImageViewRotationHelper(ImageView imageView)
  {
    this.mImageView = imageView;
  }

  public void setRotation(float rotation)
  {
    if (APIUtils.hasHoneycomb())
    {
      this.mImageView.setRotation(rotation);
    }
    else
    {
      // Lazily created with a pivot read once from the drawable's intrinsic size; a missing
      // drawable leaves the pivot at 0,0 for good.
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
      // Each call resets the matrix to this rotation alone rather than adding to the previous one.
      this.mMatrix.setRotate(rotation, this.mRotationPivotX, this.mRotationPivotY);
      this.mImageView.setImageMatrix(this.mMatrix);
    }
  }
}
