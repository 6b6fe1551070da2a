/*
 * Base class for fragments hosted by CreateModifyTeamActivity. onCreate copies the host activity's
 * group, draft group, mode and create request into protected fields for subclasses to use.
 * getTeamActivity throws if the fragment is attached to any other activity, and getContext goes
 * through it as well.
 */
package com.garsadex.pocket.roster.activity.team.create;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garsadex.pocket.base.BaseImageCacheFragment;
import com.garsadex.pocket.roster.net.GroupCreateInfo;
import com.garsadex.pocket.roster.pojo.Group;

/**
 * 创建组界面的fragment有一些共同的属性和方法，统一放在这个基类里
 *
 */
public abstract class BaseTeamFragment extends BaseImageCacheFragment {
    protected Group group;
    /**
     * The draft group created here is replaced in onCreate by the host activity's draft group.
     */
    protected Group draftGroup = new Group();
    protected CreateModifyTeamActivity.CreateMode callback;

    protected GroupCreateInfo netHelper;

	@Override
	public Context getContext() {
		// The context is always the host activity, so this call throws whenever getTeamActivity
		// would throw.
		return getTeamActivity();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every field is read from the host here, so subclasses must not rely on these values
        // before onCreate has run.
        super.onCreate(savedInstanceState);

        group = getTeamActivity().getTeamGroup();
        draftGroup = getTeamActivity().getDraftGroup();
        callback = getTeamActivity().getMode();
        netHelper = getTeamActivity().getCreateRequest();
    }

    public CreateModifyTeamActivity getTeamActivity() {
		FragmentActivity activity = getActivity();
		// This check also fails when getActivity() returns null, for example before the fragment
		// is attached, so that case throws too.
		if (!(activity instanceof CreateModifyTeamActivity)) {
			throw new RuntimeException("fragment is only be added to CreateTeamActivity");
		}
		
		return (CreateModifyTeamActivity) activity;
	}
}
