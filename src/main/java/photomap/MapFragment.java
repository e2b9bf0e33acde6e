/*
 * Shows media markers on a Google map and groups nearby ones into clusters, each drawn from photo
 * thumbnails. When the map is ready, a ClusterManager takes the map's click and camera-idle
 * events. It is seeded with the view model's current items and then kept in step by observing the
 * view model's inserted, removed and changed lists. Unless the view was restored from saved state,
 * the camera is fitted to the first non-empty batch of markers. Tapping a cluster rewrites the
 * stored labels from that cluster's items on a background thread and opens the photo browser. On
 * resume, if maps are not both allowed and enabled, the fragment swaps itself for the photo grid.
 */
package photomap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.gallery.MediaMarker;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.velnerex.rallavik.R;
import com.velnerex.rallavik.SettingsActivity;
import com.velnerex.rallavik.viewpager.Detectionsbrowser.ActivityFotobrowserDetections;
import imaging.GlideApp;
import app.prefs.AppPreferences;
import base.HostActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the map-ready callback and as the cluster manager's listener for item, cluster and
 * info-window clicks.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, ClusterManager.OnClusterItemClickListener<MediaMarker>,
        ClusterManager.OnClusterClickListener<MediaMarker>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MediaMarker>,
        ClusterManager.OnClusterInfoWindowClickListener<MediaMarker> {

    /**
     * Set by the first onMapReady for a view and cleared in onDestroyView. While it is null, a
     * view still needs its map, which is what onResume and onMapReady test.
     */
    GoogleMap map;

    /**
     * Created in onMapReady. The renderer's constructor and the three observers read it, so none
     * of them may be set up before the map is ready.
     */
    private ClusterManager<MediaMarker> clusterManager;
    /**
     * Scoped to this fragment rather than to its view, so its items list outlives a destroyed view
     * and seeds the next view's map.
     */
    private PhotosViewModel viewModel;
    /**
     * Pixel sizes for thumbnail loads, computed in onCreateView from 50 dp and 25 dp; iconSizeFor
     * chooses between them.
     */
    private int largeIconSize;
    private int smallIconSize;

    /**
     * Requests the map again if the view lost it. It then either logs a screen view or replaces
     * this fragment with the photo grid.
     */
    @Override
    public void onResume() {
        super.onResume();
        // After onDestroyView clears map, a new view needs its own getMapAsync. onViewCreated asks
        // too, and onMapReady's null check keeps the second callback from setting everything up
        // twice.
        if(map == null) {
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        }
        getActivity().invalidateOptionsMenu();
        if(AppPreferences.isMapAllowed(getContext()) && SettingsActivity.isMapEnabled(getContext())) {
            // The screen_view event is sent only when analytics is also enabled in the
            // preferences.
            if (AppPreferences.isAnalyticsEnabled(getContext())) {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "tab_map");
                bundle.putString("screen_class", "tab_map");
                FirebaseAnalytics.getInstance(getContext()).logEvent("screen_view", bundle);
            }
        } else{
            // The grid takes this fragment's place in the parent's R.id.fragment container, so it
            // occupies the tab from now on.
            FragmentManager fragmentManager = getParentFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment, new PhotoGridFragment());
            fragmentTransaction.commit();
        }
    }

    /**
     * Static, so it holds the value from the most recently created view. The renderer's Glide
     * callbacks read it to size markers.
     */
    private static int markerSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(PhotosViewModel.class);
        // getDimension returns pixels as a float, and the cast truncates any fraction.
        markerSize = (int) getResources().getDimension(R.dimen.drawable_size);
        // With saved state the automatic camera fit is skipped from the start.
        boundsApplied = savedInstanceState != null;
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        // Converts 50 dp to pixels with integer division: at 480 dpi, 50 * 480 / 160 = 150 px, and
        // the small size below becomes 75 px.
        largeIconSize = 50 * getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        smallIconSize = 25 * getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        return view;
    }

    /**
     * True once the camera has been fitted to markers, or from the start when the view was
     * restored.
     */
    private boolean boundsApplied;

    /**
     * Runs its setup only while a view exists and only for the first map per view. This way
     * repeated getMapAsync callbacks add no second cluster manager or observer set.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        if(getView() != null) {
            if(this.map == null) {
                this.map = map;
                int padding;
                try {
                    // When the host has no action bar, the NullPointerException is caught and the
                    // padding starts at 0.
                    padding = ((HostActivity)getActivity()).getSupportActionBar().getHeight();
                } catch (NullPointerException e) {
                    padding = 0;
                }
                Context context = getContext();
                // The bottom padding also covers the system navigation bar, if the device has one
                int resourceIdBottom = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceIdBottom > 0) {
                    padding += context.getResources().getDimensionPixelSize(resourceIdBottom);
                }
                // Only bottom padding is set, so controls and the camera fit stay above the summed
                // heights, e.g. 168 + 144 = 312 px.
                this.map.setPadding(0,0,0, padding);

                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                clusterManager = new ClusterManager<>(getContext(), this.map);
                // The view-based algorithm is given the display's pixel width and height to size
                // the area it clusters.
                clusterManager.setAlgorithm(new NonHierarchicalViewBasedAlgorithm<MediaMarker>(displaymetrics.widthPixels, displaymetrics.heightPixels));
                clusterManager.setRenderer(new MapClusterRenderer());
                // The cluster manager takes the map's info-window, camera-idle and marker events,
                // reclusters when the camera stops, and passes clicks to the listeners set below.
                this.map.setOnInfoWindowClickListener(clusterManager);
                this.map.setOnCameraIdleListener(clusterManager);
                this.map.setOnMarkerClickListener(clusterManager);
                clusterManager.setOnClusterItemClickListener(this);
                clusterManager.setOnClusterItemInfoWindowClickListener(this);
                clusterManager.setOnClusterClickListener(this);
                clusterManager.setOnClusterInfoWindowClickListener(this);
                // the markers of an earlier view of this map; the observers below bring only the changes since
                clusterManager.addItems(new ArrayList<>(viewModel.items));

                viewModel.insertedItems.observe(getViewLifecycleOwner(), new Observer<List<MediaMarker>>() {
                    @Override
                    public void onChanged(List<MediaMarker> items) {
                        if (items != null && !items.isEmpty()) {
                            if (!boundsApplied) {
                                // Fit the camera once to the area covered by the first markers (again with the next ones if the map could not move yet)
                                LatLngBounds.Builder builder = LatLngBounds.builder();
                                for (ClusterItem item : items) {
                                    builder.include(item.getPosition());
                                }
                                LatLngBounds bounds = builder.build();
                                try {
                                    // Caps zoom at level 9, so a fit around one marker or a tight
                                    // group zooms in no further than that. CameraReadyListener
                                    // receives this fragment once the map has loaded.
                                    MapFragment.this.map.setMaxZoomPreference(9.0f);
                                    // newLatLngBounds with 100 px padding throws if the map cannot
                                    // fit the bounds yet. In that case boundsApplied stays false.
                                    MapFragment.this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                                    MapFragment.this.map.setOnMapLoadedCallback(new CameraReadyListener(MapFragment.this));
                                    boundsApplied = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Undoes the cap set just before, so a failed fit leaves zoom
                                    // unlimited.
                                    MapFragment.this.map.resetMinMaxZoomPreference();
                                }
                            }
                            // Items are added on every non-empty batch, including the one that
                            // moved the camera, and cluster() redraws after each batch.
                            clusterManager.addItems(items);
                            clusterManager.cluster();
                        }
                    }
                });
                viewModel.removedItems.observe(getViewLifecycleOwner(), new Observer<List<MediaMarker>>() {
                    @Override
                    public void onChanged(List<MediaMarker> items) {
                        if (items != null && !items.isEmpty()) {
                            // The list holds the very objects taken out of the view model's items,
                            // the same ones added here earlier by seeding or by insertion.
                            clusterManager.removeItems(items);
                            clusterManager.cluster();
                        }
                    }
                });
                viewModel.changedItems.observe(getViewLifecycleOwner(), new Observer<List<MediaMarker>>() {
                    @Override
                    public void onChanged(List<MediaMarker> items) {
                        if (items != null && !items.isEmpty()) {
                            for (MediaMarker item : items) {
                                // The view model has already written the new media.count into each
                                // object. Because the renderer keys its Glide loads on that count,
                                // the update reloads the thumbnail.
                                clusterManager.updateItem(item);
                            }
                            clusterManager.cluster();
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks for the map each time a view is created; onMapReady ignores the call when the map is
     * already set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing map lets the next view's onMapReady build a new cluster manager. The old
        // observers end with the old view lifecycle owner.
        this.map = null;
    }

    @Override
    public void onClusterItemInfoWindowClick(MediaMarker item) {
    }

    @Override
    public boolean onClusterClick(Cluster cluster) {
        // the cluster's photos carry the map marker and open as the map items (mode 7)
        new Thread(new MarkerUpdateTask(viewModel, cluster.getItems())).start();
        // MarkerUpdateTask runs on its own thread, and the browser starts without waiting for it.
        // Returning false leaves the click unconsumed, so the cluster manager's default handling
        // still runs.
        startActivity(new Intent(getContext(), ActivityFotobrowserDetections.class).putExtra("mode", 7));
        return false;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster cluster) {
    }

    @Override
    public boolean onClusterItemClick(MediaMarker item) {
        // Returning false leaves single-item marker clicks to the default handling.
        return false;
    }

    // Icons for fewer than four photos use the large size, collages of four the small one
    private static int iconSizeFor(MapFragment instance, int size) {
        // size is a count of photos: 1 to 3 gives the large size and 4 the small one; item icons
        // always pass 1.
        return (size < 4) ? instance.largeIconSize : instance.smallIconSize;
    }

    /**
     * Every marker is created hidden and is shown only after Glide has delivered its thumbnails
     * and an icon has been built. The super call reads map and clusterManager, so both must be set
     * before construction.
     */
    public class MapClusterRenderer extends DefaultClusterRenderer<MediaMarker> {

        /**
         * Shared by all item markers. Its single content view is swapped for each icon, so it is
         * locked around setContentView and makeIcon.
         */
        private final IconGenerator iconGenerator;
        private final IconGenerator clusterIconGenerator;

        public MapClusterRenderer() {
            super(MapFragment.this.getContext().getApplicationContext(), map, clusterManager);
            iconGenerator = new IconGenerator(getActivity().getApplicationContext());
            clusterIconGenerator = new IconGenerator(getActivity().getApplicationContext());
        }

        @Override
        protected void onBeforeClusterItemRendered(MediaMarker item, MarkerOptions markerOptions) {
            // Hidden until loadItemIcon replaces the default pin with the thumbnail icon.
            markerOptions.visible(false);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster cluster, MarkerOptions markerOptions) {
            // Hidden until loadClusterIcon has built the collage icon.
            markerOptions.visible(false);
        }

        @Override
        protected void onClusterItemUpdated(MediaMarker item, Marker marker) {
            loadItemIcon(item, marker);
        }

        @Override
        protected void onClusterItemRendered(MediaMarker item, Marker marker) {
            loadItemIcon(item, marker);
        }

        /**
         * Loads the item's thumbnail at the large size and wraps it in a padded ImageView of
         * markerSize. It then renders that view through iconGenerator onto the marker. The later
         * callback touches the marker only while its tag is non-null.
         */
        private void loadItemIcon(MediaMarker item, Marker marker) {
            if(marker.getTag() == null) {
                marker.setTag("TAG");
            }
            // DATA caches the source bytes on disk. Keying the signature on media.count makes a
            // changed count a new cache key, so an updated item reloads.
            GlideApp.with(MapFragment.this).load(item.media.getContentUri())
                    .apply(new RequestOptions().override(
                            iconSizeFor(MapFragment.this, 1), iconSizeFor(MapFragment.this, 1)
                            ).diskCacheStrategy(DiskCacheStrategy.DATA).signature(new ObjectKey(
                            item.media.count
                    )).centerCrop())
                .into(new SimpleTarget<Drawable>(){
                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {

                        ImageView wrappedView = new ImageView(getActivity().getApplicationContext());

                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(markerSize, markerSize);
                        wrappedView.setLayoutParams(params);
                        // The padding is inside markerSize, so the photo is smaller than the
                        // marker by twice the padding, e.g. 48 px with 4 px padding leaves 40 px.
                        int markerSizePadding = (int) getResources().getDimension(R.dimen.drawable_size_padding);
                        wrappedView.setPadding(markerSizePadding, markerSizePadding, markerSizePadding, markerSizePadding);
                        wrappedView.setImageDrawable(drawable);

                        final Bitmap icon;
                        synchronized (iconGenerator) {
                            iconGenerator.setContentView(wrappedView);
                            icon = iconGenerator.makeIcon();
                        }

                        synchronized (marker) {
                            if (marker.getTag() != null) {
                                // Marker calls belong on the main thread, where Glide delivers
                                // onResourceReady.
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                                marker.setVisible(true);
                            }
                        }
                    }
                });
        }
        /**
         * Chooses up to four photos and loads each into its own slot. Slots fill in whatever order
         * the loads finish, and the icon with the count label is built only after the last one
         * arrives.
         */
        private void loadClusterIcon(final Cluster<MediaMarker> cluster, final Marker marker) {

            if(marker.getTag() == null) {
                marker.setTag("TAG");
            }

            final int count = cluster.getSize();
            ArrayList<MediaMarker> markerList = new ArrayList<>(cluster.getItems());
            List<MediaMarker> photos;
            // Larger clusters show a collage of four photos spread over the cluster
            if(count > 3) {
                photos = new ArrayList<>(4);
                photos.add(markerList.get(0));
                // For 9 items the picks are indexes 0, 2 (9 / 3 - 1), 8 and 5 (9 * 2 / 3 - 1).
                // With 4 items they are 0, 0, 3 and 1, so one photo can appear twice.
                photos.add(markerList.get((int) (count / 3.0f) - 1));
                photos.add(markerList.get(markerList.size() - 1));
                photos.add(markerList.get((int) (count * 2.0f / 3.0f) - 1));
            } else{
                photos = markerList;
            }
            // One slot per chosen photo: four for clusters above three items, otherwise the
            // cluster size, which is 2 or 3 because shouldRenderAsCluster needs more than one
            // item.
            final Drawable[] drawables = new Drawable[Math.min(4, count)];
            View view = MapFragment.this.getLayoutInflater().inflate(R.layout.view_marker_img, null);
            final ImageView multiImageView = (ImageView) view
                    .findViewById(R.id.multi_image_view);
            synchronized (clusterIconGenerator) {
                clusterIconGenerator.setContentView(view);
            }
            int i = 0;
            for (MediaMarker photo : photos) {
                if(i > 3) break;
                // slot holds this pass's index, so each asynchronous callback fills its own entry.
                final int slot = i++;
                GlideApp.with(MapFragment.this).load(photo.media.getContentUri())
                        .apply(new RequestOptions().override(
                                iconSizeFor(MapFragment.this, photos.size()), iconSizeFor(MapFragment.this, photos.size())
                        ).signature(new ObjectKey(
                                photo.media.count
                        )).centerCrop())
                        .into(new SimpleTarget<Drawable>(){
                            @Override
                            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                                // The lock makes each callback's store, completeness check and
                                // icon build one step, so only the callback that fills the last
                                // slot builds the icon.
                                synchronized (drawables){
                                    // Each thumbnail is given markerSize bounds before the set is
                                    // passed to CollageDrawable.
                                    drawable.setBounds(0, 0, markerSize, markerSize);
                                    drawables[slot] = drawable;
                                    // The icon is built once every thumbnail has arrived
                                    if (!Arrays.asList(drawables).contains(null)) {
                                        Drawable overlayDrawable = new CollageDrawable(
                                                Arrays.asList(drawables));
                                        overlayDrawable.setBounds(0, 0, markerSize, markerSize);
                                        multiImageView.setImageDrawable(overlayDrawable);
                                        clusterIconGenerator.setContentView(
                                                view);
                                        // The label is the cluster's full size, not the number of
                                        // thumbnails; a 9-item cluster shows 4 photos labelled 9.
                                        final Bitmap icon = clusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
                                        // The marker update is posted to the UI thread and still
                                        // happens only if the marker's tag is set.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                synchronized (marker) {
                                                    if (marker.getTag() != null) {
                                                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                                                        marker.setVisible(true);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
            }
        }

        @Override
        protected void onClusterUpdated(Cluster<MediaMarker> cluster, Marker marker) {
            // Both a cluster's first render and its later updates rebuild the icon from the
            // cluster's current items.
            loadClusterIcon(cluster, marker);
        }

        @Override
        protected void onClusterRendered(Cluster<MediaMarker> cluster, Marker marker) {
            loadClusterIcon(cluster, marker);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Two or more items form a cluster; a lone item gets its own thumbnail marker.
            return cluster.getSize() > 1;
        }
    }
}
