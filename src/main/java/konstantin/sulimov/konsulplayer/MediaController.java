package konstantin.sulimov.konsulplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import konstantin.sulimov.konsulplayer.utils.DebugUtil;
import konstantin.sulimov.konsulplayer.utils.TimeUtil;

/**
 * A view containing controls for a MediaPlayer: a play/pause button, a
 * subtitles button, a progress slider and a volume slider. It takes care of
 * synchronizing the controls with the state of the MediaPlayer.
 * <p>
 * The way to use this class is:
 * <ul>
 * <li>Instantiate it programmatically
 * <li>
 * <li>Set it up with {@link #setMediaPlayer(MediaPlayer)}.
 * <li>
 * <li>Call {@link #show()} to show the controller on screen. It will go away
 * automatically after 3 seconds of inactivity.
 * </ul>
 * <p>
 * Customize:
 * <ul>
 * <li>to give your own look to MediaController, override
 * {@link #makeControllerView()} method in your subclass and supply own
 * <code>media_controller.xml</code> resource;
 * </ul>
 */
public class MediaController extends FrameLayout {

	/**
	 * Controls are shown in a PopupWindow positioned relative to the anchor view, not in the view
	 * hierarchy itself.
	 */
	private MediaPlayer mPlayer;
	private Context mContext;
	private PopupWindow mWindow;
	private int mAnimStyle;
	private View mAnchor;
	private View mRoot;
	private CheckableImageButton mPauseButton;
	private SeekBar mProgress;
	private boolean mShowing;
	private boolean mDragging;
	private static final int DEFAULT_TIMEOUT = 3000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private TextView mEndTime;
	private TextView mCurrentTime;
	private long mDuration;

	private AudioManager mAudioManager;
	private TextView tvTitle;
	private SeekBar volumeSeekBar;
	private String title;
	private LinearLayout headerPanel;
	private LinearLayout footerPanel;
	private boolean mInstantSeeking = true;

	ImageView ivVolume;
	private ImageButton mSubtitlesButton;

	private OnShownListener mShownListener;
	private OnHiddenListener mHiddenListener;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            required parameter
	 */
	public MediaController(Context context) {
		super(context);
		initController(context);

		initFloatingWindow();
	}

	/**
	 * Always returns true; callers ignore the result.
	 */
	private boolean initController(Context context) {
		mContext = context;
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

		return true;
	}

	public void setTitle(String aTitle) {
		title = aTitle;

		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	@Override
	public void onFinishInflate() {
		// Only rewires widgets once setAnchorView has built the root view.
		if (mRoot != null)
			initControllerView(mRoot);
	}

	private void initFloatingWindow() {
		mWindow = new PopupWindow(mContext);
		mWindow.setFocusable(true);
		mWindow.setBackgroundDrawable(null);
		mWindow.setOutsideTouchable(true);
		mWindow.update();
		mAnimStyle = R.style.PopupAnimation;
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	/**
	 * Set the view that acts as the anchor for the control view. This can for
	 * example be a VideoView, or your Activity's main view.
	 * 
	 * @param view
	 *            The view to which to anchor the controller when it is visible.
	 */
	public void setAnchorView(View view) {
		mAnchor = view;

		// Clears the previous controller layout because makeControllerView inflates into this
		// view.
		removeAllViews();
		mRoot = makeControllerView();
		mWindow.setContentView(mRoot);
		mWindow.setWidth(LayoutParams.MATCH_PARENT);
		mWindow.setHeight(LayoutParams.MATCH_PARENT);

		initControllerView(mRoot);
	}

	/**
	 * Create the view that holds the widgets that control playback. Derived
	 * classes can override this to create their own.
	 * 
	 * @return The controller view.
	 */
	protected View makeControllerView() {
		LayoutInflater inflate = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates with this as parent, so the returned view is this layout itself.
		return inflate.inflate(R.layout.media_controller, this);
	}

	private void initControllerView(View v) {

		mPauseButton = (CheckableImageButton) v.findViewById(R.id.btn_play_pause);

		if (mPauseButton != null) {
			mPauseButton.requestFocus();
			mPauseButton.setOnClickListener(mPauseListener);
		}

		mSubtitlesButton = (ImageButton) v.findViewById(R.id.btn_subtitles);

		if (mSubtitlesButton != null) {
			mSubtitlesButton.setOnClickListener(mSubButtonListener);
		}

		mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_seekbar);

		if (mProgress != null) {
			if (mProgress instanceof SeekBar) {
				mProgress.setOnSeekBarChangeListener(mSeekListener);
			}
			// Progress is kept in thousandths of the duration; setProgress and the seek listener
			// use the same 1000 scale.
			mProgress.setMax(1000);
		}

		volumeSeekBar = (SeekBar) v.findViewById(R.id.seekBarVolume);

		if (volumeSeekBar != null) {
			volumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener);
			volumeSeekBar.setMax(mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekBar.setProgress(mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));

			// Header and footer are looked up only when the volume bar exists; a layout without it
			// leaves them unset.
			headerPanel = (LinearLayout) v
					.findViewById(R.id.mediacontroller_header_layout);
			footerPanel = (LinearLayout) v
					.findViewById(R.id.mediacontroller_footer_layout);

			headerPanel.setOnClickListener(panelClickListener);
			footerPanel.setOnClickListener(panelClickListener);
		}

		mEndTime = (TextView) v.findViewById(R.id.tv_time_total);
		mCurrentTime = (TextView) v.findViewById(R.id.tv_time_current);
		tvTitle = (TextView) v.findViewById(R.id.mediacontroller_title);
		// Reapplies a title set before the views existed.
		tvTitle.setText(title);

		// Searched in this view, not v; works because the layout is inflated into this view.
		ivVolume = (ImageView) findViewById(R.id.imageViewVolume);
		ivVolume.setOnClickListener(mVolumeClickListener);

	}

