/*
 * Shows a single survey question with submit and waive buttons, and swaps it for an answered,
 * waived or expired screen. The constructors inflate the question layout and bindViews looks up
 * its controls. The listener setters keep their listeners in fields so that setQuestion, which
 * inflates a fresh copy, can reattach them and carry over the enabled state. The three result
 * methods replace all content and leave the button fields on the detached views until setQuestion
 * runs again.
 */
package com.garsadex.moalib.bulletin.choice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 公告中的调查, 问题
 */
public class CustomQuestionLayout extends FrameLayout {

    public CustomQuestionLayout(Context context) {
        super(context);
        inflateLayout();
        bindViews();
    }

    public CustomQuestionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
        bindViews();
    }

    private boolean enabled = true;

    private Button submitButton;
    private TextView waiveButton;
    private TextView questionView;
    private View.OnClickListener submitListener;
    private View.OnClickListener waiveListener;

    /**
     * Must run after each inflate, since the looked-up views belong to whichever layout is
     * attached right now.
     */
    private void bindViews() {
        submitButton = (Button) findViewById(R.id.btn_question_submit);
        waiveButton = (TextView) findViewById(R.id.btn_question_waive);
        questionView = (TextView) findViewById(R.id.txt_question);
    }

    private void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_mode_question, null);
        addView(view);
    }

    /**
     * Touches only the two buttons; a rebuilt layout gets the state again through setQuestion.
     */
    public void setEnable(boolean enable) {
        submitButton.setEnabled(enable);
        waiveButton.setEnabled(enable);
    }

    public void setOnSubmit(View.OnClickListener listener) {
        submitListener = listener;
        submitButton.setOnClickListener(listener);
    }

    public void setOnWalve(View.OnClickListener listener) {
        waiveListener = listener;
        waiveButton.setOnClickListener(listener);
    }

    public void setQuestion(String question) {
        // Reads the state off the button about to be discarded (true when none was found) so the
        // new copy starts the same. After a result screen this is the old detached button, which
        // still holds its state.
        boolean enabled = submitButton != null ? submitButton.isEnabled() : true;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mode_question, null);
        this.removeAllViews();
        this.addView(view);
        bindViews();
        questionView.setText(question);
        setEnable(enabled);
        if (submitListener != null) {
            submitButton.setOnClickListener(submitListener);
        }
        if (waiveListener != null) {
            waiveButton.setOnClickListener(waiveListener);
        }
    }

    /**
     * Replaces the question view; a later setQuestion rebuilds it and reapplies the submit and
     * waive listeners.
     */
    public void showAnswerSucceed(String question, String answer) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_answersucceed, null);
        this.removeAllViews();
        this.addView(view);
        TextView txt_answer_content = (TextView) view.findViewById(R.id.txt_answer_content);
        TextView txt_question = (TextView) view.findViewById(R.id.txt_question);
        txt_question.setText(question);
        // The answer is passed as the format argument of the answer string resource.
        txt_answer_content.setText(getContext().getString(R.string.answer, answer));
    }

    public void setWaive(String question) {
        // setWaive and setExpire share one layout; only setWaive also sets the voted image.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_answerexpire, null);
        this.removeAllViews();
        this.addView(view);
        TextView txt_question = (TextView) view.findViewById(R.id.txt_question);
        TextView txt_status = (TextView) view.findViewById(R.id.txt_content);
        ImageView img_answer_complete = (ImageView) view.findViewById(R.id.img_answer_complete);
        txt_question.setText(question);
        txt_status.setText(R.string.walve_answer);
        img_answer_complete.setImageResource(R.drawable.voted);
    }

    public void setExpire(String question) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_answerexpire, null);
        this.removeAllViews();
        this.addView(view);
        TextView txt_question = (TextView) view.findViewById(R.id.txt_question);
        TextView txt_status = (TextView) view.findViewById(R.id.txt_content);
        txt_question.setText(question);
        txt_status.setText(R.string.expired);
    }
}
