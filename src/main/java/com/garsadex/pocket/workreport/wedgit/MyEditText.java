/*
 * An EditText that registers itself as its own click listener and overrides onTouchEvent, yet
 * every touch goes straight on to EditText's own handling. The ACTION_DOWN, ACTION_MOVE and
 * ACTION_UP branches and onClick all have empty bodies, so it behaves like a plain EditText.
 */
package com.garsadex.pocket.workreport.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class MyEditText extends EditText implements View.OnClickListener{
    private MyEditText self;
    public MyEditText(Context context) {
        super(context);
        init();
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    private void init(){
        self=this;
        this.setOnClickListener(this);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){

        } else if(event.getAction() == MotionEvent.ACTION_MOVE){

        } else if(event.getAction() == MotionEvent.ACTION_UP){

        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {

    }

}
