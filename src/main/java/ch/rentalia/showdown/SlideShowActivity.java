/*
 * Full-screen carousel of images whose URLs arrive in the starting intent, opened at a requested
 * page.
 */
package ch.rentalia.showdown;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

public class SlideShowActivity extends AppCompatActivity {
    public static final String ARG_ARR_IMAGE_URLS = "arg_arr_img_url";
    public static final String ARG_CURR_IMAGE = "arg_curr_image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_show);
        CarouselView carouselView = findViewById(R.id.carouselView);
        Intent intent = this.getIntent();
        String[] urls = intent.getStringArrayExtra(ARG_ARR_IMAGE_URLS);
        int selectedPage = intent.getIntExtra(ARG_CURR_IMAGE, 0);
        // An index outside the array falls back to the first page. With five URLs, a requested
        // page of 7 or -1 opens page 0.
        if ((selectedPage < 0) || (selectedPage >= urls.length)) {
            selectedPage = 0;
        }
        carouselView.setPageCount(urls.length);
        carouselView.setCurrentItem(selectedPage);
        // Called for each page the carousel shows. Glide loads the URL at that position, and the
        // whole image is fitted inside the view.
        carouselView.setImageListener(new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(SlideShowActivity.this).load(urls[position]).into(imageView);
            }
        });
    }
}
