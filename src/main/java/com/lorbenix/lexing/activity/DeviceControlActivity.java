/*
 * Lets the user pick a band. The scan button starts a BLE scan, or asks to turn Bluetooth on;
 * scanCallback adds each newly seen device once to DeviceAdapter. Tapping a row marks it selected
 * and starts BleService with that device's address. The service's connected and disconnected
 * broadcasts come back through stateReceiver and set the status text. The activity finishes at
 * once on a phone without BLE or a Bluetooth adapter, before any view or receiver is set up.
 */
package com.lorbenix.lexing.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbenix.lexing.BleService;
import com.lorbenix.lexing.R;

/**
 * 扫描手环，列出找到的设备，点击后由 BleService 连接。
 */
public class DeviceControlActivity extends BaseActivity {

	private BluetoothAdapter mBluetoothAdapter;
	private TextView status;
	private DeviceAdapter deviceAdapter;
	/**
	 * Position of the tapped row, or -1 for none; getView highlights exactly that row.
	 */
	private int selected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			finish();
			// The early return skips setContentView and the receiver registration, so status stays
			// null, and onDestroy relies on that.
			return;
		}
		mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.gatt_services_characteristics);
		status = (TextView) findViewById(R.id.status);
		ListView devices = (ListView) findViewById(R.id.devices);
		deviceAdapter = new DeviceAdapter();
		devices.setAdapter(deviceAdapter);
		devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected = position;
				// Redraws the list so the old row loses its highlight and the new one gains it.
				deviceAdapter.notifyDataSetChanged();
				Intent intent = new Intent(DeviceControlActivity.this, BleService.class);
				intent.putExtra("address", deviceAdapter.getItem(position).getAddress());
				// Each tap starts the service again; BleService closes any earlier link before
				// connecting to the new address.
				startService(intent);
			}
		});
		findViewById(R.id.device_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBluetoothAdapter.isEnabled()) {
					// The scan has no timeout here and runs until onDestroy stops it; repeated
					// taps call startScan again with the same callback.
					mBluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
				} else {
					// When Bluetooth is off the user is only asked to turn it on, so a second tap
					// is needed to scan.
					startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
				}
			}
		});
		IntentFilter filter = new IntentFilter(BleService.ACTION_GATT_CONNECTED);
		filter.addAction(BleService.ACTION_GATT_DISCONNECTED);
		registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// status is null only when onCreate returned early, in which case nothing was registered
		// or started.
		if (status != null) {
			unregisterReceiver(stateReceiver);
			// getBluetoothLeScanner gives null while Bluetooth is off, so stopScan is skipped
			// then.
			if (mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
			}
		}
	}

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// getPosition compares with equals, and BluetoothDevice compares by address, so a
			// device that keeps advertising is added only once.
			if (deviceAdapter.getPosition(result.getDevice()) < 0) {
				deviceAdapter.add(result.getDevice());
			}
		}
	};

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action other than CONNECTED shows disconnected.
			status.setText(BleService.ACTION_GATT_CONNECTED.equals(intent.getAction())
					? R.string.connected : R.string.disconnected);
		}
	};

	private class DeviceAdapter extends ArrayAdapter<BluetoothDevice> {
		DeviceAdapter() {
			super(DeviceControlActivity.this, R.layout.listitem_device);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listitem_device, parent, false);
			}
			// A device that advertises no name shows the unknown_device string.
			String name = getItem(position).getName();
			TextView deviceName = (TextView) convertView.findViewById(R.id.device_name);
			if (TextUtils.isEmpty(name)) {
				deviceName.setText(R.string.unknown_device);
			} else {
				deviceName.setText(name);
			}
			// Row views are recycled, so the selected state is set on every bind, both true and
			// false.
			convertView.findViewById(R.id.icon_yuandian).setSelected(position == selected);
			return convertView;
		}
	}
}
