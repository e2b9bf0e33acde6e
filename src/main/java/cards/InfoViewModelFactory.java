/*
 * Lets a ViewModelProvider build a CardsViewModel with an application, mode, id and item list,
 * which the no-argument default factory cannot supply.
 */
package cards;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.gallery.MediaItem;

import java.util.List;

public class InfoViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    public final Application application;
    public final String id;
    public final int mode;
    public final LiveData<List<MediaItem>> items;

    public InfoViewModelFactory(Application application, int mode, String id, LiveData<List<MediaItem>> items) {
        this.application = application;
        this.id = id;
        this.mode = mode;
        this.items = items;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Any class other than CardsViewModel yields null; the unchecked cast holds because the
        // class was just compared.
        return modelClass == CardsViewModel.class ? (T) new CardsViewModel(application, mode, id, items) : null;
    }
}
