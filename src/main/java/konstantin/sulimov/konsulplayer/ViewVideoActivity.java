/*
 * Plays one video file on a SurfaceView through a MediaPlayer, with a custom controller, SRT
 * subtitles and previous/next navigation through a list of paths passed in the intent. onCreate
 * resolves the source path and wires the controller buttons; surfaceCreated builds the player,
 * which is prepared synchronously, and the prepared listener sizes the surface, enables the
 * controller, starts the subtitle task and seeks or starts playback. currentPosition, wasPlaying
 * and mediaplayer_released carry state across player rebuilds: onSaveInstanceState and onStop
 * release the player, and onResume or surfaceCreated builds a new one. Subtitles are parsed in the
 * background into srt, and a Handler-posted runnable polls the playback position every 100 ms
 * while srt is non-null.
 */
package konstantin.sulimov.konsulplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import konstantin.sulimov.konsulplayer.subtitles.Caption;
import konstantin.sulimov.konsulplayer.subtitles.FormatSRT;
import konstantin.sulimov.konsulplayer.subtitles.TimedTextObject;
import konstantin.sulimov.konsulplayer.utils.DebugUtil;

public class ViewVideoActivity extends Activity implements SurfaceHolder.Callback {

    static final int PROGRESS_UPDATE_DELAY = 5000;
    /**
     * Passed to the controller's show when a seek happens while the controller is hidden.
     */
    static final int CONTROLLER_DELAY = 16000;
    /**
     * Result code set on a back-key exit, with playbackPos in the "position" extra.
     */
    static final int EXIT_PLAYBACK_IMMEDIATELY = 1000;
    /**
     * Toggled by scaleListener: SCALE_NORMAL keeps the video's aspect ratio inside the view,
     * SCALE_FULL stretches the surface to the whole view.
     */
    public static final int SCALE_FULL = 1;
    public static final int SCALE_NORMAL = 0;

    /**
     * Set only on a back-key exit, then returned to the caller through setExitResultCode.
     */
    int playbackPos = 0;

    private final boolean mediaplayer_error_state = false;
    /**
     * Together with the null check, this forms isMediaPlayerStateValid; onResume and
     * onConfigurationChanged also read it.
     */
    private boolean mediaplayer_released = false;
    /**
     * Snapshot of wasPlaying taken when a player is built; onPrepared uses it to choose between
     * resuming and pausing at a restored position.
     */
    private boolean autoResume = false;
    /**
     * Playback position in milliseconds kept across player rebuilds; 0 makes onPrepared start
     * playback from the beginning.
     */
    private int currentPosition = 0;
    /**
     * Set from the play button being unchecked in onSaveInstanceState and restored with the saved
     * state.
     */
    private boolean wasPlaying = false;
    private int currentScaleMode = SCALE_NORMAL;
    private String videoURL;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private MediaController mediaController;
    private MediaPlayer mediaPlayer;

    private View viewPlayback;
    private View videoActivityView;
    private TextView tvSubtitles;
    private Handler subtitleDisplayHandler;
    private SubtitleProcessingTask subsFetchTask;
    private TimedTextObject srt;
    private CheckableImageButton btnPlay;
    private ImageButton btnForward;
    private ImageButton btnBackward;
    private ImageButton btnScaleScreen;

    /**
     * Index into listFilePath; it defaults to 1 when the intent has no "ListPos" extra.
     */
    private int listVideoPos;
    /**
     * May be null when the intent has no list; the forward and backward buttons then do nothing.
     */
    private ArrayList<String> listFilePath;


    /**
     * Buffering dialog shown while the player prepares; onPrepared or showVideoOpenError dismisses
     * it.
     */
    private ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        DebugUtil.writeLog("onCreate");
        setContentView(R.layout.video_playback);
        viewPlayback = findViewById(R.id.video_playback);

        videoURL = getVideoURL();
        // Read here so the forward/backward buttons know where the current video sits in the list.
        listVideoPos = getIntent().getIntExtra("ListPos", 1);
        listFilePath = getIntent().getStringArrayListExtra("ListFilePath");

