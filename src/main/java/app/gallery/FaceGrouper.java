package app.gallery;

import android.content.Context;

import com.velnerex.rallavik.Databaseroom.GalleryDatabase;
import com.velnerex.rallavik.Facerecognition.BackgroundWorkerFacerec;
import com.velnerex.rallavik.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

//Handles the logic for grouping similar face clusters together
public class FaceGrouper {

    public final FaceDao dao;
    public String unknownLabel;


    /**
     * The unknown label is read once here. New persons get this name, and merging prefers any
     * other name over it.
     */
    public FaceGrouper(Context context) {
        GalleryDatabase db = GalleryDatabase.getInstance(context);
        this.dao = db.faceDao();
        this.unknownLabel = context.getString(R.string.person_unknown);
    }

    /**
     * Status 0 means untried and 1 means success. A first failure gives 2, which the next* methods
     * retry. Any later failure gives 3, which they never pick again.
     */
    public static int statusCode(int tries, boolean succeeded) {
        if (succeeded) return 1;
        if (tries == 0) return 2;
        return 3;
    }

    public void setFaceRecognitionStatus(MediaItem item, boolean succeeded) {
        // Success is written without reading the stored count.
        int status = !succeeded ? statusCode(dao.getFaceRecognitionTries(item.id), succeeded) : 1;
        dao.setFaceRecognitionTries(item.id, status);
    }

    public void setObjectDetectionStatus(MediaItem item, boolean succeeded) {
        int status = !succeeded ? statusCode(dao.getObjectDetectionTries(item.id), succeeded) : 1;
        dao.setObjectDetectionTries(item.id, status);
    }

    public void setTextRecognitionStatus(MediaItem item, boolean succeeded) {
        int status = !succeeded ? statusCode(dao.getTextRecognitionTries(item.id), succeeded) : 1;
        dao.setTextRecognitionTries(item.id, status);
    }

    public void appendSearchText(int mediaId, String text) {
        String storedText = dao.getSearchText(mediaId);

        // With nothing stored, the text is kept as given. Otherwise it goes after the old text,
        // separated by a space.
        if (storedText != null) text = storedText + " " + text;

        IdNameEntry entry = new IdNameEntry(mediaId, text);
        dao.insertSearchText(entry);
    }


    public MediaItem nextForFaceRecognition() {
        // Untried items come first. Items that failed once are picked only when no untried item is
        // left.
        MediaItem item = dao.getNewestWithFaceRecognitionTries(0);
        return item != null ? item : dao.getNewestWithFaceRecognitionTries(2);
    }

    public MediaItem nextForObjectDetection() {
        MediaItem item = dao.getNewestWithObjectDetectionTries(0);
        if (item != null) return item;
        return dao.getNewestWithObjectDetectionTries(2);
    }

    public MediaItem nextForTextRecognition() {
        MediaItem item = dao.getNewestWithTextRecognitionTries(0);
        if (item != null) return item;
        return dao.getNewestWithTextRecognitionTries(2);
    }

    /**
     * Merges the outer candidates into a single cluster and hands the cluster id of the current face
     * to the noise or unconfirmed inner candidates and to the distance-matched candidates.
     */

