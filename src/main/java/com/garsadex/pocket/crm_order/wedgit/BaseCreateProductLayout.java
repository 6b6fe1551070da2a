/*
 * Base for editable product-line layouts. It adds a Parcelable value snapshot that subclasses fill
 * and compare, so a caller can save a line's state and later tell whether it changed.
 */
package com.garsadex.pocket.crm_order.wedgit;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

public abstract class BaseCreateProductLayout extends BaseProductLayout {
	/**
	 * 产品布局的值备份
	 */
	public static class Backup implements Parcelable {

		protected Backup(Parcel in) {

		}

		public Backup() {

		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * The base snapshot writes no fields, so a subclass's own fields follow directly after its
		 * call to super.writeToParcel.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {

		}

		public static final Parcelable.Creator<Backup> CREATOR = new Parcelable.Creator<Backup>() {
			public Backup readBackup(Parcel in) {
				return new Backup(in);
			}

			@Override
			public Backup[] newArray(int size) {
				return new Backup[size];
			}

			@Override
			public Backup createFromParcel(Parcel in) {
				return readBackup(in);
			}
		};
	}

	public BaseCreateProductLayout(Context context) {
		super(context);
	}

	public BaseCreateProductLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseCreateProductLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 当前值是否与参数中的backup不同
	 */
	public abstract boolean isBackupDifferent(Backup backBack);

	/**
	 * 获得值备份
	 */
	public abstract Backup getBackup();

}
