/*
 * Lets the user type or edit a team name in one text field, pre-filled from the inherited group
 * with the cursor at the end of the text. The hint colour depends on the "extra_from" byte in the
 * arguments, and ModifyTeamInfo passes 2. The keyboard is requested shortly after the fragment
 * starts and is hidden when it stops. isInputValid and saveName both read the trimmed text.
 * saveName writes it either to the create request's group or to the draft group, depending on the
 * inherited mode.
 */
package com.garsadex.pocket.roster.activity.team.create;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

/**
 * 修改/创建团队名称
 */
public class CreateModifyTeamName extends BaseTeamFragment {
    private EditText nameInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_team_step1, null);
        nameInput = (EditText) v.findViewById(R.id.name);
        if (group != null) {
            nameInput.setText(group.getName());
            // The null check protects the length call; moving the cursor to the end lets typing
            // add to the existing name.
            if (group.getName() != null) {
                nameInput.setSelection(group.getName().length());
            }
        }

        Bundle args = getArguments();
        if (args != null) {
            // getByte gives 0 when the key is absent, so neither branch runs and the layout's own
            // hint colour stays.
            byte from = args.getByte("extra_from");
            if (1 == from) {
                nameInput.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.form_hint_with_step_title)));
            } else if (2 == from) {
                nameInput.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.form_hint_normal)));
            }
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus and the keyboard are posted through the view's message queue to run 300 ms after
        // start, not straight away.
        nameInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                nameInput.requestFocus();
                KeyboardUtils2.showKeyboard(getActivity(), nameInput);
            }
        }, 300L);
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyboardUtils2.hideKeyboard(getActivity());
    }

    /**
     * The text is trimmed first, so a name of only spaces counts as empty; checkNameNotEmpty then
     * shows a message dialog and returns false.
     */
    public boolean isInputValid() {
        String name = nameInput.getText().toString().trim();
        return new TeamInfoSubmitter(getTeamActivity()).checkNameNotEmpty(name);
    }

    /**
     * If the mode matches neither branch, or the target object is null, the name is not stored
     * anywhere; for example, Create mode with a null netHelper saves nothing.
     */
    public void saveName() {
        String name = nameInput.getText().toString().trim();

        // 把数据保存到对应的地方.
        if (callback == CreateModifyTeamActivity.CreateMode.Create && netHelper != null) {
            netHelper.group.setName(name);
        } else if (callback == CreateModifyTeamActivity.CreateMode.Modify && draftGroup != null) {
            draftGroup.setName(name);
        }
    }
}
