/*
 * Builds and fills the title bar for a subscription function screen owned by another activity,
 * with a back button on the left and a settings button on the right. The constructor reads the
 * intent, creates the bar with this object as click listener, then loadTitle picks the title from
 * "extra_title", a subclass default, or a background fetch of the account detail by "extra_sid".
 * Subclasses override getDefaultTitle and parseType; parseType runs inside the constructor, before
 * any subclass field initializers. The owning activity should call shutdownExecutor when done,
 * since the fetch uses an executor created only when no title is known.
 */
package com.garsadex.pocket.subscribe.func;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.subscribe.SubscribeIntentManager;
import com.garsadex.pocket.subscribe.model.SubscribeApi;
import com.garsadex.pocket.subscribe.vo.SubscribeDetailVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SubscribeFuncMainPlugin implements View.OnClickListener{

	protected String title;
	/**
	 * -1 when "extra_sid" is missing, which openSubscribeSetting treats as an error.
	 */
	protected long sid;
	/**
	 * From parseType and passed on when the settings screen opens.
	 */
	private int type;
	private final TitleBar titleBar;

	/**
	 * Stays null unless loadTitle had to fetch the name.
	 */
	private ExecutorService executor;

	private BaseFragmentActivity activity;

    public SubscribeFuncMainPlugin(BaseFragmentActivity activity, Intent intent)
    {

        this.activity = activity;

        if (intent.hasExtra("extra_title"))
        {
            title = intent.getStringExtra("extra_title");
        }
        sid = intent.getLongExtra("extra_sid", -1);
        type = parseType(intent);

        titleBar = TitleBar.create(this.activity, this.activity, this.activity, this.activity,
                R.string.title_null, this, getTitleButtonArgs());
        loadTitle();

    }

	public TitleBar getTitleBar() {
		return titleBar;
	}

    public void shutdownExecutor()
    {
        if (executor != null)
        {
            try
            {
                // shutdown lets an already queued fetch finish and only stops new tasks.
                executor.shutdown();
            } catch (Exception e)
            {
            }
        }
    }

    private void loadTitle()
    {
        // A fetch happens only when both the extra and the default title are empty; otherwise
        // getTitle picks whichever is set.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(getDefaultTitle()))
        {
            executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run()
                {
                    // Blocking call, so it runs on the worker thread.
                    Callback.CallbackInfo info = SubscribeApi.getDetail(sid);
                    if (!info.error)
                    {
                        final SubscribeDetailVo detailVo = (SubscribeDetailVo) info.data;

                        // The title bar is a view, so the name is set on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                if (detailVo != null)
                                {
                                    titleBar.setCenterTextValue(detailVo.name);
                                }
                            }
                        });
                    }
                }
            });

        } else
        {
            titleBar.setCenterTextValue(getTitle());
        }
    }

    protected final String getTitle()
    {
        // A non-empty extra wins over the subclass default.
        return TextUtils.isEmpty(title) ? getDefaultTitle() : title;
    }

    protected final Object[] getTitleButtonArgs()
    {
        // Left back button and right settings button, matching view_title_left and
        // view_title_right in onClick.
        return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                ImageButton.class, R.drawable.title_setting };
    }
    protected final void finishActivity()
    {
        activity.finish();
    }

    protected final void openSubscribeSetting()
    {
        // Without a valid id the settings screen cannot be opened, so a toast is shown instead.
        if (sid != -1)
        {
            SubscribeIntentManager.openSubscribeDetailFrom(activity, sid, type);
        } else
        {
            activity.showToastById(R.string.error_exist_and_retry);
        }
    }

    protected String getDefaultTitle()
    {
        return "";
    }

    protected int parseType(Intent intent)
    {
        return 0;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.view_title_left:
                finishActivity();
                break;
            case R.id.view_title_right:
                openSubscribeSetting();
                break;
            default:
                break;

        }
    }
}
