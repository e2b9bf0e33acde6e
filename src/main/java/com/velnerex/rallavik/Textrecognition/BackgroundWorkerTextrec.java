/*
 * A WorkManager worker that takes the pictures still waiting for text recognition from FaceGrouper
 * one at a time, runs ML Kit's Latin recognizer on each and appends the words to its search text.
 * Running time is kept in AppPreferences across runs, so while the total is under 5 minutes each
 * run stops when the total reaches it and schedules a replacement run; once everything is read the
 * stored time becomes 300000 and a flag is stored. scheduleWork enqueues the single unique work
 * "WorkID_Textrecognition", replacing it or keeping an existing one.
 */
package com.velnerex.rallavik.Textrecognition;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.velnerex.rallavik.SettingsActivity;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import app.gallery.FaceGrouper;
import app.gallery.MediaItem;
import app.prefs.AppPreferences;
import util.ErrorCache;

// Reads the text in the pictures into their search text (table_fuzzy), picture by picture (textrecognitionTries),
// like object detection: in runs of at most 5 minutes while its total running time is under 5 minutes.
public class BackgroundWorkerTextrec extends Worker {
    /**
     * Consecutive failures in this run; a success resets it, and the loop stops at the sixth.
     */
    public int failureCount = 0;
    public BackgroundWorkerTextrec(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Context context = getApplicationContext();
        AppPreferences.init(context);
        SettingsActivity.initPreferences(context);
        FaceGrouper faceGrouper = new FaceGrouper(context);
        // Backdating the start by the stored time makes the elapsed time include earlier runs:
        // with 120000 stored, this run stops after 180000 ms more.
        long recognitionStartMillis = System.currentTimeMillis() - AppPreferences.getTextrecTime(context);
        // Once the stored time reaches 300000 the run has no time limit and ends only on the other
        // conditions.
        boolean isLimitedTime = AppPreferences.getTextrecTime(context) < 300000; //5Minuten
        lastRunTime = System.currentTimeMillis();
        // Nothing to read: the run succeeds without opening a recognizer.
        if (faceGrouper.nextForTextRecognition() == null) {
            return Result.success();
        }

        int counter = 0;
        TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        MediaItem currentMedia;
        while (true) {
            if (isLimitedTime) {
                if (System.currentTimeMillis() - recognitionStartMillis >= 300000) { //5Minuten
                    break;
                }
            }
            if (isStopped()) {
                break;
            }
            if (!SettingsActivity.isTextRecognitionEnabled(context)) break;
            if (failureCount > 5) break;
            counter++;
            // Every 30th picture the elapsed total is stored, so the time survives a run that is
            // killed.
            if (counter % 30 == 0 && isLimitedTime) {
                AppPreferences.setTextrecTime(context, System.currentTimeMillis() - recognitionStartMillis);
            }
            currentMedia = faceGrouper.nextForTextRecognition();
            if (currentMedia == null) {
                break;
            }

            try {
                // Without a dot lastIndexOf gives -1 and the whole name is compared; other file
                // types are marked as done without result so they are not offered again.
                String extension = currentMedia.displayName.substring(currentMedia.displayName.lastIndexOf('.') + 1);
                if (!extension.toLowerCase().equals("png") && !extension.toLowerCase().equals("jpg") && !extension.toLowerCase().equals("jpeg") && !extension.toLowerCase().equals("dng")) {
                    faceGrouper.setTextRecognitionStatus(currentMedia, false);
                    continue;
                }
                // Tasks.await blocks this worker thread until ML Kit has processed the picture
                // read from its content URI.
                Text text = Tasks.await(recognizer.process(InputImage.fromFilePath(context, currentMedia.getContentUri())));
                // the lines of the text become one line of search text
                String words = text.getText().replaceAll("\\s+", " ").trim();
                if (!words.isEmpty()) {
                    faceGrouper.appendSearchText(currentMedia.id, words);
                }
                faceGrouper.setTextRecognitionStatus(currentMedia, true);
                failureCount = 0;
            } catch (Exception e) {
                ErrorCache.logCaughtExceptionStatic(e);
                // A failed picture is marked too, so the next call to nextForTextRecognition moves
                // on to another item.
                faceGrouper.setTextRecognitionStatus(currentMedia, false);
                failureCount++;
            }
        }
        // The recognizer is closed on every way out of the loop, as each exit is a break.
        recognizer.close();

        boolean textWorkDone = faceGrouper.nextForTextRecognition() == null;
        if (textWorkDone) {
            synchronized (AppPreferences.class) {
                AppPreferences.init(context);
                AppPreferences.preferences.edit().putBoolean("d28hn2ibn2hgm129hn5zum43textzsuc", true).apply();
            }
        }

        AppPreferences.setTextrecTime(context, System.currentTimeMillis() - recognitionStartMillis);
        if (SettingsActivity.isTextRecognitionEnabled(context)) {
            if (textWorkDone) {
                // Setting exactly 300000 ends the time limit for later runs, and as scheduleWork
                // asks for a charger only above 300000, it needs none.
                AppPreferences.setTextrecTime(context, 300000);
                return Result.success();
            } else if (isLimitedTime && !isStopped()) {
                // the next run replaces this one: a keeping request is skipped while this one is still RUNNING
                scheduleWork(context, true);
                return Result.success();
            } else {
                // Retry uses the linear backoff of 10 seconds set in scheduleWork.
                return Result.retry();
            }
        } else {
            return Result.failure();
        }
    }

    /**
     * Set when a run starts; it lives only as long as the process, so in a new process it is 0 and
     * the 5-minute gap below is always met.
     */
    public static long lastRunTime = 0L;
    public static void scheduleWork(Context context, boolean replace) {
        if (!SettingsActivity.isTextRecognitionEnabled(context)) {
            return;
        }
        boolean requiresCharging = false;
        if (SettingsActivity.isRequiresCharging(context)) {
            // Charging is required only after the limited budget is used up and the user's setting
            // asks for it.
            if (AppPreferences.getTextrecTime(context) > 300000) { //5Min
                requiresCharging = true;
            }
        }
        Constraints constraints = new Constraints.Builder()
                .setRequiresCharging(requiresCharging)
                .setRequiresDeviceIdle(false)
                .setRequiresBatteryNotLow(true)
                .setRequiresStorageNotLow(true)
                .build();

        boolean isRunning = false;
        try {
            // Blocks until WorkManager answers; only the first entry of the unique work is checked
            // for RUNNING.
            List<WorkInfo> list = WorkManager.getInstance(context).getWorkInfosForUniqueWork("WorkID_Textrecognition").get();
            if (!list.isEmpty()) {
                isRunning = list.get(0).getState().equals(WorkInfo.State.RUNNING);
            }
        } catch (ExecutionException | InterruptedException e) {
            ErrorCache.logCaughtExceptionStatic(e);
        }

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BackgroundWorkerTextrec.class)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS)
                .build();

        // REPLACE is used by a finishing run for its successor; otherwise KEEP adds work only if
        // none is running and no run started in the last 5 minutes.
        if (replace) {
            WorkManager.getInstance(context).beginUniqueWork("WorkID_Textrecognition", ExistingWorkPolicy.REPLACE, request).enqueue();
        }
        else if (!isRunning && System.currentTimeMillis() - lastRunTime > (5L * 60L * 1000L)) {
            WorkManager.getInstance(context).beginUniqueWork("WorkID_Textrecognition", ExistingWorkPolicy.KEEP, request).enqueue();
        }
    }
}
