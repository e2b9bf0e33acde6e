package gallery;

import android.view.MenuItem;

import java.util.function.Consumer;

public final class HideMenuItemFirst implements Consumer {
    public static final HideMenuItemFirst INSTANCE = new HideMenuItemFirst();

    @Override
    public final void accept(Object obj) {
        ((MenuItem) obj).setVisible(false);
    }
}
