/*
 * Builds a row of equal-width tabs from NavigationItem data, each inflated from a layout and
 * wrapped in a NavigationItemViewHolder that binds its icon, label and badge count. A tap on a tab
 * sends its id to the outer view, which forwards it to the registered listener and then activates
 * every tab with that id and deactivates every other active tab. Changing a tab's active state
 * animates the label text size and icon top margin over 300 ms and recolors the icon and label.
 * The tint color is read when holders are built and on each state change, so setTintColor has to
 * come before initTabs for the ripple backgrounds to appear.
 */
package com.brivitra.patientengagement.todo.shared;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A View that presents the Bottom Navigation Bar, which contains Navigation Views (used for traversing between
 * different primary pages of the app using a bottom Tab Bar).
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class BottomNavigationView extends LinearLayout implements INavigationItemClickListener {
    // The value -1 marks "no tint"; because -1 is also opaque white as an ARGB int, that color is
    // treated as no tint.
    private int tintColor = -1;
    // Stays null until initTabs runs; onNavItemClicked reads it without a null check, so taps can
    // only be handled after initTabs.
    private List<NavigationItemViewHolder> _navigationViews;
    private INavigationItemClickListener _listener;

    public BottomNavigationView(Context context) {
        super(context);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Initializes the Navigation Item tabs using the items supplied in the parameter
     * @param tabs The set of tabs to initialize
     * @param idActive The ID of the active tab
     */
    public void initTabs(List<NavigationItem> tabs, int idActive) {
        // Each call starts a new holder list; the inflated views are added to this layout
        // alongside any children it already has.
        _navigationViews = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // MATCH_PARENT with weight 1 on every tab splits the available space equally, e.g. four
        // tabs each take a quarter.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for (int i = 0; i < tabs.size(); i++) {
            // Inflating with attachToRoot false only borrows this view for layout params; the view
            // is attached on the next line with the weighted params.
            View root = inflater.inflate(R.layout.wp_todo_bottom_navigation_item, this, false);
            addView(root, params);
            // A tab starts active only when its id equals idActive, so an unknown idActive leaves
            // no tab active; passing this routes every tap through onNavItemClicked.
            _navigationViews.add(new NavigationItemViewHolder(tabs.get(i), root, tabs.get(i)._id == idActive, this));
        }
    }

    /**
     * Sets an {@link INavigationItemClickListener}, which will be notified whenever
     *  one of the navigation items have been tapped
     * @param listener The listener
     */
    public void setListener(INavigationItemClickListener listener) {
        _listener = listener;
    }

    /**
     * Specify a tint color for this view.
     * @param tintColor the color to tint this view with
     */
    public void setTintColor(int tintColor) {
        // Affects only holders built after this call and later active-state changes; existing
        // ripple backgrounds are not rebuilt.
        this.tintColor = tintColor;
    }

    /**
     * A method to update the count of badges on a navigation item
     * @param idTab the Id of the tab for which to update the badge counter
     * @param newTotal the new counter to use for the tab specified
     */
    public void updateTabCount(int idTab, int newTotal) {
        // Does nothing before initTabs; an id that matches no tab is ignored. Example:
        // updateTabCount(3, 5) shows "5" on tab 3, and a later updateTabCount(3, 0) hides it.
        if (_navigationViews != null) {
            for (int i = 0; i < _navigationViews.size(); i++) {
                if (_navigationViews.get(i).getNavigationItem()._id == idTab) {
                    _navigationViews.get(i).setNavigationCount(newTotal);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     * @param idItem The id of the item that should be marked as active
     */
    @Override
    public void onNavItemClicked(int idItem) {
        // The listener hears about the tap before any tab changes its look.
        if (_listener != null) {
            _listener.onNavItemClicked(idItem);
        }
        // Only tabs whose state must change are touched. With ids 1, 2, 3 and tab 1 active,
        // tapping 3 deactivates 1 and activates 3 while 2 is left alone; tapping 1 again changes
        // nothing and starts no animation.
        for (int i = 0; i < _navigationViews.size(); i++) {
            if (_navigationViews.get(i)._active && _navigationViews.get(i)._navigationItem._id != idItem) {
                _navigationViews.get(i).setActive(false);
            } else if (!_navigationViews.get(i)._active && _navigationViews.get(i)._navigationItem._id == idItem) {
                _navigationViews.get(i).setActive(true);
            }
        }
    }

    /**
     * A data holder representing a single item in a {@link BottomNavigationView}
     */
    public static class NavigationItem {
        /**
         * The id matches tabs against idActive, badge updates and taps; the outer class reads
         * these private fields directly.
         */
        private int _id;
        private Drawable _icon;
        private String _label;
        /**
         * Changed in place by setNavigationCount, so the item passed to initTabs holds the latest
         * badge value.
         */
        private int _count;

        public NavigationItem(int id, Drawable icon, String label, int count) {
            _id = id;
            _icon = icon;
            _label = label;
            _count = count;
        }
    }

    /**
    * A View Holder class that instantiates and handles events for the item tapped in the {@link BottomNavigationView}
     */
    protected class NavigationItemViewHolder implements View.OnClickListener {
        /**
         * As a non-static inner class it reads the outer tintColor at construction. The views must
         * be found before updateViews, which shows the untinted icon; setActive then recolors it
         * without animation.
         */
        NavigationItemViewHolder(NavigationItem item, View root, boolean active, INavigationItemClickListener listener) {
            _navigationItem = item;
            _active = active;
            _listener = listener;
            _icon = (ImageView)root.findViewById(R.id.wp_icon);
            _label = (TextView)root.findViewById(R.id.wp_label);
            _count = (TextView)root.findViewById(R.id.wp_count);

            if (tintColor != -1) {
                final ColorStateList colors = ColorStateList.valueOf(tintColor);
                root.setBackground(new RippleDrawable(colors, null, null));
            }

            root.setOnClickListener(this);
            updateViews();
            setActive(_active, false);
        }

        private NavigationItem _navigationItem;
        private boolean _active;
        private INavigationItemClickListener _listener;

        private ImageView _icon;
        private TextView _label;
        private TextView _count;

        NavigationItem getNavigationItem() {
            return _navigationItem;
        }

        void setNavigationCount(int count) {
            _navigationItem._count = count;
            updateViews();
        }

        public void setActive(boolean active) {
            setActive(active, true);
        }

        /**
         * Milliseconds, as ValueAnimator.setDuration expects.
         */
        private static final int ANIMATION_DURATION = 300;

        /**
         * Animations run only when animation is allowed and the state actually flips; the sizes
         * come from dimension resources, already converted to pixels.
         */
        void setActive(boolean active, boolean allowAnimation) {
            if (active) {
                if (allowAnimation && !_active) {
                    animateTextSize(_label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive),
                            _label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active));
                    animateTopMargin(_label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive),
                            _label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active));
                }
                // With no tint set, the active branch leaves the current label color and icon
                // unchanged.
                if (tintColor != -1) {
                    _label.setTextColor(tintColor);
                    _icon.setImageDrawable(ToDoUtil.UIUtil.makeTintedDrawable(_navigationItem._icon, tintColor));
                }
            } else {
                if (allowAnimation && _active) {
                    animateTextSize(_label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active),
                            _label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive));
                    animateTopMargin(_label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active),
                            _label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive));
                }
                // Inactive tabs use the fixed tab bar color whether or not a tint is set;
                // getContext() is the outer view's context.
                final int color = ContextCompat.getColor(getContext(), R.color.wp_TabBarItemColor);
                _label.setTextColor(color);
                _icon.setImageDrawable(ToDoUtil.UIUtil.makeTintedDrawable(_navigationItem._icon, color));
            }

            // Set last because both branches above compare the requested state with the previous
            // _active.
            _active = active;
        }

        /**
         * Updates the icon, label and count views of this tab item.
         */
        private void updateViews() {
            _icon.setImageDrawable(_navigationItem._icon);
            _label.setText(_navigationItem._label);
            // Zero or negative counts hide the badge; INVISIBLE keeps its space so the label and
            // icon do not shift.
            if (_navigationItem._count > 0) {
                _count.setVisibility(VISIBLE);
                _count.setText(_navigationItem._count + "");
            } else {
                _count.setVisibility(INVISIBLE);
            }
        }

        private void animateTextSize(float from, float to) {
            final ValueAnimator anim = ValueAnimator.ofFloat(from, to);
            anim.setDuration(ANIMATION_DURATION);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();
                    // getDimension returns pixels, so the size is applied in pixel units rather
                    // than scaled sp.
                    _label.setTextSize(TypedValue.COMPLEX_UNIT_PX, val);
                }
            });
            anim.start();
        }

        private void animateTopMargin(float from, float to) {
            final ValueAnimator anim = ValueAnimator.ofFloat(from, to);
            anim.setDuration(ANIMATION_DURATION);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();
                    // The cast requires the icon's parent in the item layout to be a
                    // RelativeLayout; the fractional margin is truncated to whole pixels.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)_icon.getLayoutParams();
                    params.topMargin = (int)val;
                    _icon.setLayoutParams(params);
                }
            });
            anim.start();
        }

        @Override
        public void onClick(View v) {
            // This listener is the outer BottomNavigationView supplied in initTabs, so the id
            // reaches onNavItemClicked there.
            _listener.onNavItemClicked(_navigationItem._id);
        }
    }
}
