/*
 * Wires the comment and repost areas of an action bar to one listener, and shows the comment and
 * look counts. The constructor finds every view under the given root and attaches the click
 * handlers at once. The listener is read only when a click happens, so setActionListener may come
 * later or be replaced on each bind, and a click before it is set does nothing.
 */
package com.garsadex.pocket.subscribe.controller;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class ActionBarHolder {

    public interface ActionBarListener {
        void onCommentClicked();

        void onRepostClicked();
    }

    private View view;
    private FrameLayout repostContainer;
    private FrameLayout commentContainer;
    private FrameLayout lookContainer;
    private TextView repostButton;
    private TextView commentButton;
    private TextView lookButton;

    /**
     * Null until setActionListener is called; both click handlers check it, so a null value just
     * drops the click.
     */
    private ActionBarListener actionListener;

    public ActionBarHolder(View view) {
        this.view = view;
        bindListeners();
    }

    public void bindListeners() {
        repostContainer = (FrameLayout) view.findViewById(R.id.frame_repost_container);
        commentContainer = (FrameLayout) view.findViewById(R.id.frame_comment_container);
        lookContainer = (FrameLayout) view.findViewById(R.id.frame_look_container);
        repostButton = (TextView) view.findViewById(R.id.btn_repost);
        commentButton = (TextView) view.findViewById(R.id.btn_comment);
        lookButton = (TextView) view.findViewById(R.id.btn_look);

        commentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onCommentClicked();
                }
            }
        });

        repostContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onRepostClicked();
                }
            }
        });

    }


    /**
     * A count of zero or less shows the label text instead of a number: comments 0 gives the
     * comment string, comments 7 gives "7". The looks label is also read through the comment
     * button's context.
     */
    public void setCounts(int comments, int looks) {
        commentButton.setText((comments <= 0) ? commentButton.getContext().getString(R.string.comment) : ("" + comments));
        lookButton.setText((looks <= 0) ? commentButton.getContext().getString(R.string.wrkreport_look) : ("" + looks));
    }

    public void setActionListener(ActionBarListener actionListener) {
        this.actionListener = actionListener;
    }
}
