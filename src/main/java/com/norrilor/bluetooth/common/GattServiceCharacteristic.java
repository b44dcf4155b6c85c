/*
 * Logs the discovered GATT tree as bracketed, pipe-separated lines, and turns each UUID into a
 * readable name through SampleGattAttributes, falling back to the raw UUID string. The public
 * entry points always print services with their characteristics but never descriptors. The
 * no-argument overload takes its service list from the BluetoothLeManager singleton instead of
 * from the caller.
 */
package com.norrilor.bluetooth.common;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.norrilor.bluetooth.manager.BluetoothLeManager;
import com.norrilor.lib.log.Logger;

import java.util.List;

public class GattServiceCharacteristic {
	/**
	 *
	 * display pairs of services, characteristics, and descriptors
	 *
	 */
	private static void displayServiceCharacteristicDescriptors(List<BluetoothGattService> gattServices, boolean displayCharacteristics, boolean displayDescriptors){
		String serviceName, characteristicName, descriptorName;
		List<BluetoothGattCharacteristic> characteristics;
		List<BluetoothGattDescriptor> descriptors;
		// The flags set the depth: one line per service, per characteristic, or per descriptor. A
		// service with no characteristics, or a characteristic with no descriptors, prints nothing
		// at the deeper levels.
		for (BluetoothGattService gattService : gattServices) {
			serviceName = SampleGattAttributes.lookUp(gattService.getUuid().toString());
			if(displayCharacteristics){
				characteristics = gattService.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
					characteristicName = SampleGattAttributes.lookUp(gattCharacteristic.getUuid().toString());
					if(displayDescriptors){
						descriptors = gattCharacteristic.getDescriptors();
						for (BluetoothGattDescriptor descriptor : descriptors) {
							descriptorName = SampleGattAttributes.lookUp(descriptor.getUuid().toString());
							Logger.d("[" + serviceName + "|" + characteristicName + "|" + descriptorName + "]");
						}
					}else {
						Logger.d("[" + serviceName + "|" + characteristicName + "]");
					}
				}
			}else {
				Logger.d("[" + serviceName + "]");
			}
		}
	}

	public static void displayServiceCharacteristic(List<BluetoothGattService> gattServices){
		displayServiceCharacteristicDescriptors(gattServices, true, false);
	}

	public static void displayServiceCharacteristic(){
		// Same output as the list overload, but the services come from the manager singleton.
		displayServiceCharacteristicDescriptors(BluetoothLeManager.getBluetooth().getSupportedGattServices(), true, false);
	}
}
