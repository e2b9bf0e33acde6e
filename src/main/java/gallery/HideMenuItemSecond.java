package gallery;

import android.view.MenuItem;

import java.util.function.Consumer;

public final class HideMenuItemSecond implements Consumer {
    public static final HideMenuItemSecond INSTANCE = new HideMenuItemSecond();

    @Override
    public final void accept(Object obj) {
        ((MenuItem) obj).setVisible(false);
    }
}
