/*
 * Shows a titled list of options in one of two modes, collects the user's pick, and can swap the
 * whole view for a result screen. initViews inflates the base layout and resets the option lists.
 * addOption then appends one row per key, using whichever mode choiceType holds at that moment. So
 * setChoiceType and setTitle (which reruns initViews and drops existing rows) must come before
 * adding options. Row clicks update multiResult or singleResult, which the two getters return only
 * in the matching mode; showVoteSucceed, setWalve and setExpire replace all content until setTitle
 * rebuilds it.
 */
package com.garsadex.moalib.bulletin.choice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * oa 里面的自定义选择控件，单选或者多选
 */
public class CustomChoiceLayout extends FrameLayout {

    public CustomChoiceLayout(Context context) {
        super(context);
        initViews();
    }

    public CustomChoiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both initializers run before the constructors call initViews, so the first setEnable applies
     * true and the view starts in single-choice mode.
     */
    private boolean            enabled      = true;
    private int                choiceType   = TYPE_SINGLE_CHOICE;

    private Button             submitButton;                          // 提交按钮

    /**
     * The single-mode box that is checked right now; a click on another row unchecks it first, so
     * at most one box stays checked.
     */
    private CheckBox           selectedBox;

    /**
     * Multi mode uses RadioButton rows and single mode uses CheckBox rows. Each list holds the
     * buttons of rows added since the last initViews or clearOptions, and setEnable walks the list
     * that matches the mode.
     */
    private List<RadioButton>  radioButtons;
    private List<CheckBox>     checkBoxes;
    private LinearLayout       optionContainer;

    private TextView           waiveButton, titleView;

    /**
     * Keys of checked multi-mode rows, in the order they were checked. Every initViews creates a
     * fresh list, so a list taken earlier from getMutiChoiceResult stops updating.
     */
    private List<String>       multiResult;
    /**
     * Key of the selected single-mode row; it stays null until a row is clicked or
     * setChoiceChecked finds a match.
     */
    private String             singleResult;
    private LayoutInflater     inflater;

    /**
     * Attached to a result screen only when that screen is built, so it has to be set before
     * showVoteSucceed, setWalve or setExpire.
     */
    private View.OnClickListener completeListener;

    // true, has options
    private boolean            hasOptions   = false;

    public static final int    TYPE_MUTI_CHOICE   = 1;                     // 多选类型

    // 选项的类型, 单选
    public static final int    TYPE_SINGLE_CHOICE = 2;                     // 单选类型

    /**
     * Empties both button lists as well as the rows, so the next addOption again counts as the
     * first row and hides its divider; multiResult and singleResult are left as they are.
     */
    public void clearOptions() {
        checkBoxes.clear();
        radioButtons.clear();
        optionContainer.removeAllViews();
    }

    public void initViews() {
        // Dropping existing children first lets setTitle call this again without stacking a second
        // copy of the layout.
        this.removeAllViews();
        multiResult = new ArrayList<String>();
        inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the layout root's own layout attributes are not applied,
        // and the frame's default params are used when it is added.
        View view = inflater.inflate(R.layout.view_mode_choice, null);
        checkBoxes = new ArrayList<CheckBox>();
        radioButtons = new ArrayList<RadioButton>();
        addView(view);

        submitButton = (Button) findViewById(R.id.btn_choice_submit);
        waiveButton = (TextView) findViewById(R.id.btn_vote_waive);
        titleView = (TextView) findViewById(R.id.choice_title);

        // INVISIBLE rather than GONE keeps their space; the first addOption makes both visible.
        submitButton.setVisibility(View.INVISIBLE);
        waiveButton.setVisibility(View.INVISIBLE);
        optionContainer = (LinearLayout) findViewById(R.id.layout_choice_content);

        // Reapplies the current enabled flag, so a rebuild through setTitle keeps a disabled
        // state.
        setEnable(enabled);
    }

