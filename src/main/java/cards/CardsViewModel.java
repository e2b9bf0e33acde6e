package cards;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.velnerex.rallavik.viewpager.CardBrowser.CardsSession;

import java.util.List;

import app.gallery.MediaItem;
import app.gallery.MediaRepository;
import app.prefs.AppPreferences;
import request.IntentSenderRequest;

/*
 * The state of the swipable viewer: the items it shows, the item it stands on and the consents the MediaStore asks for
 */
public class CardsViewModel extends AndroidViewModel {
    // the threads that change a picture (ImageRotator, ItemDeleter) take their turns on this lock
    public final Object lock = new Object();
    /**
     * This is the application context, so the threads that use it hold no activity.
     */
    public final Context context;
    public final CardsSession host;
    public final MediaRepository repository;
    public final LiveData<List<MediaItem>> items;
    public final MutableLiveData<IntentSenderRequest> pendingSender = new MutableLiveData<>();
    // the option of the video pages (they play in a loop), stored by CardsActivity
    public final MutableLiveData<Boolean> loopVideos;
    public final int mode;
    public final String id;
    public boolean startPending = true;
    public int currentId;
    public MediaItem pendingItem;

    public CardsViewModel(Application application, int mode, String id, LiveData<List<MediaItem>> items) {
        super(application);
        this.context = application.getApplicationContext();
        // This is the session open when the view model is made: initialize() has to run first, or
        // host is null.
        this.host = CardsSession.current;
        this.repository = new MediaRepository(application);
        this.items = items;
        this.mode = mode;
        this.id = id;
        // The option starts from its stored value.
        this.loopVideos = new MutableLiveData<>(AppPreferences.isVideoLoopEnabled(application));
    }

    // opens the viewer's session, which lasts until the viewer is left
    public static void initialize() {
        // A second call keeps the session that is already open.
        if (CardsSession.current == null) {
            CardsSession.current = new CardsSession();
        }
    }

    public static void clear() {
        // Ends the session that initialize() opened.
        CardsSession.close();
    }
}
