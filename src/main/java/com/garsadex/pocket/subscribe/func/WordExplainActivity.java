/*
 * Shows a read-only vertical list of term and explanation pairs taken from the launching intent.
 * An optional extra_title with extra_content becomes the first entry, followed by any Word objects
 * in extra_words. Word is Parcelable so lists of it can travel in the intent, and WordAdapter
 * binds each one's intro and explain into views held by WordViewHolder. The right title button
 * finishes the screen.
 */
package com.garsadex.pocket.subscribe.func;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.RecyclerViewUtils;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多说明界面
 */
public class WordExplainActivity extends BaseImageCacheActivity implements View.OnClickListener {

    /**
     * remark travels through the parcel but is never displayed by the adapter.
     */
    public static class Word implements Parcelable {


        public String intro;
        public String explain;
        public String remark;

        public static final Creator<Word> CREATOR = new Creator<Word>() {
            public Word createFromParcel(Parcel source) {
                return new Word(source);
            }

            public Word[] newArray(int size) {
                return new Word[size];
            }
        };

        public Word() {
        }

        /**
         * Fields must be read in the order writeToParcel writes them: intro, explain, remark.
         */
        protected Word(Parcel in) {
            this.intro = in.readString();
            this.explain = in.readString();
            this.remark = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order must match the Parcel constructor.
            dest.writeString(this.intro);
            dest.writeString(this.explain);
            dest.writeString(this.remark);
        }
    }

    private RecyclerView recyclerView;
    private WordAdapter adapter;
    private List<Word> words;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_explain);
        // Applied right after the layout; finish pairs it with ActivityUtils.onActivityFinish.
        ActivityUtils.applyTransition(this);
        // The title bar's right text button is the finish button.
        setupTitleBar();
        initRecyclerView();
        loadWords();
    }

    public void setupTitleBar() {
        TitleBar.create(this, this, this, this, R.string.word_explain, this, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
    }

    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerViewUtils.setLinearLayout(recyclerView, LinearLayout.VERTICAL);
        // The list is created before the adapter so both share it, and loadWords fills it
        // afterwards.
        words = new ArrayList<Word>();
        adapter = new WordAdapter(this, words);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after the normal finish, for every way the screen closes.
        ActivityUtils.onActivityFinish(this);
    }

    public void loadWords() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("extra_title");
        String content = intent.getStringExtra("extra_content");
        // The intent's title entry is added only when the title is non-empty; its content may be
        // null. Example: title "A" plus two words in extra_words gives three rows, with "A" first.
        if (!TextUtils.isEmpty(title)) {
            Word word = new Word();
            word.intro = title;
            word.explain = content;
            words.add(word);
            adapter.notifyDataSetChanged();
        }
        ArrayList<Word> wordList = intent.getParcelableArrayListExtra("extra_words");
        // A missing extra counts as an empty list, so only the title entry, if any, is shown.
        if (wordList == null) {
            wordList = new ArrayList<Word>();
        }
        words.addAll(wordList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_right:
                finish();
                break;
        }
    }

    /**
     * Holds the activity's list directly, so items added in loadWords show after
     * notifyDataSetChanged.
     */
    public class WordAdapter extends RecyclerView.Adapter {
        private List<Word> words;
        private LayoutInflater inflater;

        public WordAdapter(Context context, List<Word> list) {
            words = list;
            inflater = LayoutInflater.from(context);
        }

        public WordViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.item_word_explain, parent, false);
            return new WordViewHolder(v);
        }

        public void bindWord(WordViewHolder holder, int position) {
            // position comes straight from RecyclerView and must stay within getItemCount.
            Word vo = words.get(position);
            holder.intro.setText(vo.intro);
            holder.explain.setText(vo.explain);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // viewType is ignored; every row uses the same item layout.
            return inflateViewHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindWord((WordViewHolder) viewHolder, i);
        }

        @Override
        public int getItemCount() {
            return words.size();
        }
    }

    public static class WordViewHolder extends RecyclerView.ViewHolder {
        public TextView intro;
        public TextView explain;

        public WordViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }

        /**
         * Both ids must exist in item_word_explain; otherwise the fields stay null and binding
         * fails.
         */
        public void bindViews() {
            intro = (TextView) itemView.findViewById(R.id.word_intro);
            explain = (TextView) itemView.findViewById(R.id.word_explain);
        }
    }
}
