/*
 * Main page for editing an existing team: it shows the current name and avatar from the inherited
 * group and offers three actions. The head row asks the host activity for dialog 3, as in the
 * create step. The name row swaps in CreateModifyTeamName with extra_from 2, so that fragment uses
 * the normal hint colour. The transfer text starts ChangeTeamMemberActivity in admin-transfer mode
 * for this team's server id. setHeadBitmap lets a newly picked image replace the avatar shown.
 */
package com.garsadex.pocket.roster.activity.team.create;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.roster.activity.team.show.ChangeTeamMemberActivity;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.procuratorate.R;

public class ModifyTeamInfo extends BaseTeamFragment implements View.OnClickListener {

    private RelativeLayout headLayout;
    private RelativeLayout nameLayout;
    private TextView nameText;
    private ImageView headImage;
    private TextView transferText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_modify_team_step1, null);
        headLayout = (RelativeLayout) v.findViewById(R.id.team_head);
        headImage = (ImageView) v.findViewById(R.id.team_img);
        nameLayout = (RelativeLayout) v.findViewById(R.id.team_name_rl);
        nameText = (TextView) v.findViewById(R.id.team_name_tv);
        transferText = (TextView) v.findViewById(R.id.transfer_team);

        headLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        transferText.setOnClickListener(this);

        if (group != null) {
            nameText.setText(group.name);
            // The avatar is a small group picture built from thumbLabel; a new ImageWorker2 is
            // made each time the view is built and gets the activity's default image before
            // fetching into headImage.
            PictureInfo picture = PictureInfo.newGroupSmall(group.thumbLabel);
            ImageWorker2 imageCache = new ImageWorker2(getActivity());
            imageCache.setDefaultImageForActivity(getActivity());
            imageCache.imageFetcher.displayImage(picture, headImage);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.team_head: // 选择团队头像
                getActivity().showDialog(3);
                break;
            case R.id.team_name_rl: // 修改团队名称
                Bundle bundle = new Bundle();
                // Value 2 selects the form_hint_normal colour in CreateModifyTeamName.
                bundle.putByte("extra_from", (byte) 2);
                getTeamActivity().showFragment(CreateModifyTeamName.class, bundle);
                break;
            case R.id.transfer_team:
                // transfer

                Intent memberIntent = new Intent(getActivity(), ChangeTeamMemberActivity.class);
                // Without a group the intent carries no action or team id but is still started
                // below.
                if (group != null) {
                    // The action is passed as the enum's string form.
                    memberIntent.putExtra("extra_team_member_action",
                            ChangeTeamMemberActivity.MemberAction.TransferAdmin.toString());
                    memberIntent.putExtra("extra_team_id",
                            group.getServerId());
                }
                startActivity(memberIntent);
            default:
                break;
        }
    }

    public void setHeadBitmap(Bitmap bm) {
        // Same rule as in the create step: null or recycled bitmaps are ignored and the rounded
        // copy is shown.
        if (bm != null && !bm.isRecycled()) {
            Bitmap roundBm = BitmapUtils.getRoundedCornerBitmap(bm);
            headImage.setImageBitmap(roundBm);
        }
    }
}
