/*
 * Builds unstarted ObjectAnimators that move a view along translationX, each with its duration
 * already set. One is a shake that swings the view left and right before settling at zero; the
 * others slide it to a fixed offset on the left or right.
 */
package com.garsadex.pocket.expenses.format;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.garsadex.procuratorate.R;

public class ExpenseAnimations {

	public static ObjectAnimator createShakeAnimator(View view, long duration) {
		// The amplitude comes from a dimension resource, already converted to whole pixels.
		int px = view.getResources().getDimensionPixelOffset(R.dimen.expense_animator_spacing_medium);

		// Offsets alternate between -px and +px at fractions 0.1 to 0.9, spaced 0.16 apart, and
		// start and end at 0, so the view ends where it began.
		Keyframe k1 = Keyframe.ofFloat(0f, 0f);
		Keyframe k2 = Keyframe.ofFloat(0.1f, -px);
		Keyframe k3 = Keyframe.ofFloat(0.26f, px);
		Keyframe k4 = Keyframe.ofFloat(0.42f, -px);
		Keyframe k5 = Keyframe.ofFloat(0.58f, px);
		Keyframe k6 = Keyframe.ofFloat(0.74f, -px);
		Keyframe k7 = Keyframe.ofFloat(0.9f, px);
		Keyframe k8 = Keyframe.ofFloat(1f, 0f);
		
		PropertyValuesHolder animatorPropertyTransX = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, 
				k1, k2, k3, k4, k5, k6, k7, k8);
		return ObjectAnimator.ofPropertyValuesHolder(view, animatorPropertyTransX).setDuration(duration);
	}

	public static ObjectAnimator createMoveLeftAnimator(View view, float offsetX, long duration) {
		// With one value given, the animator starts from the view's current translationX and ends
		// at -offsetX, which is an absolute position.
		PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -offsetX);
		return ObjectAnimator.ofPropertyValuesHolder(view, pvh).setDuration(duration);
	}

	public static ObjectAnimator createMoveRightAnimator(View view, float offsetX, long duration) {
		PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, offsetX);
		return ObjectAnimator.ofPropertyValuesHolder(view, pvh).setDuration(duration);
	}

}
