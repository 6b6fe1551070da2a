/*
 * Screen that lists the recommendation explanation entries received as JSON in the launching
 * Intent, below a header view, and closes when the root view is clicked. On first display it loops
 * an arrow animation until the "animated" flag is saved in the key-value store. The first touch on
 * the list makes the loop end by fading the arrows out and saving that flag, so later openings
 * skip the animation. initViews must run before loadExplainsFromIntent, which fills the list and
 * adapter created there.
 */
package com.garsadex.pocket.roster.activity.recommend;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.anim.AnimationEndListener;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class RewardDetailActivity extends BaseFragmentActivity  implements View.OnClickListener {

	private RelativeLayout rootView;
	
	private PullListView pullListView;
	
	private ListView listView;
	
	/**
	 * Backing list shared with the adapter. It is filled in place so that notifyDataSetChanged
	 * sees the new items.
	 */
	private List<RecommendExplainInfo> explainList;
	
	private RewardDetailAdapter adapter;
	
	/** 箭头动画是否已播放完成 */
	private boolean animationDone = false;
	/** 用户是否点击 */
	private boolean userTouched = false;
	/** 持久化 */
	private PreferenceStore settingStore;
	/** 箭头标识 */
	private ImageView arrowImage;
	/** 渐变条图标 */
	private ImageView gradientImage;
	/** 动画使用的handler */
	private Handler handler;
	
	
	/**
	 * Parses the Intent JSON; it is created before loadExplainsFromIntent uses it.
	 */
	private Gson gson;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String result = new String(Base64.encode("?pid=1234&way=2".getBytes(), Base64.URL_SAFE));
		Log.i("RewardDetailActivity", "result:"+result);
		Log.i("RewardDetailActivity", "decode:"+new String(Base64.decode(result.getBytes(), Base64.URL_SAFE)));
		
		gson = new Gson();
		
		setContentView(R.layout.activity_reward_detail);
		ActivityUtils.applyTransition(this);
		
        if (getWindow() != null) {
            // Alpha 00 makes the window background fully transparent.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ededed")));
        }
		
		initViews();
		bindClickListeners();
		
		loadExplainsFromIntent();
		
		// handler, settingStore and both image views are set before startArrowAnimation, whose
		// listeners use all of them.
		handler = new Handler();
		settingStore = MoaApplication.getInstance2().getKvStore();
		animationDone = settingStore.getBoolean("animated");
		arrowImage=(ImageView) findViewById(R.id.img_arrow);
		gradientImage=(ImageView) findViewById(R.id.img_gradient);
		if(!animationDone){
		    startArrowAnimation();
		}
		
	}
	
    /**
     * Moves the arrow up 46 dp while fading it from opaque to clear, both over 1000 ms. After each
     * run the end listener starts the same set again unless the activity is finishing. Once
     * userTouched is set, the next end calls fadeOutArrows instead, so the loop only stops at the
     * end of a cycle.
     */
    public void startArrowAnimation() {
        arrowImage.setVisibility(View.VISIBLE);
        gradientImage.setVisibility(View.VISIBLE);
        
        ObjectAnimator animatorImg = ObjectAnimator.ofFloat(arrowImage, "translationY", new float[]{-(DensityUtils.dpToPx(getResources() , 46))});
        ObjectAnimator animatorImgAlpha = ObjectAnimator.ofFloat(arrowImage, "alpha", new float[]{1,0});
        
        animatorImgAlpha.setDuration(1000);
        animatorImg.setDuration(1000);
        final AnimatorSet animatorSetImg = new AnimatorSet();
        animatorSetImg.play(animatorImg).with(animatorImgAlpha);
        
        final Runnable img = new Runnable() {
            
            @Override
            public void run() {
                animatorSetImg.start();
            }
        };
        animatorSetImg.addListener(new AnimationEndListener() {
           
           @Override
           public void onAnimationEnd(Animator animator) {
               if(!RewardDetailActivity.this.isFinishing()&&!userTouched){
                   // A zero delay still defers the restart to a later pass of the message loop
                   // instead of starting it inside the end callback.
                   handler.postDelayed(img, 0);
               }else if(!RewardDetailActivity.this.isFinishing()&&userTouched){
                   fadeOutArrows();
               }
           }
        });
        
        animatorSetImg.start();
    }

    /**
     * 渐隐箭头
     */
    public void fadeOutArrows(){
        // When the fade ends, both views leave the layout and the flag is stored. onTouch then
        // stops recording touches, and onCreate will not start the animation again.
        ObjectAnimator animatorImgAlpha = ObjectAnimator.ofFloat(arrowImage, "alpha", new float[]{1,0});
        ObjectAnimator animatorBarAlpha = ObjectAnimator.ofFloat(gradientImage, "alpha", new float[]{1,0});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorImgAlpha).with(animatorBarAlpha);
        animatorSet.addListener(new AnimationEndListener() {
            
            @Override
            public void onAnimationEnd(Animator animator) {
                arrowImage.setVisibility(View.GONE);
                gradientImage.setVisibility(View.GONE);
                animationDone = true;
                settingStore.putBoolean("animated", true);
            }
        });
        animatorSet.start();
    }

	/**
	 * Expects the "json" extra to be an array of objects whose fields match ask and answer. A
	 * missing extra makes Gson return null, so nothing is added; malformed JSON throws, is caught,
	 * and the list stays empty.
	 */
	@SuppressWarnings("unchecked")
	public void loadExplainsFromIntent(){
		Intent intent = getIntent();
		String json = intent.getStringExtra("json");
		
		try {
		    List<RecommendExplainInfo> infoList = (List<RecommendExplainInfo>)gson.fromJson(json, new TypeToken<List<RecommendExplainInfo>>(){}.getType());
		    
		    if(infoList != null){
		        explainList.addAll(infoList);
		        adapter.notifyDataSetChanged();
		    }
		    
        } catch (Exception e) {
        }
	}
	
	@Override
	public void finish() {
		super.finish();
		ActivityUtils.onActivityFinish(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.root_view:
			this.finish();
			break;

		default:
			break;
		}
	}
	
	
	public void initViews(){
		
		rootView = (RelativeLayout)findViewById(R.id.root_view);
		pullListView = (PullListView)findViewById(R.id.pull);
		pullListView.setPullLoadEnabled(false);
		pullListView.setPullRefreshEnabled(false);
		listView = pullListView.getRefreshableView();
		// Returns false so the list still scrolls normally. The listener only records a touch
		// while the animation is still pending.
		listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(!animationDone){
                    userTouched = true;                
                    }
                return false;
            }
        });

		
		// The header is added before setAdapter, because older ListView versions reject headers
		// added afterwards. The adapter's positions stay unshifted, since ListView accounts for
		// the header itself.
		View headerView = LayoutInflater.from(this).inflate(R.layout.header_recommend_reward, listView,false);
		
		listView.addHeaderView(headerView);
		listView.setSelector(new ColorDrawable(0xfff9f4));
        listView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fff9f4")));
		
		// Created here and handed to the adapter, so this list and the adapter's items are the
		// same list.
		explainList = new ArrayList<RecommendExplainInfo>();
		adapter = new RewardDetailAdapter(this, explainList);
		
		listView.setAdapter(adapter);
		
	}
	
	public void bindClickListeners(){
		rootView.setOnClickListener(this);
	}

}
