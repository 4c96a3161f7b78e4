/*
 * Talks to the card reader over Bluetooth Low Energy. connect opens a GATT connection and waits
 * for the setup chain the callback drives: service discovery, characteristic lookup, then a
 * delayed notification enable whose descriptor write sets connected. exchange writes a request and
 * polls while onCharacteristicChanged, running on the Bluetooth callback thread, appends
 * notification data to receiveBuffer and flags responseReady once a whole frame is present. The
 * buffer, its length and the flag are shared between the two threads, and callers of exchange are
 * serialised on the inherited lock.
 */
package evdezo.ht30x.v3;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import evdezo.cc.util.AppConfig;
import evdezo.cc.util.HexUtil;

public class BleReader extends SppBaseReader {

	private static String TAG = "HTBLEReader";
	public static String SERVICE_UUID = "0000ff00-0000-1000-8000-00805f9b34fb";
	public static String WRITE_UUID = "0000ff02-0000-1000-8000-00805f9b34fb";
	public static String NOTIFY_UUID = "0000ff01-0000-1000-8000-00805f9b34fb";
	private String deviceAddress;

	BluetoothGatt gatt = null;
	BluetoothAdapter adapter = null;
	private BluetoothGattCharacteristic notifyCharacteristic = null;
	private BluetoothGattCharacteristic writeCharacteristic = null;
	private boolean connected = false;
	private boolean responseReady = false;

