/*
 * Base activity for screens that check the login state each time they resume and close themselves
 * when the ACTION_FINISHED broadcast arrives. onCreate registers finishReceiver and onDestroy
 * unregisters it, so the two calls must stay paired. onResume runs checkLogin, which may send that
 * broadcast, start a verify screen, or load the current contact from the database. onPause does a
 * similar contact load and records the activity's class name as the session id. The protected
 * flags loginRequired, hideKeyboardOnTouch and hideKeyboardOnPause let subclasses change how login
 * and the soft keyboard are handled.
 */
package com.garsadex.pocket.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.database.AccountDbConfig;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.BroadcastUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.NetworkUtils;

import java.sql.SQLException;

public class BaseLaunchActivity extends ImmersiveActivity {

    private final String TAG = BaseLaunchActivity.class.getSimpleName();
	/** 页面是否需要登录验证 */
	protected boolean loginRequired = true;

	/** 是否需要在点击其它地方时, 隐藏输入法 */
	protected boolean hideKeyboardOnTouch = false;
	/** 是否需要在页面切到后台时, 隐藏输入法 */
	protected boolean hideKeyboardOnPause = true;
	/**
	 * Closes this activity when a broadcast with ACTION_FINISHED arrives. checkLogin sends this
	 * same action, which lets one instance close the others that registered this receiver.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BroadcastActions.ACTION_FINISHED.equals(intent.getAction())) {
				finish();
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Logs entry into the screen using the concrete subclass's simple name, not this base
        // class's name.
        AppLogger.info(TAG, String.format("\u8fdb\u5165 %s \u754c\u9762", this.getClass().getSimpleName()));

		BroadcastUtils.register(this, finishReceiver);

		// Above Honeycomb, a device without a hardware menu key gets the FLAG_NEEDS_MENU_KEY
		// window flag. The flag is looked up by reflection, so a platform without the field still
		// runs. A device that has the key returns early and gets no flag.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			if (ViewConfiguration.get(this).hasPermanentMenuKey()) {
				return;
			}
			try {
				int flag = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
				getWindow().addFlags(flag);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
                // A missing field is ignored silently; only an access failure is logged.
                AppLogger.info("Optionmenus", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()");
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause, so the two calls bracket the time the
		// screen is in the foreground.
		PageTrackHelper.trackPageStart(this);
		// Login is checked again on every resume, not only on create, so a session lost while the
		// screen was in the background is caught when the user returns.
		checkLogin();
	}

	/**
	 * Reconnects unless the launch intent has the extra type equal to "login", and a null intent
	 * also reconnects. When loginRequired is false, the connection is dropped instead. For
	 * example, type "share" or no type reconnects, while type "login" does nothing.
	 */
	protected void handleLaunchIntent(Intent intent) {
		if (loginRequired) {
			if (intent == null) {
                ApplicationUtils.reconnect();
				return;
			}
			String type = intent.getStringExtra("type");
			if (TextUtils.isEmpty(type) || !"login".equals(type)) {
                ApplicationUtils.reconnect();
			}
		} else {
            ApplicationUtils.disconnect();
		}
	}

