package base;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

// The app's activities with an action bar: AppCompatActivity under the short names the screens use.
public class HostActivity extends AppCompatActivity {
    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public ActionBar actionBar() {
        return getSupportActionBar();
    }

    public FragmentManager fragmentManager() {
        return getSupportFragmentManager();
    }
}
