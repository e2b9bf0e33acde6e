package gallery;

import android.view.MenuItem;

import java.util.function.Consumer;

public final class ShowMenuItem implements Consumer {
    public static final ShowMenuItem INSTANCE = new ShowMenuItem();

    @Override
    public final void accept(Object obj) {
        ((MenuItem) obj).setVisible(true);
    }
}
