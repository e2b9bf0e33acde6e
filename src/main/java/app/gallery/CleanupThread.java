/*
 * Off the calling thread, asks the repository's DAO to delete all faces, then all persons, then
 * reset face-recognition tries.
 */
package app.gallery;

public class CleanupThread extends Thread {
    public final MediaRepository repository;

    public CleanupThread(MediaRepository repository) {
        this.repository = repository;
    }

    @Override
    public void run() {
        this.repository.dao.deleteAllFaces();
        this.repository.dao.deleteAllPersons();
        this.repository.dao.resetFaceRecognitionTries();
    }
}
