/*
 * Wraps the gallery database's DAO and query source to insert media and run combined text and
 * place searches. Inserts write the album first, then the media row, then a computation row with
 * every counter at zero. loadMedia builds one MediatorLiveData fed by a full-text search stream
 * and a stream of items inside the bounding box of the first geocoded address. Each update from
 * either source re-merges both lists by date. The merged LiveData and both match lists are shared
 * fields, created on the first loadMedia call and reused after that.
 */
package app.gallery;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.velnerex.rallavik.ContentActivity;
import com.velnerex.rallavik.Databaseroom.GalleryDatabase;
import com.velnerex.rallavik.SettingsActivity;

import java.util.LinkedList;
import java.util.List;

import cards.AnalyticsUtils;

public class MediaRepository {

    public final MediaDao dao;
    public final MediaViewModelSource viewModelSource;

    /**
     * Created by the first loadMedia call; every later call returns this same object, whatever
     * place or flags it passes.
     */
    public MediatorLiveData<List<MediaItem>> resultLiveData;

    /**
     * Latest emission of the text search and of the area search; each update replaces its list,
     * and mergeByDate reads both.
     */
    public List<MediaItem> searchMatches, placeMatches;

    public MediaRepository(Context context) {
        GalleryDatabase db = GalleryDatabase.getInstance(context);
        dao = db.mediaDao();
        viewModelSource = db.mediaSource();
    }

    /**
     * Fills in a display name when none is set, then writes the album, the media row and a zeroed
     * computation row keyed by the id that dao.insert returns.
     */
    public void insert(MediaItem item) {
        if (item.displayName == null) {
            item.displayName = "Unreadable File Name";
        }
        dao.insertAlbum(new StringPair(item.bucketId, item.bucketName));
        // The long row id is narrowed to int, so ids above Integer.MAX_VALUE would wrap.
        int id = (int) dao.insert(item);
        dao.insertComputation(new Computation(id, 0, 0, 0, 0, 0, 0, 0));
    }

    /**
     * synchronized serialises concurrent insertAll calls on this repository; every item's album is
     * written before any media row.
     */
    public synchronized void insertAll(List<MediaItem> elements) {
        for (MediaItem item : elements) {
            dao.insertAlbum(new StringPair(item.bucketId, item.bucketName));
        }
        LinkedList<Computation> computations = new LinkedList<>();
        // One status per element in order; for three items where the second already exists, e.g.
        // [12, -1, 13], computations are built for 12 and 13 only.
        List<Long> status = dao.insertAll(elements);
        for (Long id : status) {
            // -1 marks a row that was ignored as already present
            if (id != -1) {
                computations.add(new Computation(id.intValue(), 0, 0, 0, 0, 0, 0, 0));
            }
        }
        // Still called when no row was new, with an empty list.
        dao.insertComputations(computations);
    }

