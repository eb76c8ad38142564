/*
 * Plays one call recording named by two intent extras. The recording is looked for as an .mp3
 * under SmartPanics/Calls on external storage and is downloaded through DownloadFileUseCase when
 * it is not there. It is then opened in a single MediaPlayer. A status field (stopped, playing,
 * paused) decides what the Play button does and whether seek-bar drags are applied. While playing,
 * a 250 ms timer keeps the seek bar and elapsed-time label in step with the player. Completion,
 * errors, Back and onStop return a playing session to stopped; onDestroy cancels the timer and
 * releases the player.
 */
package com.renvatro.android.smartpanicsNG.features.common.audioplayer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.common.usecase.DownloadFileUseCase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import retrofit2.Response;

public class AudioPlayerActivity extends AppCompatActivity {

    private static final String TAG = "@-" + AudioPlayerActivity.class.getSimpleName();
    public static final String KEY_AUDIO_URL = AudioPlayerActivity.class.getSimpleName() + ".keyaudiourl";
    public static final String KEY_AUDIO_NAME = AudioPlayerActivity.class.getSimpleName() + ".keyaudioname";

    /**
     * Playback states held in status; only MP_STOP makes the next Play start a new position timer.
     */
    private static final int MP_STOP = 0;
    private static final int MP_PLAY = 1;
    private static final int MP_PAUSED = 2;
    private static final String RESET_TIME = "00:00";
    private String audioUrl;
    private String audioName;
    private int status;
    private MediaPlayer player;

