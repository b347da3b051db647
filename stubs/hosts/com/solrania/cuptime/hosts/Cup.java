package com.solrania.cuptime.hosts;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.solrania.cuptime.util.DateUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the CupTime cup, a Bluetooth LE device, plugged into Robolectric through ShadowCupAdapter
 * (LE scan start delivers each cup's advertisement) and ShadowCupGatt (connect, services, writes; the cup
 * answers each frame of DESIGN 6 from its own state as a notification of the written characteristic).
 * Both are listed in src/test/resources/robolectric.properties. Notifications, connection changes and
 * scan results are posted to the main looper (idle it); write confirmations (onCharacteristicWrite,
 * onDescriptorWrite) come at once on the writing thread, as CupService.initDevice waits for them there.
 *
 * API for runs and tests (after the application is created: TestMyApplication empties the range on each start):
 *   Cup cup = new Cup("C0:FF:EE:00:00:01", "MyCup");   address and alias (advertised name, at most 12 bytes)
 *   fields: sn, code (12 hex chars the cup is paired with, null = not paired), drink (ml today), score,
 *     battery (%), nextRemind (minutes), remind (A0 sets it), temperature, waterLeft, hwVersion,
 *     day/minute (its clock, DateUtils numbering; A0 sets it), broadcastsToday (true: advertisement byte 23 == 7
 *     with today's drink and score, CT at 29-30; false: old cup, CT at 52-53),
 *     imageVersion/imageLength (the OAD image header it answers on FFC1; length in 4-byte words).
 *   cup.addRecord(day, score1, score2, water, score1, score2, water, ...)   a day record in the next free slot of 7
 *   cup.inRange() / cup.outOfRange()   seen by scans and connectable, or not;  Cup.advertiseAll() advertises again
 *   read back: records (7 slots, null = empty), connected, frames (every frame written, in order),
 *     image (the 16-byte OAD blocks taken since the last new header; the last block makes the new header the
 *     cup's imageVersion/imageLength), device() (its BluetoothDevice; getName() is the alias once advertised)
 * Answers: A5 [3,A5,1] and keeps the code when unpaired or the same code, else [3,A5,0]; A0 [2,A0]; A2 [2,A2];
 *   B0 (17 bytes); B1 SN; BC day bitmap; B6 i / B7 the record of slot i in 18-byte chunks, the last as B8
 *   (after a record that fits in B6, B7 gets an empty B8); BA [2,BA] forgets records; BE [2,BE] forgets the code.
 *   Cup.scanRecord(alias, drink, score, broadcastsToday) builds an advertisement as the cup sends it.
 */
public class Cup {

	public static final UUID DATA_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID DATA = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
	public static final UUID IMAGE_IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
	public static final UUID IMAGE_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
	public static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	static final List<Cup> range = new ArrayList<>();

	public final String address;
	public String alias, sn = "CT0000000001", code;
	public int drink, score, battery = 80, nextRemind = 60, remind = 3, temperature = 25, waterLeft = 300, hwVersion = 1;
	public int day = DateUtils.daysSinceStart(), minute = DateUtils.currentMinuteOfDay();
	public boolean broadcastsToday = true, connected;
	public int imageVersion = 2, imageLength = 64;
	public final byte[][] records = new byte[7][];
	public final List<byte[]> frames = new ArrayList<>();
	public final ByteArrayOutputStream image = new ByteArrayOutputStream();
	private byte[] sending;
	private int sent, newVersion, newLength;

	public Cup(String address, String alias) {
		this.address = address;
		this.alias = alias;
		shadowOf(device()).setGattConnectionInterceptor(gatt -> ((ShadowCupGatt) Shadow.extract(gatt)).attach(this));
	}

	public BluetoothDevice device() {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
	}

	public Cup inRange() {
		if (!range.contains(this))
			range.add(this);
		advertiseAll();
		return this;
	}

	public void outOfRange() {
		range.remove(this);
	}

	public static void clearRange() {
		range.clear();
	}

	public void addRecord(int recordDay, int... entries) {
		byte[] record = new byte[4 + entries.length / 3 * 4];
		record[0] = (byte) recordDay;
		record[1] = (byte) (recordDay >> 8);
		for (int i = 0; i + 2 < entries.length; i += 3) {
			int at = 4 + i / 3 * 4;
			record[at] = (byte) entries[i];
			record[at + 1] = (byte) entries[i + 1];
			record[at + 2] = (byte) entries[i + 2];
			record[at + 3] = (byte) (entries[i + 2] >> 8);
		}
		for (int slot = 0; slot < 7; slot++)
			if (records[slot] == null) {
				records[slot] = record;
				return;
			}
		throw new IllegalStateException("the cup keeps 7 day records");
	}

	/** Advertises every cup in range to every running LE scan. */
	public static void advertiseAll() {
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
			advertise(callback);
	}

	static void advertise(BluetoothAdapter.LeScanCallback callback) {
		for (Cup cup : new ArrayList<>(range))
			new Handler(Looper.getMainLooper()).post(() -> {
				if (range.contains(cup) && shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().contains(callback)) {
					shadowOf(cup.device()).setName(cup.alias); // the phone keeps the name it last saw advertised
					callback.onLeScan(cup.device(), -60, scanRecord(cup.alias, cup.drink, cup.score, cup.broadcastsToday));
				}
			});
	}

	/** 31 bytes of advertisement + 31 of scan response: flags, 16-bit services, name at 11-22, then either
	 *  maker data [7,FF, drink BE, score, 0, 'C','T'] at 23-30 or, for an old cup, 'C','T' at 52-53. */
	public static byte[] scanRecord(String alias, int drink, int score, boolean broadcastsToday) {
		byte[] record = new byte[62];
		byte[] head = {2, 0x01, 0x06, 5, 0x03, (byte) 0xF0, (byte) 0xFF, (byte) 0xC0, (byte) 0xFF, 13, 0x09};
		System.arraycopy(head, 0, record, 0, head.length);
		byte[] name = alias.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(name, 0, record, 11, Math.min(12, name.length));
		if (broadcastsToday) {
			byte[] maker = {7, (byte) 0xFF, (byte) (drink >> 8), (byte) drink, (byte) score, 0, 'C', 'T'};
			System.arraycopy(maker, 0, record, 23, maker.length);
		} else {
			byte[] maker = {3, (byte) 0xFF, 'C', 'T'};
			System.arraycopy(maker, 0, record, 50, maker.length);
		}
		return record;
	}

	/** The services the cup offers: its data service and TI's OAD service (image identify, image block). */
	List<BluetoothGattService> services() {
		BluetoothGattService data = new BluetoothGattService(DATA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		data.addCharacteristic(characteristic(DATA));
		BluetoothGattService oad = new BluetoothGattService(OAD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		oad.addCharacteristic(characteristic(IMAGE_IDENTIFY));
		oad.addCharacteristic(characteristic(IMAGE_BLOCK));
		return new ArrayList<>(Arrays.asList(data, oad));
	}

	private static BluetoothGattCharacteristic characteristic(UUID uuid) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
		c.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		return c;
	}

	/** Takes a value written to one of its characteristics; returns the notifications it answers on it. */
	synchronized List<byte[]> receive(UUID uuid, byte[] v) {
		List<byte[]> replies = new ArrayList<>();
		if (uuid.equals(IMAGE_IDENTIFY)) {
			if (v.length == 1)
				replies.add(new byte[]{(byte) imageVersion, (byte) (imageVersion >> 8), (byte) imageLength, (byte) (imageLength >> 8)});
			else {
				newVersion = le(v, 0);
				newLength = le(v, 2);
				image.reset();
			}
		} else if (uuid.equals(IMAGE_BLOCK)) {
			image.write(v, 2, 16);
			if (le(v, 0) + 1 == newLength / 4) {
				imageVersion = newVersion;
				imageLength = newLength;
			}
		} else if (uuid.equals(DATA)) {
			frames.add(v);
			byte[] reply = answer(v);
			if (reply != null)
				replies.add(reply);
		}
		return replies;
	}

	private byte[] answer(byte[] v) {
		switch (v[1] & 0xFF) {
		case 0xA5:
			String hex = "";
			for (int i = 2; i < 8; i++)
				hex += String.format("%02x", v[i]);
			boolean ok = code == null || code.equalsIgnoreCase(hex);
			if (ok)
				code = hex;
			return frame(0xA5, ok ? 1 : 0);
		case 0xA0:
			minute = le(v, 2);
			day = le(v, 4);
			if (v.length > 14)
				remind = v[14];
			return frame(0xA0);
		case 0xA2:
			alias = new String(v, 2, v[0] - 2, StandardCharsets.UTF_8);
			return frame(0xA2);
		case 0xB0:
			return frame(0xB0, minute, minute >> 8, day, day >> 8, waterLeft, waterLeft >> 8, drink, drink >> 8,
					score, 0, temperature, battery, remind, nextRemind, hwVersion);
		case 0xB1:
			byte[] snBytes = sn.getBytes(StandardCharsets.US_ASCII);
			byte[] snFrame = new byte[2 + snBytes.length];
			snFrame[0] = (byte) snFrame.length;
			snFrame[1] = (byte) 0xB1;
			System.arraycopy(snBytes, 0, snFrame, 2, snBytes.length);
			return snFrame;
		case 0xBC:
			int bits = 0;
			for (int slot = 0; slot < 7; slot++)
				if (records[slot] != null)
					bits |= 1 << slot;
			return frame(0xBC, bits);
		case 0xB6:
			sending = records[v[2]];
			sent = 0;
			return sending == null ? null : chunk(0xB6);
		case 0xB7:
			return sending == null ? null : chunk(sent + 18 >= sending.length ? 0xB8 : 0xB7);
		case 0xBA:
			Arrays.fill(records, null);
			return frame(0xBA);
		case 0xBE:
			code = null;
			return frame(0xBE);
		}
		return null;
	}

	/** The next piece (at most 18 bytes) of the record being sent, framed under the given command. */
	private byte[] chunk(int command) {
		int n = Math.min(18, sending.length - sent);
		byte[] out = new byte[2 + n];
		out[0] = (byte) out.length;
		out[1] = (byte) command;
		System.arraycopy(sending, sent, out, 2, n);
		sent += n;
		return out;
	}

	private static byte[] frame(int command, int... payload) {
		byte[] out = new byte[2 + payload.length];
		out[0] = (byte) out.length;
		out[1] = (byte) command;
		for (int i = 0; i < payload.length; i++)
			out[2 + i] = (byte) payload[i];
		return out;
	}

	private static int le(byte[] v, int at) {
		return (v[at] & 0xFF) | (v[at + 1] & 0xFF) << 8;
	}
}
