/*
 * Checks createMediaPath against the save path set through app storage. The path is in that
 * folder, named IMG_ or VID_ with an eight-digit date and six-digit time, ending in .jpg for an
 * image or .mp4 for a video, and the folder is created. It returns an empty string when the folder
 * cannot be made.
 */
package com.simplemobiletools.fotoinmotion.preferences;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContextKtTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mediaPathIsATimeNamedFileInTheSaveFolderWhichIsCreated() {
        // Two levels deep and not yet created, so the call must make both levels.
        File folder = new File(temp.getRoot(), "DCIM/Photos");
        ContextKtKt.getAppStorage(context).setSavePath(folder.getPath());

        String image = ContextKtKt.createMediaPath(context, true);
        String video = ContextKtKt.createMediaPath(context, false);

        assertTrue(folder.isDirectory());
        assertTrue(image, image.matches(folder.getPath() + "/IMG_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(video, video.matches(folder.getPath() + "/VID_\\d{8}_\\d{6}\\.mp4"));
    }

    @Test
    public void mediaPathIsEmptyWhenTheFolderCannotBeMade() throws Exception {
        File file = temp.newFile("taken");
        // The parent is a regular file, so no folder can be made below it.
        ContextKtKt.getAppStorage(context).setSavePath(file.getPath() + "/Photos");

        assertEquals("", ContextKtKt.createMediaPath(context, true));
    }
}
