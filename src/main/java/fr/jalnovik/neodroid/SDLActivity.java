/*
 * Hosts the emulator screen and is the Java side the core calls into. Its static methods open and
 * feed an AudioTrack, show and hide progress, post the title, create the GL context, and pause,
 * resume or stop the core. onCreate builds the view stack of emulator surface, effect layer, touch
 * pad, overlay buttons and menu list. The static fields instance, emulatorView, dialogs and
 * audioTrack are set only in onCreate and audioInit, so static calls made before those run find
 * them null. Teardown uses stopEmulator, which joins the render thread, and quitAudio, which joins
 * the audio thread before releasing the track.
 */
package fr.jalnovik.neodroid;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import fr.jalnovik.utility.Dialogs;
import fr.jalnovik.utility.Installer;
import fr.jalnovik.utility.Settings;
import fr.jalnovik.neodroid.effects.Effect;
import fr.jalnovik.neodroid.effects.EffectSet;
import fr.jalnovik.neodroid.input.InputConfig;
import fr.jalnovik.neodroid.input.InputFactory;
import fr.jalnovik.neodroid.input.InputView;
import fr.jalnovik.neodroid.input.TouchController;

public class SDLActivity extends ListActivity {
	/**
	 * Set in onCreate; the static callbacks reach the activity, its intent and its message handler
	 * through this reference.
	 */
	static SDLActivity instance = null;
	/* Handle audio */
	static	AudioTrack	audioTrack;
	/**
	 * Sample array returned by audioInit: short[] for 16-bit output, byte[] for 8-bit.
	 */
	private static Object	audioBuffer;
	private static Thread	audioThread;
	/////////////////////////
	private static EmulatorView	emulatorView;
	static Dialogs		dialogs;
	public		 Settings		settings;
	static int messageType = 1;
	private RelativeLayout rootLayout;
	private RelativeLayout		overlayLayout;

	public EffectSet	effects;
	private Effect			effect;
	
	private TouchController	touchController = null;
	protected InputView	inputView = null;
  private InputConfig inputConfig = null;
  
	SeekBar					brightnessBar;
	
	static int audioFrames = 0;
	/**
	 * Built with no looper argument, so it posts to the looper of the thread that initializes this
	 * class; showProgress and hideProgress post and remove hideProgressTask on it.
	 */
	static Handler handler = new Handler();
	static Runnable hideProgressTask = new ProgressHider();
	
  /* Global methods */
  public static Object audioInit(int sampleRate, boolean is16Bit, boolean isStereo, int desiredFrames) {
    int channelConfig = isStereo ? AudioFormat.CHANNEL_CONFIGURATION_STEREO
        : AudioFormat.CHANNEL_CONFIGURATION_MONO;
    int audioFormat = is16Bit ? AudioFormat.ENCODING_PCM_16BIT
        : AudioFormat.ENCODING_PCM_8BIT;
    int frameSize = (isStereo ? 2 : 1) * (is16Bit ? 2 : 1);

    // Converts the platform minimum buffer from bytes to whole frames, rounding up, and keeps the
    // larger of that and the request. For example, 16-bit stereo gives a 4-byte frame, so a
    // 4097-byte minimum becomes (4097 + 3) / 4 = 1025 frames, and a request for 1024 is raised to
    // 1025.
    desiredFrames = Math.max(
        desiredFrames,
        (AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat) + frameSize - 1)
            / frameSize);
    
