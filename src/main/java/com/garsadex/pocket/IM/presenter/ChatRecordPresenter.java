/*
 * Drives the chat record row on a screen. The constructor registers a status loader, bindView
 * finds the row, and loadStatus starts that loader. When the product status comes back, the row
 * shows an on or off label and chatRecordEnabled is set. A click opens the chat record for the
 * Contact or Group given through setDataToChat, with flags that depend on chatRecordEnabled.
 * bindView has to run before the status arrives, or the result is logged and dropped.
 * setDataToChat has to be called before a click, or the click does nothing.
 */
package com.garsadex.pocket.IM.presenter;

import android.view.View;

import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.store.service.BaseStatusLoader;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

/**
 * 聊天记录Presenter
 */
public class ChatRecordPresenter implements View.OnClickListener {

    private final String logTag = "ChatRecordPresenter";

    /**
     * Every public method checks this for null, because it is only set in the constructor.
     */
    private BaseFragmentActivity activity;

    private BaseStatusLoader statusLoader;

    /**
     * Stays null until bindView runs. showIcon and applyStatus check for this and log instead of
     * updating the row.
     */
    private TextImageNormalForm chatRecordView;

    /**
     * 聊天记录是否可用
     */
    private boolean chatRecordEnabled;

    /**
     * 聊天记录对应的对象，{@link Contact}或{@link Group}
     */
    private Object dataToChat;

    /**
     * The callback is attached here, so a result delivered by loadStatus always reaches
     * applyStatus.
     */
    public ChatRecordPresenter(BaseFragmentActivity activity) {
        this.activity = activity;
        this.statusLoader = new BaseStatusLoader(activity);
        statusLoader.setCallback(new ChatRecordStatusCallback());

    }

    public void bindView() {
        if (activity == null) {
            AppLogger.error(logTag, "BaseFragmentActivity is null");
            return;
        }
        // The layout must contain chat_record as a TextImageNormalForm. Otherwise the cast fails,
        // or setName is called on null.
        chatRecordView = (TextImageNormalForm) activity.findViewById(R.id.chat_record);
        chatRecordView.setName(R.string.chat_record);
        chatRecordView.setOnClickListener(this);
    }

    /**
     * Has to be called after bindView, or it only logs. It also turns the name on, so the icon
     * appears enabled.
     */
    public void showIcon(int resId) {
        if (activity == null) {
            AppLogger.error(logTag, "BaseFragmentActivity is null");
            return;
        }
        if (chatRecordView == null) {
            AppLogger.error(logTag, "chatRecordView is null");
            return;
        }
        chatRecordView.setNameIcon(resId);
        chatRecordView.setNameEnabled(true);
    }

    /**
     * Only a Contact or a Group is accepted. Any other type is logged and ignored. A null is
     * ignored without a log, so it never clears a value set earlier.
     */
    public void setDataToChat(Object dataToChat) {
        if (dataToChat instanceof Contact || dataToChat instanceof Group) {
            this.dataToChat = dataToChat;
        } else {
            if (dataToChat != null)
                AppLogger.error(logTag, " dataToChat type is = " + dataToChat.getClass().getSimpleName() + " is null allow");
        }
    }

    public void loadStatus() {
        if (activity == null) {
            AppLogger.error(logTag, "BaseFragmentActivity is null");
            return;
        }
        // Loader id 1 keeps it apart from the push loader, which uses id 2. initLoader reuses an
        // existing loader with the same id instead of starting a new one.
        activity.getSupportLoaderManager()
                .initLoader(1, null, statusLoader);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.chat_record:
                if (dataToChat == null) {
                    AppLogger.error(logTag, " dataToChat is null");
                    return;
                }

                if (activity == null) {
                    AppLogger.error(logTag, " fragmentActivity is null");
                    return;
                }

                // The enabled and disabled branches pass the same arguments except the second,
                // fifth and sixth booleans. Those read true, true, false when enabled and false,
                // false, true when disabled.
                if (chatRecordEnabled) {
                    if (dataToChat instanceof Contact) {
                        //一对一私聊
                        new ChatNavigator().openChatRecord(activity,
                                (Contact) dataToChat,
                                activity.getString(R.string.chat_record),
                                false,
                                true, true, false, true, false);


                    } else if (dataToChat instanceof Group) {
                        //多人聊天
                        new ChatNavigator().openChatRecord(activity,
                                (Group) dataToChat,
                                activity.getString(R.string.chat_record),
                                false,
                                true, true, false, true, false);
                    } else {
                        AppLogger.error(logTag, " dataToChat type is = " + dataToChat.getClass().getSimpleName() + " is null allow");
                    }
                } else {
                    if (dataToChat instanceof Contact) {
                        //一对一私聊
                        new ChatNavigator().openChatRecord(activity,
                                (Contact) dataToChat,
                                activity.getString(R.string.chat_record),
                                false,
                                false, true, false, false, true);

                    } else if (dataToChat instanceof Group) {
                        //多人聊天
                        new ChatNavigator().openChatRecord(activity,
                                (Group) dataToChat,
                                activity.getString(R.string.chat_record),
                                false,
                                false, true, false, false, true);
                    } else {
                        AppLogger.error(logTag, " dataToChat type is = " + dataToChat.getClass().getSimpleName() + " is null allow");
                    }
                }
                break;

            default:
                break;

        }

    }

    /**
     * A null status, or a row that is not bound, leaves chatRecordEnabled unchanged. Both outcomes
     * of bought make the row visible, so it only shows after the first result arrives.
     */
    private void applyStatus(ProductStatus status) {
        if (status == null) {
            AppLogger.error(logTag, "ComStoreStatus is null ");
        } else {
            if (chatRecordView == null) {
                AppLogger.error(logTag, "ChatRecordView is null");
            } else {
                if (status.bought) {
                    chatRecordEnabled = true;
                    chatRecordView.setValue(R.string.chat_record_on);
                    chatRecordView.setVisibility(View.VISIBLE);
                } else {
                    chatRecordEnabled = false;
                    chatRecordView.setValue(R.string.chat_record_off);
                    chatRecordView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Inner class, so each result goes straight to the presenter's applyStatus.
     */
    private class ChatRecordStatusCallback implements BaseStatusLoader.ResultCallback<ProductStatus> {

        @Override
        public void onResult(ProductStatus status) {
            applyStatus(status);
        }

    }
}
