package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velnerex.rallavik.ContentActivity;
import com.velnerex.rallavik.R;

import albums.AlbumListFragment;
import app.detection.ui.DetectionHostFragment;
import app.people.PeopleTabHostFragment;
import gallery.GalleryFragment;
import photomap.MapHostFragment;

// The five tabs of the main screen, in the order of their icons: photos, places, objects, people, albums.
public class ContentPagerAdapter extends FragmentPagerAdapter {

    public ContentPagerAdapter(FragmentManager fragmentManager) {
        // Only the visible tab reaches the resumed state; the others stop at started, so work tied
        // to onResume runs for the visible tab alone.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position exists yet, so
        // each case returns a new instance; default serves position 4.
        switch (position) {
            case 0:
                // all media, newest first ("Recent")
                return GalleryFragment.newInstance(0, "481528489");
            case 1:
                return new MapHostFragment();
            case 2:
                return new DetectionHostFragment();
            case 3:
                return new PeopleTabHostFragment();
            default:
                return new AlbumListFragment();
        }
    }

    // the word under each tab's icon
    @Override
    public CharSequence getPageTitle(int position) {
        // tab_titles needs at least getCount() entries, in the same order as getItem.
        return ContentActivity.appContext.getResources().getStringArray(R.array.tab_titles)[position];
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and the length of tab_titles.
        return 5;
    }
}
