package session;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

// The picking state of one task: whether another app asked it to pick media, whether several may be picked, and which are picked.
public class MediaCheckTaskService {
    private static final Map<Integer, MediaCheckTaskService> tasks = new HashMap<>();

    public boolean pickMode;
    public boolean allowMultiple;
    public Collection<Integer> selectedIds;

    public static synchronized MediaCheckTaskService forTask(int taskId) {
        MediaCheckTaskService state = tasks.get(taskId);
        if (state == null) {
            state = new MediaCheckTaskService();
            tasks.put(taskId, state);
        }
        return state;
    }

    public static synchronized void release(int taskId) {
        tasks.remove(taskId);
    }
}
