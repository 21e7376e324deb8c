package app.cloud.image;

import static org.junit.Assert.assertEquals;

import app.image.source.MediaDataThumbnailSource;
import app.story.StoryHost;

import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.model.MediaData;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Four cloud photos, as the gallery's pickers and the collage list them: each has its own entry in the image cache. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the app's singletons keep the first application of a sandbox
@Config(instrumentedPackages = "app.cloud.image")
public class CloudThumbnailKeysTest {

    @Test
    public void eachCloudPhotoHasItsOwnThumbnailKey() throws Exception {
        SignIn.asNewUser("thumbs");
        Set<String> keys = new HashSet<>();
        for (MediaData photo : StoryHost.cloudPhotos("thumbs", "a.jpg", "b.jpg", "c.jpg", "d.jpg")) {
            // the key under which a grid cell (BaseThumbnailView) caches the photo's thumbnail
            keys.add(ImageCacheKeys.INSTANCE.buildTypedKey(MediaDataThumbnailSource.of(photo), ImageType.THUMBNAIL, null, false));
        }
        assertEquals(4, keys.size());
    }
}
