package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import android.content.Context;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A feed item to be displayed when a user completes their work through the health feed queue
 */
public class ZeroStateFeedItem extends FeedItem{

    
    /*
    Since there's fun icons on the bottom of the "zero" state" here's an array of all those icons
     */
    private static int[] ZERO_STATE_DRAWABLES = new int[]{
            R.drawable.healthfeed_zerostateboat,
            R.drawable.healthfeed_zerostateglasses,
            R.drawable.healthfeed_zerostatehelicopter,
            R.drawable.healthfeed_zerostatehotairballoon,
            R.drawable.healthfeed_zerostatekite,
            R.drawable.healthfeed_zerostateplant,
            R.drawable.healthfeed_zerostatestar,
            R.drawable.healthfeed_zerostatesubmarine,
            R.drawable.healthfeed_zerostatesun
    };

    /**
     * Shared by every instance: the "bag" of drawable ids not yet handed out. It is refilled from
     * ZERO_STATE_DRAWABLES when it is null or empty.
     */
    private static List<Integer> mImageIdsRemaining;
    /**
     * 0 means no icon has been picked yet. Once set, this item keeps returning the same icon on
     * later calls.
     */
    private int mZeroStateDrawableId = 0;
    private String mZeroStateIconKey;

    public ZeroStateFeedItem() {}

    public ZeroStateFeedItem(String zeroStateIconKey) {
        mZeroStateIconKey = zeroStateIconKey;
    }

    @Override
    public int getViewHolderLayoutId(){ return R.layout.wp_hmp_feed_zero_state; }

    /**
     * With HP_REMOVE_FUN_ICONS on, the icon key is looked up as a drawable resource name. The
     * result is 0 when the key is blank or no drawable has that name.
     */
    public int getDrawableId(Context context) {
        IPEOrganization currentOrg = ContextProvider.get().getContext().getOrganization();
        // The first user in the list is taken as the authenticated user, so the list must not be
        // empty.
        IPEUser authUser = ContextProvider.get().getContext().getUsers().get(0);
        UserContext authUserContext = ContextProvider.get().getContext(currentOrg, authUser);
        if (authUserContext.getOrganization().isFeatureAvailable(SupportedFeature.HP_REMOVE_FUN_ICONS)) {
            if (StringUtils.isNullOrWhiteSpace(getZeroStateIconKey())) {
                return 0;
            }
            return context.getResources().getIdentifier(getZeroStateIconKey(), "drawable", context.getPackageName());
        } else {
            // We use a "bag" of image to show. Once we've shown one, we remove it from the bag (the list)
            // until, of course, we have emptied the image bag, so we re-initialize the bag
            if (mZeroStateDrawableId == 0) {
                if (null == ZeroStateFeedItem.mImageIdsRemaining || ZeroStateFeedItem.mImageIdsRemaining.size() == 0) {
                    ZeroStateFeedItem.mImageIdsRemaining = new ArrayList<>();
                    for (int imageId : ZeroStateFeedItem.ZERO_STATE_DRAWABLES) {
                        ZeroStateFeedItem.mImageIdsRemaining.add(imageId);
                    }
                }

                Random random = new Random();
                // Removing the picked id means no icon repeats until all nine have been shown. For
                // example, the first pick draws from 9 ids and the next from 8.
                int index = random.nextInt(ZeroStateFeedItem.mImageIdsRemaining.size());
                mZeroStateDrawableId = ZeroStateFeedItem.mImageIdsRemaining.get(index);
                ZeroStateFeedItem.mImageIdsRemaining.remove(index);
            }
            return mZeroStateDrawableId;
        }

    }

    public String getZeroStateIconKey() {
        return mZeroStateIconKey;
    }
}
