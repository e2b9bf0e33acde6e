package cards;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.gallery.MediaItem;

import java.util.List;

public class InfoViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    public final Application application;
    public final String title;
    public final int pageId;
    public final LiveData<List<MediaItem>> items;

    public InfoViewModelFactory(Application application, int pageId, String title, LiveData<List<MediaItem>> items) {
        this.application = application;
        this.title = title;
        this.pageId = pageId;
        this.items = items;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return modelClass == CardsViewModel.class ? (T) new CardsViewModel(application, pageId, title, items) : null;
    }
}
