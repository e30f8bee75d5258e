package feedback;

import android.content.Context;
import android.media.AudioManager;

/** The system's click sound, played to confirm a tap. */
public class ClickFeedback {
	private final Context context;

	public ClickFeedback(Context context) {
		this.context = context;
	}

	public void play() {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audio != null) {
			audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
		}
	}
}
