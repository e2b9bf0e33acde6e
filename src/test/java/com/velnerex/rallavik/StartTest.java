package com.velnerex.rallavik;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

// The start command: starts the app as Android does, on the folder -Dstart.folder=... (default: the test pictures),
// writes each screen it reaches to target/screens/ and prints its texts.
//   mvn -B test -Dtest=StartTest [-Dstart.folder=/path/to/pictures]
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startShowsConsentThenTheMainScreenWithTheFolderPictures() throws Exception {
        String given = System.getProperty("start.folder");
        // Without the property, a copy is used so the test pictures themselves are never changed
        // by the app.
        File folder = given != null ? new File(given) : AppStart.copyOfTestPictures();
        Activity main = AppStart.start(folder);
        // Five tabs; the second is Places.
        assertEquals(5, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        assertEquals("Places", ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).getText().toString());
        // The grid shows one item for each media file in the folder.
        assertEquals(AppStart.countMedia(folder), AppStart.gridMedia(main));
    }
}
