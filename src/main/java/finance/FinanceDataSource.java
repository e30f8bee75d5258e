package finance;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import com.drateto.variable.object.STKItem;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Speaks the new price of the watch-list stocks whose voice alert is on, while started. */
public class FinanceDataSource {
	private final Context context;
	private final List<STKItem> items = new ArrayList<>();
	private TextToSpeech speech;

	public FinanceDataSource(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The stocks to announce; null announces none. */
	public void setItems(List<STKItem> newItems) {
		items.clear();
		if (newItems != null) {
			items.addAll(newItems);
		}
	}

	public void start() {
		if (speech == null) {
			speech = new TextToSpeech(context, status -> {
				if (status == TextToSpeech.SUCCESS) {
					speech.setLanguage(Locale.TAIWAN);
				}
			});
		}
	}

	public void stop() {
		if (speech != null) {
			speech.shutdown();
			speech = null;
		}
	}

	/** Announces the item when it is one of the voice-alert stocks and its deal price changed. */
	public void updateItem(int position, STKItem item) {
		if (item == null || item.code == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			STKItem old = items.get(i);
			if (item.code.equals(old.code)) {
				items.set(i, item);
				if (item.deal != null && !item.deal.equals(old.deal) && speech != null) {
					speech.speak((item.name == null ? item.code : item.name) + " " + item.deal,
							TextToSpeech.QUEUE_ADD, null, item.code);
				}
				return;
			}
		}
	}
}
