/*
 * A stateless function shared through INSTANCE that turns a media marker into a Label. The Label
 * holds the media id, the latitude and longitude narrowed to float, and a fixed 1.
 */
package photomap;

import app.gallery.Label;
import app.gallery.MediaMarker;

import java.util.function.Function;

public final class PhotoToMarkerMapper implements Function<MediaMarker, Label> {
    public static final PhotoToMarkerMapper INSTANCE = new PhotoToMarkerMapper();
    @Override
    public final Label apply(MediaMarker marker) {
        return new Label(marker.media.id, (float)marker.getPosition().latitude, (float)marker.getPosition().longitude, 1);
    }
}
