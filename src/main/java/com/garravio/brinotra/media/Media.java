/*
 * Wraps MediaPlayer.create for the bundled shake sound; each call returns a new player, which the
 * caller must release.
 */
package com.garravio.brinotra.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.garravio.brinotra.R;

/** The sounds the app plays itself. */
public class Media {

	/** A player for the shake sound that a web page's shake game plays on each shake. */
	public MediaPlayer createLocalMp3(Context context) {
		return MediaPlayer.create(context, R.raw.shake_sound_male);
	}
}
