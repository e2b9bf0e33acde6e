/*
 * Runs on-device object detection over the gallery as a background WorkManager job and stores one
 * box per detected label for each image. doWork first re-imports the label groups when the device
 * language differs from the saved one, then builds a detector from those groups and pulls images
 * one at a time from FaceGrouper until none remain, a stop condition hits or a time budget runs
 * out. Detection time is stored in AppPreferences and shared across runs: it caps runs below five
 * minutes in total, and scheduleWork reads it to decide whether charging is required. scheduleWork
 * enqueues the job under one unique name, and doWork calls it to chain the next limited run.
 */
package com.velnerex.rallavik.Objectdetection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.gallery.ImageRequestBuilder;
import app.gallery.FaceGrouper;
import app.gallery.DetectedObject;
import app.gallery.Group;
import app.gallery.MediaItem;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnerex.rallavik.R;
import com.velnerex.rallavik.SettingsActivity;

import app.prefs.AppPreferences;

import util.ErrorCache;

import util.PathUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import imaging.BitmapScaler;
import imaging.GlideApp;

/**
 * A new worker is built for each run, so failureCount starts at zero every time; the loop uses it
 * to stop after repeated per-image errors.
 */
public class BackgroundWorkerObjectDetection extends Worker {
    public int failureCount = 0;
    public BackgroundWorkerObjectDetection(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Context context = getApplicationContext();
        AppPreferences.init(context);
        SettingsActivity.initPreferences(context);
        FaceGrouper faceGrouper = new FaceGrouper(context);
        // Backdating the start by the stored time makes elapsed time add up across runs: with
        // 120000 stored, this run may use only 180000 ms more before the 300000 ms cap at the loop
        // head.
        long detectionStartMillis = System.currentTimeMillis() - AppPreferences.getDetectionTime(context);
        boolean isLimitedTime = AppPreferences.getDetectionTime(context) < 300000; //5Minuten
        AppPreferences.setDetectionRunning(context,true);
        // scheduleWork compares against this run's start time and skips a keeping enqueue within
        // five minutes of it.
        lastRunTime = System.currentTimeMillis();
        // When nothing is waiting for detection, the running flag is cleared and the run ends
        // without loading labels or the model.
        if(faceGrouper.nextForObjectDetection() == null) {
            AppPreferences.setDetectionRunning(context,false);
            return Result.success();
        }
        String language = Locale.getDefault().getLanguage();
        String savedLanguage;
        // The saved language is read under the same lock that guards the completion flag at the
        // end of the run; "." is the default, and it is also the value written back after a failed
        // import, so either way a later run tries the import again.
        synchronized (AppPreferences.class) {
            AppPreferences.init(context);
            savedLanguage = AppPreferences.preferences.getString("asdfekjgfklnshugwqmsdaiGE", ".");
        }
        // labels are imported again whenever the device language changes
        if (!language.equals(savedLanguage)) {
            AssetPackManager manager = AssetPackManagerFactory.getInstance(context);
            List<String> names = Collections.singletonList("assetpackdetect");
            // fetch is only requested here, and getPackLocation below returns null until the pack
            // is on the device; that case returns retry, so WorkManager runs the job again after
            // backoff.
            manager.fetch(names);

            AssetPackLocation assetPack = manager.getPackLocation("assetpackdetect");
            if(assetPack == null) {
                AppPreferences.setLanguage(context, ".");
                AppPreferences.setDetectionRunning(context,false);
                return Result.retry();
            }
            String assetPackPath = assetPack.assetsPath();

            String labelFileName = context.getString(R.string.label_file);
            String labelIndexFileName = context.getString(R.string.label_index_file);
            String labelFilePath = PathUtil.join(assetPackPath, labelFileName);
            File labelFile = new File(labelFilePath);

            String labelIndexFilePath = PathUtil.join(assetPackPath, labelIndexFileName);
            File labelIndexFile = new File(labelIndexFilePath);

            if (labelFile.isFile() && labelIndexFile.isFile()) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(labelFile)));
                     BufferedReader readerIndex = new BufferedReader(new InputStreamReader(new FileInputStream(labelIndexFile)))) {
                    String line;
                    String lineEn;
                    String[] lineSplit;
                    String[] lineEnSplit;
                    int i = 0;
                    // Both files are read line by line in step and reading stops at the end of the
                    // shorter one; each line number becomes the group index i.
                    while ((line = reader.readLine()) != null && (lineEn = readerIndex.readLine()) != null) {
                        lineSplit = line.split(",");
                        lineEnSplit = lineEn.split(",");
                        // Up to five comma-separated fields are taken from each line and missing
                        // ones become empty strings, so "cat,pet" gives "cat", "pet", "", "", "".
                        // split always returns at least one element, so index 0 exists even for an
                        // empty line.
                        Group group = new Group(i, lineSplit[0], lineSplit.length >= 2 ? lineSplit[1] : "", lineSplit.length >= 3 ? lineSplit[2] : "", lineSplit.length >= 4 ? lineSplit[3] : "", lineSplit.length >= 5 ? lineSplit[4] : "", lineEnSplit[0], lineEnSplit.length >= 2 ? lineEnSplit[1] : "", lineEnSplit.length >= 3 ? lineEnSplit[2] : "", lineEnSplit.length >= 4 ? lineEnSplit[3] : "", lineEnSplit.length >= 5 ? lineEnSplit[4] : "");
                        faceGrouper.dao.insertGroup(group);
                        i++;
                    }
                    // The language is stored only after every line is inserted, so an import that
                    // stops early is tried again on the next run.
                    AppPreferences.setLanguage(context, Locale.getDefault().getLanguage());
                } catch (IOException e) {
                    ErrorCache.logCaughtExceptionStatic(e);
                    AppPreferences.setLanguage(context, ".");
                    AppPreferences.setDetectionRunning(context,false);
                    return Result.failure();
                } catch (Exception e) {
                    // Any other exception is only logged: the language stays unsaved and the run
                    // goes on to detection with whatever groups exist.
                    ErrorCache.logCaughtExceptionStatic(e);
                }
            }
        }

        int counter = 0;

        ObjectDetector objectDetector = null;
        try {
            // The 300 given here is the same size each bitmap is scaled to below and that boxes
            // are scaled back from.
            objectDetector = ObjectDetector.create(context, faceGrouper.dao.getAllGroups(), 300, false);
            // Without an interpreter the loop is skipped, but the run still goes through the
            // completion check and cleanup below.
            if (objectDetector.interpreter != null) {
                MediaItem currentMedia;
                while (true) {
                    if(isLimitedTime) {
                        if (System.currentTimeMillis() - detectionStartMillis >= 300000) { //5Minuten
                            break;
                        }
                    }
                    if (isStopped()) {
                        break;
                    }
                    if(!SettingsActivity.isObjectDetectionEnabled(context)) break;
                    // failureCount is reset only when an image stores detections, so six errors
                    // with no such image in between end the loop.
                    if(failureCount > 5) break;
                    // The analytics event is sent once per limited run, on the first pass before
                    // counter is raised.
                    if (isLimitedTime && counter == 0) {
                        Bundle params = new Bundle();
                        FirebaseAnalytics.getInstance(context).logEvent("detection_Started", params);
                    }
                    counter++;
                    // Elapsed time is saved every 30 images, so a run that is killed keeps most of
                    // its spent budget.
                    if (counter % 30 == 0 && isLimitedTime) {
                        AppPreferences.setDetectionTime(context, System.currentTimeMillis() - detectionStartMillis);

                    }
                    currentMedia = faceGrouper.nextForObjectDetection();
                    if(currentMedia == null) {
                        break;
                    }

                    try {
                        // With no dot, lastIndexOf gives -1 and the whole name is used;
                        // "IMG_1.JPG" gives "JPG", which the lowercase checks accept.
                        String extension = currentMedia.displayName.substring(currentMedia.displayName.lastIndexOf('.')+1);
                        if(!extension.toLowerCase().equals("png") && !extension.toLowerCase().equals("jpg") && !extension.toLowerCase().equals("jpeg") && !extension.toLowerCase().equals("dng")) {
                            // Unsupported files are still marked, with false, so
                            // nextForObjectDetection can move past them.
                            faceGrouper.setObjectDetectionStatus(currentMedia, false);
                            continue;
                        }
                        Bitmap bitmap;
                        final int sizeMax;
                        try {
                            Uri uri = currentMedia.getContentUri();

                            ImageRequestBuilder requestBuilder = GlideApp.with(context).asBitmap();
                            requestBuilder.load(uri);
                            FutureTarget<Bitmap> future = requestBuilder.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter()).submit();
                            // get blocks this worker thread until Glide has decoded the image;
                            // sizeMax keeps its longer side for mapping boxes back to image
                            // pixels.
                            Bitmap unprocessedBitmap = future.get();
                            sizeMax = Math.max(unprocessedBitmap.getWidth(), unprocessedBitmap.getHeight());
                            bitmap = BitmapScaler.scale(unprocessedBitmap, 300, 300);
                            // the scaled copy is used from here on: the loaded bitmap goes back to Glide
                            GlideApp.with(context).clear(future);
                        } catch (ExecutionException e) {
                            // A load failure marks the image without raising failureCount, so
                            // unreadable files alone do not end the loop.
                            ErrorCache.logCaughtExceptionStatic(e);
                            faceGrouper.setObjectDetectionStatus(currentMedia, false);
                            continue;
                        }
                        List<ObjectDetector.Detection> detectionResults = objectDetector.detect(bitmap);
                        List<ObjectDetector.Detection> filteredDetectionResults = new LinkedList<>();
                        // keep only the largest box per label
                        for(ObjectDetector.Detection detectionResult : detectionResults) {
                            // Only detections above 0.3 confidence are kept.
                            if(detectionResult.confidence > 0.3) {
                                boolean add = true;
                                // For each kept detection the list is scanned for the same label:
                                // a smaller stored box is removed and replaced, otherwise the new
                                // one is dropped. For two boxes of one label, 10x10 then 20x20,
                                // area 100 is below 400, so only the 20x20 box stays.
                                for(int u = filteredDetectionResults.size() -1; u >= 0; u--) {
                                    ObjectDetector.Detection result = filteredDetectionResults.get(u);
                                    if(detectionResult.label == result.label) {
                                        if(result.getBoundingBox().height() * result.getBoundingBox().width() < detectionResult.getBoundingBox().height() * detectionResult.getBoundingBox().width()) {
                                            filteredDetectionResults.remove(u);
                                            add = true;
                                            break;
                                        }
                                        else {
                                            add = false;
                                        }
                                    }
                                }
                                if(add)
                                    filteredDetectionResults.add(detectionResult);
                            }
                        }
                        if(!filteredDetectionResults.isEmpty()) {
                            LinkedList<DetectedObject> detectedObjects = new LinkedList<>();
                            for (ObjectDetector.Detection detectionResult : filteredDetectionResults) {
                                RectF rect = detectionResult.getBoundingBox();
                                // Boxes come out in the 300-pixel space and are scaled by the
                                // longer image side: with sizeMax 1200 the factor is 4, so a left
                                // edge of 30 becomes 120.
                                float pixelScale = (float) sizeMax / (float) 300;
                                detectionResult.scaledBox = new RectF(rect.left * pixelScale, rect.top * pixelScale, rect.right * pixelScale, rect.bottom * pixelScale);
                                detectedObjects.add(new DetectedObject(currentMedia.id, detectionResult.label, Math.round(detectionResult.scaledBox.left), Math.round(detectionResult.scaledBox.top), Math.round(detectionResult.scaledBox.width()), Math.round(detectionResult.scaledBox.height())));
                            }
                            faceGrouper.dao.insertDetections(detectedObjects);
                            failureCount = 0;
                        }
                        // Images are marked done even when no detection passed the filter.
                        faceGrouper.setObjectDetectionStatus(currentMedia, true);
                    } catch (Exception e) {
                        ErrorCache.logCaughtExceptionStatic(e);
                        faceGrouper.setObjectDetectionStatus(currentMedia, false);
                        failureCount++;
                    }
                }
            }
        } catch (Exception e) {
            ErrorCache.logCaughtExceptionStatic(e);
        }
        // Completion is checked again after the loop, so even a run that ended by error or stop
        // sets the stored flag when nothing is left.
        boolean detectionDone = faceGrouper.nextForObjectDetection() == null;
        if(detectionDone) {
            synchronized (AppPreferences.class) {
                AppPreferences.init(context);
                AppPreferences.preferences.edit().putBoolean("sdm2ktgn2msk2k29gk12objectsuc", true).apply();
            }
        }
        // The interpreter and its delegate are closed here once the loop is over.
        if (objectDetector != null) {
            if (objectDetector.interpreter != null) objectDetector.interpreter.close();
            if (objectDetector.nnApiDelegate != null) objectDetector.nnApiDelegate.close();
        }

        AppPreferences.setDetectionRunning(context,false);
        // Total elapsed time, including earlier runs, is stored for the next run's budget and for
        // the charging check in scheduleWork.
        AppPreferences.setDetectionTime(context,System.currentTimeMillis() - detectionStartMillis);
        if(SettingsActivity.isObjectDetectionEnabled(context)) {
            if (detectionDone) {
                // Setting exactly 300000 makes later runs unlimited; since scheduleWork requires
                // more than 300000, this value alone does not require charging.
                AppPreferences.setDetectionTime(context, 300000);
                return Result.success();
            }
            else if (isLimitedTime && !isStopped()) {
                // the next run replaces this one: a keeping request is skipped while this one is still RUNNING
                scheduleWork(context, true);
                return Result.success();
            } else {
                // Unfinished unlimited runs and stopped runs return retry, so WorkManager reruns
                // them after the linear 10 s backoff.
                return Result.retry();
            }
        }
        else {
            // With detection turned off the run ends as failure and is not retried.
            return Result.failure();
        }
    }

    /**
     * Held in a static field, so it is shared across workers in the process and is 0 after a
     * process start, which lets the first keeping enqueue pass the five-minute gate.
     */
    public static long lastRunTime = 0L;
    /**
     * replace is true only when called from a finished limited run; other calls enqueue with KEEP,
     * which leaves an existing pending or running request as it is.
     */
    public static void scheduleWork(Context context, boolean replace) {
        if (!SettingsActivity.isObjectDetectionEnabled(context)) {
            return;
        }
        boolean requiresCharging = false;
        boolean requiresDeviceIdle = false;
        boolean isRequiresCharging = SettingsActivity.isRequiresCharging(context);
        if (isRequiresCharging) {
            // Charging is required only when the detection time stored so far is above five
            // minutes and the setting asks for it.
            if (AppPreferences.getDetectionTime(context) > 300000) { //5Min
                requiresCharging = true;
            }
        }
        Constraints constraints = new Constraints.Builder()
                .setRequiresCharging(requiresCharging)
                .setRequiresDeviceIdle(requiresDeviceIdle)
                .setRequiresBatteryNotLow(true)
                .setRequiresStorageNotLow(true)
                .build();

        boolean isRunning = false;

        try {
            // Only the first WorkInfo of the unique work is checked; a failed query is logged and
            // leaves isRunning false.
            List<WorkInfo> list = WorkManager.getInstance(context).getWorkInfosForUniqueWork("WorkID_Objectdetection").get();
            if (!list.isEmpty()) {
                WorkInfo workInfo = list.get(0);
                isRunning = workInfo.getState().equals(WorkInfo.State.RUNNING);
            }
        } catch (ExecutionException | IndexOutOfBoundsException | InterruptedException e) {
            ErrorCache.logCaughtExceptionStatic(e);
        }

        OneTimeWorkRequest.Builder workerBuilder = new OneTimeWorkRequest.Builder(BackgroundWorkerObjectDetection.class);
        workerBuilder.setConstraints(constraints);
        OneTimeWorkRequest workRequest = workerBuilder.setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS).build();

        if (replace) {
            WorkManager.getInstance(context).beginUniqueWork("WorkID_Objectdetection", ExistingWorkPolicy.REPLACE, workRequest).enqueue();
        }
        else if (!isRunning && System.currentTimeMillis() - lastRunTime > (5L * 60L * 1000L)) {
            WorkManager.getInstance(context).beginUniqueWork("WorkID_Objectdetection", ExistingWorkPolicy.KEEP, workRequest).enqueue();
        }
    }
}
