/*
 * Runs a location test through a LocationTester, streams its steps and output into on-screen text,
 * and can send the collected text as an IM message to a contact passed in the intent. Tester
 * callbacks and send callbacks do not touch views. Each one posts a Message to the handler, which
 * updates the UI by code: 1 shows the current step, 2 appends output, 3 ends the run, and 4 or 5
 * reports send success or failure. The destroyed flag is set in onDestroy, and from then on finish
 * and send callbacks stop posting. The send button is only made visible at the end of a run, and
 * only when a contact was read.
 */
package com.garsadex.pockettest.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.activity.refact.sender.MessageSendCallback;
import com.garsadex.pocket.IM.activity.refact.sender.UserMessageSender;
import com.garsadex.pocket.IM.model.ImPostUserMsgReq;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class TestLocationActivity extends FragmentActivity implements View.OnClickListener, MessageSendCallback, ViewProvider, WindowHost {

    private Button testButton;
    private Button sendButton;
    private TextView resultText;
    private TextView testItemText;
    private ProgressBar progressBar;

    private LocationTester tester;
    private Contact contact;

    /**
     * Ranges of the result text that must be colored. appendResult rebuilds the text from a plain
     * string each time, which drops earlier spans, so every range is reapplied from this list; it
     * is cleared when a new run starts.
     */
    private List<StyleSpan2> spans = new ArrayList<>();
    /**
     * Checked by the finish and send callbacks before they post to the handler, so no UI update is
     * queued once onDestroy has run.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        setContentView(R.layout.activity_test_location);
        initViews();
        readIntent();
    }

    private void readIntent() {
        try {
            // A missing extra leaves contact null, and a wrong type throws a cast exception that
            // is swallowed. Either way the send path stays off: sendResult does nothing and code 3
            // never shows the send button.
            contact = (Contact) getIntent().getParcelableExtra("entity");
        } catch (Exception ignored) {
        }
    }

    private void initViews() {
        // Only the left title view is handled, and it closes the activity; taps on other title
        // views are ignored.
        TitleBar.create(this, this, null, this, R.string.location_test, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_left:
                        finish();
                        break;
                }
            }
        }, ImageButton.class, R.drawable.new_back_btn);
        testButton = (Button) findViewById(R.id.btn_test);
        sendButton = (Button) findViewById(R.id.btn_send);
        resultText = (TextView) findViewById(R.id.tv_result_content);
        testItemText = (TextView) findViewById(R.id.tv_test_item);
        progressBar = (ProgressBar) findViewById(R.id.pb_test);
        testButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_test:
                startTest();
                break;
            case R.id.btn_send:
                // The button stays unclickable with in-progress text until handler code 4 or 5
                // restores it.
                sendButton.setClickable(false);
                sendButton.setText(R.string.location_test_send_ing);
                sendResult();
                break;
        }
    }

    /**
     * Resets the views and the span list, then locks the test button until handler code 3 unlocks
     * it, so two runs cannot overlap from the UI.
     */
    private void startTest() {
        progressBar.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        testItemText.setText(R.string.location_test_start);
        resultText.setText("");
        spans.clear();
        testButton.setClickable(false);
        // One tester is created lazily and kept for the activity's lifetime, so later runs reuse
        // it and onDestroy can stop whichever run is active.
        if (tester == null) {
            tester = new LocationTester();
        }
        tester.start(new LocationTester.Listener() {
            @Override
            public void onFinished() {
                if (!destroyed) {
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onOutput(String msg, boolean isImportant, boolean newline) {
                Message data = Message.obtain();
                data.what = 2;
                // 0x11 marks important text, which appendResult records as a colored range; 0x12
                // is appended without color.
                data.arg1 = isImportant ? 0x11 : 0x12;
                if (newline) {
                    data.obj = msg + "\n";
                } else {
                    data.obj = msg;
                }
                handler.sendMessage(data);
            }

            @Override
            public void onError(String msg, boolean isImportant, boolean newline) {
                Message data = Message.obtain();
                data.what = 2;
                data.arg1 = isImportant ? 0x11 : 0x12;
                if (newline) {
                    data.obj = msg + "\n";
                } else {
                    data.obj = msg;
                }
                handler.sendMessage(data);
            }

            @Override
            public void onStep(String item) {
                Message data1 = Message.obtain();
                data1.what = 1;
                data1.obj = item;
                handler.sendMessage(data1);
                Message data2 = Message.obtain();
                data2.what = 2;
                data1.arg1 = 0x12;
                data2.obj = "\n>>>>>>" + item + "\n";
                handler.sendMessage(data2);
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the tester after setting the flag keeps any callback that still arrives from
        // reaching the handler through onFinished.
        destroyed = true;
        if (tester != null) {
            tester.stop();
        }
    }

    /**
     * Appends text and recolors every recorded range. Example: the current text is "abc" and "de"
     * arrives with style 0x11, so the range [3,5) is stored and "abcde" is rebuilt with that range
     * colored. Any other style adds text but no range.
     */
    public void appendResult(String text, int style) {
        String content = resultText.getText().toString();
        if (style == 0x11) {
            spans.add(new StyleSpan2(content.length(), content.length() + text.length(), style));
        }
        SpannableString spString = new SpannableString(content + text);
        for (StyleSpan2 span : spans) {
            // Every range gets the same color, parsed from "#f74224"; the style value stored in
            // StyleSpan2 is not read here.
            int color = Color.parseColor("#f74224");
            spString.setSpan(new ForegroundColorSpan(color), span.start, span.end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        resultText.setText(spString);
    }

    /**
     * Half-open character range [start, end) in the result text plus the style code it was added
     * with.
     */
    private class StyleSpan2 {

        int start;
        int end;
        int color;

        public StyleSpan2(int start, int end, int color) {
            this.start = start;
            this.end = end;
            this.color = color;
        }
    }

    /**
     * The getView2, getWindow2 and getWindowManager2 methods let code that takes a ViewProvider or
     * WindowHost, such as TitleBar.create which receives this activity, reach its views and
     * window.
     */
    @Override
    public View getView2(int id) {
        return findViewById(id);
    }

    @Override
    public Window getWindow2() {
        return getWindow();
    }

    @Override
    public WindowManager getWindowManager2() {
        return getWindowManager();
    }

    /**
     * Created during activity construction with the no-argument constructor, so it is bound to
     * that thread's looper and every view update below runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    testItemText.setText((String) msg.obj);
                    break;
                case 2:
                    if (msg.obj != null) {
                        appendResult((String) msg.obj, msg.arg1);
                    }
                    break;
                case 3:
                    // The progress bar is made invisible rather than gone, so it keeps its space
                    // in the layout.
                    progressBar.setVisibility(View.INVISIBLE);
                    if (contact != null) {
                        sendButton.setVisibility(View.VISIBLE);
                        showMessage(R.string.location_test_finish_tip);
                    }
                    testItemText.setText(R.string.location_test_finish);
                    testButton.setText(R.string.location_test_retest);
                    testButton.setClickable(true);
                    break;
                case 4:
                    sendButton.setClickable(true);
                    sendButton.setText(R.string.location_test_send);
                    showMessage(R.string.location_test_send_success);
                    break;
                case 5:
                    sendButton.setClickable(true);
                    sendButton.setText(R.string.location_test_send);
                    showMessage(R.string.location_test_send_failed);
                    break;
            }
        }
    };

    private void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends a plain-string snapshot of the result text, so colors are not included, on an
     * AsyncTask worker thread. With no contact nothing is sent.
     */
    private void sendResult() {
        if (contact != null) {
            new SendTask().execute(resultText.getText().toString());
        }
    }

    /**
     * Builds a TXT message from the current user to the contact. This activity is passed as the
     * callback, so success or failure comes back through onMessageSent or onMessageSendFailed as
     * handler codes 4 or 5.
     */
    private void sendImMessage(String text) {
        ImPostUserMsgReq req = ImMessageBuilder.buildUserMessageFromMe(text
                , contact, IMContentType.TXT, null);
        new UserMessageSender().send(req, this);
    }

    private class SendTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return sendText(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResultReceived(result);
        }

        /**
         * Only the first string is sent. Any exception from building or starting the send is
         * logged and swallowed, and 0 is returned in every case.
         */
        protected Integer sendText(String... t) {
            try {
                sendImMessage(t[0]);
            } catch (Exception e) {
                AppLogger.error("TestLocationActivity", e);
            }
            return 0;
        }

        protected void onResultReceived(Integer result) {
        }
    }

    @Override
    public void onMessageSaved(IMBaseChatMessage msg) {

    }

    @Override
    public void onMessageSending(IMBaseChatMessage msg) {

    }

    /**
     * Handler code 5 re-enables the send button and shows the failure toast.
     */
    @Override
    public void onMessageSendFailed(IMBaseChatMessage msg) {
        if (!destroyed) {
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    public void onMessageSent(IMBaseChatMessage msg) {
        if (!destroyed) {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onMessageSaveFailed(IMBaseChatMessage msg) {

    }
}
