/*
 * Shows a list of attendance deviation options loaded from a string array resource, marks the
 * current choice with an arrow, and hands the chosen row index and a custom deviation value back
 * to the caller through setResult. The caller passes "select_pos" and "custon_deciation" extras,
 * and the same keys are written back. Tapping any row but the last returns at once with the custom
 * value reset to 0. The last row opens a numeric dialog that accepts 300 to 5000. selectPos and
 * customDeviation are shared by the click handler, the dialog and the adapter, which reads
 * selectPos when it draws rows.
 */
package com.garsadex.pocket.workattendance.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

/**
 * 考勤偏差设置
 */
public class WorkAttendanceDeviationActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private DeviationAdapter adapter;
    private ListView listView;

    // 选择哪一项
    private int selectPos = 2;

    /**
     * Stays 0 unless the custom dialog accepts a value, and is set back to 0 whenever a preset row
     * is picked.
     */
    private int customDeviation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliation_select);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initViews() {
        TitleBar.create(this, this, this, this, R.string.attendance_deviation, this, ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER);

        findViewById(R.id.devaliaton_grap).setVisibility(View.GONE);


        listView = (ListView) findViewById(android.R.id.list);
        String[] items = this.getResources().getStringArray(R.array.attenance_deviation_arrays);
        // Read before the adapter is attached so the first drawing already puts the arrow on the
        // caller's selection.
        customDeviation = getIntent().getIntExtra("custon_deciation", 0);
        selectPos = getIntent().getIntExtra("select_pos", 2);
        adapter = new DeviationAdapter(this);
        listView.setAdapter(adapter);
        // setItems ignores a null array, in which case getCount stays 0 and the list is empty.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(this);
    }

   
    /**
     * Held so that a repeated call to showCustomDialog can dismiss a dialog still on screen before
     * it builds a new one.
     */
    private Dialog dialog;

    private void showCustomDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        final EditText input = new EditText(WorkAttendanceDeviationActivity.this);																
        input.setInputType(InputType.TYPE_CLASS_NUMBER);// 只能输入数字
        input.setHint("300-5000");
        dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.workattendance_custom_deciation))
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            String customDescription = input.getEditableText().toString();
                            // On bad input only a toast is shown and no result is set, and
                            // AlertDialog still closes itself after the button handler runs, so
                            // the user stays on the list.
                            if (customDescription == null || customDescription.equals("")) {
                                Toast.makeText(WorkAttendanceDeviationActivity.this, R.string.attendance_err_input, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // 去掉所有的空格
                            customDescription = customDescription.replace(" ", "");
                            // A number too large for int, such as "99999999999", makes parseInt
                            // throw, and the catch below shows the same error toast.
                            int resultDescription = Integer.parseInt(customDescription);
                            // For example "1200" is in range, so it is stored and the last row
                            // becomes the selection, while "200" or "6000" only shows the error
                            // toast.
                            if (resultDescription >= 300 && resultDescription <= 5000) {
                                customDeviation = resultDescription;
                                // The last index marks the custom choice, matching the row that
                                // opened this dialog.
                                selectPos = adapter.getCount() - 1;
                                returnResult();
                            } else {
                                Toast.makeText(WorkAttendanceDeviationActivity.this, R.string.attendance_err_input, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (Exception e) {
                            Toast.makeText(WorkAttendanceDeviationActivity.this, R.string.attendance_err_input, Toast.LENGTH_SHORT).show();
                        }

                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
        // With both set, the dialog can be closed only through its buttons, not by the back key or
        // by touching outside it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last array entry stands for the custom option. With 5 items, position 4 opens the
        // dialog and positions 0 to 3 return immediately.
        if (position == adapter.getCount() - 1) {
            showCustomDialog();
        } else {
            customDeviation = 0;
            selectPos = position;
            returnResult();
        }
    }

    @Override
    public void onClick(View v) {
        // Finishing without setResult gives the caller RESULT_CANCELED, so its stored selection is
        // left unchanged.
        if (v.getId() == R.id.view_title_left) {
            this.finish();
        }

    }

    /**
     * 获取结果 返回
     */
    private void returnResult() {
        Intent intent = new Intent();
        // Keys must match those read in initViews, since the caller may pass these values back on
        // its next launch.
        intent.putExtra("select_pos", selectPos);
        intent.putExtra("custon_deciation", customDeviation);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Draws one row per string in the array and reads the outer selectPos to decide which row gets
     * the arrow.
     */
    private class DeviationAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private String[] items = null;

        public DeviationAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        public void setItems(String[] items) {
            if (items != null) {
                this.items = items;
            }
        }

        @Override
        public int getCount() {
            if (items == null)
                return 0;
            else {
                return items.length;
            }
        }

        @Override
        public Object getItem(int position) {
            if (items == null)
                return null;
            else {
                // No bounds check is made, so a position outside the array throws.
                return items[position];
            }
        }

        @Override
        public long getItemId(int position) {
            if (items == null)
                return -1;
            else {
                return position;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Rows are recycled, so the holder is attached once on inflation and looked up from
            // the tag afterwards.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_workattendance_deviation, null);
                holder.form = (TextImageNormalForm) convertView.findViewById(R.id.select_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only the final row hides its bottom divider. Every other row shows it, and both
            // states are set because a recycled view keeps its old one.
            if (position == items.length - 1) {
                holder.form.showBottomDivider(false);
            } else {
                holder.form.showBottomDivider(true);
            }

            holder.form.setName(items[position]);
            // Set on every bind, because a recycled row could otherwise keep the arrow from the
            // row it showed before.
            if (selectPos == position) {
                holder.form.setArrowVisible(true);
            } else {
                holder.form.setArrowVisible(false);
            }

            return convertView;
        }

    }

    private class ViewHolder {
        TextImageNormalForm form;
    }
}
