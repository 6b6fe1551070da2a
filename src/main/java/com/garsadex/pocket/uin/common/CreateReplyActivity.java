/*
 * Composes a reply of text, emoji and up to three photos under a parent item, sends it through
 * ReplyService.createReply and hands the new reply id back to the caller. parseIntent reads the
 * parent ids, module, optional reply-to contact, notify list and hint from the intent extras.
 * initViews and initListeners then wire the editor, the photo buttons and the expression panel.
 * hintText and replyToContacts are only stored by parseIntent and used later by initListeners, so
 * parseIntent must run first. Emoji picked from the panel enter the editor as "[e]key[/e]" text
 * covered by an ImageSpan. getContentJsonData turns the editor content back into text and links,
 * and the editor height is recomputed whenever the keyboard appears or hides.
 */
package com.garsadex.pocket.uin.common;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.componfragment.AllExpressionFragment;
import com.garsadex.pocket.IM.activity.componfragment.ChatExpressionFragment;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.annotation.Backup;
import com.garsadex.pocket.common.annotation.FormEntity;
import com.garsadex.pocket.common.annotation.FormField;
import com.garsadex.pocket.common.annotation.FormMethod;
import com.garsadex.pocket.common.annotation.FormUtils;
import com.garsadex.pocket.common.annotation.Validate;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.emoji.EmojiReplyParser;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.callback2.ReplyService;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.KeyBroadListenerFrameLayout;
import com.garsadex.pocket.ui.widget.PanelLayout;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.uin.widget.FormEditText;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.StorageUtils2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is also the expression listener: emoji keys, delete and send presses arrive through
 * onExpressionSelected.
 */
@FormEntity(a = Reply.class)
public class CreateReplyActivity extends AutoSaveSubmitActivity implements AllExpressionFragment.OnExpressionSelectedListener {
    /**
     * 父对象数据ID和UUID, 这些需要从intent传进来
     */
    @FormField(a = true, b = 1)
    private Long subSid;

    /**
     * Left null when extra_module is absent or names no ReplyModule constant, because the
     * exception from valueOf is logged and swallowed.
     */
    @FormField(a = true, b = 6)
    protected Reply.ReplyModule replyModule;

    /**
     * Like subSid, this must be positive; parseIntent reads it with a default of 0 and treats any
     * value of 0 or less as missing.
     */
    @FormField(a = true, b = 7)
    protected long subUid;
    /**
     * 回复
     */
    private List<Contact> replyToContacts;

    /**
     * Holds at most one entry, the reply-to contact's serverId, and is set together with
     * replyToContacts.
     */
    private List<Long> replyToSids;

    /**
     * 需要通知的人
     */
    @FormField(a = true, b = 3)
    private ArrayList<Long> notifyWhom;

    @FormMethod(a = 2, b = FormUtils.EntityMethodType.BUILD)
    private Reply.ContentJsonData getContentJsonData() {
        // Only the first reply-to contact is used; when the list is null or empty, replyTo stays
        // unset.
        Reply.ContentJsonData contentData = new Reply.ContentJsonData();
        if (replyToContacts != null && replyToContacts.size() > 0) {
            Contact replyTo = replyToContacts.get(0);
            contentData.replyTo = new Reply.ContentJsonData.ReplyToJsonData();

            contentData.replyTo.name = replyTo.name;
            contentData.replyTo.sid = replyTo.getServerId();
        }



        ArrayList<Reply.ContentJsonData.LinkJsonData> linkList = new ArrayList<Reply.ContentJsonData.LinkJsonData>();
        // Passes the live editor text, including its emoji spans, to the parser; the returned
        // string becomes the stored text and linkList is filled by the same call.
        String text = EmojiReplyParser.replaceEmojiSpansAdjustLinks(contentEditText.getText(), linkList, this);
        contentData.link = linkList;
        contentData.text = text;
        return contentData;
    }

    @FormMethod(a = 4, b = FormUtils.EntityMethodType.BUILD)
    private long getCreateTime() {
        // Taken at the moment the entity is built, in milliseconds since the epoch.
        return System.currentTimeMillis();
    }

