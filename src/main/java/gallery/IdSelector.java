package gallery;

import java.util.function.ToIntFunction;

import app.gallery.MediaItem;

public final class IdSelector implements ToIntFunction {
    public static final IdSelector INSTANCE = new IdSelector();

    @Override
    public final int applyAsInt(Object m) {
        return ((MediaItem) m).id;
    }
}
