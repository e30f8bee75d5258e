package drag;

import android.view.View;

/** Runs the drag of a view from its source. */
public interface DragController {
	void startDrag(View view, DragSource source, Object dragInfo, int dragAction);
}