    @FormMethod(a = 5, b = FormUtils.EntityMethodType.BUILD)
    private String getCreateBy() {
        // The current user's server id, stored as a string.
        return String.valueOf(ApplicationUtils.getServerId());
    }

    /**
     * As a full match, the pattern accepts any text of one or more characters, newlines included,
     * because \s covers the line breaks that . skips; only an empty field fails.
     */
    @Backup
    @Validate(a = "(.|\\s)+", b = R.string.reply_please_enter_content, f = 1, g = 0)
    private FormEditText contentEditText;

    private ImageButton emotionButton;
    /**
     * True only between showExpressionPanel and hideExpressionPanel, and every caller of those two
     * methods checks it first.
     */
    private boolean expressionShown;
    /**
     * The editor's natural height, captured once before the first draw; adjustInputHeight uses it
     * as the lower bound when photos are present.
     */
    private int contentHeight;

    /**
     * 添加图片相关
     */
    @Backup
    private FlexiblePictureLayout picContainer;
    private ImageButton takePhotoButton;
    private ImageButton getPhotoButton;

    private LinearLayout stillBlockLayout;
    private LinearLayout scrollWrapper;
    private KeyBroadListenerFrameLayout rootLayout;
    private PanelLayout expressionPanel;
    /**
     * The last keyboard state reported by rootLayout, kept so that only a change of state triggers
     * a height adjustment.
     */
    private boolean keyboardShowing;

    /**
     * 提示语先记下来, 后面初始化控件的时候设置
     */
    private String hintText;

    /**
     * Set by parseIntent when subSid or subUid is missing.
     */
    private boolean dataMissing;

    @FormMethod(a = 8, b = FormUtils.EntityMethodType.BUILD)
    protected List<Attachment> getPics() {
        return getAttachments();
    }

    /**
     * ----------------------------------------------------------------------------
     * Activity传递参数相关的方法
     * ----------------------------------------------------------------------------
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with ActivityUtils; finish removes it again, including when
		// finish is reached from one of the dialogs.
		ActivityUtils.addActivity(this);
	}
    
    
    
    @Override
    public void finish() {
        super.finish();
        ActivityUtils.removeActivity(this);
    }

    @Override
    protected Intent parseIntent(Intent intent) {
        super.parseIntent(intent);

        String mod = intent.getStringExtra("extra_module");
        try {
            // valueOf throws on a null or unknown name, which is why this call is wrapped in the
            // try.
            replyModule = Reply.ReplyModule.valueOf(mod);
        } catch (Exception e) {
            AppLogger.info("CreateReplyActivity", Log.getStackTraceString(e));
        }

        // getLongExtra returns a primitive that is boxed into the Long field, so subSid is never
        // null here, only 0 when the extra is absent.
        subSid = intent.getLongExtra("extra_subSid", 0);
        // The subSid and subUid checks are independent, so with both ids missing showAlertDialog
        // is called twice. Each dialog's button finishes the activity.
        if (subSid <= 0) {
            dataMissing = true;
            showAlertDialog(getString(R.string.data_missed_alert), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            AppLogger.info("CreateReplyActivity", "subSid = " + subSid);
        }

        subUid = intent.getLongExtra("extra_subUid", 0);
        if(subUid <= 0){
            dataMissing = true;
            showAlertDialog(getString(R.string.data_missed_alert), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            AppLogger.info("CreateReplyActivity", "subUid = " + subUid);
        }


        // The reply-to contact is optional; when present, both lists get exactly one element.
        Contact replyTo = intent.getParcelableExtra("extra_replyTo");
        if (replyTo != null) {
            replyToContacts = new ArrayList<Contact>();
            replyToContacts.add(replyTo);



            replyToSids = new ArrayList<Long>();
            replyToSids.add(replyTo.serverId);
        }

        notifyWhom = (ArrayList) intent.getSerializableExtra("extra_notify_whom");

        // The hint can still be replaced in initListeners by the reply-to hint.
        hintText = intent.getStringExtra("extra_hint");
        return intent;
    }

    /**
     * ----------------------------------------------------------------------------
     * 初始化控件
     * ----------------------------------------------------------------------------
     */
    @Override
    public void initViews() {
        super.initViews();
        picContainer = (FlexiblePictureLayout) findViewById(R.id.gl_photo_container);
        contentEditText = (FormEditText) findViewById(R.id.fe_content);
        takePhotoButton = (ImageButton) findViewById(R.id.imgbtn_take_photo);
        getPhotoButton = (ImageButton) findViewById(R.id.imgbtn_get_photo);
        emotionButton = (ImageButton) findViewById(R.id.imgbtn_emotion);

        stillBlockLayout = (LinearLayout) findViewById(R.id.ll_still_block);
        scrollWrapper = (LinearLayout) findViewById(R.id.ll_scroll_wrapper);
        rootLayout = (KeyBroadListenerFrameLayout)findViewById(R.id.ll_root);
        expressionPanel = (PanelLayout)findViewById(R.id.send_expression_attachment_container);

        // The panel starts hidden, which matches expressionShown starting false.
        expressionPanel.setVisibility(View.GONE);
    }

