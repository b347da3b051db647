/*
 * Runs as a bound Android service that scans for cups over Bluetooth LE, keeps one static GATT
 * connection, writes command frames to the cup and turns reply frames into Handler messages. Every
 * outgoing frame uses one layout: byte 0 holds the frame length, byte 1 the command, and the
 * payload follows. All frames go out through writeToCharacteristic on
 * serviceUuid/characteristicUuid. handleFrame takes a reply frame, switches on its signed command
 * byte and posts a numbered Message, often with a Bundle, to the static messageHandler, so
 * setHandler must run before any scan or reply. Drinking history is a chained exchange: a bitmask
 * reply picks record indexes, each index is requested in turn, and its chunks build up in
 * dataBuffer until an end frame triggers buildScoreJson.
 */
package com.solrania.cuptime.bluetooth;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.solrania.cuptime.R;
import com.solrania.cuptime.home.HomeFragment;
import com.solrania.cuptime.util.DateUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CupService extends Service
{
	private BluetoothAdapter bluetoothAdapter = null;
	public String connectedAddress;
	/**
	 * Target device passed to sendIndex and requestData while handleFrame walks through a history
	 * exchange.
	 */
	static BluetoothDevice connectedDevice;
	
	/**
	 * serviceUuid and characteristicUuid carry every command frame; descriptorUuid is the standard
	 * client configuration descriptor written to switch notifications on.
	 */
	private static final UUID serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private static final UUID characteristicUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	private static final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	private BluetoothManager bluetoothManager;
	public static BluetoothGatt gatt;
	static Handler messageHandler = null;
	private static Handler replyHandler = null;
	public static Resources resources;
	/**
	 * Service that findMainService looks for; its characteristics feed loadCharacteristics and,
	 * through them, initDevice.
	 */
	public static final UUID primaryServiceUuid = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
	public static final UUID secondaryServiceUuid = UUID.fromString("f000ccc0-0451-4000-b000-000000000000");
	public static final UUID notifyDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	private int pendingPos = 0;//當前第幾個数据
	private int dataLength;
	/**
	 * Holds the joined payloads of one history record; a -74 frame replaces it with 1024 zero
	 * bytes, and dataLength counts the bytes filled so far.
	 */
	private byte[] dataBuffer;
	private boolean pausedFlag = false;
	
	private List characteristics;
	public static BluetoothGattCharacteristic writeCharacteristic = null;
	public static BluetoothGattCharacteristic notifyCharacteristic = null;
	private boolean characteristicsReady = false;
	private static BluetoothGattService mainService = null;
	public static CupService instance = null;
	public static boolean initialized = false;
	/**
	 * Set to true just before each write issued by writeByte, setNotification or
	 * writeCharacteristicSafely; isReady refuses new writes while it is true and waitForWrite
	 * polls it.
	 */
	boolean writing = false;
	private BluetoothGattService auxService = null;
	List services = null;
	public static boolean pendingFlag = false;
	/**
	 * Record indexes, boxed as Byte, still to fetch in the current history exchange; pendingPos
	 * points at the next one to request.
	 */
	private ArrayList pendingIndexes;

	
	private BluetoothAdapter.LeScanCallback scanCallback = new CupScanCallback(this);
	private BluetoothGattCallback gattCallback = new CupGattCallback(this);
	
	/**
	 * Turns one scan result into message 204; a null device or a record without the marker bytes
	 * is dropped. The drink amount from offsets 25–26 and the unsigned score at offset 27 are
	 * attached only when byte 23 equals 7.
	 */
	void sendDeviceInfo(BluetoothDevice device, byte[] scanRecord)
	{
		if (device == null)
			return;
		if (!hasCtMarker(scanRecord))
			return;
		String alias = ByteUtil.readNameField(scanRecord);
		int drinkInt = ByteUtil.readBeShort(new byte[]{scanRecord[25], scanRecord[26]});
		String drink = drinkInt + "";
		String score = ByteUtil.toUnsigned(scanRecord[27]) + "";
		Bundle data = new Bundle();
		Message msg = Message.obtain(messageHandler, 204);
		data.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
		data.putString("alias", alias);
		if (scanRecord[23] == 7)
		{
			data.putString("old_or_new", "is_new_cuptime");
			data.putString("broadcast_current_drink", drink);
			data.putString("broadcast_current_score", score);
		}
		else
		{
			data.putString("old_or_new", "is_old_cuptime");
		}
		msg.setData(data);
		msg.sendToTarget();
	}
	
	/**
	 * Accepts the record when bytes 29–30 or bytes 52–53 hold the pair 0x43, 0x54; if the first
	 * pair does not match, the record must be at least 54 bytes long for the second check.
	 */
	private boolean hasCtMarker(byte[] scanRecord)
	{
		if (scanRecord[29] == 0x43 && scanRecord[30] == 0x54)
			return true;
		if (scanRecord[52] == 0x43 && scanRecord[53] == 0x54)
			return true;
		return false;
	}
	
	/**
	 * Looks up serviceUuid on the static gatt, then characteristicUuid, and returns quietly if
	 * either is missing, so a command sent before those are found is lost.
	 */
	private void writeToCharacteristic(byte[] commandData, BluetoothDevice device)
	{
		BluetoothGattService service = gatt.getService(serviceUuid);
		if (service == null)
		{
			return;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
		if (characteristic == null)
		{
			return;
		}
		characteristic.setValue(commandData);
		gatt.writeCharacteristic(characteristic);
	}
	
	/**
	 * Byte 1 is compared as a signed Java byte, so -80 here is the unsigned 176 that
	 * requestBasicInfo sends and -68 is the 188 of requestHistory. Any exception, such as reading
	 * past a short frame, is printed and clears HomeFragment.pendingConnect.
	 */
	void handleFrame(byte[] data)
	{
		try
		{
			byte commandByte = data[1];
			// -91 is unsigned 165, the command byte sendName writes; data[2] of 1 posts 2101, 0
			// posts 2100, and any other value posts nothing.
			if (commandByte == -91 && data[2] == 1)
			{
				Message.obtain(messageHandler, 2101).sendToTarget();
			}
			else if (commandByte == -91 && data[2] == 0)
			{
				Message.obtain(messageHandler, 2100).sendToTarget();
			}
			else if (commandByte == -80)
			{
				// Basic-info reply: two-byte fields at offsets 2, 4, 6 and 8 are read through
				// ByteUtil, with the one at 4 turned into a date, then unsigned single bytes at 10
				// and 12 to 16; offset 11 is not read.
				int time = ByteUtil.readShortAt2(data);
				String date = DateUtils.dayToDate(ByteUtil.readShortAt4(data));
				int waterleft = ByteUtil.readShortAt6(data);
				int waterdrink = ByteUtil.readShortAt8(data);
				int current_score = ByteUtil.toUnsigned(data[10]);
				int temperature = ByteUtil.toUnsigned(data[12]);
				int batteryPercentage = ByteUtil.toUnsigned(data[13]);
				int remind = ByteUtil.toUnsigned(data[14]);
				int next_remind_time_minutes = ByteUtil.toUnsigned(data[15]);
				int hard_ware_version = ByteUtil.toUnsigned(data[16]);
				// The raw minute count is stored next to the text that DateUtils.formatTimeAfter
				// builds from it.
				String next_remind_time = DateUtils.formatTimeAfter(next_remind_time_minutes);
				JSONObject result = new JSONObject();
				result.put("time", time);
				result.put("date", date);
				result.put("waterleft", waterleft);//当前剩余饮水量
				result.put("waterdrink", waterdrink);
				result.put("current_score", current_score);
				result.put("temperature", temperature);//当前杯内温度
				result.put("battery", batteryPercentage);//电池电量
				result.put("remind", remind);//预约提醒开关
				result.put("next_remind_time_minutes", next_remind_time_minutes);//预约提醒时间（原始值）
				result.put("next_remind_time", next_remind_time);//预约提醒时间（格式化后）
				result.put("hard_ware_version", hard_ware_version);//硬件版本
				Message msg = Message.obtain(messageHandler, 211);
				Bundle bundle = new Bundle();
				bundle.putString("basic_info", result.toString());
				msg.setData(bundle);
				msg.sendToTarget();
			}
			else if (commandByte == -79)
			{
				// -79 is the same value requestSn writes; the serial text is read from the whole
				// frame by ByteUtil.readAsciiString.
				String sn = ByteUtil.readAsciiString(data);
				Message msg = Message.obtain(messageHandler, 212);
				Bundle bundle = new Bundle();
				bundle.putString("sn", sn);
				msg.setData(bundle);
				msg.sendToTarget();
			}
			else if (commandByte == -78)
			{
				String alias = ByteUtil.readUtf8String(data);
				Message msg = Message.obtain(messageHandler, 213);
				Bundle bundle = new Bundle();
				bundle.putString("alias", alias);
				msg.setData(bundle);
				msg.sendToTarget();
			}
			else if (commandByte == -76)
			{
				// Four single-byte profile values, each read as unsigned 0–255 and posted as
				// message 214.
				int height = ByteUtil.toUnsigned(data[2]);
				int weight = ByteUtil.toUnsigned(data[3]);
				int birthday = ByteUtil.toUnsigned(data[4]);
				int gendor = ByteUtil.toUnsigned(data[5]);
				Message msg = Message.obtain(messageHandler, 214);
				Bundle bundle = new Bundle();
				bundle.putInt("height", height);
				bundle.putInt("weight", weight);
				bundle.putInt("birthday", birthday);
				bundle.putInt("gendor", gendor);
				msg.setData(bundle);
				msg.sendToTarget();
			}
			else if (commandByte == -70)
			{
				Message.obtain(messageHandler, 220).sendToTarget();
			}
			else if (commandByte == -96)
			{
				Message.obtain(messageHandler, 221).sendToTarget();
			}
			else if (commandByte == -94)
			{// 设置别名的指令已被接收
				Message.obtain(messageHandler, 222).sendToTarget();
			}
			else if (commandByte == -92)
			{
				Message.obtain(messageHandler, 224).sendToTarget();
			}
			else if (commandByte == -68)
			{// 获取饮水记录的上半部分，也就是第一条消息，分7条消息发回
				// History bitmask: for i from 0 to 6, each bits[i] of 1 queues index i, so bits
				// 1,0,1,0,0,0,0 queue indexes 0 and 2, and bits[7] is not read. The first index is
				// sent at once, which leaves pendingPos pointing at the second.
				int[] bits = ByteUtil.toBits(data[2]);
				pendingIndexes = new ArrayList();
				pendingPos = 0;
				for (int i = 0; i < 7; i++)
				{
					if (bits[i] == 1)
					{
						pendingIndexes.add(Byte.valueOf((byte) i));
					}
				}
				// With no bit set, nothing is requested and 2150 tells the handler the exchange is
				// over.
				if (!pendingIndexes.isEmpty() && pendingPos < pendingIndexes.size())
				{
					sendIndex(connectedDevice, ((Byte) pendingIndexes.get(pendingPos)).byteValue());
					pendingPos++;
				}
				else
				{// 杯中没有记录
					Message.obtain(messageHandler, 2150).sendToTarget();
				}
			}
			else if (commandByte == -74)
			{// 获取饮水记录下半部分的第一条消息
				// -74 equals the 182 that sendIndex writes and marks the first chunk of a record,
				// so a fresh buffer is started before appending; requestData then writes 183,
				// which equals the -73 tested below.
				dataLength = 0;
				dataBuffer = null;
				dataBuffer = new byte[1024];
				appendPayload(data);
				requestData(connectedDevice);
			}
			else if (commandByte == -73)
			{// 获取饮水记录下半部分的后续消息
				appendPayload(data);
				requestData(connectedDevice);
			}
			else if (commandByte == -72)
			{// 下半部分结束的标志，获得这条消息就说明一条完整的记录被获得
				// End chunk: its payload is appended last, the whole buffer is parsed into message
				// 215, and then either the next queued index is requested or, once pendingPos
				// reaches the list size, 2150 ends the exchange. pendingIndexes must already be
				// set by a -68 frame.
				appendPayload(data);
				JSONObject scoreResult = new JSONObject(buildScoreJson());
				Message msg = Message.obtain(messageHandler, 215);
				Bundle bundle = new Bundle();
				bundle.putString("score_and_drink", scoreResult.toString());
				msg.setData(bundle);
				msg.sendToTarget();
				if (pendingPos < pendingIndexes.size())
				{// 还有未取的索引时继续请求下一条
					sendIndex(connectedDevice, ((Byte) pendingIndexes.get(pendingPos)).byteValue());
					pendingPos++;
				}
				else
				{
					Message.obtain(messageHandler, 2150).sendToTarget();
				}
			}
			else if (commandByte == -66)
			{
				Message.obtain(messageHandler, 223)
					.sendToTarget();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			HomeFragment.pendingConnect = false;
		}
	}
	
	/**
	 * Copies the payload after the two header bytes, taking byte 0 as the frame length but never
	 * reading past the received array or writing past the 1024-byte buffer. A 20-byte frame with
	 * data[0] = 14 appends 12 bytes from offset 2. A length byte below 3 copies nothing, and so
	 * does a null buffer.
	 */
	private void appendPayload(byte[] data)
	{
		if (dataBuffer == null)
			return;
		int count = Math.min(data[0] - 2, data.length - 2);
		count = Math.min(count, dataBuffer.length - dataLength);
		for (int i = 0; i < count; i++)
		{
			dataBuffer[dataLength++] = data[i + 2];
		}
	}
	
	/**
	 * Issues the write, then waits through waitForWrite(100); a false result from either step is
	 * returned as is.
	 */
	private boolean writeByteAndWait(BluetoothGattCharacteristic characteristic, byte data)
	{
		boolean result = writeByte(characteristic, data);
		if (!result)
			return result;
		result = waitForWrite(100);
		return result;
	}
	
	/**
	 * Same two-step pattern as writeByteAndWait, using the notification descriptor write.
	 */
	private boolean setNotifyAndWait(BluetoothGattCharacteristic characteristic, boolean enable)
	{
		boolean result = setNotification(characteristic, enable);
		if (!result)
			return result;
		result = waitForWrite(100);
		return result;
	}
	
	public static BluetoothGatt getGatt()
	{
		return gatt;
	}
	
	/**
	 * Parses dataBuffer as a two-byte day number at offset 0, then 4-byte entries from offset 4,
	 * each made of two score bytes followed by a two-byte water amount; bytes 2–3 do not appear in
	 * the result.
	 */
	private String buildScoreJson()
	{
		JSONObject scoreResult = new JSONObject();
		JSONArray waterarray = new JSONArray();
		JSONArray scorearray = new JSONArray();
		int scoreflagcontrol = 0;
		int score_average = 0;
		int water_drink_sum = 0;
		int scoresum = 0;
		try
		{
			byte[] dateByte = new byte[2];
			byte[] temdataByte = new byte[2];
			byte[] dataEntry = new byte[4];
			byte[] waterByte = new byte[2];
			for (int i = 0; i < 2; i++)
			{
				dateByte[i] = dataBuffer[i];
				temdataByte[i] = dataBuffer[i + 2];
			}
			int day = ByteUtil.readLeShort(dateByte);
			String date = DateUtils.dayToDate(day);
			scoreResult.put("date", date);
			for (int i = 4; i < dataLength; i += 4)
			{
				for (int j = 0; j < 4; j++)
				{
					dataEntry[j] = dataBuffer[i + j];
				}
				
				byte scoreByte = dataEntry[0];
				byte scoreByte1 = dataEntry[1];
				// Each byte widens to a signed int, so stored scores range from -128 to 127.
				scorearray.put(scoreByte);
				scorearray.put(scoreByte1);
				
				for (int j = 0; j < 2; j++)
				{
					waterByte[j] = dataEntry[j + 2];
				}
				int waterintdrink = ByteUtil.readLeShort(waterByte);
				waterarray.put(waterintdrink);
			}
			for (int j = 0; j < waterarray.length(); j++)
			{
				String drink1 = waterarray.getInt(j) + "";
				water_drink_sum += Integer.valueOf(drink1);
			}
			for (int j = 0; j < scorearray.length(); j++)
			{
				int scorecontrol = scorearray.getInt(j);
				// Only scores above 60 count toward the average: scores 80, 90 and 50 give 170
				// over 2 entries, so 85 after integer division. If no score qualifies, the average
				// is 60.
				if (scorecontrol > 60)
				{
					scoresum += scorecontrol;
					scoreflagcontrol++;
				}
			}
			if (scoreflagcontrol != 0)
			{
				score_average = scoresum / scoreflagcontrol;
			}
			else
			{
				score_average = 60;
			}
			scoreResult.put("score", scorearray);
			scoreResult.put("water_drink", waterarray);
			scoreResult.put("score_average", score_average);
			scoreResult.put("water_drink_sum", water_drink_sum);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return scoreResult.toString();
	}
	
	/**
	 * Searches the services list in order and returns true at the first entry whose UUID is
	 * primaryServiceUuid; otherwise it returns false and leaves mainService null. services must
	 * already hold the discovered services. auxService is not assigned here, so the loop runs
	 * until a match or the end of the list.
	 */
	final boolean findMainService()
	{
		boolean res = false;
		int i = 0;
		mainService = null;
		auxService = null;
		while (i < services.size() && (mainService == null || auxService == null))
		{
			BluetoothGattService gattService = (BluetoothGattService) services.get(i);
			if (gattService.getUuid()
				.equals(primaryServiceUuid))
			{
				mainService = gattService;
				return true;
			}
			i++;
		}
		return res;
	}
	
	/**
	 * Needs mainService from findMainService. The handles are taken only when the service has
	 * exactly two characteristics, the first as writeCharacteristic and the second as
	 * notifyCharacteristic; otherwise characteristicsReady is false and the static handles keep
	 * their earlier values.
	 */
	final void loadCharacteristics()
	{
		characteristics = mainService.getCharacteristics();
		characteristicsReady = characteristics.size() == 2;
		if (characteristicsReady)
		{
			writeCharacteristic = (BluetoothGattCharacteristic) characteristics.get(0);
			notifyCharacteristic = (BluetoothGattCharacteristic) characteristics.get(1);
		}
		
	}
	
	private void requestData(BluetoothDevice device)
	{
		byte[] commandData = new byte[]{
			(byte) 2, (byte) 183
		};
		writeToCharacteristic(commandData, device);
	}
	
	/**
	 * Enables notification locally on characteristicUuid, then writes the enable value to its
	 * configuration descriptor so the cup starts sending. A missing service or characteristic
	 * makes it return quietly, and a missing descriptor leaves only the local setting changed.
	 */
	@SuppressLint("NewApi")
	final void enableNotifications(BluetoothDevice device)
	{
		BluetoothGattService service = gatt.getService(serviceUuid);
		if (service == null)
		{
			return;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
		if (characteristic == null)
		{
			return;
		}
		gatt.setCharacteristicNotification(characteristic, true);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
		if (descriptor != null)
		{
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}
	}
	
	/**
	 * Returns false while a write is outstanding, so writes made through the writing flag go one
	 * at a time.
	 */
	private boolean isReady()
	{
		return bluetoothAdapter == null || gatt == null || writing ? false : true;
	}
	
	public void requestBasicInfo(BluetoothDevice device)
	{
		byte[] commandData = new byte[]{
			(byte) 2, (byte) 176
		};
		writeToCharacteristic(commandData, device);
	}
	
	public void sendSetting(BluetoothDevice device, byte remind)
	{
		
		int day = DateUtils.daysSinceStart();
		byte[] currentTime = ByteUtil.shortToBytes(DateUtils.currentMinuteOfDay());
		byte[] currentDay = ByteUtil.shortToBytes(day);
		
		// Byte 0 is the frame length, 15. Byte 1, 160, is the same command sendTime uses. Bytes
		// 2–3 carry the minute of the day and bytes 4–5 the day count, both split by
		// ByteUtil.shortToBytes. Byte 13 is not assigned and goes out as 0, and byte 14 carries
		// remind.
		byte[] commandData = new byte[15];
		commandData[0] = 0xf;
		commandData[1] = (byte) 160;
		commandData[2] = currentTime[0];
		commandData[3] = currentTime[1];
		commandData[4] = currentDay[0];
		commandData[5] = currentDay[1];
		commandData[6] = (byte) 0;
		commandData[7] = (byte) 0;
		commandData[8] = (byte) 1;
		commandData[9] = (byte) 1;
		commandData[10] = (byte) 0;
		commandData[11] = (byte) 0;
		commandData[12] = (byte) 0;
		commandData[14] = remind;
		writeToCharacteristic(commandData, device);
	}
	
	/**
	 * index is cast to a byte, so only 0–255 keep their value; handleFrame passes 0 to 6.
	 */
	public void sendIndex(BluetoothDevice device, int index)
	{
		byte[] commandData = new byte[]{
			(byte) 3, (byte) 182, (byte) index
		};
		writeToCharacteristic(commandData, device);
	}
	
	/**
	 * The length byte is 2 plus the UTF-8 size, so it stays correct only for aliases of up to 253
	 * bytes; an encoding error is only printed and nothing is sent.
	 */
	public void sendAlias(BluetoothDevice device, String alias)
	{
		try
		{
			byte[] byteData = alias.getBytes("utf-8");
			int size = byteData.length;
			byte[] commandData = new byte[2 + size];
			commandData[0] = (byte) (2 + size);
			commandData[1] = (byte) 162;
			for (int i = 0; i < size; i++)
			{
				commandData[i + 2] = byteData[i];
			}
			writeToCharacteristic(commandData, device);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * value must decode through ByteUtil.hexToBytes to at least six bytes, or reading name[5]
	 * throws; only the first six bytes are sent.
	 */
	public void sendName(BluetoothDevice device, char[] value)
	{
		byte[] name = ByteUtil.hexToBytes(value, value.length);
		byte[] commandData = new byte[]{
			(byte) 8, (byte) 165, name[0], name[1], name[2], name[3], name[4], name[5]
		};
		writeToCharacteristic(commandData, device);
	}
	
	public void setHandler(Handler handler)
	{
		messageHandler = handler;
	}
	
	/**
	 * Does nothing until initBluetooth has set the adapter. Start and stop must receive the same
	 * callback object, which the scanCallback field provides.
	 */
	@SuppressLint("NewApi")
	public void setScanning(boolean scanning)
	{
		if (bluetoothAdapter != null)
		{
			if (scanning)
			{
				bluetoothAdapter.startLeScan(scanCallback);
			}
			else
			{
				System.out.println("shoudiao");
				bluetoothAdapter.stopLeScan(scanCallback);
			}
		}
	}
	
	/**
	 * Must succeed before setScanning, connect or isReady can act. The manager is cached, while
	 * the adapter is fetched again on every call.
	 */
	public boolean initBluetooth()
	{
		if (bluetoothManager == null)
		{
			this.bluetoothManager = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE));
			if (bluetoothManager == null)
			{
				Log.e("info", "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		this.bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null)
		{
			Log.e("info", "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}
	
	/**
	 * Polls writing every 10 ms. Because of the pre-decrement it makes timeout/10 - 1 sleeps, so
	 * 100 gives 9 sleeps, about 90 ms, and a timeout below 20 never sleeps. The result reflects
	 * only the final check of the flag.
	 */
	public boolean waitForWrite(int timeout)
	{
		int loopForSeconds = timeout / 10;
		while (--loopForSeconds > 0 && writing)
		{
			try
			{
				Thread.sleep(10L);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		if (!writing)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Like writeByte, but it sends whatever value the caller has already set on the
	 * characteristic.
	 */
	public boolean writeCharacteristicSafely(BluetoothGattCharacteristic characteristic)
	{
		if (!isReady())
			return false;
		writing = true;
		return this.gatt.writeCharacteristic(characteristic);
	}
	
	public boolean writeByte(BluetoothGattCharacteristic characteristic, byte value)
	{
		boolean result = false;
		if (!isReady())
		{
			return result;
		}
		characteristic.setValue(new byte[]{
			value
		});
		
		writing = true;
		result = this.gatt.writeCharacteristic(characteristic);
		return result;
	}
	
	/**
	 * Sets writing only when the descriptor write is actually issued. It returns false when not
	 * ready, when the local notification change fails, or when the characteristic has no
	 * descriptor with notifyDescriptorUuid.
	 */
	public boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enable)
	{
		boolean result = false;
		if (!isReady())
		{
			return result;
		}
		else
		{
			if (gatt.setCharacteristicNotification(characteristic, enable))
			{
				BluetoothGattDescriptor descriptor = characteristic.getDescriptor(notifyDescriptorUuid);
				if (descriptor != null)
				{
					if (enable)
					{
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					}
					else
					{
						descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
					}
					writing = true;
					result = this.gatt.writeDescriptor(descriptor);
				}
			}
		}
		return result;
	}
	
	/**
	 * Clears connectedAddress on entry, closes any existing gatt and opens a new connection with
	 * autoConnect false. True means the request was made, not that the link is up.
	 */
	@SuppressLint("NewApi")
	public boolean connect(String address)
	{
		connectedAddress = null;
		if ((this.bluetoothAdapter == null) || (address == null))
		{
			System.out.println("BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		if ((this.connectedAddress != null) && (address.equals(this.connectedAddress)) && (this.gatt != null))
		{
			System.out.println("Trying to use an existing mBluetoothGatt for connection.");
			if (this.gatt.connect())
			{
				return true;
			}
			return false;
		}
		BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(address);
		if (device == null)
		{
			System.out.println("Device not found.  Unable to connect.");
			return false;
		}
		if (gatt != null)
		{
			closeGatt();
		}
		gatt = device.connectGatt(this, false, this.gattCallback);
		Log.d("info", "Trying to create a new connection.");
		this.connectedAddress = address;
		return true;
	}
	
	/**
	 * Releases the static gatt and sets it to null, so command writes need a new connect
	 * afterwards.
	 */
	public void closeGatt()
	{
		if (gatt != null)
		{
			gatt.close();
			gatt = null;
		}
		
	}
	
	/**
	 * Carries the same time and day fields as sendSetting, but in a 14-byte frame with all
	 * remaining bytes zero.
	 */
	public void sendTime(BluetoothDevice device)
	{
		int day = DateUtils.daysSinceStart();
		byte[] currentTime = ByteUtil.shortToBytes(DateUtils.currentMinuteOfDay());
		byte[] currentDay = ByteUtil.shortToBytes(day);
		
		byte[] commands = new byte[]{
			(byte) 14, (byte) 160, currentTime[0], currentTime[1], currentDay[0], currentDay[1], (byte) 0, (byte) 0,
			(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0
		};
		writeToCharacteristic(commands, device);
	}
	
	/**
	 * Needs writeCharacteristic from loadCharacteristics and an open gatt. Each step runs only if
	 * the previous one succeeded: enable notification, write 0, then write 1, each followed by a
	 * wait. initialized records the outcome, and a failure shows a toast.
	 */
	public void initDevice()
	{
		boolean result = setNotifyAndWait(writeCharacteristic, true);
		if (result)
		{
			result = writeByteAndWait(writeCharacteristic, (byte) 0);
		}
		if (result)
		{
			result = writeByteAndWait(writeCharacteristic, (byte) 1);
		}
		if (result)
		{
			initialized = true;
		}
		else
		{
			initialized = false;
		}
		if (!initialized)
		{
			Toast.makeText(this, getResources().getString(R.string.unablecommunication), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * An 18-byte frame in which only the length and command bytes are set.
	 */
	public void requestSn(BluetoothDevice device)
	{
		byte[] commandData = new byte[18];
		commandData[0] = 18;
		commandData[1] = -79;
		writeToCharacteristic(commandData, device);
	}
	
	/**
	 * 188 equals the -68 that handleFrame treats as the record bitmask, which starts the history
	 * exchange.
	 */
	public void requestHistory(BluetoothDevice device)
	{
		byte[] commandData = new byte[]{
			(byte) 2, (byte) 188
		};
		writeToCharacteristic(commandData, device);
	}

	public void deleteData(BluetoothDevice device)
	{
		byte[] commandData = new byte[]{
			(byte) 2, (byte) 186
		};
		writeToCharacteristic(commandData, device);
	}

	public void sendReset(BluetoothDevice device)
	{
		byte[] commandData = new byte[]{
			(byte) 2, (byte) 190
		};
		writeToCharacteristic(commandData, device);
	}

	public void requestWaterLog(BluetoothDevice device)
	{
		byte[] commandData = new byte[]{
		};
		writeToCharacteristic(commandData, device);
	}
	
	/**
	 * Calls disconnect and then closeGatt, so the next connect builds a new gatt.
	 */
	@SuppressLint("NewApi")
	public void disconnect(BluetoothDevice device)
	{
		System.out.println("begin---disconnect");
		if ((this.bluetoothAdapter == null) || (this.gatt == null))
		{
			return;
		}
		this.gatt.disconnect();
		closeGatt();
	}
	
	private final IBinder binder = new CupBinder(this);
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}
	
	/**
	 * Publishes this service through the static instance field and prepares empty lists for
	 * findMainService and loadCharacteristics.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		resources = getResources();
		services = new ArrayList();
		characteristics = new ArrayList();
		instance = this;
	}
	
	@Override
	public void onDestroy()
	{
		// Stops any running scan before instance is cleared.
		setScanning(false);
		instance = null;
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Closes the connection when clients unbind, without calling disconnect first.
		closeGatt();
		return super.onUnbind(intent);
	}
	
}
