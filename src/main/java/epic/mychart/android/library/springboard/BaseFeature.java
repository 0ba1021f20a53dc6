package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.utilities.Session;

import java.util.Map;

/**
 * A base feature represents one of the "buttons" that can be shown in the MyChart Springboard.
 * Essentially it is a wrapper for a BaseFeatureType.
 */
public class BaseFeature extends Feature {

    private final BaseFeatureType _type;

    /**
     * Gets the default intent for going to the specified mycType. May return null if no Intent is allowed.
     */
    public static Intent getDefaultIntent(Context context, BaseFeatureType type) {
        return getDefaultIntent(context, type, null);
    }

    /**
     * Component features build their Intent from a PatientContext for the current server, user and
     * patient. Other features get an explicit Intent for their activity, which the type may then
     * adjust.
     */
    public static Intent getDefaultIntent(Context context, BaseFeatureType type, String deeplinkPathComponent) {
        if (type.isComponentFeature()) {
            PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(),
                    Session.getUser(), Session.getCurrentPatient());
            Intent componentFragmentIntent = type.getComponentIntent(context, patientContext, deeplinkPathComponent);
            // If the type gives no Intent for the deep link, it falls back to the plain component
            // Intent. That may still be null.
            if (componentFragmentIntent == null)
                componentFragmentIntent = type.getComponentIntent(context, patientContext);
            return componentFragmentIntent;
        } else {
            Intent intent = new Intent(context, type.getActivityClass());
            type.modifyIntent(intent, context);
            return intent;
        }
    }

    /**
     * Creates a base feature with the given name and type.
     */
    BaseFeature(String name, BaseFeatureType type, Map<String, Integer> unreadBadgeCountMap) {
        // The badge number is taken from the unread count map once, at construction.
        super(name, type.makeBadgeNum(unreadBadgeCountMap));
        _type = type;
    }

    @Override
    public Intent getIntent(Context context) {
        // Always opens without a deep link.
        return getDefaultIntent(context, _type);
    }

    @Override
    public Drawable getIcon(Context context) {
        return _type.getIcon(context);
    }

    BaseFeatureType getMycType() {
        return _type;
    }

}
