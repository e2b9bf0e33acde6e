/*
 * Shared stateless function that returns a media item's id as a primitive int.
 */
package gallery;

import java.util.function.ToIntFunction;

import app.gallery.MediaItem;

public final class IdSelector implements ToIntFunction<MediaItem> {
    public static final IdSelector INSTANCE = new IdSelector();

    @Override
    public final int applyAsInt(MediaItem item) {
        return item.id;
    }
}
