/*
 * Comment input bar with a ChatEditText, an emoji button that toggles a PanelLayout holding a
 * ChatExpressionFragment, and a send button that is enabled only when the text has content besides
 * spaces and newlines. Emoji picks arrive through onExpressionSelected, which records recent picks
 * and appends image spans; the codes "del" and "send" act as delete and send instead. When a
 * KeyBroadListenerFrameLayout reports the keyboard appearing, the emoji fragment is removed.
 * Sending passes the text to SendChatListener and can optionally clear and hide the widget.
 */
package com.garsadex.pocket.uin.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.componfragment.AllExpressionFragment;
import com.garsadex.pocket.IM.activity.componfragment.ChatExpressionFragment;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.ui.common.ChatEditText;
import com.garsadex.pocket.ui.widget.KeyBroadListenerFrameLayout;
import com.garsadex.pocket.ui.widget.PanelLayout;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.StorageUtils2;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

public class CommentWidget extends LinearLayout implements AllExpressionFragment.OnExpressionSelectedListener, KeyBroadListenerFrameLayout.OnKeyboardShowingListener{

    public ChatEditText editText;
    private TextView sendText;
    public int sendDisabledColor;
    public int sendEnabledColor;
    private ChatExpressionFragment expressionFragment;
    /**
     * Set from the context in init. The fragment manager for the emoji fragment comes from it.
     */
    FragmentActivity activity;
    String tag = "CommmentWidget";
    private PanelLayout panelLayout;
    /**
     * Read once, when configureLayout puts it into the fragment's ADJUST_TO_KEYBORAD argument
     * during construction.
     */
    private boolean adjustToKeyboard = true;
    private boolean hideAfterSend=false; //发送后是否隐藏comment
    private String placeholder="";


    SendChatListener sendListener;

    public interface SendChatListener{
        public void onSend(EditText editText, String text);
    }

    public CommentWidget(Context context) {
        super(context);
        init(context, null);
    }

