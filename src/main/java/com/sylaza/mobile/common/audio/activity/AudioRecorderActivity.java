/*
 * While the mic button is held down, records audio into the app's audio directory. On release, a
 * recording shorter than MIN_DURATION is deleted and the user is asked to try again. A longer one
 * returns its path as the "RECORD_PATH" extra with result code 1 and closes the activity. When the
 * "auto_play" extra is true, only the recording look is shown and no touch listener is set. The
 * recorder is released in onDestroy.
 */
package com.sylaza.mobile.common.audio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sylaza.mobile.R;
import com.sylaza.mobile.common.audio.record.impl.AudioRecorder;
import com.sylaza.mobile.ui.helper.HintHelper;
import com.sylaza.mobile.util.DirectionUtil;
import com.sylaza.mobile.util.FileUtil;

import java.io.File;

/**
 * 简单的语音录制器
 */
public class AudioRecorderActivity extends Activity {
	private ImageButton micButton;
	private TextView textView;
	private Intent result;
	private AudioRecorder audioRecorder;
	/**
	 * Milliseconds; holds shorter than this are thrown away.
	 */
	private long MIN_DURATION = 800;
	private boolean autoPlay;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_recorder);
		micButton = (ImageButton) findViewById(R.id.micButton);
		textView = (TextView) findViewById(R.id.recordLabel);
		String audioPath = DirectionUtil.getInstance(this).getAudioDirection(true);
		audioRecorder = new AudioRecorder(audioPath);
		// A missing extra counts as false, so manual press-to-record is the default.
		autoPlay = this.getIntent().getBooleanExtra("auto_play",false);
		if (!autoPlay) {
			manualRecording();
		} else {
			autoRecording();
		}
	}

	/**
	 * 手动录音
	 */
	private void manualRecording() {
		micButton.setOnTouchListener(new View.OnTouchListener() {
			// start is set on ACTION_DOWN and read on the following ACTION_UP, so the duration is
			// measured per press.
			private long start;

			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						audioRecorder.start();
					} catch (Exception e) {
						error(e);
					}
					// 录音开始时间
					start = System.currentTimeMillis();
					micButton.setImageResource(R.drawable.record_mic_press);
					textView.setText(getResources().getString(R.string.recording));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 录音结束时间
					long stop = System.currentTimeMillis();
					try {
						audioRecorder.stop();
					} catch (Exception e) {
						error(e);
					}
					micButton.setImageResource(R.drawable.record_mic_normal);
					textView.setText(getResources().getString(R.string.pressTip));
					File file = audioRecorder.getRecordFile();
					// For example, a press from 1000 ms to 1500 ms lasts 500 ms, which is under
					// 800, so the file is deleted and the tip is shown.
					if (stop - start < MIN_DURATION) { //控制录音时间过短的文件
						FileUtil.deleteFile(file.getAbsolutePath());
						HintHelper.tip(AudioRecorderActivity.this,"时间太短了,再来一次吧!");
					} else {
						result = new Intent();
						result.putExtra("RECORD_PATH", file.getAbsolutePath());
						AudioRecorderActivity.this.setResult(1, result);
						AudioRecorderActivity.this.finish();
					}
				}
				// Returning false tells the view system the touch was not consumed.
				return false;
			}
		});
	}

	/**
	 * 自动录音
	 */
	private void autoRecording() {
		// Only the button image and label change here; this path does not call start() on the
		// recorder.
		micButton.setImageResource(R.drawable.record_mic_press);
		textView.setText(getResources().getString(R.string.recording));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Release failures are only printed, so closing the activity never throws from here.
			audioRecorder.release();
		} catch (Exception e) {
			error(e);
		}
	}

	private void error(Exception e) {
		e.printStackTrace();
	}

}