    /**
     * 添加选项
     * 
     * @param key 添加选项的key值
     * @param content 选项的内容
     */
    public void addOption(final String key, String content) {
        submitButton.setVisibility(View.VISIBLE);
        waiveButton.setVisibility(View.VISIBLE);
        hasOptions = true;
        // The mode is read on each call, so rows added before a setChoiceType change keep the old
        // mode's behaviour.
        switch (choiceType) {
            case TYPE_MUTI_CHOICE: {
                // Passing the container with attachToRoot false gives the row the container's
                // layout params without attaching it; the row is added at the end of this case.
                final View view = inflater.inflate(R.layout.item_choice_muti, optionContainer, false);
                final RadioButton radioButton = (RadioButton) view.findViewById(R.id.check_btn);
                radioButton.setTag(key);
                // In this mode the key must parse as a decimal int: "12" gives view id 12, while a
                // non-numeric key throws NumberFormatException before the row is added.
                radioButton.setId(Integer.parseInt(key));
                TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
                txt_content.setText(content);
                // The button itself takes no focus or clicks, so the row's click listener is the
                // only way the user toggles it.
                radioButton.setFocusable(false);
                radioButton.setClickable(false);
                radioButton.setChecked(false);
                radioButton.setEnabled(enabled);
                view.setEnabled(enabled);

                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Toggling here fires the checked-change listener below, which keeps
                        // multiResult in step.
                        radioButton.setChecked(!radioButton.isChecked());
                    }
                });
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The listener is attached after the initial setChecked(false), so only
                        // later toggles reach multiResult; remove drops the first equal key.
                        if (isChecked) {
                            multiResult.add(buttonView.getTag().toString());
                        } else {
                            multiResult.remove(buttonView.getTag().toString());
                        }
                    }
                });

                // The size is read before this row is added, so only the first row hides its
                // divider.
                if (radioButtons.size() == 0) {
                    view.findViewById(R.id.imgvi_line).setVisibility(View.GONE);
                }
                radioButtons.add(radioButton);
                optionContainer.addView(view);
            }
                break;
            case TYPE_SINGLE_CHOICE: {
                final View view = inflater.inflate(R.layout.item_choice_single, optionContainer, false);
                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.radio_btn);
                checkBox.setTag(key);
                TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
                txt_content.setText(content);
                checkBox.setFocusable(false);
                checkBox.setClickable(false);
                checkBox.setChecked(false);
                checkBox.setEnabled(enabled);
                view.setEnabled(enabled);

                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clicking the row that is already checked does nothing, so the user can
                        // move the choice but not clear it. Example: with rows a and b, clicking a
                        // then b unchecks a, checks b and sets singleResult to "b".
                        if (!checkBox.isChecked()) {
                            if (selectedBox != null) {
                                selectedBox.setChecked(false);
                            }
                            checkBox.setChecked(true);
                            // Concatenating with "" turns the tag into a String; a null key would
                            // give "null".
                            singleResult = checkBox.getTag() + "";
                            selectedBox = checkBox;
                        }
                    }
                });

                if (checkBoxes.size() == 0) {
                    view.findViewById(R.id.imgvi_line).setVisibility(View.GONE);
                }
                checkBoxes.add(checkBox);
                optionContainer.addView(view);
            }
                break;
            default:
                break;
        }
    }

    // 设置按钮的点击监听
    public void setSubmitButtonListener(View.OnClickListener listener) {
        // Bound to the button found by the latest initViews; setTitle replaces that button, so
        // listeners must be set again after it.
        submitButton.setOnClickListener(listener);
    }

    public void setWalveButtonListener(View.OnClickListener listener) {
        waiveButton.setOnClickListener(listener);
    }

    public void setChoiceType(int choiceType) {
        // Affects only rows added afterwards, plus which getter and which setEnable branch apply;
        // existing rows are not rebuilt.
        this.choiceType = choiceType;
    }

    public List<String> getMutiChoiceResult() {
        // Returns the live list itself, so later row toggles show up in it; outside multi mode
        // this throws rather than returning an empty list.
        if (choiceType == TYPE_MUTI_CHOICE) {
            return multiResult;
        }
        throw new IllegalStateException("the choice type is not TYPE_MUTI_CHOICE!");
    }

    public String getSingleChoiceResult() {
        if (choiceType == TYPE_SINGLE_CHOICE) {
            return singleResult;
        }
        throw new IllegalStateException("the choice type is not TYPE_SINGLE_CHOICE!");
    }

    // 设置选项标题
    public void setTitle(String title) {
        // initViews discards all option rows, the multi result list and the listeners on the old
        // buttons, so call this before addOption and the listener setters.
        initViews();
        titleView.setText(title);
    }

    /**
     * Only acts in single choice mode; the last box whose key is in the list gets checked and
     * becomes the single result and the selected box.
     */
    public void setChoiceChecked(List<String> choices) {
        // Example with rows keyed "1", "2" and "3" and choices ["1","3"]: "1" is checked, then "3"
        // unchecks it and wins. Keys are matched with equals against the String tags, so choices
        // must hold Strings.
        if (choiceType != TYPE_MUTI_CHOICE) {
            for (CheckBox checkBox : checkBoxes) {
                if (choices.contains(checkBox.getTag())) {
                    if (selectedBox != null && selectedBox != checkBox) {
                        selectedBox.setChecked(false);
                    }
                    checkBox.setChecked(true);
                    singleResult = checkBox.getTag() + "";
                    selectedBox = checkBox;
                }
            }
        }
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
        submitButton.setEnabled(enable);
        waiveButton.setEnabled(enable);

        // Only the list for the current mode is touched. The row views below are switched whatever
        // the mode, and a disabled row no longer delivers its click.
        if (choiceType == TYPE_MUTI_CHOICE) {
            for (RadioButton r : radioButtons) {
                r.setEnabled(enable);
            }
        } else {
            for (CheckBox c : checkBoxes) {
                c.setEnabled(enable);
            }
        }

        for (int i = 0; i < optionContainer.getChildCount(); i++) {
            View view = optionContainer.getChildAt(i);
            view.setEnabled(enable);
        }
    }

    // remove所有option选项
    public void removeOptionViews() {
        // Unlike clearOptions, only the row views go; the button lists and the results keep their
        // entries.
        if (optionContainer != null) {
            optionContainer.removeAllViews();
        }
    }

    public void setCompleteListener(View.OnClickListener listener) {
        this.completeListener = listener;
    }

    public void showVoteSucceed(String title, String choosed) {
        // Replaces the whole choice view with the result layout; submitButton and the option
        // fields still point at the detached views until setTitle rebuilds.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_votesucceed, null);
        this.removeAllViews();
        this.addView(view);
        TextView txt_vote_user_choose = (TextView) view.findViewById(R.id.txt_vote_user_choose);
        TextView txt_vote_item = (TextView) view.findViewById(R.id.txt_vote_item);
        TextView txt_vote_title = (TextView) view.findViewById(R.id.txt_vote_title);
        txt_vote_title.setText(title);
        txt_vote_user_choose.setText(R.string.vote_item);
        txt_vote_item.setVisibility(View.VISIBLE);
        txt_vote_item.setText(choosed);
        if (completeListener != null) {
            view.setOnClickListener(completeListener);
        }
    }

    public void setWalve(String title) {
        // Shares its layout with setExpire and differs only in the status text and the voted
        // image.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_voteexpire, null);
        this.removeAllViews();
        this.addView(view);
        TextView txt_vote_title = (TextView) view.findViewById(R.id.txt_vote_title);
        TextView txt_status = (TextView) view.findViewById(R.id.txt_content);
        ImageView img_vote_complete = (ImageView) view.findViewById(R.id.img_vote_complete);
        txt_vote_title.setText(title);
        txt_status.setText(R.string.walve_vote);
        img_vote_complete.setImageResource(R.drawable.voted);
        if (completeListener != null) {
            view.setOnClickListener(completeListener);
        }
    }

    public void setExpire(String title) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_voteexpire, null);
        this.removeAllViews();
        this.addView(view);
        TextView txt_vote_title = (TextView) view.findViewById(R.id.txt_vote_title);
        TextView txt_status = (TextView) view.findViewById(R.id.txt_content);
        txt_vote_title.setText(title);
        txt_status.setText(R.string.expired);
        if (completeListener != null) {
            view.setOnClickListener(completeListener);
        }
    }
}