	/**
	 * 检查登录状态，未登录时跳转到验证界面
	 */
	private void checkLogin() {
		// When the application reports its receiver as registered, this screen sends
		// ACTION_FINISHED and then finishes itself.
		if (MoaApplication.getInstance2().isReceiverRegistered()) {
			BroadcastUtils.send(new Intent(BroadcastActions.ACTION_FINISHED));
			finish();
		} else {
			// loginRequired is reset to true on each check and set to false whenever a verify
			// screen is started. Because of this, the network check below cannot start a second
			// verify screen.
			loginRequired = true;
			if (null != MoaApplication.getInstance2()) {
				// No stored user bytes starts the verify screen with false. A user whose contact
				// cannot be found below starts it with true.
				if (null == MoaApplication.getInstance2().getCurrentUserBytes()) {
					AppRouter.VerifyIntents.startVerify(this, false);
					loginRequired = false;
				} else {
					Contact contact = MoaApplication.getInstance2().getCurrentContact();
					// The test uses the contact filled in by the database lookup when the current
					// contact was missing.
					if (null == contact) {
						long userId = MoaApplication.getInstance2().getCurrentUserId();
						ContactDaoImpl contactDao = new ContactDaoImpl();
						try {
							Contact c = contactDao.getContact(userId);
							if (null != c) {
								MoaApplication.getInstance2().setCurrentContact(c);
								contact = c;
							}
						} catch (SQLException e) {
							// A database error is only printed. The contact stays null, so the
							// verify screen below is started.
							e.printStackTrace();
						}
					}
					if (null == contact) {
						AppRouter.VerifyIntents.startVerify(this, true);
						loginRequired = false;
					}

					// Only reached with loginRequired true, that is when no verify screen was
					// started yet; it then starts one when the network is up but the
					// connection is down.
					if (loginRequired && (NetworkUtils.isNetworkAvailable(this)) && (!ConnectManager.getInstance().isConnected2())) {
						AppRouter.VerifyIntents.startVerify(this, false);
						loginRequired = false;
					}
					// Sync is kept running whenever user bytes are stored, even when a verify
					// screen was just started above.
					if (null != MoaApplication.getInstance2().getSyncService())
						MoaApplication.getInstance2().getSyncService().ensureSyncRunning();
				}

			} else {
				AppRouter.VerifyIntents.startVerify(this, false);
				loginRequired = false;
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// hideKeyboardOnPause defaults to true, so the keyboard is hidden before tracking ends
		// unless a subclass turns this off.
		if (hideKeyboardOnPause) {
			KeyboardUtils2.hideKeyboard(this);
		}
		PageTrackHelper.trackPageEnd(this);

		// When the session has no contact but a positive user id is stored, the contact is loaded
		// and cached on the application. An id of 0 or less skips the load.
		if (AppSession.getCurrentContact() == null) {
			long contactId = MoaApplication.getInstance2().getCurrentUserId();

			if (contactId > 0) {
				// The account is selected by the id as text before the lookup. For example, id 42
				// becomes account "42".
				AccountDbConfig.setAccount(String.valueOf(contactId));
				ContactDaoImpl contactDao = new ContactDaoImpl();
				try {
					Contact c = contactDao.getContact(contactId);
					if (null != c) {
						MoaApplication.getInstance2().setCurrentContact(c);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Set on every pause, so the session id holds the fully qualified class name of the screen
		// paused last.
		MoaApplication.getInstance2().setSessionId(this.getClass().getName());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtils.unregister((Context) this, finishReceiver);
	}

	/**
	 * 判断客户端是否已经登录。
	 */
	public boolean isLoggedIn() {
        // Being logged in needs both a non-empty encryption key and a current contact. A null or
        // zero-length key returns false before the contact is read.
        byte[] b= AppSession.getEncryptionKey();
		if (null == b || b.length == 0)
			return false;

		Contact c = MoaApplication.getInstance2().getCurrentContact();
		if (null == c)
			return false;

		return true;
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is tested, so a drag that starts inside the field does not hide the
        // keyboard. The event is always passed on to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (hideKeyboardOnTouch && isTouchOutsideEditText(view, event)) {
                hideSoftInput(view.getWindowToken());
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 判断页面点击事件是否发生在编辑框外<br>
     * <b>描述：</b><br>
     * 首先判断界面是否有EditText，如果有，则<br>
     * 1.获取当前EditText元素的左上角坐标，获取点击坐标与其比较，<br>
     * 2.获取元素宽高，判断点击事件是否在该元素范围里，如果不在范围里则隐藏软键盘<br>
     */
    protected boolean isTouchOutsideEditText(View view, MotionEvent ev) {
        // Only a focused EditText counts; any other view, or null, gives false. The bounds are
        // strict, so a touch exactly on the edge counts as outside. For example, a field at (100,
        // 200) sized 300x50 keeps the keyboard for a touch at (150, 220) but not for one at (100,
        // 220).
        if (null != view && view instanceof EditText) {
            int[] location = { 0, 0 };
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + view.getHeight(), right = left + view.getWidth();
            if (!(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom))
                return true;
        }
        return false;
    }

    /**
     * 关闭输入法<br>
     * <b>描述：</b><br>
     * 获取焦点后将输入法隐藏<br>
     */
    protected void hideSoftInput(IBinder token) {
        // A null token, when nothing has focus, does nothing. HIDE_NOT_ALWAYS leaves the keyboard
        // up if it was shown with SHOW_FORCED.
        if (null != token) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