	/**
	 * Holds one reply at a time. exchange clears it before each request, and notification data
	 * beyond 3072 bytes is dropped.
	 */
	private byte[] receiveBuffer = new byte[3072];
	private int receiveLength = 0;

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Service discovery starts only once the link is up; its result feeds
			// findCharacteristics.
			if(newState==BluetoothProfile.STATE_CONNECTED){
				Log.e("log_state", "连接成功");
				BleReader.this.gatt.discoverServices();
			}else if(newState==BluetoothProfile.STATE_DISCONNECTED){
				Log.e("log_state","连接失败");
				// Clearing connected here makes exchange return null at once after the link drops.
				connected = false;
				BleReader.this.gatt.close();
				BleReader.this.gatt.disconnect();
			}
			super.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			if(status==BluetoothGatt.GATT_SUCCESS){

				findCharacteristics(gatt.getServices());
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			byte[] response = characteristic.getValue();
			if (response == null)
				return;
			HexUtil.logBytes("<<", response, response.length);
			// Clamps the copy to the free space so an overlong reply cannot overrun the buffer;
			// the excess bytes are lost.
			int copyLength = Math.min(response.length, receiveBuffer.length - receiveLength);
			if (copyLength > 0) {
				System.arraycopy(response, 0, receiveBuffer, receiveLength, copyLength);
				receiveLength += copyLength;
			}
			HexUtil.logBytes("<<", response, response.length);
			// A frame starts with 0x7F. A CMD_READ_CARD reply is complete at CARD_FRAME bytes.
			// Other replies carry a length at index 2, so header 7F xx 05 is complete once 3 + 5 =
			// 8 bytes have arrived.
			if (receiveBuffer[0] == (byte) 0x7F) {
				if (receiveBuffer[1] == CMD_READ_CARD) {
					if (receiveLength >= CARD_FRAME)
						responseReady = true;
				} else { // other replies
					if (3 + (receiveBuffer[2] & 0xFF) <= receiveLength)
						responseReady = true;
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			if(status==BluetoothGatt.GATT_SUCCESS){
				String value=characteristic.getValue()[0]+"";
				Log.e("log_read",value);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.e(TAG, "onCharacteristicWrite Success");
			} else {
				Log.e(TAG, "onCharacteristicWrite Failer");
			}

		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
			Log.e(TAG,String.format("onDescriptorWrite status=%d",status));
			// The descriptor write ends the setup chain. connected is set here whatever the
			// status, and connect polls for this flag.
			connected = true;
		}
	};

	/**
	 * Returns null when not connected, when a CMD_READ_CARD reply is still incomplete after the
	 * 61st poll, or when 1000 polls pass without a complete frame longer than three bytes.
	 * Otherwise it returns a copy of exactly receiveLength bytes.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected byte[] exchange(byte[] request) {
		byte[] response = null;
		if (isConnected()) {
			synchronized (lock) {
				if (AppConfig.DEBUG)
					Log.d(TAG, ">>" + HexUtil.bytesToHex(request));
				// Resetting the length, the flag and the contents before writing keeps a previous
				// reply's header bytes from being read as this reply's.
				receiveLength = 0;
				responseReady = false;
				Arrays.fill(receiveBuffer, (byte)0);
				writeData(request);
				int sleepGap = 5, i = 0;
				for (i = 0; i < 1000; i++) {
					if (!responseReady) {
						// Once a card reply's header is in, polling slows to 25 ms. Other replies,
						// or no data yet, are polled every 2 ms, so the 1000-poll limit amounts to
						// roughly two seconds of sleep.
						if (receiveBuffer[1] == CMD_READ_CARD) {
							sleepGap = 25;
							// 0x10应答超过60次轮询仍未收全时返回null
							if (i > 60)
								return response;
						} else {
							sleepGap = 2;
						}
					}
					if (responseReady && receiveLength > 3) {
						break;
					} else if (!responseReady) {
						try {
							Thread.sleep(sleepGap);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// i reaches 1000 only when the loop ends without a break, which leaves response
				// null.
				if (i < 1000) {
					response = new byte[receiveLength];
					System.arraycopy(receiveBuffer, 0, response, 0, receiveLength);
				}
			}
		}
		return response;
	}
	
	/**
	 * The device object's string form is used as the Bluetooth address. An existing connection is
	 * reused without comparing addresses. The call blocks up to 20 × 100 ms = 2 s for the
	 * descriptor write; if setup finishes later, connected becomes true after this has already
	 * returned false.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public boolean connect(Object device) {
		String deviceHardwareAddress = device.toString();
		if (isConnected())
			return true;
		deviceAddress = deviceHardwareAddress;
		connected = false;
		BluetoothManager m = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter =  m.getAdapter();
		gatt = adapter.getRemoteDevice(deviceHardwareAddress).connectGatt(context, false, gattCallback);

		if (gatt != null) {
			for (int i = 0; i < 20 && !connected; i++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		return connected;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public void disconnect() {
		// Acts only while a GATT handle exists; nulling it makes a second call a no-op.
		if(gatt != null){
			gatt.disconnect();
			gatt.close();
			gatt = null;
			connected = false;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Replies arrive through onCharacteristicChanged and are gathered in exchange, so this returns
	 * null.
	 */
	@Override
	protected byte[] receiveFrame() {
		return null;
	}

	@Override
	protected boolean isValidResponse(byte[] response) {
		return false;
	}

	/**
	 * Stores the characteristic matching WRITE_UUID in notifyCharacteristic and the one matching
	 * NOTIFY_UUID in writeCharacteristic, which writeData later writes to. The properties are only
	 * logged.
	 */
	private void findCharacteristics(List<BluetoothGattService> services) {
		if (services == null) {
			return;
		}
		for (BluetoothGattService service : services) {
			List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
			for (BluetoothGattCharacteristic characteristic : characteristics) {
				int property = characteristic.getProperties();
				if ((property & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
					Log.e("info", "可读" + characteristic.getUuid().toString());
				}
				if ((property & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					Log.e("info", "通知" + characteristic.getUuid().toString());
				}
				if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
					Log.e("info", "可写" + characteristic.getUuid().toString());
				}
				if (characteristic.getUuid().toString().equalsIgnoreCase(WRITE_UUID)) {
					notifyCharacteristic = characteristic;
				}
				if (characteristic.getUuid().toString().equalsIgnoreCase(NOTIFY_UUID)) {
					writeCharacteristic = characteristic;
				}
			}
		}

		// start notification
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The 500 ms wait runs on its own thread, so the callback thread is not
					// blocked.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Notification is enabled on the WRITE_UUID characteristic of SERVICE_UUID, using
				// the gatt field rather than the callback's parameter.
				enableNotification(gatt, UUID.fromString(SERVICE_UUID), UUID.fromString(WRITE_UUID));
			}
		}).start();
	}
	/**
	 * Returns false if the service is missing, if no notifying or indicating characteristic has
	 * that UUID, or if the local notification switch fails. On success every descriptor of the
	 * characteristic is written, with the notify value when the characteristic supports notify and
	 * the indicate value otherwise. The result reflects only the local switch, not the descriptor
	 * writes.
	 */
	public boolean enableNotification(BluetoothGatt gatt, UUID sUUID, UUID cUUID) {
		boolean success = false;
		BluetoothGattService service=gatt.getService(sUUID);
		if(service==null)
			return false;
		BluetoothGattCharacteristic characteristic=findCharacteristic(service, cUUID);
		if(characteristic==null)
			return false;
		success = gatt.setCharacteristicNotification(characteristic, true);
		if(success)
		{
			for(BluetoothGattDescriptor dp:characteristic.getDescriptors())
			{
				if(dp!=null)
				{
					if((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY)!=0)
						dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					else if((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE)!=0)
						dp.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
					gatt.writeDescriptor(dp);
				}
			}
		}
		return success;
	}

	/**
	 * Prefers a characteristic with the NOTIFY property and the given UUID, then falls back to one
	 * with INDICATE, and returns null if neither exists. The list only records whether the first
	 * pass found a match.
	 */
	private BluetoothGattCharacteristic findCharacteristic(BluetoothGattService mBluetoothGattService, UUID uuid)
	{
		List<BluetoothGattCharacteristic> matchingCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
		List<BluetoothGattCharacteristic> characteristics = mBluetoothGattService.getCharacteristics();
		BluetoothGattCharacteristic characteristic=null;
		for (BluetoothGattCharacteristic character : characteristics) {
			if((character.getProperties()&BluetoothGattCharacteristic.PROPERTY_NOTIFY)!=0)
			{
				if (uuid.equals(character.getUuid())) {
					matchingCharacteristics.add(character);
					characteristic=character;
					break;
				}
			}
		}
		//匹配不到找带指示的特征值
		if(matchingCharacteristics==null||matchingCharacteristics.isEmpty())
		{
			for (BluetoothGattCharacteristic character : characteristics) {
				if((character.getProperties()&BluetoothGattCharacteristic.PROPERTY_INDICATE)!=0)
				{
					if (uuid.equals(character.getUuid())) {
						matchingCharacteristics.add(character);
						characteristic=character;
						break;
					}
				}
			}
		}
		return characteristic;
	}

	/**
	 * Does nothing for null input, or before discovery has stored writeCharacteristic. The write's
	 * outcome reaches only onCharacteristicWrite, which logs it.
	 */
	public void writeData(byte[] bytes) {
		if (writeCharacteristic != null && bytes != null) {
			writeCharacteristic.setValue(bytes);
			gatt.writeCharacteristic(writeCharacteristic);
		}
	}
}
