/*
 * A settings row that inflates moment_setting_item into itself, exposes the trimmed text of its
 * input field, and reports taps on its delete image to a registered listener. The listener also
 * receives whatever object was last given to setData, which lets it tell one row from another.
 * Each constructor runs init once, guarded by the initialized flag. The text methods check for a
 * missing input field and then do nothing or return an empty string.
 */
package com.garsadex.pocket.moment.wedgit;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garsadex.procuratorate.R;

/**
 * 设置区域使用的item， 用来表示一行， 包含一个输入框和一个删除按钮 对应moment_setting_item.xml
 */
public class AddItem extends RelativeLayout {

	protected ImageView deleteButton;
	protected EditText contentEdit;
	protected Context context;
	private OnDeletedListener deletedListener;
	private String savedValue;
	private Object data;

	public AddItem(Context context) {
		super(context);
		if (!initialized) {
			initialized = true;
			init(context, null);
		}
	}

	public AddItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!initialized) {
			initialized = true;
			init(context, attrs);
		}
	}

	public AddItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!initialized) {
			initialized = true;
			init(context, attrs);
		}
	}

	private boolean initialized;

	public interface OnDeletedListener {
		public void onDeleted(AddItem item, Object data);
	}

	protected void init(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.moment_setting_item, this, true);
		deleteButton = (ImageView) this.findViewById(R.id.img_delete);
		contentEdit = (EditText) this.findViewById(R.id.edit_unit_content);
		deleteButton.setOnClickListener(deleteClickListener);
	}

	/**
	 * Java runs instance initializers right after super() and before the constructor body. So this
	 * listener already exists when init attaches it to the delete image.
	 */
	private View.OnClickListener deleteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (deletedListener != null) {
				deletedListener.onDeleted(AddItem.this, data);
			}
		}
	};

	public void setOnDeletedListener(OnDeletedListener deletedListener) {
		this.deletedListener = deletedListener;
	}

	public String getValue() {
		// Surrounding whitespace is dropped, so "  abc " yields "abc".
		return contentEdit != null ? contentEdit.getText().toString().trim() : "";
	}

	public void setValue(String content) {
		if (contentEdit != null) {
			contentEdit.setText(content);
		}
	}

	public void setHint(int resId) {
		if (contentEdit != null) {
			contentEdit.setHint(resId);
		}
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setMaxLen(int len) {
		if (contentEdit != null) {
			// Replaces every existing input filter with a single length limit.
			contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
		}
	}

	public void moveCursorToEnd() {
		if (contentEdit != null) contentEdit.setSelection(contentEdit.getText().length());
	}

	public void saveValue() {
		savedValue = this.getValue();
	}

	public void requestEditFocus() {
		if (contentEdit != null) contentEdit.requestFocus();
	}

	public EditText getEditText() {
		return contentEdit;
	}
	
}
