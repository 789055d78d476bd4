/*
 * Stand-in for the carouselview library's CarouselView, which no registry serves: a small working
 * carousel with only the members the app calls. It pages with a swipe between images that the
 * ImageListener fills, and starts on the current item that was set.
 */
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CarouselView extends FrameLayout {

    private final ViewPager mPager;
    private int mPageCount;
    private int mCurrentItem;
    private ImageListener mImageListener;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // No page can be filled before a listener is set.
                return mImageListener == null ? 0 : mPageCount;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(getContext());
                mImageListener.setImageForPosition(position, imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentItem = position;
            }
        });
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
        refresh();
    }

    public void setCurrentItem(int item) {
        mCurrentItem = item;
        mPager.setCurrentItem(item, false);
    }

    public void setImageListener(ImageListener imageListener) {
        mImageListener = imageListener;
        refresh();
    }

    private void refresh() {
        int item = mCurrentItem;
        mPager.getAdapter().notifyDataSetChanged();
        setCurrentItem(item);
    }
}
