package drag;

import android.view.View;

/** A view that drags start from; told where the dragged view was dropped. */
public interface DragSource {
	void onDropCompleted(View target, boolean success);
}