    private ImageButton ibPrev;
    private ImageButton ibNext;
    private ImageButton ibPlay;
    private TextView tvTime;
    private TextView tvEta;
    private SeekBar sbAudio;
    private Timer seektimer;
    /**
     * Track length in milliseconds; it is also the seek bar's max, so seek-bar progress is a
     * position in ms.
     */
    private int duration;
    private File audioFile;
    private RelativeLayout mLayLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        status = MP_STOP;
        findAndInitViews();
        getExtras();
    }

    private void findAndInitViews() {
        /**
         * loader view
         */
        mLayLoading = findViewById(R.id.view_loading);
        mLayLoading.setVisibility(View.GONE);

        ibPlay = findViewById(R.id.ibPlay);
        ibNext = findViewById(R.id.ibNxtFive);
        ibPrev = findViewById(R.id.ibPrvFive);
        tvTime = findViewById(R.id.tvTime);
        tvEta =  findViewById(R.id.tvEta);
        sbAudio = findViewById(R.id.sbAudio);

        sbAudio.setProgress(0);
        tvTime.setText(RESET_TIME);
        tvEta.setText(RESET_TIME);

        ibPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    // From stopped or paused this starts playback; from playing it pauses. Until
                    // preparePlayAudio has built a player, taps do nothing.
                    if (status != MP_PLAY) {
                        player.start();
                        // A pause leaves the timer running, so only a start from MP_STOP needs a
                        // new one; that avoids stacking a second timer.
                        if (status == MP_STOP) startTimer();
                        status = MP_PLAY;
                        ibPlay.setImageDrawable(ContextCompat.getDrawable(AudioPlayerActivity.this, R.drawable.ic_btn_pause));
                    } else {
                        player.pause();
                        status = MP_PAUSED;
                        ibPlay.setImageDrawable(ContextCompat.getDrawable(AudioPlayerActivity.this, R.drawable.ic_btn_play));
                    }
                }
            }
        });

        ibPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    int time = player.getCurrentPosition();
                    // Prev steps back 5 s and stops at the start, e.g. at 12000 ms it seeks to
                    // 7000, at 3200 ms to 0.
                    if (time > 5000) {
                        player.seekTo(time - 5000);
                    } else {
                        player.seekTo(0);
                    }
                }
            }
        });

        ibNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    int time = player.getCurrentPosition();
                    // Next steps forward 5 s, but within the last 5 s it jumps to 500 ms before
                    // the end, e.g. with duration 60000 and position 57000 it seeks to 59500.
                    if (time < (duration - 5000)) {
                        player.seekTo(time + 5000);
                    } else {
                        player.seekTo(duration - 500);
                    }
                }
            }
        });

        sbAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The dragged position is applied only while playing or paused; a stopped player
                // keeps its position.
                if (status != MP_STOP) {
                    if (player != null) {
                        player.seekTo(sbAudio.getProgress());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
    }

    private void startTimer() {
        // A fresh Timer is needed each time because stopTimer cancels the previous one and a
        // cancelled Timer cannot be scheduled again.
        seektimer = new Timer();
        seektimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                updateUI();
            }
        }, 0, 250);
    }

    private void updateUI() {
        // TimerTask runs on the timer's own thread, so the view updates are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            public void run() {
                if (player != null) {
                    if (sbAudio != null) {
                        sbAudio.setProgress(player.getCurrentPosition());
                    }
                    if (tvTime != null) {
                        AudioTime time = new AudioTime();
                        time.setTime(player.getCurrentPosition());
                        tvTime.setText(time.getTextTime());
                    }
                }
            }
        });
    }

    private void stopTimer() {
        // Returns the controls to the stopped look and ends the periodic updates; callers set
        // status to MP_STOP around it.
        sbAudio.setProgress(0);
        tvTime.setText(RESET_TIME);
        ibPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_btn_play));
        seektimer.cancel();
    }

    private void getExtras() {
        // Both extras are required; without either the activity closes and no file or player is
        // set up.
        if (getIntent().hasExtra(KEY_AUDIO_URL) && getIntent().hasExtra(KEY_AUDIO_NAME)) {
            audioUrl = getIntent().getStringExtra(KEY_AUDIO_URL);
            // The name is used as the local file name, e.g. a name "call42" is stored as
            // call42.mp3.
            audioName = getIntent().getStringExtra(KEY_AUDIO_NAME) + ".mp3";
        } else {
            finish();
            return;
        }
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString() + "/SmartPanics/Calls/";
        File folder = new File(extStorageDirectory);
        // mkdirs creates any missing parent folders as well, so the file can be written on first
        // use.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        audioFile = new File(folder, audioName);
        // A file left from an earlier download is played without fetching it again.
        if (audioFile.exists()){
            preparePlayAudio();
        } else {
            downloadAudio();
        }
    }

    private void preparePlayAudio() {
        Log.d(TAG, "Already Downloaded Audio");
        // The player is built once; later calls leave an existing one unchanged.
        if (player == null) {
            player = MediaPlayer.create(AudioPlayerActivity.this, Uri.fromFile(audioFile));
            // create gives null for a file that cannot be played (corrupt, partial or not audio);
            // it is not kept, so the next open downloads it again.
            if (player == null) {
                audioFile.delete();
                return;
            }
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    Log.d("AUDIO", "ON ERROR");
                    return false;
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (player != null) {
                        player.seekTo(0);
                        status = MP_STOP;
                        stopTimer();
                    }
                }
            });
            // This listener takes the place of the logging one set above. An error returns the
            // player to stopped and cancels the timer; returning false means MediaPlayer also
            // calls the completion listener.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                public boolean onError(MediaPlayer mp, int what, int extra) {
                    status = MP_STOP;
                    stopTimer();
                    return false;
                }
            });
            AudioTime tm = new AudioTime();
            // Duration drives the total-time label, the seek bar's max and the Next clamp.
            duration = player.getDuration();
            tm.setTime(duration);
            tvEta.setText(tm.getTextTime());
            player.setLooping(false);
            player.setVolume(10, 10);
            sbAudio.setMax(duration);
        }
    }

    /**
     * Splits a millisecond time into whole minutes and seconds and formats it as mm:ss.
     */
    class AudioTime {
        int minutes = 0;
        int seconds = 0;

        public void setTime(long time) {
            minutes = (int) (time / 60000.0f);
            // Example: 125400 ms gives minutes 2, then (125400 - 120000) / 1000 = 5.4, cut to 5
            // seconds, shown as "02:05"; past 99 minutes the minutes simply take more digits.
            seconds = (int) ((time - minutes * 60000) / 1000.0f);
        }

        public String getTextTime() {
            String tm = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
            tm += seconds < 10 ? ":0" + seconds : ":" + seconds;
            return tm;
        }
    }

    /**
     * Starts the download and shows the loading overlay. The observer writes the file on onNext
     * and hides the overlay on error or completion.
     */
    private void downloadAudio() {
        DisposableObserver<Response<ResponseBody>> downloadFileObserver = new DisposableObserver<Response<ResponseBody>>() {

            @Override
            public void onNext(final Response<ResponseBody> downloadResponse) {
                processDownload(downloadResponse);
            }

            @Override
            public void onError(Throwable e) {
                mLayLoading.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {
                Log.d(TAG, "onCompleted");
                mLayLoading.setVisibility(View.GONE);
            }
        };

        // The request runs on the io scheduler and its results arrive on the main thread, so the
        // observer can touch views and build the player.
        DownloadFileUseCase downloadFileUseCase = new DownloadFileUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        downloadFileUseCase.setDownloadFile(audioUrl);
        downloadFileUseCase.execute(downloadFileObserver);
        mLayLoading.setVisibility(View.VISIBLE);
    }

    private void processDownload(Response<ResponseBody> downloadResponse){
        if (downloadResponse.body() != null) {
            try {
                // The whole body is streamed into audioFile, overwriting any earlier content. The
                // sink is closed before the player opens the file, so buffered bytes are already
                // written.
                BufferedSink sink = Okio.buffer(Okio.sink(audioFile));
                sink.writeAll(downloadResponse.body().source());
                sink.close();
                preparePlayAudio();
            } catch (IOException e) {
                e.printStackTrace();
                // A partly written file is not kept, so the next open downloads it again.
                audioFile.delete();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        } else {
            // With no body nothing is written and the overlay is hidden; the screen stays without
            // a player.
            mLayLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // stopPlayer only changes anything while playing, so leaving the screen stops audio and
        // the timer without touching a paused player.
        stopPlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled first so no queued update reads the player after it is released.
        if (seektimer != null) {
            seektimer.cancel();
        }
        if (player != null) {
            player.release();
            // Clearing the field makes every player != null check above skip work after release.
            player = null;
        }
    }

    /**
     * Only an actively playing player is paused here; a paused or stopped one is left as is. Its
     * timer is stopped, so the status becomes MP_STOP and the next Play starts a new one.
     */
    private void stopPlayer(){
        if (status == MP_PLAY){
            if (player != null){
                player.pause();
                stopTimer();
                status = MP_STOP;
            }
        }
    }
}
