/*
 * Robolectric tests of the club tab: the static text, the gallery and video thumbnail loaded from
 * the local backend, and the intents that the gallery and the video button start. The second test
 * feeds one more gallery entry than the layout has slots.
 */
package ch.rentalia.showdown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

public class ClubTest extends AppHarness {

    @Test
    public void clubShowsTextsAndGalleryAndOpensSlideShowAndVideo() throws Exception {
        MainActivity main = startMainAs(ANNA, "karo-ass");
        tab(main, R.id.navigation_club);
        // The fourth gallery slot exists only once the tab's layout has been inflated.
        waitUntil(() -> main.findViewById(R.id.activity_main_fragment_club_main_gallery_4) != null);
        assertEquals(main.getString(R.string.activity_main_fragment_club_main_text),
                ((TextView) main.findViewById(R.id.activity_main_fragment_club_main_text)).getText().toString());

        ImageView thumbnail = main.findViewById(R.id.activity_main_fragment_club_video_thumbnail);
        // The stand-in's promo_video.jpg is 320 x 180; the layout's own play icon is not.
        waitUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 320
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight() == 180);

        ImageView second = main.findViewById(R.id.activity_main_fragment_club_main_gallery_2);
        waitUntil(() -> second.getDrawable() != null);
        second.performClick();
        Intent slides = nextStarted();
        assertEquals(SlideShowActivity.class.getName(), slides.getComponent().getClassName());
        // The second slot opens the slide show at zero-based index 1, with all four gallery URLs
        // built from BACKEND_URL and the carousel asset path.
        assertEquals(1, slides.getIntExtra(SlideShowActivity.ARG_CURR_IMAGE, -1));
        String images = RequestMaker.BACKEND_URL + "/assets/img/carousel/gallery";
        assertArrayEquals(new String[]{images + "1.png", images + "2.png", images + "3.png", images + "4.png"},
                slides.getStringArrayExtra(SlideShowActivity.ARG_ARR_IMAGE_URLS));
        // Starting the slide show with this intent checks that it can be built from those extras.
        start(SlideShowActivity.class, slides);

        Thread.sleep(1000);
        main.findViewById(R.id.activity_main_fragment_profile_main_video_button).performClick();
        Intent video = nextStarted();
        assertEquals(WebViewActivity.class.getName(), video.getComponent().getClassName());
        // The video button hands RequestMaker.VIDEO_URL to a WebViewActivity as ARG_URL.
        assertEquals(RequestMaker.VIDEO_URL, video.getStringExtra(WebViewActivity.ARG_URL));
    }

    @Test
    public void aGalleryLongerThanTheLayoutFillsTheImagesThereAre() throws Exception {
        // Appending gallery1.png gives five entries against four slots; the test passes once the
        // fourth slot still receives an image.
        JSONObject data = sampleData();
        data.getJSONArray("gallery").put("gallery1.png");
        startBackend(data);
        MainActivity main = startMainAs(ANNA, "karo-ass");
        tab(main, R.id.navigation_club);
        waitUntil(() -> main.findViewById(R.id.activity_main_fragment_club_main_gallery_4) != null
                && ((ImageView) main.findViewById(R.id.activity_main_fragment_club_main_gallery_4)).getDrawable() != null);
    }
}