    /**
     * ----------------------------------------------------------------------------
     * 设置输入长度限制、提示语和各控件的监听
     * ----------------------------------------------------------------------------
     */
    @Override
    public void initListeners() {
        super.initListeners();        
        
        // The length filter is appended after any existing filters instead of replacing them. For
        // example, two existing filters give an array of three, with LengthFilter(5000) at index
        // 2.
        InputFilter filters[];
        InputFilter oldFilter[] = contentEditText.getFilters();
        if(oldFilter != null){
        	filters = new InputFilter[oldFilter.length + 1];
        	for(int i = 0;i<oldFilter.length; i++){
        		filters[i] = oldFilter[i];
        	}
        }else{
        	filters = new InputFilter[1];
        }
        filters[filters.length - 1] = new InputFilter.LengthFilter(5000);
        contentEditText.setFilters(filters);
        // Order matters here: the extra hint is set first, then overwritten below whenever a
        // reply-to contact exists.
        if(hintText != null){
            contentEditText.setHint(hintText);
        }
        takePhotoButton.setOnClickListener(this);
        getPhotoButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        contentEditText.setOnClickListener(this);
        

        // This runs once: the listener removes itself, records the editor height before anything
        // has resized it, and returns false, which cancels that one draw pass.
        contentEditText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentEditText.getViewTreeObserver().removeOnPreDrawListener(this);
                contentHeight = contentEditText.getHeight();
                return false;
            }
        });

        if (replyToContacts != null && replyToContacts.size() > 0) {
            contentEditText.setHint(getString(R.string.notice_reply_other_hint, replyToContacts.get(0).name));
        }

        rootLayout.setOnKeyboardShowingListener(new KeyBroadListenerFrameLayout.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean show) {
                // Only transitions count, hidden to shown or shown to hidden; repeated reports of
                // the same state schedule nothing. Both transitions post the same adjustment with
                // a 2 ms delay through the root view.
                if (!keyboardShowing && show) {
                    rootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adjustInputHeight();
                        }
                    }, 2l);
                } else if (keyboardShowing && !show) {
                    rootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adjustInputHeight();
                        }
                    }, 2l);
                }

                // Updated after the comparison, so the next report is compared with this one.
                keyboardShowing = show;
            }
        });

        initAutoSave();
    }

    private synchronized void toggleExpressionPanel() {
        // The keyboard is hidden whether the panel is opening or closing.
        KeyboardUtils2.hideKeyboard(this);
        if(!expressionShown)
            showExpressionPanel(false);
        else
            hideExpressionPanel(false);
    }

    public void showExpressionPanel(boolean animation) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        if (animation)
            fragTransaction.setCustomAnimations(R.anim.attach_bottom_in, R.anim.attach_bottom_out);
        // A fresh fragment is created on every show and kept in the field, so hideExpressionPanel
        // removes exactly this instance; its send button is hidden.
        expressionFragment = new ChatExpressionFragment();
        expressionFragment.setSendVisible(false);
        fragTransaction.add(R.id.send_expression_attachment_container, expressionFragment);


        expressionPanel.setVisibility(View.VISIBLE);
        FragmentUtils.commit(fragTransaction);
        expressionShown = true;
    }

    private ChatExpressionFragment expressionFragment;
    public void hideExpressionPanel(boolean animation) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        if (animation)
            fragTransaction.setCustomAnimations(R.anim.attach_bottom_in, R.anim.attach_bottom_out);
        // Removes the fragment stored by the last showExpressionPanel call; callers only reach
        // this while expressionShown is true.
        fragTransaction.remove(expressionFragment);
        expressionPanel.setVisibility(View.GONE);
        FragmentUtils.commit(fragTransaction);
        expressionShown = false;
    }

    /**
     * ----------------------------------------------------------------------------
     * 当前界面控件的点击事件
     * ----------------------------------------------------------------------------
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the editor or a photo button closes the expression panel first. The gallery
            // path also hides the keyboard, and the editor tap and unknown ids still go to
            // super.onClick.
            case R.id.fe_content:
                if (expressionShown)
                    hideExpressionPanel(false);
                super.onClick(v);
                break;
            case R.id.imgbtn_take_photo:
                //拍一张
                if(expressionShown)
                    hideExpressionPanel(false);
                takePhoto();
                break;
            case R.id.imgbtn_get_photo:
                //去相册选取
                if(expressionShown)
                    hideExpressionPanel(false);
                KeyboardUtils2.hideKeyboard(this);
                selectPhotos();
                break;
            case R.id.imgbtn_emotion:
                //表情
                toggleExpressionPanel();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected FlexiblePictureLayout getPicLayout() {
        return picContainer;
    }

    @Override
    protected int getMaxPhotoCount() {
        // At most three photos can be attached to a reply.
        return 3;
    }

    @Override
    protected int getAttachType() {
        return 2;
    }

    @Override
    protected String getOpType() {
        return "0";
    }

    @Override
    protected void submit(Object entity) {
        Reply reply = (Reply)entity;
        // Nothing is sent unless canSubmit allows it.
        if(canSubmit()){
            ReplyService.createReply(reply, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    // The callback's thread is not fixed, so the result is handled on the UI
                    // thread and dropped if the activity is finishing or destroyed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isFinishing() || isActivityDestroyed()) {
                                return;
                            }

                            if(info.error) {
                                new ErrorMessages().showErrorToast(CreateReplyActivity.this, info.errorCode);
                            } else {
                                ReplyLineVo vo = (ReplyLineVo)info.data;
                                Intent resultData = new Intent();
                                // The new reply id is returned as extra_reply_id, or 0 when no
                                // data came back; FloatingCommentActivity reads this extra to load
                                // the new reply.
                                resultData.putExtra("extra_reply_id", vo != null ? vo.replyId : 0);
                                setResult(RESULT_OK, resultData);
                                finish();
                            }
                        }
                    });
                }
            });
        }
    }

    private boolean hasPictures(){
        // Any child of the picture container counts as a picture.
        return picContainer.getChildCount() > 0;
    }

    /**
     * Stretches the editor to fill the space between its top and the fixed bottom block. Without
     * photos, the height is set to bottomBlockTop - editTop - margin - wrapperTop; for example,
     * 1200 - 100 - 20 - 80 = 1000. With photos, it also subtracts one picture height per row, a
     * gap between rows and a second margin. For example, with 2 rows of 200 and a gap of 10: 1200
     * - 100 - 400 - 10 - 40 - 80 = 570, and with contentHeight 600 the minimum becomes 600.
     */
    private void adjustInputHeight(){
        int contentEditTop = contentEditText.getTop();
        int bottomBlockTop = stillBlockLayout.getTop();
        int marginTopBottom = getResources().getDimensionPixelSize(R.dimen.note_new_picture_text_margin);

        if(hasPictures()){
            int picHeight = getResources().getDimensionPixelSize(R.dimen.pic_width_when_create);
            int lineCount = picContainer.getLineCount();
            int totalHeight = bottomBlockTop - contentEditTop
                    - picHeight * lineCount
                    - (lineCount > 1 ? getResources().getDimensionPixelSize(R.dimen.note_new_picture_margin_left) : 0) * (lineCount-1)
                    - marginTopBottom*2
                    - scrollWrapper.getTop();

            // The result is applied as a minimum height, never below the measured natural height,
            // so the editor can still grow with its text.
            if(totalHeight < contentHeight){
                contentEditText.setMinHeight(contentHeight);
            }else {
                contentEditText.setMinHeight(totalHeight);
            }
        }else{
            contentEditText.setHeight(bottomBlockTop - contentEditTop - marginTopBottom - scrollWrapper.getTop());
        }
    }

    @Override
    protected void showCancelDialog() {
        new MoaAlertDialog.Builder(this)
                .setMessage(getString(R.string.cancel_new))
                .setPositiveText(getString(R.string.yes))
                .setNegativeText(getString(R.string.no))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void exitForm() {
        finish();
    }

    @Override
    protected int getDefaultTitleRes() {
        return 0;
    }

    @Override
    protected Integer getContentLayoutId() {
        return R.layout.activity_create_reply;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_create_reply);
    }

    @Override
    public Object[] getTitleBarItems() {
        // Items are given as class and string-resource pairs, with TitleBar.LEFT_MARKER placed
        // between the cancel and finish entries.
        return new Object[]{
                TextView.class, R.string.title_cancel,
                TitleBar.LEFT_MARKER,
                TextView.class, R.string.title_finish};
    }

    @Override
    public void onExpressionSelected(String key) {
        if (key.equals("del")) {
            deleteLast();
        }else if(key.equals("send")){
            if(TextUtils.isEmpty(contentEditText.getText().toString())){
                showToastById(R.string.content_not_null);
            }
        }else{
            // Keeps a most-recent-first list capped at 20 entries. A new key on a full list drops
            // the oldest and goes to the front, so the size stays 20; a key already present is
            // moved to the front.
            List<String> emotions = StorageUtils2.loadRecentExpress(this);
            if(!emotions.contains(key)){
                if(emotions.size() >= 20){
                    emotions.remove(emotions.size() - 1);
                }
            }else{
                emotions.remove(key);
            }

            emotions.add(0, key);
            StorageUtils2.saveRecentExpress(this, emotions);

            String emoji = "emoji_" + key;
            // The key must have a matching "emoji_" drawable; otherwise getIdentifier returns 0
            // and getDrawable throws Resources.NotFoundException.
            int drawableId = getResources().getIdentifier(emoji, "drawable", AppConstants2.PACKAGE_NAME);
            String emotionStr = "[e]"+key+"[/e]";
            Spannable wordToSpan = Spannable.Factory.getInstance().newSpannable(emotionStr);
            Drawable d = getResources().getDrawable(drawableId);
            d.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.express_width_small),
                    getResources().getDimensionPixelOffset(R.dimen.express_width_small));
            ImageSpan span = new ImageSpan(d, emoji);
            // The image covers the whole "[e]key[/e]" marker, so the editor shows a picture while
            // the underlying text keeps the marker for the parser.
            wordToSpan.setSpan(span, 0, emotionStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentEditText.append(wordToSpan);
        }
    }

    /**
     * Deletes one emoji or one character from the end. The last span in the returned array is
     * compared with the end of the text. For "ab[e]k[/e]" (10 chars), the span ends at 10, so
     * chars 2 to 10 go and "ab" remains; for a trailing plain character, only that character is
     * removed.
     */
    public void deleteLast(){
        Editable text = contentEditText.getText();
        if(text.length() > 0){
            ImageSpan[] imageSpans = text.getSpans(0, contentEditText.length(), ImageSpan.class);
            if(imageSpans.length > 0){
                int end = text.getSpanEnd(imageSpans[imageSpans.length - 1]);
                if(end == text.length()){
                    int start = text.getSpanStart(imageSpans[imageSpans.length - 1]);
                    text.removeSpan(imageSpans[imageSpans.length - 1]);
                    text.delete(start, end);
                }else{
                    text.delete(text.length() - 1, text.length());
                }
            }else{
                text.delete(text.length() - 1, text.length());
            }
        }
    }
}
