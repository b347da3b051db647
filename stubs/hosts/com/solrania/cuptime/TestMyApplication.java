package com.solrania.cuptime;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;

import com.solrania.cuptime.bluetooth.CupService;
import com.solrania.cuptime.hosts.Cup;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the phone's start of the app under Robolectric (which uses Test<AppClass> by itself):
 * Bluetooth is there and on, no cup is in range yet, and bindService(CupService) reaches a created CupService
 * at once, so MyApplication.bleService is set when onCreate returns.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		Cup.clearRange();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the phone plays any sound (Pairing's bell)
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		CupService service = Robolectric.buildService(CupService.class).create().get();
		shadowOf(this).setBindServiceCallsOnServiceConnectedDirectly(true);
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, CupService.class), service.onBind(null));
		super.onCreate();
	}
}