    public CommentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommentWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The layout is inflated into this view before configureLayout looks up its children. The cast
     * throws ClassCastException unless the context is a FragmentActivity.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.comment_input_layout, this);
        activity = (FragmentActivity) context;
        configureLayout();
    }


    /**
     * Gives the root layout this widget's panel and has it report keyboard changes back through
     * onKeyboardShowing.
     */
    public void setKeyBroadRootLayout(KeyBroadListenerFrameLayout root){
        adjustToKeyboard = true;
        root.setPanelLayout(panelLayout);
        root.setOnKeyboardShowingListener(this);
    }

    public void configureLayout() {
        Log.i(tag, "configcommentLayout");
        panelLayout = (PanelLayout) findViewById(R.id.moa_express_container);
        panelLayout.setVisibility(View.GONE);
        final View comTemplateView = findViewById(R.id.moa_com_layout);

        editText = (ChatEditText) comTemplateView.findViewById(R.id.moa_editText);
        
        sendDisabledColor = getResources().getColor(R.color.notify_reply_cannot_send);
        sendEnabledColor = getResources().getColor(R.color.notify_reply_send);
            // The fragment is created once here, but it is added to the activity only the first
            // time the emoji button needs it.
            expressionFragment = ChatExpressionFragment.newInstance();
            Bundle arg = new Bundle();
            arg.putBoolean("ADJUST_TO_KEYBORAD", adjustToKeyboard);
            expressionFragment.setArguments(arg);

        ((ImageView) comTemplateView.findViewById(R.id.moa_express_bn)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the panel is visible, the input is focused and the keyboard shown; the panel
                // itself is left for onKeyboardShowing to remove when a root layout is set.
                // Otherwise the fragment is added if needed, the keyboard hidden and the panel
                // shown.
                if(panelLayout.getVisibility()==View.VISIBLE){
                    editText.requestFocus();
                    KeyboardUtils2.showKeyboard(activity, editText);
                }else{
                    if(!expressionFragment.isAdded()){
                        attachExpressionFragment();
                    }
                    KeyboardUtils2.hideKeyboard(activity);
                    panelLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        sendText = (TextView) comTemplateView.findViewById(R.id.moa_send_text);
        sendText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        
        
        // Sets the initial enabled state, because the watcher only fires on later changes.
        updateSendButton(editText.getText());

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i(tag, "onFocus:" + hasFocus);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendButton(s);
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

    }


    public void sendMessage() {
        // The listener gets the raw, untrimmed text. The clearing and hiding below still run even
        // if no listener is set.
        if(sendListener!=null){
            sendListener.onSend(editText, editText.getText().toString());
        }
        if(hideAfterSend){
            editText.setText("");
            hideInput();
            KeyboardUtils2.hideKeyboard(activity);
            this.setVisibility(View.GONE);
        }
    }

    public void updateSendButton(CharSequence s) {
        Log.i(tag, "checkSendTv");
        // Only spaces and newlines are removed. Example: " \n" becomes empty, so send is disabled,
        // while a tab still counts as content.
        String sendStr = s.toString().replaceAll(" ", "").replaceAll("\n", "");
        if (sendStr.length() <= 0) {
            sendText.setTextColor(sendDisabledColor);
            sendText.setEnabled(false);
        } else {
            sendText.setTextColor(sendEnabledColor);
            sendText.setEnabled(true);
        }
    }

    public void attachExpressionFragment() {
        Log.i(tag, "attachExpressionFragment");
        panelLayout.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Uses add rather than replace. The emoji button checks isAdded before calling this, so
        // the fragment is not added twice from there.
        transaction.add(R.id.moa_express_container, expressionFragment);
        FragmentUtils.commit(transaction);
    }

    public void detachExpressionFragment() {
        Log.i(tag, "detachBottomFragment");
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.remove(expressionFragment);
        panelLayout.setVisibility(View.GONE);
        FragmentUtils.commit(transaction);
    }

    public void hideInput() {
        editText.clearFocus();
        editText.setText("");
        // Order: clear focus and text, remove the emoji fragment and panel, hide the widget, then
        // hide the keyboard using the context as an Activity.
        detachExpressionFragment();
        this.setVisibility(View.GONE);
        KeyboardUtils2.hideKeyboard((Activity)getContext());
    }

    @Override
    public void onExpressionSelected(String code) {
        // "del" and "send" are control codes. Any other code is treated as an emoji name.
        if (code.equals("del")) {
            deleteLastEmoji();
        } else if (code.equals("send")) {
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                sendMessage();
            }
        } else {
            // The recent list is kept newest-first and capped at 20. A new code drops the last
            // entry when the list is full, and a code already present is moved to the front.
            // Example: 20 entries without "x" → the last is removed and "x" goes in at index 0, so
            // the size stays 20.
            List<String> previous = StorageUtils2.loadRecentExpress(getContext());
            if (!previous.contains(code)) {
                if (previous.size() >= 20) {
                    previous.remove(previous.size() - 1);
                }
            } else {
                previous.remove(code);
            }
            previous.add(0, code);
            StorageUtils2.saveRecentExpress(getContext(), previous);
            // The text inserted is [e]code[/e] with one image span over the whole marker. It shows
            // as one emoji while the underlying text keeps the code.
            String codeStr = "emoji_" + code;
            int resID = getResources().getIdentifier(codeStr, "drawable", AppConstants2.PACKAGE_NAME);
            String contentStr = "[e]" + code + "[/e]";
            Spannable span = Spannable.Factory.getInstance().newSpannable(contentStr);
            Drawable drawable = getResources().getDrawable(resID);
            // Square bounds, express_width_small pixels on each side.
            drawable.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.express_width_small), getResources().getDimensionPixelOffset(R.dimen.express_width_small));
            span.setSpan(new ImageSpan(drawable, codeStr), 0, contentStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.append(span);
        }

    }

    @Override
    public void onKeyboardShowing(boolean showing) {
        Log.i(tag, "onKeyboardShowing:" + showing);
        Log.i(tag, "panelLayout:" + panelLayout.getBottom());
        // Only the keyboard appearing is handled. When it hides, the panel is left as it is.
        if (showing) {
            detachExpressionFragment();
        }
    }

    public void deleteLastEmoji() {
        Editable editable = editText.getText();
        if (editable.length() > 0) {
            // 找到所有的表情，判断最后一个表情的末尾是否为输入框文本的末尾，如果是，则删除表情，否则删除一个字符
            ImageSpan[] spans = editable.getSpans(0, editText.length(), ImageSpan.class);
            if (spans.length > 0) {
                // Example: for text "ab" followed by an emoji marker whose span reaches the end,
                // the whole marker is deleted at once. If "c" is typed after it, only "c" is
                // deleted. An empty field is left untouched.
                int last = editable.getSpanEnd(spans[spans.length - 1]);
                if (last == editable.length()) {
                    int start = editable.getSpanStart(spans[spans.length - 1]);
                    editable.removeSpan(spans[spans.length - 1]);
                    editable.delete(start, last);
                } else {
                    editable.delete(editable.length() - 1, editable.length());
                }
            } else {
                editable.delete(editable.length() - 1, editable.length());
            }
        }
    }


    public SendChatListener getOnSendChatLisenter(){
        return sendListener;
    }
    
    public void setOnSendChatLisenter(SendChatListener l){
        sendListener = l;
    }

    public void setHideWidgetAfterSend(boolean b){
        this.hideAfterSend = b;
    }
    
    public void setHint(String str){
    	this.editText.setHint(str);
    }
    
    public void setHintColor(int color){
    	this.editText.setHintTextColor(color);
    }
    
    public CharSequence getHint(){
    	return this.editText.getHint();
    }

    public void setText(CharSequence str){
        this.editText.setText(str);
    }


    /**
     * Shows the widget, focuses the input, sets the hint and opens the keyboard. hideInput undoes
     * these steps.
     */
    public void showWithHint(String hint){
        this.setVisibility(View.VISIBLE);
        editText.requestFocus();
        editText.setHint(hint);
        KeyboardUtils2.showKeyboard(getContext(), editText);
    }

    /**
     * True only while the fragment is added, not just while the panel is visible.
     */
    public boolean isExpressionShown(){
        return expressionFragment != null && expressionFragment.isAdded();
    }



}