    public void assignCluster(MediaFaceRecord currentFace, List<MediaFaceRecord> myCluster, List<MediaFaceRecord> innerCand, List<MediaFaceRecord> outerCand, List<BackgroundWorkerFacerec.Candidate> candidates){
        // Cluster id 1 is noise throughout. Without outer candidates nothing is merged, and only
        // the steps after this block run.
        boolean hasCluster = !outerCand.isEmpty();
        if(hasCluster){
            int mergeTarget;
            HashSet<Integer> uniqueSet = new HashSet<>();

            // The current face joins the group so that the loop below relabels and confirms it
            // too.
            if(!outerCand.contains(currentFace)){
                outerCand.add(0, currentFace);
            }

            for (MediaFaceRecord entity : outerCand) {
                // Only confirmed, non-noise ids count as existing clusters.
                if (!(entity.clusterId == 1 || entity.isGuess)) uniqueSet.add(entity.clusterId);
            }

            if (uniqueSet.isEmpty()) {
                //All images in this group are either noise or unconfirmed
                //Therefore, there is no clusterId there and a new label is created

                FolderEntry newLabel = new FolderEntry(0, unknownLabel);
                long clusterIdLong = dao.insertPerson(newLabel);
                // The row id returned by the insert becomes the new cluster id.
                mergeTarget = (int) clusterIdLong;
            } else {
                //If several confirmed clusters appear here, they are merged into one

                mergeTarget = pickMergedLabel(uniqueSet, myCluster, true);
            }
            //Update all entities of this group (including the current face) to have the mergeTarget ID
            for (MediaFaceRecord entity: outerCand){
                // Faces already confirmed in the target are not written again.
                if(!(entity.clusterId == mergeTarget && !entity.isGuess)){
                    entity.clusterId = mergeTarget;
                    entity.isGuess = false;
                    dao.updateFaceRecord(entity);
                }
            }
        }

        // This is read after the merge. When outer candidates existed, the current face is already
        // confirmed in a non-noise cluster, so no new person is created below.
        int clusterId = currentFace.clusterId;
        if(clusterId == 1 || currentFace.isGuess){
            //The current face is noise or unconfirmed, so we create a new cluster to assign it to
            FolderEntry newLabel = new FolderEntry(0, unknownLabel);
            long id = dao.insertPerson(newLabel);
            clusterId = (int) id;
            currentFace.clusterId = clusterId;
            currentFace.isGuess = false;
            dao.updateFaceRecord(currentFace);
        }
        //The current cluster is passed on to the inner candidates and then to the distance-matched candidates
        for (MediaFaceRecord entity : innerCand) {
            //Only noise or unconfirmed entries take over the cluster id
            if(entity.clusterId == 1 || entity.isGuess){
                entity.isGuess = false;
                entity.clusterId = clusterId;

                dao.updateFaceRecord(entity);
            }
        }
        for (BackgroundWorkerFacerec.Candidate candidate : candidates) {
            MediaFaceRecord entity = candidate.face;
            double oldDistance = entity.distance;
            //Noise, or a guess that is farther away than this candidate, is reassigned
            if((entity.isGuess && (oldDistance > candidate.distance)) || entity.clusterId == 1){
                // Such faces stay guesses. Confirmed faces are never touched here.
                entity.distance = candidate.distance;
                entity.isGuess = true;
                entity.clusterId = clusterId;
                dao.updateFaceRecord(entity);
            }
        }
    }

    /**
     * Picks one label from uniqueSet and merges the others into it. Without forceMerge, labels
     * confirmed in myCluster are removed first, which changes the caller's set. Returns 1 when
     * nothing is left.
     */
    public final int pickMergedLabel(HashSet<Integer> uniqueSet, List<MediaFaceRecord> myCluster, boolean forceMerge) {
        if(!forceMerge){
            //Labels that are already confirmed within my cluster are not merged
            for(MediaFaceRecord entity : myCluster){
                if(uniqueSet.contains(entity.clusterId)){
                    if(!entity.isGuess) uniqueSet.remove(entity.clusterId);
                }
            }
        }

        ArrayList<Integer> convertedList = new ArrayList<>(uniqueSet);
        int mergeTarget;
        if(convertedList.isEmpty()){
            mergeTarget = 1;
        } else{
            //Prefer a label that is not the unknown one
            mergeTarget = convertedList.get(0);
            // A single label needs no merge, and myCluster is left as is.
            if(convertedList.size() > 1){
                for(int i=0; i<convertedList.size(); i++){
                    String label = dao.getPersonName(convertedList.get(i));
                    if(!label.equals(unknownLabel)){
                        mergeTarget = convertedList.get(i);
                        break;
                    }
                }
                for(Integer key : convertedList){
                    //If the key is not equal to the label we are transferring to, make the swap
                    if(key != mergeTarget){
                        // Faces are moved before the old person row is deleted.
                        dao.moveFacesToPerson(key, mergeTarget);
                        //Then delete the rank here. Noise is never part of the set
                        dao.deletePerson(key);
                    }
                }
                // Keeps the in-memory records of myCluster in step with the moved rows.
                for(MediaFaceRecord entity: myCluster){
                    if(uniqueSet.contains(entity.clusterId)){
                        entity.clusterId = mergeTarget;
                    }
                }
            }
        }
        return mergeTarget;
    }

