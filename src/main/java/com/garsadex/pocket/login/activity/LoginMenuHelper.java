/*
 * Debug dialogs for the login screen that change the server address, the port and the service
 * switches, all kept in the app's key-value store. Addresses come from a resource list plus a
 * comma-separated cache under ip_cache. showDomainDialog loads both into localIps and cachedIps,
 * and cacheIp checks duplicates against those fields as of the last time the dialog opened. Saving
 * an address or port reconnects an open connection, and a changed port also wipes all database
 * tables and caches on a background thread. The switch dialog writes its check boxes into
 * ServiceSwitches.
 */
package com.garsadex.pocket.login.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.appservice.ServiceSwitches;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * debug选项的帮助类
 */
public class LoginMenuHelper {
	private Activity activity;
	private PreferenceStore prefs;

	private List<String> cachedIps;
	private List<String> localIps;
	private String selectedIp;

	public LoginMenuHelper(Activity activity) {
		this.activity = activity;
		this.prefs = MoaApplication.getInstance2().getKvStore();
	}

	@SuppressLint("InflateParams")
	public void showDomainDialog() {
		String domainName = prefs.getString("domain_name");

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// 获取缓存的ip列表
		localIps = Arrays.asList(activity.getResources().getStringArray(R.array.local_ips));
		// Resource addresses come first, then cached ones in stored order. They are copied into a
		// fresh ArrayList because the long-click handler removes items, which the fixed-size list
		// from Arrays.asList would not allow.
		final List<String> allIps = new ArrayList<String>();
		for (String localIp : localIps) {
			allIps.add(localIp);
		}
		cachedIps = loadCachedIps();
		if (cachedIps != null) {
			for (String cachedIp : cachedIps) {
				allIps.add(cachedIp);
			}
		}

		final LayoutInflater inflater = activity.getLayoutInflater();
		// Drop-down rows use layout_spinner_dropdown with the text in android.R.id.text1, reusing
		// convertView when the spinner passes one back.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, allIps) {

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return createDropDownView(inflater, position, convertView, parent);
			}

