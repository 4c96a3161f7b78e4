/*
 * Records a voice clip while the microphone button is held and returns its path to the caller.
 * Pressing the button starts the SimpleAudioRecorder writing into the app's audio directory.
 * Releasing it stops recording, and a MiniPlayer prepares the new file to measure its length. A
 * failure result (msg 5001) is set at once, and only when the prepared callback sees a duration
 * above 800 does it set the file path with msg 5003 and finish; shorter clips are deleted so the
 * user can try again. Each setResult call uses result code 4004, and onDestroy releases the
 * recorder.
 */
package com.sylaza.mobile.common.simplemedia.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sylaza.mobile.R;
import com.sylaza.mobile.common.simplemedia.media.MiniPlayer;
import com.sylaza.mobile.common.simplemedia.media.SimpleAudioRecorder;
import com.sylaza.mobile.util.DirectionUtil;
import com.sylaza.mobile.util.FileUtil;

import java.io.File;

public class SARecorder extends Activity
{
    private SimpleAudioRecorder sar;
    
    private ImageButton imageBtn;
  
    private TextView textView;
    
    private MiniPlayer miniPlayer;
    
    private Intent data;
    
    /**
     * Read from the autoStart extra. When it is true, init creates the recorder but attaches no
     * touch listener.
     */
    private boolean auto;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        miniPlayer = new MiniPlayer();
        data = new Intent();
        auto = getIntent().getBooleanExtra( "autoStart", false );
        setContentView( R.layout.audio_recorder );
        init();
        
    }

    private void init()
    {
        String audioPath = DirectionUtil
                        .getInstance( this ).getAudioDirection( true );
        File dir = new File( audioPath );
        // The recorder is created in both modes, so onDestroy can release it without a check.
        sar = new SimpleAudioRecorder( dir );
        if ( !auto )
        {
            imageBtn = (ImageButton) findViewById( R.id.micButton );
            textView = (TextView) findViewById( R.id.recordLabel );
            imageBtn.setOnTouchListener( new View.OnTouchListener()
            {

                @Override
                public boolean onTouch( View v, MotionEvent event )
                {
                    if ( event.getAction() == MotionEvent.ACTION_DOWN )
                    {
                        try
                        {
                            sar.start();
                        }
                        catch ( Exception e )
                        {
                            e.printStackTrace();
                            data.putExtra( "msg", 5001 );
                            finish();
                        }

                        imageBtn.setImageResource( R.drawable.record_mic_press );
                        textView.setText( getResources().getString(
                                        R.string.recording ) );
                    }
                    else if ( event.getAction() == MotionEvent.ACTION_UP )
                    {
                        // The clip is judged only after recording stops, once the player can read
                        // the finished file.
                        sar.stop();
                        final File file = sar.getCurrentFile();

                        // 录音时长足够才返回录音文件，否则删除
                        miniPlayer.setFile( file );
                        miniPlayer
                                        .prepare( new MediaPlayer.OnPreparedListener()
                                        {

                                            @Override
                                            public void onPrepared(
                                                            MediaPlayer mp )
                                            {
                                                Log.i( "Test",
                                                                "时长： "
                                                                                + miniPlayer
                                                                                                .getDuration() );
                                                // For example, a clip whose duration reads 1200 is
                                                // returned with msg 5003 and the activity finishes.
                                                // A clip reading 600 is deleted, leaves msg 5001 and
                                                // keeps the activity open for another press.
                                                if ( miniPlayer
                                                                .getDuration() > 800 )
                                                {
                                                    data.putExtra( "RECORD_PATH",
                                                                    file.getAbsolutePath() );
                                                    data.putExtra( "msg", 5003 );
                                                     setResult( 4004, data );
                                                    finish();
                                                }
                                                else
                                                {
                                                    // Clears any path from an earlier attempt, so the
                                                    // failure result never points at the file deleted
                                                    // just below.
                                                    data.removeExtra( "RECORD_PATH" );
                                                    data.putExtra( "msg", 5001 );
                                                     setResult( 4004, data );
                                                    FileUtil.deleteFile( file
                                                                    .getAbsolutePath() );
                                                    Toast.makeText(
                                                                    getApplicationContext(),
                                                                    "时间太短了，再来一次吧！",
                                                                    Toast.LENGTH_SHORT )
                                                                    .show();

                                                }
                                            }
                                        } );

                        // 准备完成前先设置失败结果
                        data.removeExtra( "RECORD_PATH" );
                        data.putExtra( "msg", 5001 );
                         setResult( 4004, data );
                        // Restores the idle button image and the press hint so the user can record
                        // again.
                        imageBtn.setImageResource( R.drawable.record_mic_normal );
                        textView.setText( getResources().getString(
                                        R.string.pressTip ) );

                    }
                    // Returning false leaves the event unconsumed, so the button's own touch
                    // handling still runs.
                    return false;
                }
            } );
        }
    }

    @Override
    protected void onDestroy()
    {
        // Releases the recorder created in init, which exists in both modes.
        sar.release();
        super.onDestroy();
    }

}