    //Assigns the current face a cluster from its neighbours, or relabels the unconfirmed outer neighbours
    public void assignFromNeighbors(MediaFaceRecord currentFaceObj, List<MediaFaceRecord> myCluster, List<BackgroundWorkerFacerec.Candidate> outerCand,  List<BackgroundWorkerFacerec.Candidate> innerCand){
        HashSet<Integer> uniqueSet = new HashSet<>();
        int newLabel = 1;
        boolean isApproved = false;
        int apprLabel = 0;
        boolean shouldAssign = false;

        //This will either leave us with a clusterLabels Set or an approved label
        for (BackgroundWorkerFacerec.Candidate candidate : outerCand) {
            MediaFaceRecord e = candidate.face;
            if ((!e.isGuess)) {
                //The label of the other entry is approved
                apprLabel = e.clusterId;
                isApproved = true;
                break;
            }
            else {
                int innerLabel = e.clusterId;
                if (innerLabel != 1) uniqueSet.add(innerLabel);
            }
        }
        if(!isApproved) {
            // Without a confirmed outer neighbour, a confirmed inner one decides alone.
            for (BackgroundWorkerFacerec.Candidate candidate : innerCand) {
                MediaFaceRecord e = candidate.face;
                if ((!e.isGuess)) {
                    //The label of the other entry is approved
                    newLabel = e.clusterId;
                    shouldAssign = true;
                    break;
                }
            }
        }


        if(!isApproved && shouldAssign){
            // The current face only becomes a guess, and the outer neighbours are left unchanged.
            currentFaceObj.clusterId = newLabel;
            currentFaceObj.isGuess = true;
            dao.updateFaceRecord(currentFaceObj);
            return;
        }
        else{
            if(isApproved){
                //A confirmed outer neighbour hands on its label
                newLabel = apprLabel;
            }
            else if(!uniqueSet.isEmpty()){
                // This may shrink uniqueSet, which also limits which labels are moved below.
                newLabel = pickMergedLabel(uniqueSet, myCluster, false);
            }
            else{
                //The noise clusterId is ALWAYS = 1
                newLabel = 1;
            }


            //Only relabel when there are at least minSize unconfirmed outer neighbours
            int minSize = 3;
            LinkedList<BackgroundWorkerFacerec.Candidate> remAssignments = new LinkedList<>();
            for (BackgroundWorkerFacerec.Candidate candidate : outerCand) {
                MediaFaceRecord e = candidate.face;
                if(e.isGuess){
                    remAssignments.add(candidate);
                }
            }

            // With too few guesses nothing is written, not even the current face.
            if(remAssignments.size() < minSize){
                return;
            }

            //If there is no label yet, we need to create one
            if(newLabel == 1){
                FolderEntry lbl = new FolderEntry(0, unknownLabel);
                long id = dao.insertPerson(lbl);
                newLabel = (int) id;
            }

            for (BackgroundWorkerFacerec.Candidate candidate : remAssignments) {
                MediaFaceRecord e = candidate.face;
                int label = e.clusterId;

                //If the entity is already this ID OR it is confirmed, leave it
                if(label == newLabel || !e.isGuess) continue;

                //Only noise or labels that are part of the merged set are moved
                if(label != 1 && !uniqueSet.contains(label)) continue;

                e.clusterId = newLabel;
                // A face is confirmed only when the label came from a confirmed neighbour and the
                // face belongs to the current face's media item.
                e.isGuess = !isApproved || !(e.mediaId == currentFaceObj.mediaId);
                // Every relabelled face gets the same distance, which assignCluster compares new
                // candidates against.
                e.distance = 0.48;
                dao.updateFaceRecord(e);

            }
        }
    }

}