    /**
     * The arguments only take effect on the first call, while resultLiveData is still null. With
     * blockingOnMainThread the geocoder lookup runs on the calling thread; otherwise it runs on a
     * new thread and the area source is added through the main looper, since
     * MediatorLiveData.addSource must run on the main thread.
     */
    public LiveData<List<MediaItem>> loadMedia(final Context context, final String place, boolean blockingOnMainThread, boolean startsWith) {
        if (resultLiveData == null) {
            resultLiveData = new MediatorLiveData<List<MediaItem>>();
            searchMatches = new LinkedList<>();
            placeMatches = new LinkedList<>();

            // The text source is attached at once, so results can arrive before the place lookup
            // ends; until then placeMatches is empty and the merge yields the text matches alone.
            resultLiveData.addSource(queryMedia(place,startsWith), new Observer<List<MediaItem>>() {
                    @Override
                    public void onChanged(List<MediaItem> entities) {
                        searchMatches = entities;
                        // Compare the dates of the newest images of searchMatches and placeMatches
                        resultLiveData.setValue(mergeByDate());
                    }
            });


            if (blockingOnMainThread) { // resolves the place on the calling thread
                List<Address> addressList = AnalyticsUtils.findAddresses(context, place);
                // When no address is found, no area source is added and the result holds text
                // matches only.
                if(!addressList.isEmpty()){
                    // The four box values go, in order, to observeItemsInArea's min latitude, min
                    // longitude, max latitude and max longitude parameters.
                    List<Float> coordinates = AnalyticsUtils.getBoundingBox((float)addressList.get(0).getLatitude(), (float)addressList.get(0).getLongitude(),AnalyticsUtils.getExtent(addressList.get(0)));
                    resultLiveData.addSource(viewModelSource.observeItemsInArea(coordinates.get(0), coordinates.get(1), coordinates.get(2), coordinates.get(3)), new Observer<List<MediaItem>>() {
                        @Override
                        public void onChanged(List<MediaItem> entities) {
                            placeMatches = entities;
                            // Compare the dates of the newest images of searchMatches and placeMatches
                            resultLiveData.setValue(mergeByDate());
                        }
                    });
                }
            } else {
                new Thread(new Runnable() { // this thread aims to resolve place-name to coordinates
                    @Override
                    public void run() {
                        List<Address> addressList = AnalyticsUtils.findAddresses(context, place);
                        if(!addressList.isEmpty()){
                            final List<Float> coordinates = AnalyticsUtils.getBoundingBox((float)addressList.get(0).getLatitude(), (float)addressList.get(0).getLongitude(),AnalyticsUtils.getExtent(addressList.get(0)));
                            // Posts to the main looper because addSource and the setValue calls it
                            // triggers must run on the main thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    resultLiveData.addSource(viewModelSource.observeItemsInArea(coordinates.get(0), coordinates.get(1), coordinates.get(2), coordinates.get(3)), new Observer<List<MediaItem>>() {
                                        @Override
                                        public void onChanged(List<MediaItem> entities) {
                                            placeMatches = entities;
                                            // Compare the dates of the newest images of searchMatches and placeMatches
                                            resultLiveData.setValue(mergeByDate());
                                        }
                                    });
                                }
                            });
                        }
                    }
                }).start();
            }
        }
        return resultLiveData;
    }

    /**
     * Builds a LIKE pattern and a full-text MATCH pattern from the same text. Example: "new-york"
     * with startsWith false gives like %new-york% and match *"new:york"*; with startsWith true,
     * new-york% and "new:york"*.
     */
    public LiveData<List<MediaItem>> queryMedia(String place, boolean startsWith){
        String criteriaSpecial=place.replace("\"","");//entferne doppelte Anführungszeichen
        String criteriaFts=criteriaSpecial;
        // Both hyphens and underscores become colons in the MATCH phrase, while the LIKE pattern
        // keeps the original characters.
        if (criteriaSpecial.contains("-")||criteriaSpecial.contains("_")){
            // quoted phrase for the full-text match
            criteriaFts="\""+criteriaSpecial.replace("-",":").replace("_",":")+"\"";
        }
        String criteriaLike, criteriaMatch;
        if (startsWith){
            criteriaLike = criteriaSpecial+"%";
            criteriaMatch = criteriaFts+"*";
        } else {
            criteriaLike = "%"+criteriaSpecial+"%";
            criteriaMatch = "*"+criteriaFts+"*";
        }
        // The setting is read on every call and picks which search query backs the result.
        if (SettingsActivity.isSearchForeignLangEnabled(ContentActivity.appContext)){
            return viewModelSource.observeSearchResultsWithForeignLabels(criteriaMatch,criteriaLike);
        } else {
            return viewModelSource.observeSearchResults(criteriaMatch, criteriaLike);
        }
    }

    /**
     * Merges two newest-first lists into one newest-first list. An exhausted list reads as
     * Long.MIN_VALUE, so the other list's items win, and the loop stops once both are used.
     * Example: search dates [5, 3] and place dates [4, 3], where the two 3s share an id, give [s5,
     * p4, s3].
     */
    private List mergeByDate() {
        List<MediaItem> mergedGroups = new LinkedList<>();
        long searchDate;
        long placeDate;
        int i=0,j=0;
        for (int r=0;r<(searchMatches.size()+placeMatches.size());r++){//Endlosschleife ist ausgeschlosen, wenn beide Listen nur endlich viele Werte enthalten
            if(i<searchMatches.size()) searchDate=searchMatches.get(i).date;
            else searchDate=Long.MIN_VALUE;
            if(j<placeMatches.size()) placeDate=placeMatches.get(j).date;
            else placeDate=Long.MIN_VALUE;
            if(searchDate==Long.MIN_VALUE && placeDate==Long.MIN_VALUE) break;
            // both lists come newest first, so the newer item goes first
            if (searchDate>placeDate){
                mergedGroups.add(searchMatches.get(i));
            } else if (searchDate<placeDate){
                mergedGroups.add(placeMatches.get(j));
                j++;
                // continue skips the shared i++, so the same search item is compared again in the
                // next round.
                continue;
                //Workaround: Items haben das gleiche Datum, wobei das in searchMatches aber auch in placeMatches steht
            } else if (searchDate==placeDate) {//searchDate=placeDate, searchDate<placeDate und searchDate>placeDate sind die einzigen Möglichkeiten
                // On equal dates, different ids keep both items with the place item first; equal
                // ids keep a single copy, so an item found by both searches appears once.
                if (placeMatches.get(j).id!=searchMatches.get(i).id) mergedGroups.add(placeMatches.get(j));
                //doppelte Sackgassen vermeiden
                mergedGroups.add(searchMatches.get(i));
                j++;
            }
            i++;
        }
        return mergedGroups;
    }
}
