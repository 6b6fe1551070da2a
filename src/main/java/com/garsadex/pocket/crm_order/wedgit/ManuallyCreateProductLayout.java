/*
 * Provides a product form whose only value is a free-text description held in a FormEditText.
 * getContent names the layout and initLayout binds the description field, so getDesc, setDesc and
 * moveCursorToEnd only work after initLayout has run. getBackup snapshots the description into a
 * parcelable ManualBackup, and isBackupDifferent later compares such a snapshot with the current
 * text to tell whether the form changed.
 */
package com.garsadex.pocket.crm_order.wedgit;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.pocket.uin.widget.FormEditText;
import com.garsadex.procuratorate.R;

public class ManuallyCreateProductLayout extends BaseCreateProductLayout {
	private FormEditText descInput;

	public ManuallyCreateProductLayout(Context context) {
		super(context);
	}

	public ManuallyCreateProductLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ManuallyCreateProductLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected Integer getContent() {
		return R.layout.diy_manually_create_product_layout;
	}

	@Override
	protected void initLayout(View content) {
		super.initLayout(content);
		descInput = (FormEditText) content.findViewById(R.id.fet_input_of_manually_create_product_layout);
	}

	@Override
	public BaseCreateProductLayout.Backup getBackup() {
		BaseCreateProductLayout.Backup backup = new ManualBackup();
		((ManualBackup) backup).desc = getDesc();
		return backup;
	}

	@Override
	public boolean isBackupDifferent(Backup backup) {
		// Returns true for a null backup or one of another Backup type, so only a ManualBackup
		// whose desc equals the current text counts as unchanged; a snapshot "abc" against current
		// "abcd" reports a difference.
		return backup == null || !(backup instanceof ManualBackup) || !((ManualBackup) backup).desc.equals(getDesc());
	}

	public String getDesc() {
		return descInput.getTextTrim();
	}

	public void setDesc(String desc) {
		descInput.setText(desc);
	}

	public void moveCursorToEnd() {
		// Places the cursor after the last character by selecting the empty range at the text
		// length.
		descInput.setSelection(descInput.length());
	}

	public static class ManualBackup extends Backup {
		String desc;

		public ManualBackup() {
			super();
		}

		/**
		 * Reads desc after the superclass fields, the same order writeToParcel writes them;
		 * changing one order without the other would misread the parcel.
		 */
		public ManualBackup(Parcel p) {
			super(p);
			this.desc = p.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(desc);
		}

		public static final Parcelable.Creator<BaseCreateProductLayout.Backup> CREATOR = new Creator<Backup>() {
			@Override
			public Backup createFromParcel(Parcel source) {
				return new ManualBackup(source);
			}

			@Override
			public Backup[] newArray(int size) {
				return new ManualBackup[size];
			}
		};
	}
}
