package epic.mychart.android.library.springboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.images.IImageLoaderListener;
import epic.mychart.android.library.images.IImageSource;
import epic.mychart.android.library.images.ImageLoader;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.List;
import java.util.Map;

/**
 * Builds the views for the main activity grid, which displays all the available features.
 */
class ActivityGridHandler
{
    /**
     * Instantiates the ActivityGridHandler.
     * @param activity Main activity instance.
     * @param buttons Buttons to display on the main activity.
     */
    ActivityGridHandler(Activity activity, List<IFeature> buttons)
    {
        // The list is held, not copied. Positions passed to getView index into it.
        _buttons = buttons;
        _activity = activity;
    }

    /**
     * Returns the view for the button at the given position, creating it if needed and hooking up its listeners.
     * @param position The position in the button list to get.
     * @param convertView The view object to update or null if none exists yet.
     * @param parent The parent view.
     * @return A view representing the button that we want to display.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Devices on API level 17 exactly get their own variant of the button layout.
            int layoutId = (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 ? R.layout.wp_spr_main_menu_button_v17 : R.layout.wp_spr_main_menu_button);
            convertView = inflater.inflate(layoutId, parent, false);
        }

        // The holder is looked up by a tag key of its own, so it never collides with the feature
        // stored under wp_key_tag_button. It is built only once per inflated view.
        holder = (ViewHolder) convertView.getTag(R.id.wp_key_tag_viewholder);
        if(holder == null)
        {
            holder = new ViewHolder();
            holder._imgIcon = (ImageView) convertView.findViewById(R.id.MainMenuButton_Image);
            holder._txtBadge = (TextView) convertView.findViewById(R.id.MainMenuButton_Badge);
            holder._txtCaption = (TextView) convertView.findViewById(R.id.MainMenuButton_Text);
            convertView.setTag(R.id.wp_key_tag_viewholder, holder);
        }

        // save the item
        final IFeature theButton = _buttons.get(position);
        // Stored so getButtonForView and updateBadge can find the feature from the view later.
        convertView.setTag(R.id.wp_key_tag_button, theButton);

        // Load the icon for the feature
        Drawable img = theButton.getIcon(_activity);
        if(img != null)
        {
            holder._imgIcon.setImageDrawable(img);
        }
        else
        {
            // Cleared first, so a recycled view does not keep the previous feature's icon while
            // the asynchronous load runs or when none is available.
            holder._imgIcon.setImageDrawable(null);

            // If the image can be loaded asynchronously, load it
            final ImageView imageView = holder._imgIcon;
            final View boundView = convertView;
            if(theButton instanceof IImageSource && ImageLoader.canLoadImage((IImageSource)theButton))
            {
                ImageLoader.loadImage(holder._imgIcon.getContext(), (IImageSource)theButton, new IImageLoaderListener()
                {
                    @Override
                    public void onImageLoaded(BitmapDrawable image, IImageSource source)
                    {
                        if(imageView != null && getButtonForView(boundView) == theButton)
                            imageView.setImageDrawable(image);
                    }

                    @Override
                    public void onImageLoadFailed(IImageSource source)
                    {
                        //Just do nothing.
                    }
                });
            }
        }

        // Display the badge
        displayBadge(holder, theButton.getBadgeNum());

        // A new listener is set on every bind, so the click always uses the feature now shown.
        // With no intent, only FDI custom features respond; other features ignore the click.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // launch the feature intent
                Intent intent = theButton.getIntent(_activity);

                if(intent != null)
                {
                    launchIntent(theButton, intent);
                }
                else if(theButton instanceof CustomFeature && ((CustomFeature)theButton).getType() == CustomFeature.WPFeatureType.FDI)
                {
                    // If we have an FDI feature and no intent, generate it immediately and launch.
                    ((CustomFeature)theButton).generateAndLaunchFDIIntent(_activity, null, null);
                }
            }
        });

        // Update text
        holder._txtCaption.setText(theButton.getTitle());
        convertView.setContentDescription(theButton.getTitle());

        // Animations for icon and text
        Animation iconAnimation = AnimationUtils.loadAnimation(_activity, R.anim.wp_boop);

        // Staggers the animations by 50 ms per position: position 0 starts at once, position 3
        // after 150 ms. The delay keeps growing with position.
        long startOffset = (400 / 8) * position;
        iconAnimation.setStartOffset(startOffset);
        // A tension of 4.0 makes the icon animation run past its end value and spring back.
        iconAnimation.setInterpolator(new OvershootInterpolator(4.0f));
        holder._imgIcon.setAnimation(iconAnimation);

        Animation textAnimation = AnimationUtils.loadAnimation(_activity, R.anim.wp_appear);
        // The text duration comes from resources and overrides the animation file. The icon keeps
        // the duration from its own file.
        textAnimation.setDuration(_activity.getResources().getInteger(R.integer.wp_main_animationduration));
        textAnimation.setStartOffset(startOffset);
        holder._txtCaption.setAnimation(textAnimation);

        return convertView;
    }

    /**
     * Displays the badge count on the given button, or hides it if no count is available.
     *
     * @param holder ViewHolder containing the badge which we would like to update.
     * @param badgeNum The number to display on the badge. Specifying 0 hides the badge, and -1 displays a "!"
     */
    private static void displayBadge(ViewHolder holder, int badgeNum)
    {
        // Zero and any value below -1 both hide the badge. The count is formatted with the locale
        // from LocaleUtil.
        if(badgeNum > 0) // Display the number
        {
            holder._txtBadge.setText(String.format(LocaleUtil.getFormatterLocale(), "%d", badgeNum));
            holder._txtBadge.setVisibility(View.VISIBLE);
        }
        else if(badgeNum == -1) // Display the "!"
        {
            holder._txtBadge.setText(R.string.wp_general_bang);
            holder._txtBadge.setVisibility(View.VISIBLE);
        }
        else // Hide the badge
        {
            holder._txtBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Launches the intent. Custom features launch it themselves, component features start it directly, and any
     * other feature launches it or falls back to the Play Store.
     * @param button The IFeature representing the intended component.  The intent should not be null.
     * @param intent The intent to launch the feature.
     */
    private void launchIntent(IFeature button, Intent intent)
    {
        // launch the intent
        if(button instanceof CustomFeature)
        {
            ((CustomFeature)button).launchIntent(_activity, intent);
        }
        else if(button instanceof IComponentFeature)
        {
            _activity.startActivity(intent);
        }
        else
        {
            GenericUtil.launchIntentOrPlayStore(_activity,
                                                intent,
                                                button.getTitle(),
                                                false,
                                                MainActivity.REQUEST_CODE_UPDATE_ALERTS,
                                                CustomFeature.WPFeatureType.UNKNOWN);
        }
    }

    /**
     * Returns the feature associated with the given tag. We associate the button with the view using {@link
     * R.id#wp_key_tag_button}.
     * @param v View with wp_key_tag_button associated.
     * @return The button that was associated using the key.
     */
    static IFeature getButtonForView(View v)
    {
        // Returns null if the view never went through getView.
        return (IFeature)v.getTag(R.id.wp_key_tag_button);
    }

    /**
     * Updates the badge number for the view associated with the given BaseFeature.
     */
    static void updateBadge(View v, Map<String, Integer> badgeCounts)
    {
        // v must have been built by getView. Otherwise the holder is null and displayBadge fails.
        // Only BaseFeature buttons are updated; others keep their badge.
        ViewHolder holder = (ViewHolder) v.getTag(R.id.wp_key_tag_viewholder);

        IFeature feature = getButtonForView(v);
        if(feature instanceof BaseFeature)
        {
            BaseFeature baseFeature = (BaseFeature) feature;
            int newNum = baseFeature.getMycType().makeBadgeNum(badgeCounts);
            // Stored on the feature as well, so the next getView for this button shows the same
            // count.
            baseFeature.setBadgeNum(newNum);
            displayBadge(holder, newNum);
        }
    }

    // region Fields
    //--------
    // Fields
    //--------

    private final Activity _activity;
    private final List<IFeature> _buttons;

    // endregion

    // region ViewHolder
    private class ViewHolder
    {
        /**
         * Caches the three child views, so findViewById runs once per inflated view.
         */
        ImageView _imgIcon;
        TextView _txtBadge;
        TextView _txtCaption;
    }
    // endregion
}
