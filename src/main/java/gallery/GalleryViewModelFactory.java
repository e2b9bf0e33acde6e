/*
 * Builds GalleryViewModel instances from the application, mode and id given to the factory, so
 * each instance gets the sources for that view; a request for any other class returns null.
 */
package gallery;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class GalleryViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    public final Application application;
    public final String id;
    public final int mode;

    public  GalleryViewModelFactory(Application app, int mode, String id) {
        this.application = app;
        this.id = id;
        this.mode = mode;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if(modelClass == GalleryViewModel.class) {
            return (T) new GalleryViewModel(this.application, this.mode, id);
        }
        return null;
    }
}