			private View createDropDownView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.layout_spinner_dropdown, parent, false);
				}
				TextView ipView = (TextView) convertView.findViewById(android.R.id.text1);
				String ip = getItem(position);
				ipView.setText(ip);
				return convertView;
			}
		};

		adapter.setDropDownViewResource(R.layout.layout_spinner_dropdown);

		View convertView = activity.getLayoutInflater().inflate(R.layout.layout_spinner_select, null);

		final EditText ipInput = (EditText) convertView.findViewById(R.id.input_ip);

		final Spinner spinner = (Spinner) convertView.findViewById(R.id.spinner);
		spinner.setAdapter(adapter);
		builder.setView(convertView);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Picking an entry copies it into the text field, so the field holds what will be
				// saved unless the user edits it.
				selectedIp = parent.getItemAtPosition(position).toString();
				ipInput.setText(selectedIp);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		spinner.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long-pressing removes the entry from ip_cache and from this dialog's list; a
				// resource entry comes back the next time the dialog opens.
				String ip = parent.getItemAtPosition(position).toString();
				removeCachedIp(ip);
				if (allIps.contains(ip)) {
					allIps.remove(ip);
					adapter.notifyDataSetChanged();
				}
				return true;
			}
		});

		builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Typed text wins over the spinner choice, and a new non-empty value is added to
				// the cache; if both are empty, nothing is saved.
				String input = ipInput.getText().toString();
				if (!TextUtils.isEmpty(input)) {
					cacheIp(input);
					selectedIp = input;
				}
				AppLogger.info("切换服务器", "切换到新的服务器 = " + selectedIp);
				String ip = selectedIp;
				if (!TextUtils.isEmpty(ip)) {
					// The address goes under both domain_name and domain_name_test. The
					// DomainConfig cache is reset and cleared before a fresh instance applies the
					// new address.
					prefs.putString("domain_name", ip);
					prefs.putString("domain_name_test", ip);

					DomainConfig config = new DomainConfig();
					config.resetCache();
					config.clear();

					DomainConfig instance = new DomainConfig();
					instance.apply(ip);

					Toast.makeText(activity, prefs.getString("domain_name"), Toast.LENGTH_SHORT).show();
					ConnectManager connection = ConnectManager.getInstance();
					if (connection.isConnected2()) {
						connection.reconnect();
					}
				}
			}
		});
		builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setMessage(activity.getString(R.string.enter_domain));
		builder.show();
		// 选中当前服务器
		spinner.setSelection(adapter.getPosition(domainName));
		ipInput.setText(domainName);
	}

	protected void cacheIp(String input) {
		// Example: stored "a" with input "b" stores "a,b"; input "a" changes nothing.
		if ((cachedIps != null && cachedIps.contains(input)) || (localIps != null && localIps.contains(input))) {
			return;
		}
		String oldIps = prefs.getString("ip_cache");
		if (!TextUtils.isEmpty(oldIps)) {
			input = oldIps + "," + input;
		}
		if (!TextUtils.isEmpty(input)) {
			prefs.putString("ip_cache", input);
		}
	}

	protected void removeCachedIp(String ip) {
		String oldIps = prefs.getString("ip_cache");
		if (!TextUtils.isEmpty(oldIps)) {
			// Only the first match is dropped from a multi-entry list; with a single stored entry
			// (no comma), the cache is emptied whatever ip is.
			if (oldIps.contains(",")) {
				List<String> ips = new ArrayList<String>(Arrays.asList(oldIps.split(",")));
				ips.remove(ip);
				oldIps = TextUtils.join(",", ips);
			} else {
				oldIps = "";
			}
			prefs.putString("ip_cache", oldIps);
		}
	}

	protected List<String> loadCachedIps() {
		String oldIps = prefs.getString("ip_cache");
		List<String> cachedIps = null;
		// Returns null when nothing is cached; several entries come back as a fixed-size list, and
		// a single entry as an ArrayList.
		if (TextUtils.isEmpty(oldIps)) {
			cachedIps = null;
		} else if (oldIps.contains(",")) {
			cachedIps = Arrays.asList(oldIps.split(","));
		} else {
			cachedIps = new ArrayList<String>();
			cachedIps.add(oldIps);
		}
		return cachedIps;
	}

	public void showPortDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final EditText domainInput = new EditText(activity);
		// The field starts with the port resource text and is replaced by the stored port when
		// there is one; input is limited to digits.
		domainInput.setText(R.string.port);
		final String oldPort = prefs.getString("port");
		if (!TextUtils.isEmpty(oldPort)) {
			domainInput.setText(oldPort);
		}
		domainInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setView(domainInput);
		builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String input = domainInput.getText().toString();
				// Empty input saves nothing. Otherwise the port is stored and an open connection
				// reconnects; if the port differs from the previous one, every table and app cache
				// is cleared on a new thread, so the click handler returns without waiting.
				if (!TextUtils.isEmpty(input)) {
					prefs.putString("port", input);

					Toast.makeText(activity, prefs.getString("port"), Toast.LENGTH_SHORT).show();
					ConnectManager connection = ConnectManager.getInstance();
					if (connection.isConnected2()) {
						connection.reconnect();
					}

					if (!input.equals(oldPort)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								DatabaseUtils.clearAllTables();
								MoaApplication.getInstance2().clearCaches();
							}
						}).start();
					}
				}
			}
		});
		builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setMessage(activity.getString(R.string.enter_port));
		builder.show();

	}

	public void showFunctionOptionDialog() {
		FunctionOptionDialog dialog = new FunctionOptionDialog(activity);
		dialog.setTitle("Pocket Tool[开关工具]");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Pocket Tool开关统一管理
	 */
	class FunctionOptionDialog extends Dialog implements View.OnClickListener {

		private CheckBox coreServiceBox;
		private CheckBox alarmBox;
		private CheckBox pushServiceBox;
		private CheckBox lbsLimitBox;
		private CheckBox foreverBox;

		public FunctionOptionDialog(Context context) {
			super(context);
			initViews();
		}

		private void initViews() {
			setContentView(R.layout.dialog_function_option);

			coreServiceBox = (CheckBox) findViewById(R.id.cb_open_coreservice);
			alarmBox = (CheckBox) findViewById(R.id.cb_use_alarm);
			pushServiceBox = (CheckBox) findViewById(R.id.cb_open_pushservice);
			lbsLimitBox = (CheckBox) findViewById(R.id.cb_open_lbs_limit);
			foreverBox = (CheckBox) findViewById(R.id.cb_is_forever);

			// The core, alarm, push and location-limit boxes start from the current
			// ServiceSwitches values.
			coreServiceBox.setChecked(ServiceSwitches.getInstance().isCoreServiceOn());
			alarmBox.setChecked(ServiceSwitches.getInstance().isAlarmOn());
			pushServiceBox.setChecked(ServiceSwitches.getInstance().isPushServiceOn());
			lbsLimitBox.setChecked(ServiceSwitches.getInstance().isLbsLimitOn());

			findViewById(R.id.btn_cancel).setOnClickListener(this);
			findViewById(R.id.btn_ok).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				if (isShowing())
					hide();
				break;
			case R.id.btn_ok:
				// OK saves all five boxes as one SwitchState, shows a toast and hides the dialog;
				// cancel only hides it.
				ServiceSwitches.SwitchState state = new ServiceSwitches.SwitchState();
				state.coreService = coreServiceBox.isChecked();
				state.alarm = alarmBox.isChecked();
				state.pushService = pushServiceBox.isChecked();
				state.lbsLimit = lbsLimitBox.isChecked();
				state.forever = foreverBox.isChecked();

				ServiceSwitches.getInstance().saveSwitches(state);
				Toast.makeText(activity, "设置成功", Toast.LENGTH_SHORT).show();

				if (isShowing())
					hide();
				break;
			default:
				break;
			}
		}

	}

}
