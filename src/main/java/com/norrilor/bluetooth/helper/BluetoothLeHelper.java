/*
 * Static glue that binds BluetoothLeService and, once it is bound, initializes it and installs a
 * BluetoothLeConn into the BluetoothLeManager singleton. It also registers one process-wide GATT
 * broadcast receiver. Binding returns the ServiceConnection, which the caller must pass back to
 * unbindBlueLeService. The receiver is tracked in static fields, so only the first registration
 * takes effect until unregisterGattReceiver runs.
 */
package com.norrilor.bluetooth.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.norrilor.bluetooth.conn.BluetoothLeConn;
import com.norrilor.bluetooth.manager.BluetoothLeManager;
import com.norrilor.bluetooth.receiver.BlueLeReceiverCallback;
import com.norrilor.bluetooth.receiver.GattBroadcastReceiver;
import com.norrilor.bluetooth.service.BluetoothLeService;
import com.norrilor.lib.log.Logger;

public class BluetoothLeHelper {
	private static BluetoothLeService bluetoothLeService;
	private static GattBroadcastReceiver receiver;
	
	private static boolean hasBind = false;
	private static boolean hasRegister = false;
	
	/**
	 *
	 * @return Object, must release resource after touched
	 *
	 */ 
	public static ServiceConnection bindBlueLeService(final Context context){
		Intent intent = new Intent(context, BluetoothLeService.class);
		ServiceConnection conn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Runs asynchronously after bindService returns; until it runs, this code has
				// installed no BluetoothLeConn.
				bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
				bluetoothLeService.initialize();
				
				BluetoothLeManager.getBluetooth().setConnection(new BluetoothLeConn(context, bluetoothLeService));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				bluetoothLeService = null;
			}
		};
		
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		
		return conn;
	}

	public static void unbindBlueLeService(Context context, ServiceConnection conn){
		// A null connection is ignored.
		if(conn != null) context.unbindService(conn);
	}

	public static void registerGattReceiver(Context context, BlueLeReceiverCallback callback){
		// Later calls keep the first receiver, even when they pass a different callback, until it
		// is unregistered.
		if(!hasRegister){
			receiver = new GattBroadcastReceiver(callback);
			context.registerReceiver(receiver, GattBroadcastReceiver.getGattIntentFilter());
			
			hasRegister = receiver != null;
			Logger.d("GattBroadcastReceiver, register");
		}
	}
	
	public static void unregisterGattReceiver(Context context){
		if(hasRegister){
			context.unregisterReceiver(receiver);
			receiver = null;
			
			hasRegister = false;
			Logger.d("GattBroadcastReceiver, unregister");
		}
	}
}
