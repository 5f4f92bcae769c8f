/*
 * Lets the user pick a server address from two parallel resource arrays, one of names and one of
 * addresses, and switch the app to it after confirming. The row tap updates currentServer, which
 * the adapter reads to mark the checked row and which gates the save button. Save opens a
 * confirmation dialog whose listeners reach back through the static accessors to
 * applyServerChange, which stores the address, re-points the connection layer and then either logs
 * out or opens the login screen.
 */
package com.galvidex.textfree.call.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.textfree.call.app.TFService;

import app.core.AlertDialogCompat;
import app.core.AppConfig;
import app.core.AppInitializer;
import app.core.CancelClickListener;
import app.core.ConnectionManager;
import app.core.NavigationAction;
import app.core.OkClickListener;

public class Servers extends TFActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Address of the row currently picked, not yet saved; every comparison with it ignores case.
	 */
	private String currentServer;
	private ServerListAdapter adapter;
	private Button saveButton;
	private AlertDialogCompat alertDialog;

	// Accessors for the dialog button listeners.
	public static AlertDialogCompat getAlertDialog(Servers servers) {
		return servers.alertDialog;
	}

	/**
	 * Entry point for the dialog's OK listener, which cannot call the private applyServerChange
	 * directly.
	 */
	public static void saveServer(Servers servers) {
		servers.applyServerChange();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.servers_list);
		currentServer = Preferences.General.getServerAddress();
		String[] names = getResources().getStringArray(R.array.servers_names);
		String[] addresses = getResources().getStringArray(R.array.servers_addresses);
		adapter = new ServerListAdapter(this, names, addresses);
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		saveButton = (Button) findViewById(R.id.button_save);
		saveButton.setOnClickListener(this);
		// currentServer was just read from this same preference, so the button starts disabled
		// until a different row is picked.
		saveButton.setEnabled(!currentServer.equalsIgnoreCase(Preferences.General.getServerAddress()));
	}

	@Override
	protected void configureActionBar() {
		super.configureActionBar();
		getSupportActionBar().setTitle(R.string.servers_title);
	}

	@Override
	protected void homeButtonPressed() {
		super.homeButtonPressed();
		AppConfig.PurchaseLoggerLocator.startIntent(this, new Intent(this, InboxActivity.class));
		finish();
	}
	
	@Override
	public void checkLoggedState() {
		//Nothing to do.
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The value is an address, not a display name, because getItem returns from the addresses
		// array.
		String serverName = (String) adapter.getItem(arg2);
		if (!serverName.equalsIgnoreCase(currentServer)) {
			currentServer = serverName;
			// Invalidating forces every row to be rebuilt so the check mark moves to the new
			// selection.
			adapter.notifyDataSetInvalidated();
		}
		// Re-picking the stored address turns the button back off, since only a real change is
		// worth saving.
		saveButton.setEnabled(!currentServer.equalsIgnoreCase(Preferences.General.getServerAddress()));
	}

	class ServerListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private String[] names;
		private String[] addresses;
		
		ServerListAdapter(Context context, String[] names, String[] addresses) {
			this.inflater = LayoutInflater.from(context);
			this.names = names;
			this.addresses = addresses;
		}

		public int getCount() {
			return names.length;
		}

		/**
		 * Rows are counted from names but indexed into addresses, so addresses must be at least as
		 * long as names.
		 */
		public Object getItem(int position) {
			return addresses[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so the checked state is only ever set and never
			// has to be cleared from a recycled view.
			convertView = inflater.inflate(R.layout.servers_list_item, null);
			CheckedTextView itemTextView = (CheckedTextView) convertView.findViewById(R.id.tv_server_title);
			itemTextView.setText(names[position]);
			if (addresses[position].equalsIgnoreCase(currentServer)) {
				itemTextView.setChecked(true);
			}
			return convertView;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_save:
			// A new dialog is built on each click and kept in the field so getAlertDialog can hand
			// it to the button listeners.
			alertDialog = new AlertDialogCompat.AlertBuilder(this).create();
			showConfirmDialog();
			break;
		}
	}

	private void showConfirmDialog() {
		alertDialog.setTitle(R.string.servers_change_title);
		alertDialog.setMessage(getString(R.string.servers_change_message));
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok), new OkClickListener(this));
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new CancelClickListener(this));
		alertDialog.show();
	}

	private void applyServerChange() {
		// Order matters: the address is persisted and pushed to the connection manager before the
		// override is applied and the session is ended.
		Preferences.General.setServerAddress(currentServer);
		ConnectionManager.getDefault().setAgent(currentServer);
		AppInitializer.applyServerOverride(this);
		if (TFService.getTFInstance().isLogged()) {
			// A logged-in user is logged out first; otherwise the login screen opens directly on
			// the new server.
			LogoutTask dgTask = new LogoutTask(false, "Change Server From Support Screen");
			dgTask.execute();
		} else {
			AppConfig.PurchaseLoggerLocator.startWithNavigation(this, Login.class, NavigationAction.LOGIN);
		}
	}
}
