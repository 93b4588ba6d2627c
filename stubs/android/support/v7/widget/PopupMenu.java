// Stand-in for the Android Support Library's PopupMenu: the framework PopupMenu (its
// OnMenuItemClickListener comes with it).
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class PopupMenu extends android.widget.PopupMenu {

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