	/**
	 * Set the MediaPlayer to control.
	 * 
	 * @param player
	 *            the MediaPlayer to control.
	 */
	public void setMediaPlayer(MediaPlayer player) {
		mPlayer = player;
	}

	/**
	 * Show the controller on screen. It will go away automatically after 3
	 * seconds of inactivity.
	 */
	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/**
	 * Show the controller on screen. It will go away automatically after
	 * 'timeout' milliseconds of inactivity.
	 * 
	 * @param timeout
	 *            The timeout in milliseconds. Use 0 to show the controller
	 *            until hide() is called.
	 */
	public void show(int timeout) {
		// Showing needs an attached anchor (non-null window token); a second call while already
		// shown only refreshes the progress and the timeout.
		if (!mShowing && mAnchor != null
				&& mAnchor.getWindowToken() != null) {
			if (mPauseButton != null) {
				mPauseButton.requestFocus();
			}

			int[] location = new int[2];

			mAnchor.getLocationOnScreen(location);
			Rect anchorRect = new Rect(location[0], location[1], location[0]
					+ mAnchor.getWidth(), location[1] + mAnchor.getHeight());

			mWindow.setAnimationStyle(mAnimStyle);
			mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, anchorRect.left,
					anchorRect.bottom);

			// Reveals system bars while controls are visible; hide() dims them again.
			mAnchor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

			mShowing = true;

			if (mShownListener != null) {
				mShownListener.onShown();
			}

			Animation anim = AnimationUtils.loadAnimation(mAnchor.getContext(),
					R.anim.move_subtitles_up);
			// The anchor's hierarchy must contain tv_subtitles; the subtitles move up to clear the
			// controls.
			mAnchor.findViewById(R.id.tv_subtitles).startAnimation(anim);
		}

		mHandler.sendEmptyMessage(SHOW_PROGRESS);

