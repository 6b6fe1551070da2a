/*
 * Second step of team creation, showing a head-picture row, a member-picker row and a member
 * count. Tapping the head row asks the host activity to show dialog 3, and tapping the member row
 * calls chooseMembers on the team activity. Results are pushed in from outside through
 * setHeadBitmap and setMemberCount, while reload and saveInput do nothing.
 */
package com.garsadex.pocket.roster.activity.team.create;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.procuratorate.R;

public class CreateTeamInfo extends BaseTeamFragment implements View.OnClickListener {

    private RelativeLayout headLayout;
    private RelativeLayout selectContactLayout;
    private TextView memberNumText;
    private ImageView headImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_team_step2, null);
        headLayout = (RelativeLayout) v.findViewById(R.id.team_head);
        selectContactLayout = (RelativeLayout) v.findViewById(R.id.team_select_contact);
        memberNumText = (TextView) v.findViewById(R.id.team_member_num);
        headImage = (ImageView) v.findViewById(R.id.team_img);

        // Both rows share this fragment as their listener; onClick tells them apart by view id.
        headLayout.setOnClickListener(this);
        selectContactLayout.setOnClickListener(this);
        return v;
    }

    public void reload() {
    }

    /**
     * The head picture and the members chosen on this step are written into the create request as
     * soon as they are picked, so nothing is left to copy here.
     */
    public void saveInput() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.team_head: // 选择团队头像
                // The dialog id is handled by the host activity's dialog creation, not in this
                // fragment.
                getActivity().showDialog(3);
                break;
            case R.id.team_select_contact: {
                CreateModifyTeamActivity activity = getTeamActivity();
                activity.chooseMembers();
            }
            break;
            default:
                break;
        }
    }

    public void setHeadBitmap(Bitmap bm) {
        // A bitmap that is null or recycled can't be drawn, so it leaves the current image
        // unchanged; the rounded result from BitmapUtils is what gets displayed.
        if (bm != null && !bm.isRecycled()) {
            Bitmap roundBm = BitmapUtils.getRoundedCornerBitmap(bm);
            headImage.setImageBitmap(roundBm);
        }
    }

    public void setMemberCount(int count) {
        // The count is joined directly to the unit string; for example, 5 gives "5" followed by
        // the R.string.person text.
        memberNumText.setText(count + getString(R.string.person));
    }
}
