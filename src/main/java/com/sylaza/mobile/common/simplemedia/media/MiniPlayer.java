/*
 * Reuses one MediaPlayer: prepare() resets it, points it at the file set earlier and prepares
 * asynchronously, calling the listener when it is ready.
 */
package com.sylaza.mobile.common.simplemedia.media;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

/**
 * 小型播放器：装入文件后异步准备，准备好即可读时长
 */
public class MiniPlayer {
	private MediaPlayer player;
	private File file;

	public void setFile(File file) {
		this.file = file;
	}

	public void prepare(MediaPlayer.OnPreparedListener listener) {
		if (player == null) {
			player = new MediaPlayer();
		}
		player.reset();
		try {
			// setFile must have been called first; a null file fails here.
			player.setDataSource(file.getAbsolutePath());
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		player.setOnPreparedListener(listener);
		player.prepareAsync();
	}

	/**
	 * 时长(毫秒)
	 */
	public int getDuration() {
		// Valid once the prepared listener has fired; before the first prepare() no player exists.
		return player.getDuration();
	}
}
