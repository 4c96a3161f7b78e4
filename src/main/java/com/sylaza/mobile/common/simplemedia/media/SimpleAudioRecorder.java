/*
 * Keeps one MediaRecorder across recordings. start() creates the directory, names a new file after
 * the current time in milliseconds and configures the recorder from reset. stop() ends and resets
 * the recording, and release() frees the recorder so a later start() builds a new one.
 */
package com.sylaza.mobile.common.simplemedia.media;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 简单录音器：每次start()在目录下新建一个amr文件
 */
public class SimpleAudioRecorder {
	private final File dir;
	private MediaRecorder recorder;
	private File currentFile;

	public SimpleAudioRecorder(File dir) {
		this.dir = dir;
	}

	public void start() throws IOException {
		dir.mkdirs();
		currentFile = new File(dir, System.currentTimeMillis() + ".amr");
		if (recorder == null) {
			recorder = new MediaRecorder();
		}
		recorder.reset();
		// MediaRecorder expects the source, format, encoder and output file to be set in this
		// order before prepare() and start().
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(currentFile.getAbsolutePath());
		recorder.prepare();
		recorder.start();
	}

	/**
	 * 结束录音；未在录音时不做任何事
	 */
	public void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			recorder.reset();
		}
	}

	/**
	 * 最近一次录音的文件
	 */
	public File getCurrentFile() {
		return currentFile;
	}

	public void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
