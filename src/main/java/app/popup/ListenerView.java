/*
 * View base that exposes a subclass-built `contentView` through `getView`. It also holds one
 * static `SearchCallback`, shared by every instance and replaced by `setListener`.
 */
package app.popup;

import android.content.Context;
import android.view.View;

import com.drateto.variable.object.SearchCallback;

public abstract class ListenerView extends View {
    protected View contentView;

    protected ListenerView(Context context) {
        super(context);
    }

    public View getView() {
        return contentView;
    }

    private static SearchCallback listener;

    public static void setListener(SearchCallback listener) {
        ListenerView.listener = listener;
    }
}
