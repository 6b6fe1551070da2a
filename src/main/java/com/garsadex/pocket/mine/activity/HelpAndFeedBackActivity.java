/*
 * Activity that loads help items on a background task and renders them into a container. It is
 * configured by an IntentOption passed under "extra_option". The option sets the title text and
 * decides whether a right-hand feedback button appears. That button looks up one fixed contact id
 * and opens a chat with the contact. The load task also reads a work-track privilege and the local
 * app list, which the helper uses while rendering.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.IM.model.ImProtobufApi;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.NoopCallback;
import com.garsadex.pocket.mine.util.HelpAndFeedBackHelper;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.procuratorate.R;

import java.util.HashSet;
import java.util.List;

public class HelpAndFeedBackActivity extends BaseActivity {

	/** 功能初始化参数选项 */
	private IntentOption option;

	private LinearLayout containerLayout;
	

	@Override
	public int getLayoutRes() {
		return R.layout.activity_help_and_feedback;
	}

	@Override
	protected Intent parseIntentExtras(Intent data) {
		// The extra must be present, because both title methods read option without a null check.
		option = (IntentOption) data.getParcelableExtra("extra_option");
		return super.parseIntentExtras(data);
	}

	/**
	 * With showFeedback, the args add a right-hand text button with the feedback label after
	 * LEFT_MARKER. Otherwise only the left back image button is created.
	 */
	@Override
	public Object[] getTitleArgs() {
		return option.showFeedback ? new Object[] { ImageButton.class,
				R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class,
				R.string.feek_back } : new Object[] { ImageButton.class,
				R.drawable.new_back_btn };
	}

	@Override
	public String getTitleText() {
		return option.title;
	}

	@Override
	protected void onLeftButtonClick() {
		finish();
	}

	/**
	 * Looks up a single contact by one fixed id. On a non-error, non-empty result it uses the
	 * first contact only, and nothing happens otherwise.
	 */
	@Override
	protected void onRightButtonClick() {
		HashSet<Long> hs = new HashSet<Long>();
		hs.add(645983L);
		ContactService.getContacts(hs, new NoopCallback() {
			
			@Override
			public <T> void deliver(Callback.CallbackInfo<T> result) {
				if (!result.error) {
					final List<T> dataList = result.dataList;
					if (dataList != null && !dataList.isEmpty()) {
						// Only a non-empty list reaches here.
						final Contact contact = (Contact) dataList.get(0);
						// The chat is opened through runOnUiThread because the callback's thread
						// is not assumed to be the UI thread.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ChatNavigator cn = new ChatNavigator();
								cn.openContactChatFromActivity(HelpAndFeedBackActivity.this, contact);
							}
						});
						// Sent from the callback's own thread, right after the chat-opening
						// runnable is posted.
						ImProtobufApi api = new ImProtobufApi();
						api.sendPublicAccountRequest();
					}
				}
			}
		});
	}

	@Override
	public void onResume2() {
		super.onResume2();

		// The container is looked up again on each resume and stored for the load task's
		// onPostExecute.
		containerLayout = (LinearLayout) findViewById(R.id.ll_help_and_feedback);
	}

	/**
	 * Each refresh starts a new load task, and every task renders into the same container.
	 */
	@Override
	protected void refreshData() {
		new MineLoadTask().executeTask(new Object[] {});
	}

	private class MineLoadTask extends BackgroundTask2 {

		/** 应用代办列表 */
		private List<App> apps;

		/** 是否有工作轨迹使用权限 */
		private boolean hasWorkTrackPrivilege = false;

		/**
		 * The privilege and app list are kept on the task, so onPostExecute can pass them with the
		 * items to the renderer.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			hasWorkTrackPrivilege = PrivilegeChecker
					.hasPrivilege(PrivilegeType.PRVLG_MNG_WORKTRACK);

			apps = AppCenterService.getAppLineLocalSync(true);

			return HelpAndFeedBackHelper.loadHelpItems(
					HelpAndFeedBackActivity.this, option);
		}

		@Override
		protected void onPostExecute(Object result) {
			List items = (List) result;
			// A null list from the helper is treated as a load failure; it only shows a toast and
			// leaves the container unchanged.
			if (items == null) {
				showCenterToastById(R.string.json_error_hint);
			} else {
				HelpAndFeedBackHelper.renderHelpLayout(
						HelpAndFeedBackActivity.this, hasWorkTrackPrivilege,
						containerLayout, items, apps, option);
			}
		}

	}

	/**
	 * Screen options carried through the intent as a Parcelable. They are created only through
	 * IntentOptionBuilder or the parcel constructor.
	 */
	public static class IntentOption implements Parcelable {
		public String title;
		public boolean showFeedback;
		public boolean showExtra;
		public String subtitle;

		private IntentOption() {
		}

		/**
		 * Reads the fields in the same order writeToParcel writes them, each boolean as one byte
		 * where any non-zero value is true. A change on one side needs the same change on the
		 * other.
		 */
		protected IntentOption(Parcel in) {
			title = in.readString();
			showFeedback = in.readByte() != 0x00;
			showExtra = in.readByte() != 0x00;
			subtitle = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeByte((byte) (showFeedback ? 0x01 : 0x00));
			dest.writeByte((byte) (showExtra ? 0x01 : 0x00));
			dest.writeString(subtitle);
		}

		public static final Parcelable.Creator<IntentOption> CREATOR = new Parcelable.Creator<IntentOption>() {

			@Override
			public IntentOption createFromParcel(Parcel in) {
				return new IntentOption(in);
			}

			@Override
			public IntentOption[] newArray(int size) {
				return new IntentOption[size];
			}
		};

	}

	/**
	 * 浏览IntentOption builder
	 * 
	 */
	public static class IntentOptionBuilder {

		/**
		 * Each builder holds one option, and build returns that same instance. Setter calls made
		 * after build therefore change the option already returned.
		 */
		private IntentOption option = new IntentOption();

		public IntentOptionBuilder setTitle(String title) {
			option.title = title;
			return this;
		}

		public IntentOptionBuilder setShowFeedback(boolean showFeedback) {
			option.showFeedback = showFeedback;
			return this;
		}

		public IntentOptionBuilder setShowExtra(boolean showExtra) {
			option.showExtra = showExtra;
			return this;
		}

		public IntentOptionBuilder setSubtitle(String subtitle) {
			option.subtitle = subtitle;

			return this;
		}

		public IntentOption build() {
			return option;
		}

	}

}