    // The track size is given in bytes (frames times frame size), and the track plays data as it
    // is written.
    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
        sampleRate, channelConfig, audioFormat, desiredFrames * frameSize,
        AudioTrack.MODE_STREAM);
    
    // The native audio loop starts here, before the sample buffer below is allocated and returned.
    startAudioThread();
    Log.d("NeoDroid", "SDL audio: got "
        + ((audioTrack.getChannelCount() >= 2) ? "stereo" : "mono") + " "
        + ((audioTrack.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) ? "16-bit" : "8-bit") + " "
        + ((float) audioTrack.getSampleRate() / 1000f) + "kHz, "
        + desiredFrames + " frames buffer");

    // Sized in samples, not bytes: frames times channel count, with the element type matching the
    // sample width; 1025 stereo frames give a short[2050].
    if (is16Bit) {
      audioBuffer = new short[desiredFrames * (isStereo ? 2 : 1)];
    } else {
      audioBuffer = new byte[desiredFrames * (isStereo ? 2 : 1)];
    }
    return audioBuffer;
  }

  public static void setAudioFrames(int nbFrames) {
    audioFrames = nbFrames;
  }

  public static void setPad(int num, long value) {
    UtilityGnGeo.setPadData(num, value);
  }

  public static void finishWithError(String errorString) {
    Log.e("NeoDroid", errorString);
    // Hands the error back to the activity that started this one, as the intent extra error with
    // RESULT_OK, then finishes; instance must already be set.
    Intent intent = instance.getIntent();
    intent.putExtra("error", errorString);
    instance.setResult(Activity.RESULT_OK, intent);
    instance.finish();
  }

  public static void showProgress(String text, int flags) {
    dialogs.showProgress(text, flags);
    // hideProgressTask is queued right after the dialog opens; hideProgress removes it if it has
    // not run yet.
    handler.post(hideProgressTask);
  }

  public static void writeAudioBytes(byte[] buffer) {
    // Writes from offset p until the whole array is queued. A positive return advances p. Zero
    // means nothing was accepted yet, so the thread sleeps 1 ms and retries. A negative error code
    // is logged and the rest of the buffer is dropped.
    int p = 0;
    while (p < buffer.length) {
      int written = audioTrack.write(buffer, p, buffer.length - p);
      if (written > 0) {
        p += written;
      } else if (written == 0) {
        try {
          Thread.sleep(1);
        } catch (InterruptedException e) {
          // ignored, retry the write
        }
      } else {
        Log.d("NeoDroid", "SDL audio: error return from write(short)");
        return;
      }
    }
  }

  public static void writeAudioShorts(short[] buffer) {
    // Same loop as writeAudioBytes, with offsets and counts in 16-bit samples instead of bytes.
    int p = 0;
    while (p < buffer.length) {
      int written = audioTrack.write(buffer, p, buffer.length - p);
      if (written > 0) {
        p += written;
      } else if (written == 0) {
        try {
          Thread.sleep(1);
        } catch (InterruptedException e) {
          // ignored, retry the write
        }
      } else {
        Log.d("NeoDroid", "SDL audio: error return from write(short)");
        return;
      }
    }
  }

  public static void postTitle(String title) {
    // The title goes to the activity's message handler as msg.obj, tagged with messageType in
    // arg1, instead of being set on the window here.
    Message msg = instance.messageHandler.obtainMessage();
    msg.arg1 = messageType;
    msg.obj = title;
    instance.messageHandler.sendMessage(msg);
  }

  public static boolean createGlContext(int glVersion) {
    return emulatorView.createContext(glVersion);
  }
 
  public static void resumeEmulator() {
    audioTrack.play();
    UtilityGnGeo.resumeemu();
  }

  public static void stopEmulator() {
    // Resume first if the emulator is paused
    if (UtilityGnGeo.ispaused() == 1) {
      resumeEmulator();
    }
    UtilityGnGeo.emustop();
    /* Wait for the emulator thread */
    if (emulatorView.renderThread != null) {
      Log.d("NeoDroid", "Emulator thread is running, waiting for it to finnish...");
      try {
        // Blocks the caller until the render thread ends. The reference is cleared even if join
        // threw, so a later call only logs that no thread runs.
        emulatorView.renderThread.join();
      } catch (Exception e) {
        Log.e("NeoDroid", "Problem stopping thread: " + e);
      }
      emulatorView.renderThread = null;
      Log.d("NeoDroid", "Finished waiting for emulator thread");
    } else {
      Log.d("NeoDroid", "Emulator thread not running");
    }
  }

  public static void hideProgress() {
    handler.removeCallbacks(hideProgressTask);
    dialogs.hideProgress();
  }

  public static void flipBuffers() {
    emulatorView.swapBuffers();
  }

  public static Context getContext() {
    return instance;
  }

  public static void startAudioThread() {
    // Each call creates and starts a new maximum-priority thread that runs nativeRunAudioThread
    // until that native call returns, replacing the stored reference.
    audioThread = new Thread(new Runnable() {
      public void run() {
        UtilityGnGeo.nativeRunAudioThread();
      }
    });

    audioThread.setPriority(Thread.MAX_PRIORITY);
    audioThread.start();
  }

  public static void quitAudio() {
    Log.d("NeoDroid", "audioQuit");
    // The audio thread is joined before the track is stopped and released. Both fields are reset
    // to null, so a repeated call only logs.
    if (audioThread != null) {
      Log.d("NeoDroid", "AudioThread != null");
      try {
        audioThread.join();
      } catch (Exception e) {
        Log.e("NeoDroid", "Problem stopping audio thread: " + e);
      }
      audioThread = null;
      Log.d("NeoDroid", "Finished waiting for audio thread");
    } else {
      Log.d("NeoDroid", "mAudioThread == null");
    }

    if (audioTrack != null) {
      Log.d("NeoDroid", "mAudioTrack != null");
      audioTrack.stop();
      audioTrack.release();
      audioTrack = null;
    } else {
      Log.d("NeoDroid", "mAudioTrack == null");
    }
  }
	
	private Handler messageHandler = new MessageHandler(this);

  ListView listView;
  
  MenuAdapter menuAdapter;
  
	AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
			
  public final InputView getInputView() {
    return inputView;
  }
  
  /**
   * Closes an open menu list or brightness bar first. With menuOnly false, that close is the whole
   * action, so one back press hides the list and a second hides the overlay; with menuOnly true it
   * goes on to flip the overlay. Showing the overlay pauses touch input, the core and the audio
   * track, and hiding it undoes all three. Always returns true.
   */
  public final boolean toggleOverlay(final boolean menuOnly) {
    if(listView != null && listView.isShown()) {
      listView.setVisibility(View.GONE);
      if(!menuOnly) {
        return true;
      }
    }
    if(brightnessBar != null && brightnessBar.isShown()) {
      brightnessBar.setVisibility(View.GONE);
      if(!menuOnly) {
        return true;
      }
    }
    if(!overlayLayout.isShown()) {
      overlayLayout.setVisibility(View.VISIBLE);
      overlayLayout.bringToFront();
      // inputView and touchController are created together only when touch input is on, so
      // checking one guards the other.
      if(inputView != null) {
        touchController.paused = true;
      }
      UtilityGnGeo.pauseemu();
      audioTrack.pause();
    }
    else {
      overlayLayout.setVisibility(View.GONE);
      if(inputView != null) {
        touchController.paused = false;
      }
      resumeEmulator();
    }
    return true;
  }
  
  public final TouchController getTouchController() {
    return touchController;
  }

  public final InputConfig getInputConfig() {
    return inputConfig;
  }
  
	public final void applyRatio() {
	  float w = -1.0f;
	  float h = -1.0f;
	  // Mode 0 and any unlisted mode keep -1 for both sides, which LayoutParams reads as fill
	  // parent. Mode 2 uses fixed pixel sizes. Every mode centres the view, and the effect layer
	  // gets the same params when ratio handling is on.
	  switch(settings.getRatioMode()) {
  	  case 0:
  	    w = -1.0f;
  	    h = -1.0f;
  	    break;
  	  case 1:
  	    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
  	    w = display.getWidth();
  	    h = display.getHeight();
  	    // Caps width at height times the 304:224 aspect ratio and otherwise fills the screen; e.g.
  	    // 800x480 gives width 651.4, so 651x480.
  	    float aspectRatio = 1.3571428f;
  	    float aspectWidth = h * aspectRatio;
  	    if(aspectWidth <= w) {
  	      w = aspectWidth;
  	    }
  	    h = display.getHeight();
  	    break;
  	  case 2:
  	    // 320 minus 16 gives 304, so the view is 304x224 screen pixels whatever the display size.
  	    w = 320.0f - 16.0f;
  	    h = 224.0f;
  	    break;
	  }
	  Log.d("NeoDroid", "applyRatio: " + (int)w + "x" + (int)h);
	  RelativeLayout.LayoutParams evlParams = new RelativeLayout.LayoutParams((int)w, (int)h);
	  evlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	  evlParams.addRule(RelativeLayout.CENTER_VERTICAL);
	  emulatorView.setLayoutParams(evlParams);
	  if(!settings.isRatioOff()) {
	    effect.applyBackground(evlParams, effects.getEffect(settings.getEffectIndex()));
	  }
	}
	
	public final void postUiUpdate() {
	  // Both hand a runnable to the UI thread so callers on other threads can update views;
	  // postUiRefresh goes through the static instance rather than this.
	  this.runOnUiThread(new OverlayUpdater(this));
	}
	
  public final void postUiRefresh() {
    instance.runOnUiThread(new ProgressRunnable(this));
  }
  
  @Override public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    
    /* Emulator configuration */
    inputConfig = new InputConfig(this);
    
    /* Basic settings */
    settings	= new Settings(this);
		dialogs		= new Dialogs(this);
		
		/* Prepare files, full install on first run */
		
		Installer installer = new Installer(this);
		// prepare always runs; a full install happens only on the first run, and later launches
		// update the existing files.
		installer.prepare();
		if (settings.isFirstRun()) {
			installer.install();
		}
		else {
			installer.update();
		}
		
    /* Load essentials */
    instance = this;
    // instance is assigned just before this, and the view receives the activity through it.
    emulatorView = new EmulatorView(getApplication(), instance);
    
    /* Effect */
    effects = new EffectSet();
    effect	= new Effect(this);
    
    /* InputView */
    if(!settings.isTouchInputOff()) {
      // When touch input is off, touchController and inputView stay null; later code checks
      // isTouchInputOff before using them.
      touchController = InputFactory.create(instance);
      inputView = new InputView(instance);
      inputView.setScaleType(ImageView.ScaleType.FIT_XY);
      inputView.setAdjustViewBounds(true);
      inputView.setOnTouchListener(touchController);
      inputView.loadDrawables(this);
    }
    
    rootLayout = new RelativeLayout(this);
    rootLayout.setLayoutParams(
      new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT,
        RelativeLayout.LayoutParams.FILL_PARENT
      )
    );
    
    // Children stack in the order added: the emulator surface is at the bottom, with effect, touch
    // pad, overlay and menu list drawn over it in turn.
    rootLayout.addView(emulatorView);
    if(!settings.isRatioOff()) {
      rootLayout.addView(effect);
    }
    if(!settings.isTouchInputOff()) {
      rootLayout.addView(inputView);
    }
    
    overlayLayout = new RelativeLayout(this);
    overlayLayout.setLayoutParams(
      new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT,
        RelativeLayout.LayoutParams.FILL_PARENT
      )
    );
    /* Ratio */
    if(!settings.isRatioOff()) {
      ImageView ratioButton = new ImageView(this);
      // The numeric ids let later buttons anchor to this one and its neighbours through RIGHT_OF
      // and LEFT_OF rules.
      ratioButton.setId(1234);
      ratioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ratio));
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT
      );
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      params.setMargins(16, 16, 16, 0);
      ratioButton.setLayoutParams(params);
      ratioButton.setOnClickListener(new RatioClickListener(this));
      overlayLayout.addView(ratioButton);
      
      ImageView effectsButton = new ImageView(this);
      effectsButton.setId(12345);
      effectsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.effects));
      params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT
      );
      params.addRule(RelativeLayout.RIGHT_OF, ratioButton.getId());
      params.setMargins(16, 16, 16, 16);
      effectsButton.setLayoutParams(params);
      effectsButton.setOnClickListener(new EffectsClickListener(this));
      overlayLayout.addView(effectsButton);
    }
    
    if(!settings.isTouchInputOff()) {
      /* Brightness */
      brightnessBar = new SeekBar(this);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT
      );
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      params.addRule(RelativeLayout.CENTER_VERTICAL);
      params.setMargins(128, 0, 128, 0);
      brightnessBar.setLayoutParams(params);
      // Range 0 to 255. The bar starts hidden, and toggleOverlay hides it again whenever it is
      // showing.
      brightnessBar.setMax(255);
      brightnessBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
      brightnessBar.setVisibility(View.GONE);
      overlayLayout.addView(brightnessBar);
      
      ImageView brightnessButton = new ImageView(this);
      brightnessButton.setId(123456);
      brightnessButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.brightness));
      params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT
      );
      params.addRule(RelativeLayout.RIGHT_OF, 12345);
      params.setMargins(16, 16, 16, 16);
      brightnessButton.setLayoutParams(params);
      brightnessButton.setOnClickListener(new BrightnessClickListener(this));
      overlayLayout.addView(brightnessButton);
    }
    
    /* State */
    ImageView stateButton = new ImageView(this);
    stateButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.state));
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
      64,
      64
    );
    params.addRule(RelativeLayout.LEFT_OF, 123456);
    params.setMargins(16, 16, 16, 0);
    stateButton.setLayoutParams(params);
    stateButton.setOnClickListener(new StateClickListener(this));
    overlayLayout.addView(stateButton);
    
    /* Quit */
    ImageView quitButton = new ImageView(this);
    quitButton.setId(123456);
    quitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.quitblack));
    params = new RelativeLayout.LayoutParams(
      RelativeLayout.LayoutParams.WRAP_CONTENT,
      RelativeLayout.LayoutParams.WRAP_CONTENT
    );
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.setMargins(16, 16, 16, 0);
    quitButton.setLayoutParams(params);
    quitButton.setOnClickListener(new QuitClickListener(this));
    overlayLayout.addView(quitButton);
    
    // The overlay starts hidden; toggleOverlay shows it and pauses the game.
    overlayLayout.setVisibility(RelativeLayout.GONE);
    rootLayout.addView(overlayLayout);
    
    /* The actual menu is a ListView */
    listView = new ListView(this);
    
    // ListActivity finds its list by android.R.id.list, so setListAdapter and the activity's list
    // handling act on this view.
    listView.setId(android.R.id.list);
    listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_bg_2));
    
    params = new RelativeLayout.LayoutParams(
      RelativeLayout.LayoutParams.FILL_PARENT,
      RelativeLayout.LayoutParams.FILL_PARENT
    );
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    params.setMargins(64, 16, 64, 16);
    rootLayout.addView(listView, params);
    listView.setVisibility(View.GONE);
    menuAdapter = new MenuAdapter(this);
    setListAdapter(menuAdapter);
    
		setContentView(rootLayout);
		// Set after setContentView, which gives the list ListActivity's own item click listener.
		listView.setOnItemClickListener(itemClickListener);
		
		if(!settings.isRatioOff()) {
		  applyRatio();
		}
		
		SurfaceHolder holder = emulatorView.getHolder();
    /* Keep the SDL surface at 320x224 */
    holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
    if(!settings.isRatioOff()) {
      // With ratio handling on, the surface buffer stays 320x224 and is scaled to whatever size
      // applyRatio gave the view.
      holder.setFixedSize(320, 224);
    }
    
    if(!settings.isTouchInputOff()) {
      touchController.setLayout(inputConfig.getLayout());
      touchController.setEnabled( !inputConfig.isDisabled() );
      inputView.bringToFront();
      inputView.setVisibility(View.VISIBLE);
      touchController.refresh();
      // ImageView alpha runs from 0 to 255, so 50 leaves the pad about 20 percent opaque over the
      // game.
      inputView.setAlpha(50);
      inputView.requestLayout();
      inputView.invalidate();
    }
	}
	
	
	@Override
	protected void onDestroy() {
		Log.d("NeoDroid", "onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// InputConfig gets each key first; a key it handles never reaches the back-key handling
		// below.
		if (inputConfig.onKey(keyCode, true)) {
			return true;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
      // Without touch input, the back key is swallowed and does nothing.
      if(settings.isTouchInputOff()) {
        return true;
      }
      return toggleOverlay(false);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Short-circuit: the superclass sees the release only when InputConfig did not handle it.
		return inputConfig.onKey(keyCode, false) || super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		Log.d("NeoDroid", "onPause()");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.d("NeoDroid", "onResume()");
		super.onResume();
	}
	
}
