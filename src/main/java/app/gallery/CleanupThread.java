package app.gallery;

public class CleanupThread extends Thread {
    public final MediaRepository repository;

    public CleanupThread(MediaRepository repository) {
        this.repository = repository;
    }

    @Override
    public void run() {
        this.repository.dao.deleteAll();
        this.repository.dao.prune();
        this.repository.dao.clearCache();
    }
}
