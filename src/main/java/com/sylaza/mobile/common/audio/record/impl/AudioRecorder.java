/*
 * Records into files under the given directory path; getRecordFile returns the file of the latest
 * start(), or null before the first one.
 */
package com.sylaza.mobile.common.audio.record.impl;

import com.sylaza.mobile.common.simplemedia.media.SimpleAudioRecorder;

import java.io.File;

/**
 * 语音录制器，按目录路径创建
 */
public class AudioRecorder extends SimpleAudioRecorder {

	public AudioRecorder(String dirPath) {
		super(new File(dirPath));
	}

	public File getRecordFile() {
		return getCurrentFile();
	}
}
