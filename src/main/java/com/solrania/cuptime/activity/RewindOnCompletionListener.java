/*
 * Rewinds a finished media player to position 0 so the next start plays from the beginning.
 */
package com.solrania.cuptime.activity;

import android.media.MediaPlayer;

class RewindOnCompletionListener implements MediaPlayer.OnCompletionListener {
	final Pairing pairing;

	RewindOnCompletionListener(Pairing dl) {
		this.pairing = dl;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		player.seekTo(0);
	}
}
