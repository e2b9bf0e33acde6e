package gallery;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class GalleryViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    public final Application application;
    public final String folderName;
    public final int mode;

    public  GalleryViewModelFactory(Application app, int mode, String folderName) {
        this.application = app;
        this.folderName = folderName;
        this.mode = mode;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if(modelClass == GalleryViewModel.class) {
            return (T) new GalleryViewModel(this.application, this.mode, folderName);
        }
        return null;
    }
}
