package fr.jalnovik.neodroid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Carries the core's messages to the UI thread; arg1 is the message type, 1 sets the title.
 */
public class MessageHandler extends Handler {
	
	private final SDLActivity activity;
	
	public MessageHandler(SDLActivity activity) {
		// Bound to the main looper, so messages sent from the core's thread run on the UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Other message types are ignored.
		if (msg.arg1 == 1) {
			activity.setTitle((String) msg.obj);
		}
	}
	
}