		// Restarts the fade timer so each show() extends visibility by the full timeout; a
		// timeout of 0 only cancels it.
		mHandler.removeMessages(FADE_OUT);
		if (timeout != 0) {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT),
					timeout);
		}
	}

	/**
	 * Returns whether the controller is currently visible.
	 */
	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * Remove the controller from the screen.
	 */
	public void hide() {
		if (mAnchor == null)
			return;

		if (mShowing) {
			try {
				// Stops the progress loop before dismissing the popup.
				mHandler.removeMessages(SHOW_PROGRESS);
				mWindow.dismiss();
				mAnchor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			} catch (IllegalArgumentException ex) {
				// Forcefully hide view, do nothing
			}
			mShowing = false;

			if (mHiddenListener != null) {
				mHiddenListener.onHidden();
			}

			Animation anim = AnimationUtils.loadAnimation(mAnchor.getContext(),
					R.anim.move_subtitles_down);
			mAnchor.findViewById(R.id.tv_subtitles).startAnimation(anim);
		}
	}

	public interface OnShownListener {
		public void onShown();
	}

	public interface OnHiddenListener {
		public void onHidden();
	}

	/**
	 * Register a callback to be invoked when the media controller becomes
	 * shown.
	 */
	public void setOnShownListener(OnShownListener listener) {
		mShownListener = listener;
	}

	/**
	 * Register a callback to be invoked when the media controller becomes
	 * hidden.
	 */
	public void setOnHiddenListener(OnHiddenListener listener) {
		mHiddenListener = listener;
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			case SHOW_PROGRESS:
				if (!mDragging && mShowing) {
					pos = setProgress();
					msg = obtainMessage(SHOW_PROGRESS);
					// Next update lands on the next whole second of playback, e.g. at 12 340 ms
					// the delay is 660 ms.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			}
		}
	};

	/**
	 * Returns the playback position in ms, or 0 when there is no player or the user is dragging.
	 */
	private long setProgress() {
		if (mPlayer == null || mDragging) {
			return 0;
		}

		long position = 0;
		long duration = 0;

		try {
			position = mPlayer.getCurrentPosition();
			duration = mPlayer.getDuration();

			if (mProgress != null) {
				if (duration > 0) {
					// Multiplies first in long arithmetic to keep precision, e.g. 30 000 of 120
					// 000 ms gives 250.
					long pos = 1000L * position / duration;
					mProgress.setProgress((int) pos);
				}
			}

			mDuration = duration;

			if (mEndTime != null) {
				mEndTime.setText(TimeUtil.formatDuration(mDuration));
			}

			if (mCurrentTime != null) {
				mCurrentTime.setText(TimeUtil
						.formatDuration((position)));
			}
		} catch (IllegalStateException ex) {
			Log.i(this.getClass().getName(),
					"Player has been either released or in an error state.");
		}

		return position;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isShowing()) {
			hide();
		} else {
			show();
		}

		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show();
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Assumes the context is an Activity; key events are forwarded to it.
		Activity act = (Activity) getContext();
		return act.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		boolean result = false;
		Activity act = (Activity) getContext();

		// Back's press is handed to the activity's onKeyDown directly; press and release are
		// always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				act.onKeyDown(keyCode, event);
			result = true;
		} else {
			result = act.dispatchKeyEvent(event);
		}

		return result;
	}

	private final View.OnClickListener mPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			doPauseResume();
			show();
		}
	};

	private final View.OnClickListener panelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			show();
		}
	};

	private final View.OnClickListener mSubButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			Intent intent = new Intent(context, FileChooserActivity.class);
			intent.putExtra("Mode", FileChooserFragment.MODE_SUBTITLES);
			((Activity) context).startActivityForResult(intent, 0);
		}
	};

	/**
	 * Toggles the player between playing and paused
	 */
	public void doPauseResume() {
		DebugUtil.writeLog("doPauseResume");

		// Throws if no player was set; the checked state means paused.
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			mPauseButton.setChecked(true);
		} else {
			mPlayer.start();
			mPauseButton.setChecked(false);
		}
	}

	/**
	 * Pauses the player if it is playing
	 */
	public void pause() {
		DebugUtil.writeLog("pause");
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		mPauseButton.setChecked(true);
	}

	/**
	 * Starts the player if it is not playing
	 */
	public void resume() {
		DebugUtil.writeLog("resume");
		if (!mPlayer.isPlaying()) {
			mPlayer.start();
		}
		mPauseButton.setChecked(false);
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (mPauseButton != null) {
			mPauseButton.setEnabled(enabled);
		}
		if (mProgress != null) {
			mProgress.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			// Stops progress updates while dragging so the handler does not move the thumb under
			// the finger.
			mDragging = true;

			show();

			mHandler.removeMessages(SHOW_PROGRESS);

			if (mInstantSeeking)
				mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			// Ignores programmatic updates made by setProgress.
			if (!fromuser) {
				return;
			}

			try {
				// Converts the 0–1000 bar value back to ms, e.g. 250 of 120 000 ms gives 30 000.
				long newposition = (mDuration * progress) / 1000L;
				if (mInstantSeeking)
					mPlayer.seekTo((int) newposition);
				if (mCurrentTime != null)
					mCurrentTime.setText(TimeUtil.formatDuration(newposition));
			} catch (IllegalStateException ex) {
				Log.d(this.getClass().getName(),
						"Seeking failed due to media player in an illegalstate.",
						ex);
			}
		}

		public void onStopTrackingTouch(SeekBar bar) {
			try {
				if (!mInstantSeeking)
					mPlayer.seekTo((int) ((mDuration * bar.getProgress()) / 1000L));

				show();

				mHandler.removeMessages(SHOW_PROGRESS);

				mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				mDragging = false;
				// Resumes the progress loop a second later, after the seek has had time to settle.
				mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
			} catch (IllegalStateException ex) {
				Log.d(this.getClass().getName(),
						"Seeking failed due to media player in an illegalstate.",
						ex);
			}
		}
	};

	/**
	 * Listens for changes in volume seekbar
	 */
	private final SeekBar.OnSeekBarChangeListener volumeSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {

		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {

			// Updated for every change so the icon follows programmatic changes too.
			setVolumeImage();

			if (!fromuser) {
				return;
			}

			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
					0);
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {

		}

	};

	/**
	 * Mutes the volume when the volume image is clicked
	 */
	private final OnClickListener mVolumeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			volumeSeekBar.setProgress(0);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}
	};

	/**
	 * Sets the volume level, updates the volume image and shows the controller
	 */
	public void setProgressVolumeSeekBar(int aNewVolumeLevel) {
		volumeSeekBar.setProgress(aNewVolumeLevel);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				aNewVolumeLevel, 0);
		setVolumeImage();
		show();
	}

	public void setVolumeImage() {
		ImageView imVolume = (ImageView) findViewById(R.id.imageViewVolume);
		int drawableId;
		// Splits the range into thirds, e.g. max 15 gives 1–5, 6–10, 11–15.
		int one_third = volumeSeekBar.getMax() / 3;

		if (volumeSeekBar.getProgress() == 0)
			drawableId = R.drawable.volume0;
		else if (volumeSeekBar.getProgress() <= one_third)
			drawableId = R.drawable.volume1;
		else if (volumeSeekBar.getProgress() > one_third
				&& volumeSeekBar.getProgress() <= one_third * 2)
			drawableId = R.drawable.volume2;
		else
			drawableId = R.drawable.volume3;

		imVolume.setImageDrawable(getContext().getResources().getDrawable(
				drawableId));
	}
}
