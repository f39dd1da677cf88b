// Working replacement for the support library's popup menu (shrunk name az), on
// android.widget.PopupMenu, which it keeps in the field mPopup.
package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class az {
    private final PopupMenu mPopup;

    public az(Context context, View anchor) {
        mPopup = new PopupMenu(context, anchor);
    }

    public MenuInflater b() {
        return mPopup.getMenuInflater();
    }

    public Menu a() {
        return mPopup.getMenu();
    }

    public void a(final b listener) {
        mPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return listener.a(item);
            }
        });
    }

    public void c() {
        mPopup.show();
    }

    public interface b {
        boolean a(MenuItem item);
    }
}
