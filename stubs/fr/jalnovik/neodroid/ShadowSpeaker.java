package fr.jalnovik.neodroid;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the speaker: Robolectric's AudioTrack shadow answers 0 to 16-bit writes, so a
 * writer waiting for room would wait forever; this one takes every short it is given.
 */
@Implements(AudioTrack.class)
public class ShadowSpeaker extends ShadowAudioTrack {
	
	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
		// Reports every short as written; none is played.
		return sizeInShorts;
	}
	
}
