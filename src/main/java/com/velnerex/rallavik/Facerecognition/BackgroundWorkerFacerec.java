/*
 * Runs face detection and clustering over gallery media as a WorkManager job. scheduleWork
 * enqueues one unique work named WorkID_Facerecognition when the face recognition settings allow
 * it. doWork then takes items one at a time from FaceGrouper, detects faces with BitmapScaler and
 * stores them through the dao. It uses findNeighbors and computeMatchLimit to decide whether each
 * face is assigned from its neighbours or triggers a cluster assignment. The stored face
 * recognition time acts as a running budget: below 300000 ms a run stops when the total reaches it
 * and requeues itself; after that, runs have no time cap and may require charging.
 */
package com.velnerex.rallavik.Facerecognition;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnerex.rallavik.SettingsActivity;

import app.prefs.AppPreferences;

import app.gallery.FaceGrouper;
import app.gallery.FolderEntry;
import app.gallery.MediaFaceRecord;
import app.gallery.MediaItem;

import detection.BitmapScaler;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class BackgroundWorkerFacerec extends Worker {

    /**
     * Counts failed items since the last item whose detection returned a list; the loop in doWork
     * stops once it exceeds 5. Being an instance field, it starts at 0 for every worker instance.
     */
    public int failureCount = 0;
    /**
     * Time of the last enqueue from scheduleWork. It is static, so it is shared by every call in
     * the same process and starts at 0 in a new process.
     */
    public static long lastRunMillis = 0;

    public BackgroundWorkerFacerec(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * With shouldReplace true, any existing work of this name is replaced at once. With false,
     * work is only enqueued when none is running and more than 300000 ms have passed since the
     * last enqueue in this process; KEEP then leaves an already pending request in place.
     */
    public static void scheduleWork(Context ctx, boolean shouldReplace) {

        if (SettingsActivity.isFaceRecPermissionGranted(ctx) && SettingsActivity.isFaceRecognitionEnabled(ctx) && !AppPreferences.isFacerecPaused(ctx)) {


            // Charging is required only when the setting is on and the stored run time is strictly
            // above 300000 ms. At exactly 300000, which doWork stores after a complete pass, no
            // charging is needed.
            boolean requiresCharging = SettingsActivity.isRequiresCharging(ctx) && AppPreferences.getFacerecTime(ctx) > 300000;
            boolean isRunning = false;

// setting up Background Work Request
            Constraints constraints = new Constraints.Builder()
                    .setRequiresCharging(requiresCharging)
                    .setRequiresDeviceIdle(false)
                    .setRequiresBatteryNotLow(true)
                    .setRequiresStorageNotLow(true)
                    .build();

            try {
                // Only the first work info of the unique name is checked, and only the RUNNING
                // state counts as running.
                isRunning = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("WorkID_Facerecognition").get().get(0).getState().equals(WorkInfo.State.RUNNING);
            } catch (ExecutionException | InterruptedException | IndexOutOfBoundsException e) {
                // without any work info the work counts as not running
            }
            // When doWork returns retry, the next attempt is delayed linearly in steps of 10000
            // ms.
            OneTimeWorkRequest backgroundWorkerRequest = new OneTimeWorkRequest.Builder(BackgroundWorkerFacerec.class)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS)
                    .setConstraints(constraints)
                    .build();

            if (shouldReplace) {
// get a reference to the work manager
                WorkManager.getInstance(ctx)
                        .beginUniqueWork("WorkID_Facerecognition", ExistingWorkPolicy.REPLACE, backgroundWorkerRequest)
                        .enqueue();
                lastRunMillis = System.currentTimeMillis();
            } else if (!isRunning && System.currentTimeMillis() - lastRunMillis > 300000) {
                WorkManager.getInstance(ctx)
                        .beginUniqueWork("WorkID_Facerecognition", ExistingWorkPolicy.KEEP, backgroundWorkerRequest)
                        .enqueue();
                lastRunMillis = System.currentTimeMillis();
            }


        }
    }

    public class Candidate implements Comparable<Object> {
        public MediaFaceRecord face;
        public double distance;

        public Candidate(MediaFaceRecord face, double distance) {
            this.face = face;
            this.distance = distance;
        }

        @Override
        public int compareTo(Object o) {
            return (int) Math.round((this.distance - ((Candidate) o).distance) * 100000);
        }
    }

    public class MatchSet {
        public LinkedList<Candidate> closeMatches;
        public LinkedList<Candidate> looseMatches;

        public MatchSet(LinkedList<Candidate> closeMatches, LinkedList<Candidate> looseMatches) {
            this.closeMatches = closeMatches;
            this.looseMatches = looseMatches;
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        // Locking on the class object lets only one doWork in the process run at a time.
        synchronized (BackgroundWorkerFacerec.class) {
            // On Android a lower value means higher priority, so -6 is above the default of 0.
            Process.setThreadPriority(-6);
            AppPreferences.init(getApplicationContext());
            SettingsActivity.initPreferences(getApplicationContext());


            AppPreferences.setFacerecRunning(getApplicationContext(), true);

            FaceGrouper faceGrouper = new FaceGrouper(getApplicationContext());

            // A queue with nothing left ends the run as success before any detector or database
            // setup.
            if (faceGrouper.nextForFaceRecognition() == null) {
                AppPreferences.setFacerecRunning(getApplicationContext(), false);
                return Result.success();
            }
            // Backdating the start by the stored time makes later elapsed values cumulative across
            // runs. For example, with 120000 stored, a run that works 180000 ms more sees an
            // elapsed value of 300000.
            long startMillis = System.currentTimeMillis() - AppPreferences.getFacerecTime(getApplicationContext());

            // The run is time-limited only while the cumulative budget is below 300000 ms.
            boolean isLimitedTime = AppPreferences.getFacerecTime(getApplicationContext()) < 300_000;

            // Makes sure an entry with 1 as its first argument exists before any face is inserted
            // with clusterId 1.
            faceGrouper.dao.insertPerson(new FolderEntry(1, "dklqiufkqo191ukfl1ms"));
            BitmapScaler bitmapScaler = new BitmapScaler(getApplicationContext());

            // When face recognition is not allowed, control goes straight to the cleanup at the
            // end, which returns failure.
            if (SettingsActivity.isFaceRecPermissionGranted(getApplicationContext()) && SettingsActivity.isFaceRecognitionEnabled(getApplicationContext()) && !AppPreferences.isFacerecPaused(getApplicationContext())) {


            if (!isLimitedTime || (System.currentTimeMillis() - startMillis) < 300000) {
                if (bitmapScaler.isReady()) {

                    if (!isStopped()) {
                        if (SettingsActivity.isFaceRecPermissionGranted(getApplicationContext()) && SettingsActivity.isFaceRecognitionEnabled(getApplicationContext()) && !AppPreferences.isFacerecPaused(getApplicationContext()) && failureCount <= 5) {

                            int i = 0;

                            // Loaded once per run and kept in memory. New faces are appended so
                            // that later items are compared with them, and they are removed again
                            // if their item fails.
                            List<MediaFaceRecord> faceList = faceGrouper.dao.getAllFaces();

                            if (isLimitedTime) {

                                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getApplicationContext());
                                Bundle bundle = new Bundle();
                                // The start event is logged only for time-limited runs.
                                analytics.logEvent("facerecognition_Started", bundle);

                            }

                            // Every condition is checked again before each item, so pausing,
                            // disabling, stopping or exceeding 5 failures ends the loop after the
                            // current item.
                            while ((!isLimitedTime || (System.currentTimeMillis() - startMillis) < 300000) && bitmapScaler.isReady() && !isStopped() && SettingsActivity.isFaceRecPermissionGranted(getApplicationContext()) && SettingsActivity.isFaceRecognitionEnabled(getApplicationContext()) && !AppPreferences.isFacerecPaused(getApplicationContext()) && failureCount <= 5) {

                                i++;
                                if (isLimitedTime) {
                                    // Saving the elapsed time every 30 items keeps most of the
                                    // budget used if the process dies before the end of doWork.
                                    if (i % 30 == 0) {
                                        AppPreferences.setFacerecTime(getApplicationContext(), System.currentTimeMillis() - startMillis);
                                    }
                                }

                                MediaItem item = faceGrouper.nextForFaceRecognition();

                                if (item == null) {
                                    break;
                                }

                                // A name without a dot gives lastIndexOf -1 and so the whole name.
                                // For example, "IMG_1.JPG" gives "JPG", which matches "jpg" after
                                // lowercasing.
                                String extension = item.displayName.substring(item.displayName.lastIndexOf('.') + 1);
                                // only these image formats are analysed, everything else is marked as done
                                if (!extension.toLowerCase().equals("png") && !extension.toLowerCase().equals("jpg") && !extension.toLowerCase().equals("jpeg") && !extension.toLowerCase().equals("dng")) {
                                    faceGrouper.setFaceRecognitionStatus(item, false);
                                } else {
                                    // Stays null when detection throws or returns null. In both
                                    // cases the item is marked false further down without
                                    // resetting failureCount.
                                    LinkedList<MediaFaceRecord> faces = null;

                                    try {
                                        faces = bitmapScaler.detectFaces(item);
                                    } catch (ExecutionException | InterruptedException e) {
                                        failureCount += 1;
                                    }

                                    try {

                                        if (faces != null) {

                                            if (!faces.isEmpty()) {

                                                long insertId;

                                                // All faces of the item are inserted first, so each
                                                // has its key and is in faceList before any
                                                // neighbour search. This lets faces from the same
                                                // image find each other.
                                                for (MediaFaceRecord face : faces) {
                                                    face.clusterId = 1;
                                                    face.neighborCount = 0;
                                                    try {
                                                        insertId = faceGrouper.dao.insertFace(face);
                                                    } catch (SQLiteConstraintException e) {
                                                        // On a constraint failure, the entry with 1 as its
                                                        // first argument is inserted again and the insert is
                                                        // retried once. A second failure reaches the catch
                                                        // below.
                                                        faceGrouper.dao.insertPerson(new FolderEntry(1, "dklqiufkqo191ukfl1ms"));
                                                        insertId = faceGrouper.dao.insertFace(face);
                                                    }
                                                    // Narrows the row id returned by the insert to the
                                                    // int key used for matching below.
                                                    face.key = (int) insertId;
                                                    faceList.add(face);
                                                }

                                                for (MediaFaceRecord face : faces) {
                                                    // faceList already holds this face, so its own
                                                    // record normally appears in closeMatches at a
                                                    // distance close to 0.
                                                    MatchSet matchSet = findNeighbors(face, faceList);
                                                    Iterator<Candidate> it = matchSet.closeMatches.iterator();

                                                    while (it.hasNext()) {

                                                        Candidate candidate = it.next();
                                                        MediaFaceRecord neighbor = candidate.face;

                                                        if (neighbor.key == face.key) {
                                                            // The face's own count is the size of its close
                                                            // list, which includes itself. Every other close
                                                            // neighbour gains one.
                                                            neighbor.neighborCount = matchSet.closeMatches.size();
                                                            faceGrouper.dao.updateFace(candidate.face);
                                                        } else {
                                                            neighbor.neighborCount += 1;
                                                            faceGrouper.dao.updateFace(neighbor);
                                                        }
                                                        int limit = computeMatchLimit(faceList, candidate.face);

                                                        // Other faces go to clustering only when their count
                                                        // reaches their limit exactly. For example, a face
                                                        // in a 65-member cluster whose count rises from 5 to
                                                        // 6 meets its limit of 6. The face itself goes to
                                                        // clustering when it meets its limit or has at least
                                                        // 6 neighbours; otherwise it is assigned from its
                                                        // neighbours.
                                                        if (candidate.face.neighborCount != limit && (candidate.face.key != face.key || candidate.face.neighborCount < 6)) {
                                                            if (face.key == candidate.face.key) {
                                                                faceGrouper.assignFromNeighbors(candidate.face, faceList, matchSet.closeMatches, matchSet.looseMatches);
                                                            }
                                                        } else {
                                                            LinkedList<MediaFaceRecord> facesNewMatchset = new LinkedList<>();
                                                            LinkedList<MediaFaceRecord> facesMatchset = new LinkedList<>();
                                                            MatchSet clusterSet = matchSet;
                                                            if (candidate.face.key != face.key)
                                                                clusterSet = findNeighbors(candidate.face, faceList);

                                                            Iterator<Candidate> partialIterator = clusterSet.closeMatches.iterator();

                                                            while (partialIterator.hasNext()) {

                                                                Candidate partialCandidate = partialIterator.next();

                                                                int partialLimit = computeMatchLimit(faceList, partialCandidate.face);

                                                                // Splits the close matches into faces that have
                                                                // reached their own limit and faces still below it.
                                                                // Both groups are passed to assignCluster.
                                                                if (partialCandidate.face.neighborCount >= partialLimit) {
                                                                    facesMatchset.add(partialCandidate.face);
                                                                } else {
                                                                    facesNewMatchset.add(partialCandidate.face);
                                                                }
                                                            }
                                                            faceGrouper.assignCluster(candidate.face, faceList, facesNewMatchset, facesMatchset, clusterSet.looseMatches);
                                                        }
                                                    }

                                                }
                                            }
                                        }

                                        if (faces == null) {
                                            faceGrouper.setFaceRecognitionStatus(item, false);

                                        } else {
                                            // Any non-null list, including an empty one, counts as
                                            // a success and resets the failure counter.
                                            failureCount = 0;

                                            faceGrouper.setFaceRecognitionStatus(item, true);

                                        }


                                    } catch (Exception e) {

                                        failureCount += 1;
                                        faceGrouper.setFaceRecognitionStatus(item, false);

                                        // Rolls back this item's faces from the database and from
                                        // the in-memory list, so that later items are not matched
                                        // against them.
                                        if (faces != null) {
                                            for (MediaFaceRecord face : faces) {
                                                faceGrouper.dao.deleteFace(face);
                                                faceList.remove(face);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }

            // Evaluated before onDestroy, because it needs the scaler's readiness.
            boolean recognitionDone = faceGrouper.nextForFaceRecognition() == null && bitmapScaler.isReady();
            bitmapScaler.onDestroy();
            // Stores the cumulative value, so the next run continues the budget from here.
            AppPreferences.setFacerecTime(getApplicationContext(),  System.currentTimeMillis() - startMillis);
            AppPreferences.setFacerecRunning(getApplicationContext(), false);

            // Turning the feature off or pausing it gives failure, so WorkManager does not retry.
            if (!SettingsActivity.isFaceRecPermissionGranted(getApplicationContext()) || !SettingsActivity.isFaceRecognitionEnabled(getApplicationContext()) || AppPreferences.isFacerecPaused(getApplicationContext()))
                return Result.failure();

            if (recognitionDone) {
                // Setting exactly 300000 makes later runs unlimited in time and, per scheduleWork,
                // does not require charging.
                AppPreferences.setFacerecTime(getApplicationContext(), 300000);
                return Result.success();
            } else if (isLimitedTime && !isStopped()) {
                // this work is still running, so only a replacing request queues the next run
                scheduleWork(getApplicationContext(), true);
                return Result.success();
            } else {
                // Covers unlimited runs that stopped early and stopped limited runs. These are
                // retried with the linear 10000 ms backoff.
                return Result.retry();
            }

            }

            // Reached only when the permission or settings check before the main loop fails.
            bitmapScaler.onDestroy();
            AppPreferences.setFacerecRunning(getApplicationContext(), false);
            return Result.failure();
        }
    }

    /**
     * Counts the faces in faceList that share the candidate's clusterId and turns that count into
     * a threshold between 6 and 15.
     */
    public final int computeMatchLimit(List<MediaFaceRecord> faces, MediaFaceRecord candidate) {
        int clusterCount = 0;
        for (MediaFaceRecord face : faces)
            if (face.clusterId == candidate.clusterId)
                clusterCount++;
        int limit = 6;
        clusterCount -= 60;
        // Integer division truncates toward zero. For example, 100 members give 6 + 40 / 10 = 10;
        // 65 members give 6 + 0 = 6; 30 members give 6 - 3 = 3, raised to 6; 250 members give 25,
        // capped at 15.
        limit += (clusterCount / 10);
        limit = Math.min(limit, 15);
        limit = Math.max(6, limit);
        return limit;

    }

    /**
     * Each face in the list is compared with testFace, including testFace itself when present.
     * Close matches are at a distance of at most 0.22, loose matches above that and at most 0.38,
     * and everything farther is dropped.
     */
    public final MatchSet findNeighbors(MediaFaceRecord testFace, List<MediaFaceRecord> faces) {
        LinkedList<Candidate> closeFaces = new LinkedList<>();
        LinkedList<Candidate> moderateFaces = new LinkedList<>();
        for (MediaFaceRecord face : faces) {

            // A face with a missing embedding keeps the distance 1, so it ends up in neither list.
            double distance = 1;

            // cosine distance of the two 512-float embeddings
            if (face.embedding != null && testFace.embedding != null) {
                // ByteBuffer.wrap reads in big-endian order by default. Stepping 4 bytes up to
                // 2048 reads 512 floats by absolute index.
                ByteBuffer testEmbedding = ByteBuffer.wrap(testFace.embedding);

                ByteBuffer faceEmbedding = ByteBuffer.wrap(face.embedding);

                float dot = 0f;
                float testNorm = 0f;
                float faceNorm = 0f;
                for (int i = 0; i < 2048; i += 4) {

                    float testValue = testEmbedding.getFloat(i);
                    float faceValue = faceEmbedding.getFloat(i);
                    dot += testValue * faceValue;
                    testNorm += testValue * testValue;
                    faceNorm += faceValue * faceValue;
                    // A float sum that overflows becomes Infinity, which this test catches. The
                    // exception reaches the catch in doWork, which rolls back the item.
                    if (dot > Float.MAX_VALUE || testNorm > Float.MAX_VALUE || faceNorm > Float.MAX_VALUE)
                        throw new IllegalArgumentException();
                }
                // The absolute value makes opposite vectors count as identical. If a norm is zero,
                // the result is NaN, and both comparisons below are false.
                double similarity = Math.abs(dot / (Math.sqrt(faceNorm) * Math.sqrt(testNorm)));
                distance = 1 - similarity;
            }

            if (distance <= 0.22) {
                closeFaces.add(new Candidate(face, distance));
            } else if (distance <= 0.38) {
                moderateFaces.add(new Candidate(face, distance));
            }
        }
        return new MatchSet(closeFaces, moderateFaces);
    }
}
