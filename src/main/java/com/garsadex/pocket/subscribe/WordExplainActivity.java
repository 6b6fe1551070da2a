/*
 * Shows a read-only list of terms with their explanations, all taken from the launching intent.
 * loadWordsFromIntent first adds an optional single entry built from extra_title and
 * extra_content, then appends every Word parcelable found under extra_words. WordAdapter reads the
 * same list the activity fills, and WordViewHolder caches the two text views for each row. Word is
 * Parcelable so that callers can pass a whole ArrayList of them in the intent.
 */
package com.garsadex.pocket.subscribe;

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
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.RecyclerUtils;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.utils.ActivityStats;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 名词解释
 */
public class WordExplainActivity extends BaseImageCacheActivity implements View.OnClickListener {

    /**
     * Shared by reference with WordAdapter, so adding to it and then calling notifyDataSetChanged
     * is enough to update the screen.
     */
    private List<Word> words;
    private RecyclerView recyclerView;
    private WordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_explain);
        // The transition applied here is paired with ActivityStats.onActivityFinish in finish.
        ActivityStats.applyTransition(this);

        initTitleBar();
        initRecyclerView();
        loadWordsFromIntent();
    }

    /**
     * Places a text button labelled with the finish string on the right and nothing on the left;
     * tapping it reaches onClick.
     */
    public void initTitleBar() {
        TitleBarHelper.create(this, R.string.word_explain, this,
                TitleBarHelper.NONE,
                TextView.class, R.string.finish

        );
    }

    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerUtils.setLinearLayoutManager(recyclerView, 1);
        // The list is created here, so initRecyclerView must run before loadWordsFromIntent, or
        // words.add would hit null.
        words = new ArrayList<Word>();
        adapter = new WordAdapter(this, words);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityStats.onActivityFinish(this);
    }

    /**
     * 加载解释词列表
     */
    public void loadWordsFromIntent() {

        Intent intent = getIntent();
        String title = intent.getStringExtra("extra_title");
        String content = intent.getStringExtra("extra_content");

        // The single entry is added only when the title is non-empty, while its explanation may
        // still be null. Example: title "A", no content and two extra words give three rows, with
        // "A" first.
        if (!TextUtils.isEmpty(title)) {
            Word word = new Word();
            word.title = title;
            word.explain = content;
            words.add(word);
            adapter.notifyDataSetChanged();
        }

        ArrayList<Word> extraWords = intent.getParcelableArrayListExtra("extra_words");

        // A missing extra_words extra is treated as an empty list, so the addAll below never
        // receives null.
        if (extraWords == null) {
            extraWords = new ArrayList<Word>();
        }

        words.addAll(extraWords);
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
     * An inner class holding the activity's list reference, not a copy, so it always shows the
     * current contents of words.
     */
    public class WordAdapter extends RecyclerView.Adapter<WordViewHolder> {


        private List<Word> words;
        private LayoutInflater inflater;

        public WordAdapter(Context context, List<Word> words) {
            this.words = words;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(WordViewHolder viewHolder, int position) {
            bindItem(viewHolder, position);
        }

        public WordViewHolder inflateItem(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_word_explain, parent, false);
            return new WordViewHolder(view);
        }

        /**
         * Position comes from getItemCount over the same list, so get(position) stays in range
         * while the list is only changed on the UI thread.
         */
        public void bindItem(WordViewHolder viewHolder, int position) {
            Word word = words.get(position);
            viewHolder.introView.setText(word.title);
            viewHolder.explainView.setText(word.explain);
        }

        @Override
        public int getItemCount() {
            return words.size();
        }
    }

    /**
     * Looks up both text views once at construction so binding does not search the view tree
     * again.
     */
    public static class WordViewHolder extends RecyclerView.ViewHolder {

        public TextView introView;
        public TextView explainView;

        public WordViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }

        public void bindViews() {
            introView = (TextView) itemView.findViewById(R.id.word_intro);
            explainView = (TextView) itemView.findViewById(R.id.word_explain);
        }
    }

    /**
     * Fields are written title first, then explain, and the Parcel constructor reads them in that
     * same order; changing one order without the other would swap or corrupt the values.
     */
    public static class Word implements Parcelable {
        public String title;
        public String explain;

        public Word() {
        }

        protected Word(Parcel in) {
            title = in.readString();
            explain = in.readString();
        }

        @Override
        public int describeContents() {
            // Returns 0 because a Word holds only strings and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(explain);
        }

        public static final Creator<Word> CREATOR = new Creator<Word>() {
            @Override
            public Word createFromParcel(Parcel in) {
                return new Word(in);
            }

            @Override
            public Word[] newArray(int size) {
                return new Word[size];
            }
        };
    }
}
