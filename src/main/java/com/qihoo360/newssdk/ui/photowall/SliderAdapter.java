/*
 * Supplies ViewPager pages for one NewsImageInfo: one ImageWallItemView per image, each wrapped in
 * a DragUpDownLayout, plus an optional extra view as the last page. Layouts removed by destroyItem
 * are kept and reused by instantiateItem, which points their item view at the new position. Each
 * page's view id is set to its position so getItemView can find it in the pager.
 */
package com.qihoo360.newssdk.ui.photowall;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

public class SliderAdapter extends PagerAdapter {

    private final Context mContext;
    private final NewsImageInfo mItem;
    private PhotoViewAttacher.OnPhotoTapListener itemTapL;
    /**
     * Layouts of destroyed pages, reused first-in first-out before new ones are built.
     */
    private final LinkedList<DragUpDownLayout> cacheLayouts = new LinkedList<>();

    private View.OnLongClickListener itemLongL;
    private View mSubEndView;
    private DragUpDownLayout.OnLocationChangeListener locationChangeL;
    private ViewGroup rootViewGroup;

    public SliderAdapter(Context c, NewsImageInfo item) {
        mContext = c;
        mItem = item;
    }

    public void setChangeListener(DragUpDownLayout.OnLocationChangeListener v) {
        locationChangeL = v;
    }

    @Override
    public int getCount() {
        // Images plus one for the end view; e.g. 5 images with an end view give 6 pages, the end
        // view at position 5.
        int c = 0;
        if (mSubEndView != null) {
            c++;
        }
        if (mItem.imageList != null) {
            c += mItem.imageList.size();
        }
        return c;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View targetView = null;
        try {

            // If addView throws here, the end view is returned without its id being set.
            if (position == getCount() - 1 && mSubEndView != null) {
                targetView = mSubEndView;
                try {
                    view.addView(targetView);
                } catch (Exception e) {
                    return targetView;
                }
            } else {
                DragUpDownLayout dragLayout = cacheLayouts.pollFirst();
                ImageWallItemView i;
                if (dragLayout == null) {
                    dragLayout = new DragUpDownLayout(mContext);
                    i = new ImageWallItemView(mContext);

                    // Listeners are applied only to newly built pages, so the setters below must
                    // be called before the pager first asks for pages.
                    i.setOnPhotoTapListener(itemTapL);
                    i.setOnLongClickListener(itemLongL);
                    dragLayout.addView(i);
                    dragLayout.setChangeListener(locationChangeL);
                } else {
                    i = (ImageWallItemView)dragLayout.getChildAt(0);
                }

                try {
                    i.setTag(this.mItem.imageList.get(position).url);
                } catch (Exception ex) {
                }
                i.initView(mItem, position);
                // Recorded so getItemView can search the pager; stays null until an image page is
                // created.
                rootViewGroup = view;
                ((ViewPager) view).addView(dragLayout);
                targetView = dragLayout;
            }
            try {
                targetView.setId(position);
            } catch (Exception ex) {
            }

        } catch (Exception e) {
        }

        return targetView;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        try {
            View tmpView = ((View) object);
            ((ViewPager) view).removeView(tmpView);
            // Reset so getItemView cannot find a cached layout under its old position; only image
            // layouts are cached, the end view is simply removed.
            tmpView.setId(-1);
            if (tmpView instanceof DragUpDownLayout) {
                cacheLayouts.addLast((DragUpDownLayout) tmpView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageWallItemView getItemView(int pos) {
        // Returns null when the pager is not yet known, no view has id pos, or that view's drag
        // view is not an ImageWallItemView.
        if (rootViewGroup == null) {
            return null;
        }
        View tmpView = rootViewGroup.findViewById(pos);
        if (tmpView == null) {
            return null;
        }
        if (!(tmpView instanceof DragUpDownLayout)) {
            return null;
        }

        DragUpDownLayout dragUpDownLayout = (DragUpDownLayout) tmpView;
        if (dragUpDownLayout.getDragView() == null || !(dragUpDownLayout.getDragView() instanceof
                ImageWallItemView)) {
            return null;
        }

        return (ImageWallItemView) dragUpDownLayout.getDragView();
    }


    public void setOnItemTapListener(PhotoViewAttacher.OnPhotoTapListener l) {
        itemTapL = l;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener l) {
        itemLongL = l;
    }

    public void setEndSubView(View v) {
        // Needed because the page count changes by one.
        mSubEndView = v;
        notifyDataSetChanged();
    }

    public void clearEndSubView() {
        mSubEndView = null;
        notifyDataSetChanged();
    }
}