        subtitleDisplayHandler = new Handler();
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        videoActivityView = findViewById(R.id.video_playback);
        tvSubtitles = (TextView) findViewById(R.id.tv_subtitles);

        surfaceView.setKeepScreenOn(true);
        SurfaceHolder holder = surfaceView.getHolder();
        // Registering the callback defers player creation to surfaceCreated, since the player
        // needs a surface to draw on.
        holder.addCallback(this);
        holder.setSizeFromLayout();

        // The buttons are looked up inside the controller's own views; only the scale, forward and
        // backward buttons get listeners here.
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoActivityView);
        btnPlay = (CheckableImageButton) mediaController.findViewById(R.id.btn_play_pause);
        btnScaleScreen = (ImageButton) mediaController.findViewById(R.id.btn_scale_screen);
        btnForward = (ImageButton) mediaController.findViewById(R.id.btn_forward);
        btnBackward = (ImageButton) mediaController.findViewById(R.id.btn_backward);
        btnScaleScreen.setOnClickListener(scaleListener);
        btnForward.setOnClickListener(forwardBackwardListener);
        btnBackward.setOnClickListener(forwardBackwardListener);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        DebugUtil.writeLog("surfaceCreated");
        // Stored so initMediaPlayer, including rebuilds from onResume, can attach the display;
        // surfaceDestroyed clears it.
        surfaceHolder = holder;
        initMediaPlayer();
    }

    private void initMediaPlayer() {
        // The previous player is not released here; forwardBackwardListener and onResume call this
        // only after it was released.
        mediaPlayer = new MediaPlayer();
        mediaplayer_released = false;
        mediaPlayer.reset();
        mediaController.setMediaPlayer(mediaPlayer);
        mediaController.setTitle(FileExplorerItem.getFileName(videoURL));
        try {
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setDataSource(videoURL);
                // Captured now because wasPlaying may change again before onPrepared reads the
                // flag.
                autoResume = wasPlaying;
                mediaPlayer.setOnPreparedListener(new VideoPlayerPrepareListener());
                mediaPlayer.setOnCompletionListener(new VideoPlayerOnCompletionListener());

                // Shown before prepare so the wait is visible; onPrepared dismisses it.
                progress = new ProgressDialog(this);
                progress.setMessage("Buffering... ");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCanceledOnTouchOutside(false);
                progress.show();
                Thread threadPreparePlayer = new Thread(new Runnable() {
                    public void run() {
                        try {
                            mediaPlayer.prepare();
                            mediaplayer_released = false;
                            // Recorded only after prepare succeeded, so a file that fails to open
                            // is not added.
                            putCurrentToRecentFiles();
                        } catch (IOException e) {
                            e.printStackTrace();
                            showVideoOpenError();
                        }
                    }
                });
                // run() executes prepare() on the calling (UI) thread, not a new one; prepare()
                // blocks until the source is ready, and the recent-files entry is written only
                // after it returns.
                threadPreparePlayer.run();
        } catch (Exception e) {
            // Catches failures from setDisplay or setDataSource, such as an unreadable path, and
            // reports them the same way as a failed prepare.
            e.printStackTrace();
            showVideoOpenError();
        }
    }

    /**
     * A video that can't be opened: the buffering dialog goes, the controller stays off, the
     * player is released and the user is told.
     */
    private void showVideoOpenError() {
        // progress is still null when setDataSource fails on the first build, before the dialog
        // was created.
        if (progress != null)
            progress.dismiss();
        // A disabled controller makes onTouchEvent pass touches on instead of showing the
        // controller.
        mediaController.setEnabled(false);
        mediaPlayer.release();
        mediaplayer_released = true;
        Toast.makeText(this, R.string.video_open_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        DebugUtil.writeLog("surfaceDestroyed");
        // A null holder stops onResume from rebuilding a player with no display to draw on.
        surfaceHolder = null;
    }

    public void releaseMediaPlayer()
    {
        // Guards against double stop/release: onSaveInstanceState and onStop can both reach here
        // for the same player. Before the surface is created there is no player yet. The position
        // is kept for the next player, since onSaveInstanceState can come after onStop.
        if (isMediaPlayerStateValid()){
            // Read before stop, since the position cannot be queried after release.
            currentPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaplayer_released = true;
        }
    }

    private String getVideoURL(){

        Intent intent = getIntent();

        String url = intent.getStringExtra("FilePath");
        if(url == null || url.equals(""))
        {
            Uri intentData = intent.getData();
            if (intentData != null) {
                if ("content".equals(intent.getScheme())) {
                    url = getFilePathFromContentUri(intentData);
                } else {
                    url = intentData.getPath();
                }
            }
        }
        return url;
    }

    private String getFilePathFromContentUri(Uri selectedUri) {
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};
        // Null when the provider gives no cursor, no row or no such column.
        String filePath = null;
        Cursor cursor = getContentResolver().query(selectedUri, filePathColumn, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // moveToFirst is false on an empty cursor, and getColumnIndex returns -1 when the
            // provider lacks the DATA column.
            if (cursor.moveToFirst() && columnIndex >= 0)
                filePath = cursor.getString(columnIndex);
            cursor.close();
        }
        return filePath;
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugUtil.writeLog("onPause");
        // Stops subtitle polling and cancels a pending subtitle parse while the activity is not in
        // front; onResume restarts the polling.
        if (subtitleDisplayHandler != null){
            subtitleDisplayHandler.removeCallbacks(subtitleProcessor);
            if(subsFetchTask != null)
            subsFetchTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the subtitle polling that onPause stopped; a rebuilt player's prepare restarts
        // it instead.
        if (!mediaplayer_released && srt != null)
            subtitleDisplayHandler.post(subtitleProcessor);
        // Only rebuild if the player was released by onStop or onSaveInstanceState and the surface
        // is still there; on first start, and once the surface was destroyed, surfaceCreated
        // builds it instead.
        if (mediaplayer_released && surfaceHolder != null)
            initMediaPlayer();
        DebugUtil.writeLog("onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseMediaPlayer();

        DebugUtil.writeLog("onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugUtil.writeLog("onDestroy");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save current position
        DebugUtil.writeLog("onSaveInstanceState");
        // A checked button is the state set on completion, so an unchecked button counts as
        // playing.
        wasPlaying = !btnPlay.isChecked();
        // Read before releasing the player; after releaseMediaPlayer() the position is no longer
        // available. Where onStop comes first (apps targeting Android 9 on), it has already
        // released the player and kept the position.
        if (isMediaPlayerStateValid()) {
            currentPosition = mediaPlayer.getCurrentPosition();
            mediaController.pause();
        }
        // Restored by onRestoreInstanceState, which runs before onResume, so the rebuilt player's
        // onPrepared seeks back here.
        outState.putInt("currentPosition", currentPosition);
        outState.putBoolean("wasPlaying", wasPlaying);

        // Releasing here means onResume (or surfaceCreated, once the surface is back) rebuilds the
        // player, restoring currentPosition via the prepared listener.
        releaseMediaPlayer();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs before onResume, so these values are in place before the player is rebuilt.
        currentPosition = savedInstanceState.getInt("currentPosition");
        wasPlaying = savedInstanceState.getBoolean("wasPlaying");
        DebugUtil.writeLog("onRestoreInstanceState");
    }

    /**
     * Surface sizing is done in onPrepared, scaleListener and onConfigurationChanged instead.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    private View.OnClickListener scaleListener = new View.OnClickListener(){
        // Flips between the two scale modes, recomputes the surface size from the playback view
        // and the video size, and reports the new mode in a toast.
        public void onClick(View v) {

            final View viewPlayback = findViewById(R.id.video_playback);
            Context context = viewPlayback.getContext();
            CharSequence msg = null;
            if(currentScaleMode == SCALE_NORMAL){
                currentScaleMode = SCALE_FULL;
                msg = context.getResources().getText(R.string.scale_screen_full);
            }else{
                currentScaleMode = SCALE_NORMAL;
                msg = context.getResources().getText(R.string.scale_screen_normal);
            }
            ViewGroup.LayoutParams lp = ViewVideoActivity.setupAspectRatio(viewPlayback, surfaceView,mediaPlayer, currentScaleMode);
            surfaceView.setLayoutParams(lp);
            surfaceView.requestLayout();

            if(msg != null){
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener forwardBackwardListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            // Without a list there is nothing to switch to.
            if (listFilePath == null || listFilePath.isEmpty()) return;
            // Both directions wrap: with three paths, forward from index 2 goes to 0 and backward
            // from 0 goes to 2.
            switch (v.getId()){
                case R.id.btn_backward:
                {
                    if(listVideoPos > 0){
                        listVideoPos--;
                    }else {
                        listVideoPos = listFilePath.size() -1;
                    }
                    break;
                }
                case R.id.btn_forward:
                {
                    if(listVideoPos < listFilePath.size() - 1) {
                        listVideoPos++;
                    }else{
                        listVideoPos = 0;
                    }

                    break;
                }
                default:
                    return;
            }
            videoURL = listFilePath.get(listVideoPos);
            releaseMediaPlayer();
            // Clearing srt ends the subtitle runnable, which reposts itself only while srt is
            // non-null.
            srt = null;
            // A zero position makes onPrepared start the new video from the beginning.
            currentPosition = 0;
            initMediaPlayer();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;

        // Only ACTION_DOWN toggles the controller, and only while it is enabled; other events and
        // a disabled controller fall through to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mediaController.isEnabled()) {
            if (mediaController.isShowing()) {

                mediaController.hide();
            } else {
                mediaController.show();

            }
        } else {
            handled = super.onTouchEvent(event);
        }
        return handled;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        // Back, Escape and gamepad B all leave playback: the position is kept for the result,
        // playback stops and the activity finishes.
        if (isKeyCodeBack(keyCode)) {
            if (mediaController.isShowing()){
                mediaController.hide();
            }

            if (isMediaPlayerStateValid()) {
                playbackPos = this.mediaPlayer.getCurrentPosition();
                if (this.mediaPlayer.isPlaying())
                    this.mediaPlayer.stop();
            }

            setExitResultCode();
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            // The stream volume itself is not set here; only the value shown on the controller's
            // volume bar is computed, one step up or down and clamped to 0 and the stream maximum.
            final AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && volume > 0)
                volume--;
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && volume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
                volume++;
            mediaController.setProgressVolumeSeekBar(volume);
        }
        else { handled = super.onKeyDown(keyCode, event); }

        return handled;

    }

    protected boolean isKeyCodeBack(final int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_ESCAPE
                || keyCode == KeyEvent.KEYCODE_BUTTON_B;
    }

    /**
     * False before the surface was first created, when there is no player, and after any release
     * until a new player is built.
     */
    protected boolean isMediaPlayerStateValid() {
        return (mediaPlayer != null && !mediaplayer_released);
    }

    protected void setExitResultCode() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("position",playbackPos);
        // When embedded in a parent activity the result goes to the parent.
        if (getParent() == null) {
            setResult(EXIT_PLAYBACK_IMMEDIATELY, returnIntent);
        } else {
            getParent().setResult(EXIT_PLAYBACK_IMMEDIATELY, returnIntent);
        }
    }

    private void skipToOffset(final int skipOffset) {
        // Only caller is the completion listener, with offset 1.
        final int duration = mediaPlayer.getDuration();
        // Clamp the offset to the playable range.
        final int offset = skipOffset > duration ? duration - 1 : skipOffset < 0 ? 0 : skipOffset;

        if (!mediaController.isShowing()) {
            mediaController.show(CONTROLLER_DELAY);
        }
        mediaPlayer.seekTo(offset);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        DebugUtil.writeLog("onConfigurationChanged");
        if (!mediaplayer_released) {
            final View view = findViewById(R.id.video_playback);
            // Waits for the next global layout, when the playback view has its new measured size.
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation") @Override
                public void onGlobalLayout() {
                    // The surface is first reset to the full view size so setupAspectRatio starts
                    // from RelativeLayout params.
                    surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight()));
                    ViewGroup.LayoutParams lp = setupAspectRatio(view, surfaceView,mediaPlayer, currentScaleMode);
                    surfaceView.setLayoutParams(lp);
                    // Before Jelly Bean the removal method has the older name; removing the
                    // listener makes it run once per change.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static ViewGroup.LayoutParams setupAspectRatio(View parentView, SurfaceView surfaceView,MediaPlayer mediaPlayer, int scaleMode)
    {
        DebugUtil.writeLog("setupAspectRatio");
        // The surface's current params are changed in place; callers must have given the surface
        // RelativeLayout params.
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        final int playbackOrientation = surfaceView.getContext()
                .getResources()
                .getConfiguration().orientation;

        final int viewHeight = parentView.getMeasuredHeight();
        final int viewWidth = parentView.getMeasuredWidth();
        int surfaceViewHeight = viewHeight;
        int surfaceViewWidth = viewWidth;

        if ((playbackOrientation == Configuration.ORIENTATION_PORTRAIT && viewWidth > viewHeight)
                || (playbackOrientation == Configuration.ORIENTATION_LANDSCAPE && viewWidth < viewHeight)) {
            /* If the measured size does not match the current orientation,
             * swap the height/width we will be laying out into.
             */
            surfaceViewHeight = viewWidth;
            surfaceViewWidth = viewHeight;
        }

        // Fits the video inside the area on the side that limits it: a 640x480 video in 1920x1080
        // has ratioW 3 and ratioH 2.25, so the height stays 1080 and the width becomes 1440.
        if (scaleMode == SCALE_NORMAL) {
            float videoWidth = mediaPlayer.getVideoWidth();
            float videoHeight = mediaPlayer.getVideoHeight();
            float ratioW = surfaceViewWidth / videoWidth;
            float ratioH = surfaceViewHeight / videoHeight;
            float videoAspectRatio = videoWidth / videoHeight;
            if (ratioW > ratioH) {
                lp.height = surfaceViewHeight;
                lp.width = (int) (lp.height * videoAspectRatio);
            } else {
                lp.width = surfaceViewWidth;
                lp.height = (int) (lp.width / videoAspectRatio);
            }
            // Truncation of the float result can leave a size a pixel off, and these clamps keep
            // the surface inside the area.
            if (lp.width > surfaceViewWidth)
                lp.width = surfaceViewWidth;
            if (lp.height > surfaceViewHeight)
                lp.height = surfaceViewHeight;
        }

        if (scaleMode == SCALE_FULL) {
            lp.width = surfaceViewWidth;
            lp.height = surfaceViewHeight;
        }
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        return lp;
    }

    public void putCurrentToRecentFiles(){
        // Uses the MediaStore entry when one exists for the path; otherwise builds an item from
        // the path and the file's size text before pushing it to the recent list.
        FileExplorerItem fileItem = MediaStoreUtil.getVideoByPath(videoURL, getContentResolver());
        if (fileItem == null){
            File file = new File(videoURL);
            fileItem = new FileExplorerItem(videoURL,null, FileChooserFragment.getFileLengthStr(file,getApplicationContext()), FileExplorerItem.FileType.VIDEO_FILE);
        }
        SharedPreferenceRecentFiles.PushRecentFiles(getApplicationContext(), fileItem);
    }

    public int getCurrentScaleMode(){
        return currentScaleMode;
    }

    private class VideoPlayerPrepareListener implements MediaPlayer.OnPreparedListener{

        @SuppressWarnings("deprecation")
        public void onPrepared(MediaPlayer mp) {

            // Sizing happens here because the video dimensions used by setupAspectRatio are known
            // once prepared.
            View parentView = findViewById(R.id.video_playback);
            progress.dismiss();
            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(parentView.getWidth(), parentView.getHeight()));
            ViewGroup.LayoutParams lp = setupAspectRatio(parentView, surfaceView,mediaPlayer, currentScaleMode);
            surfaceView.setLayoutParams(lp);

            mediaController.setEnabled(true);
            // With no path the task parses nothing; its onPostExecute restarts subtitle polling
            // only if srt survived from an earlier load.
            subsFetchTask =  new SubtitleProcessingTask();
            subsFetchTask.execute();
        // A positive position comes from a rebuild after a lifecycle release, so playback resumes
        // or stays paused as before; 0 means a new video that starts at once.
        if (currentPosition > 0) {

                mediaPlayer.seekTo(currentPosition);

                //resume only if it was playing before
                if (autoResume)
                    mediaController.resume();
                else
                    mediaController.pause();
            } else {

                //start playback immediately
                mediaController.resume();
            }
        }
    }

    /**
     * Marks the play button as checked and moves back to the start, 1 ms in, through skipToOffset,
     * which also shows the controller.
     */
    protected class VideoPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener{
        public void onCompletion(MediaPlayer mp) {
            btnPlay.setChecked(true);
            skipToOffset(1);
        }
    }

    /**
     * Shows the first caption whose time range holds the current position and clears the text for
     * each caption that has already ended before it. At 5000 ms, a 1000 to 2000 caption clears the
     * text and a 4500 to 6000 caption is then shown. Nothing changes while paused, but the
     * runnable keeps rescheduling itself every 100 ms until srt is null or onPause removes it.
     */
    private Runnable subtitleProcessor = new Runnable() {
        public void run() {

            if (mediaPlayer != null && mediaPlayer.isPlaying() && srt !=null) {
                int currentPos = mediaPlayer.getCurrentPosition();
                Collection<Caption> subtitles = srt.captions.values();
                for (Caption caption : subtitles) {
                    if (currentPos >= caption.start.mseconds && currentPos <= caption.end.mseconds) {
                        onTimedText(caption);
                        break;
                    }else if (currentPos > caption.end.mseconds) { onTimedText(null); }
                }
            }
            if (srt != null)
            subtitleDisplayHandler.postDelayed(this, 100);
        }
    };

    public void onTimedText(Caption text) {
        if (text == null) {
            tvSubtitles.setText("");
            return;
        }
        // Caption content is parsed as HTML, so formatting tags in the subtitle file are rendered.
        tvSubtitles.setText(Html.fromHtml(text.content));
    }

    @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 0 carries a subtitle file path in "resultFilePath", which is
        // parsed in the background.
        if (data== null || resultCode == Activity.RESULT_CANCELED) return;
        switch (requestCode) {
            case 0: {
                String filePath = data.getStringExtra("resultFilePath");
                DebugUtil.writeLog("resultFilePath = " + filePath);
                subsFetchTask = new SubtitleProcessingTask(filePath);
                subsFetchTask.execute();
                break;
            }
        }
    }

    /**
     * Parses an SRT file off the UI thread into the activity's srt field; onPostExecute, back on
     * the UI thread, starts the subtitle polling when a result exists.
     */
    public class SubtitleProcessingTask extends AsyncTask<Void, Void, Void> {

        private String filePath;

        SubtitleProcessingTask(){
        }

        SubtitleProcessingTask(String filePath){
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if(filePath != null){
                    FileInputStream fs = new FileInputStream(new File(filePath));
                    FormatSRT formatSRT = new FormatSRT();

                    // Any exception leaves srt as it was, so a failed parse keeps the earlier
                    // subtitles.
                    srt = formatSRT.parseFile("sample.srt", fs);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugUtil.writeLog("error in downloading subs");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(srt != null){
                // Clears any caption left on screen before polling starts for the new subtitles.
                tvSubtitles.setText("");
                subtitleDisplayHandler.post(subtitleProcessor);
            }
            super.onPostExecute(result);
        }
    }

}
