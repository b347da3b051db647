/*
 * Abstract receiver that maps each known action string to one hook, unpacking any extras into
 * plain arguments first. Subclasses must implement the device-found, connect, disconnect and
 * communication hooks. Every other hook does nothing by default, so a subclass overrides only the
 * events it needs. Actions not listed are ignored.
 */
package com.solrania.cuptime.broadcastReceiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrania.cuptime.storage.CupStatus;

public abstract class CupEventReceiver extends BroadcastReceiver{

	/**
	 * The four strings arrive as sent under the extras keys alias, old_or_new,
	 * broadcast_current_drink and broadcast_current_score.
	 */
	public abstract void onDeviceFound(BluetoothDevice device,String alias,String oldOrNew,String currentDrink,String currentScore);
	
	public abstract void onConnect();
	
	public abstract void onDisconnect();
	
	public abstract void onCommunication(BluetoothDevice device);
	
	public void onBasicInfoRead(String basicInfo) {}
	
	public void onDataRecord(String scoreAndDrink) {}
	
	public void onReadDataEnd() {}
	
	public void onDeleteSuccess(){}

	public void onBasicInfoSet() {}

	public void onResetSuccess() {}

	public void onCodeOk() {}

	public void onCodeErr() {}

	public void onSnRead(String sn) {}

	public void onAliasSet() {}
	
	public void onOadStart() {}
	
	public void onImageInfo(CupStatus cupStatus) {}

	@Override
	public void onReceive(Context context, Intent intent) {
		// getExtras returns null when the intent carries no extras, so every action that reads a
		// device, string or status must arrive with its extras.
		Bundle extras = intent.getExtras();
		// The action is compared against each string in turn, and at most one hook runs per
		// broadcast.
		if(intent.getAction().equals("com.solrania.cuptime.device_found")){
			BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
			String alias = extras.getString("alias");
			String oldOrNewFlag = extras.getString("old_or_new");
			String currentDrink = extras.getString("broadcast_current_drink");
			String currentScore = extras.getString("broadcast_current_score");
			onDeviceFound(device, alias,oldOrNewFlag,currentDrink,currentScore);
		}else if(intent.getAction().equals("com.solrania.cuptime.connect")){
			onConnect();
		}else if(intent.getAction().equals("com.solrania.cuptime.disconnect")){
			onDisconnect();
		}else if(intent.getAction().equals("com.solrania.cuptime.communication")){
			BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
			onCommunication(device);
		}else if(intent.getAction().equals("com.solrania.cuptime.read_basic_info")){
			// A missing string extra reaches the hook as null.
			onBasicInfoRead(extras.getString("basic_info"));
		}else if(intent.getAction().equals("com.solrania.cuptime.read_data_record")){
			onDataRecord(extras.getString("score_and_drink"));
		}else if(intent.getAction().equals("com.solrania.cuptime.read_data_end")){
			onReadDataEnd();
		}else if(intent.getAction().equals("com.solrania.cuptime.delete_success")) {
			onDeleteSuccess();
		} else if (intent.getAction().equals("com.solrania.cuptime.set_basic_info_success")) {
			onBasicInfoSet();
		} else if(intent.getAction().equals("com.solrania.cuptime.reset_success")) {
			onResetSuccess();
		} else if(intent.getAction().equals("com.solrania.cuptime.code_ok")) {
			onCodeOk();
		} else if(intent.getAction().equals("com.solrania.cuptime.code_err")) {
			onCodeErr();
		} else if(intent.getAction().equals("com.solrania.cuptime.read_sn")) {
			onSnRead(extras.getString("sn"));
		} else if(intent.getAction().equals("com.solrania.cuptime.set_alias")) {
			onAliasSet();
		} else if(intent.getAction().equals("com.solrania.cuptime.cup_oad")) {
			onOadStart();
		}else if(intent.getAction().equals("com.solrania.cuptime.cup_get_image_info")) {
			// "ImgHdr" is the key CupGattCallback uses when it bundles the parsed CupStatus.
			CupStatus cupStatus = (CupStatus) extras.getSerializable("ImgHdr");
			onImageInfo(cupStatus);
		}
		
	}
}
