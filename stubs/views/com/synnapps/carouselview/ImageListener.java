/*
 * Stand-in for the carouselview library's ImageListener, which no registry serves: the callback
 * that fills the image of one carousel page.
 */
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
