/*
 * Test screen that fills a MutipleImageView with a chosen number of empty picture entries. On each
 * button tap, the number in the edit field (preset to 1) sets how many default-constructed
 * ImPictureOrFile objects to create. That list goes to showPictures together with the image cache
 * from BaseImageCacheActivity. A new intent delivered to an existing instance resets the
 * application's roster chooser.
 */
package com.garsadex.pockettest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.wedgit.MutipleImageView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class PullTestActivity extends BaseImageCacheActivity{
    MutipleImageView pullImageView;
    EditText countEdit;
    Button sendButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_c);
        countEdit = (EditText)findViewById(R.id.edit);
        countEdit.setText("1");
        sendButton = (Button)findViewById(R.id.btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count;
                try {
                    // Non-numeric input makes the tap do nothing. A zero or negative count, such
                    // as "0" or "-2", passes an empty list.
                    count = Integer.parseInt(countEdit.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                List<ImJsonParser.ImPictureOrFile> images = new ArrayList<ImJsonParser.ImPictureOrFile>();
                for(int i = 0 ; i < count ; i++){
                    images.add(new ImJsonParser.ImPictureOrFile());
                }
                // pullImageView is assigned at the end of onCreate, which completes before any
                // click can be delivered.
                pullImageView.showPictures(imageCache, images);
            }
        });
        pullImageView = (MutipleImageView)findViewById(R.id.pull_recycler);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MoaApplication.getInstance2().getRosterChooser().reset();
    }
}
