package gallery;

import android.app.Application;

import androidx.lifecycle.c0_2;
import androidx.lifecycle.d0_2;

public class GalleryViewModelFactory extends d0_2.d_2 {
    public final Application application;
    public final String folderName;
    public final int mode;

    public  GalleryViewModelFactory(Application app, int mode, String folderName) {
        this.application = app;
        this.folderName = folderName;
        this.mode = mode;
    }

    @Override
    public <T extends c0_2> T a(Class<T> modelClass) {
        if(modelClass == GalleryViewModel.class) {
            T viewModel = (T) new GalleryViewModel(this.application, this.mode, folderName);
            return viewModel;
        }
        return null;
    }
}
