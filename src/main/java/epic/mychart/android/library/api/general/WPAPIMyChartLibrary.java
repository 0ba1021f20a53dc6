package epic.mychart.android.library.api.general;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.IPEPerson;

import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.customobjects.MyChartManager;

import java.util.Locale;

/**
 * A class for managing the global state of the Epic MyChart library.
 */
@SuppressWarnings("unused")
public class WPAPIMyChartLibrary extends MyChartManager {
    /**
     * Null means the base class builds the main activity intent.
     */
    private Class<? extends Activity> _mainActivityClass = null;
    private Class<? extends Activity> _timeoutActivityClass = null;
    /**
     * A separate flag is needed because null is a valid custom value. After
     * setIdleTimeoutActivityClass(null), getIdleTimeoutActivityClass returns null instead of the
     * default.
     */
    private boolean _useCustomTimeoutActivityClass = false;
    /**
     * Null means the base class's callback is used.
     */
    private WPAPIAppointmentLocationManager.IWPAppointmentArrivalCallback _appointmentArrivalCallback;

    /**
     * Constructor
     */
    private WPAPIMyChartLibrary() {
        super();
    }

    /**
     * Returns a {@link WPAPIMyChartLibrary} if <i>initializeMyChartLibrary</i> has been called
     * to create one.  Otherwise returns null.
     *
     * @return The {@link WPAPIMyChartLibrary} if it has been initialized and null if it hasn't
     */
    public static WPAPIMyChartLibrary getMyChartLibrary() {
        // If the shared manager is not a WPAPIMyChartLibrary, this returns null even though a
        // manager exists.
        if (sMyChartManager != null && sMyChartManager instanceof WPAPIMyChartLibrary) {
            return (WPAPIMyChartLibrary)sMyChartManager;
        }

        return null;
    }

    /**
     * Initializes the {@link WPAPIMyChartLibrary}.
     *
     * @param application The application that is using the {@link WPAPIMyChartLibrary}
     * @throws Exception An exception will be thrown if the {@link WPAPIMyChartLibrary} has already been initialized
     */
    public static void initializeMyChartLibrary(Application application) throws Exception {
        // Initialization is one-shot. A second call throws instead of replacing the manager.
        if (sMyChartManager != null) {
            throw new Exception("The MyChart Library is already initialized");
        }

        // The static field is set before init runs, so code reached from init already sees this
        // instance. If init throws, the field stays set and any retry throws "already
        // initialized".
        sMyChartManager = new WPAPIMyChartLibrary();
        sMyChartManager.init(application);
    }

    /**
     * Returns whether to allow screenshots of the app.
     *
     * @return true if screenshots are allowed
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isScreenshotEnabled() throws Exception {
        // This is static and goes through the shared manager, so any exception from
        // getMyChartManager reaches the caller.
        return getMyChartManager().isScreenshotEnabledInternal();
    }

    /**
     * Sets whether to allow screenshots.
     *
     * @param activity The activity that will be used as a context for notifying screenshot behavior change
     * @param enabled  true if screenshots are allowed
     */
    @SuppressWarnings("WeakerAccess")
    public static void setScreenshotEnabled(Activity activity, boolean enabled) throws Exception {
        getMyChartManager().setScreenshotEnabledInternal(activity, enabled);
    }

    /**
     * Sets the class to use for the main activity of the MyChart library.
     *
     * @param mainActivityClass The class that will be used as the main activity in the MyChart library.
     */
    @SuppressWarnings("WeakerAccess")
    public void setMainActivityClass(Class<? extends Activity> mainActivityClass) {
        this._mainActivityClass = mainActivityClass;
    }

    /**
     * Gets an intent set up to display the main activity of the MyChart library.
     *
     * @param context              The context of the activity that generated the intent
     * @param isOpeningFromTapping Passed on to the default implementation when no custom main activity is set
     * @param currentUser          The currently selected user
     * @return The intent that should display the main activity
     */
    @Override
    protected Intent getMainActivityIntent(Context context, boolean isOpeningFromTapping, IPEPerson currentUser) {
        // A custom main activity gets a plain intent. isOpeningFromTapping and currentUser are
        // used only by the default path.
        if (this._mainActivityClass != null) {
            return new Intent(context, this._mainActivityClass);
        }

        return super.getMainActivityIntent(context, isOpeningFromTapping, currentUser);
    }

    /**
     * Sets the class to use for the timeout activity of the MyChart library.
     *
     * @param timeoutActivityClass The class that will be used as the timeout activity in the MyChart library.
     */
    @SuppressWarnings("WeakerAccess")
    public void setIdleTimeoutActivityClass(Class<? extends Activity> timeoutActivityClass) {
        this._timeoutActivityClass = timeoutActivityClass;
        // Any class, including null, switches to the custom path until
        // useDefaultIdleTimeoutActivityClass is called.
        this._useCustomTimeoutActivityClass = true;
    }

    /**
     * Resets the timeout activity to the MyChart library's default
     */
    public void useDefaultIdleTimeoutActivityClass() {
        this._timeoutActivityClass = null;
        this._useCustomTimeoutActivityClass = false;
    }

    /**
     * Gets the timeout activity class for the MyChart library.
     *
     * @return The class that will be used as the timeout activity for the MyChart library
     */
    @Override
    public Class<? extends Activity> getIdleTimeoutActivityClass() {
        if (this._useCustomTimeoutActivityClass) {
            return this._timeoutActivityClass;
        }

        return super.getIdleTimeoutActivityClass();
    }

    /**
     * Sets the appointment arrival callback to be used for handling interactions
     * where an arrival notification was displayed for an {@link IWPAppointment}
     *
     * @param arrivalCallback The IWPAppointmentArrivalCallback to be used to notify that the user has
     *                        arrived for an {@link IWPAppointment} that is being monitored
     */
    @SuppressWarnings("WeakerAccess")
    public void setAppointmentArrivalCallback(WPAPIAppointmentLocationManager.IWPAppointmentArrivalCallback arrivalCallback) {
        this._appointmentArrivalCallback = arrivalCallback;
    }

    /**
     * Gets the arrival callback that is to be used for handling arrivals for {@link IWPAppointment}s
     * being monitored, falling back to the default when no override callback is set
     *
     * @return The {@link WPAPIAppointmentLocationManager.IWPAppointmentArrivalCallback} for handling interactions
     * related to arrived appointments
     */
    @Override
    protected WPAPIAppointmentLocationManager.IWPAppointmentArrivalCallback getAppointmentArrivalCallback() {
        // Unlike the timeout activity, a null callback cannot be forced. Setting null restores the
        // default.
        if (this._appointmentArrivalCallback != null) {
            return this._appointmentArrivalCallback;
        }

        return super.getAppointmentArrivalCallback();
    }

    /**
     * Sets api language locale override to use in the MyChart Library.
     *
     * @param context The application context
     * @param locale  The locale that should be used for language in the MyChart Application
     */
    @SuppressWarnings("WeakerAccess")
    public void setLanguageLocaleOverride(Context context, Locale locale) {
        setLanguageLocaleOverrideInternal(context, locale);
    }

    /**
     * Sets api formatter locale override to use in the MyChart Library.
     *
     * @param context The application context
     * @param locale  The locale that should be used for formatting in the MyChart Application
     */
    @SuppressWarnings("WeakerAccess")
    public void setFormatterLocaleOverride(Context context, Locale locale) {
        setFormatterLocaleOverrideInternal(context, locale);
    }

    /**
     * Gets the api language locale override in the MyChart Library.
     *
     * @return The {@link Locale} that is set via api override for the language
     */
    public Locale getLanguageLocaleOverride() {
        return getLanguageLocaleOverrideInternal();
    }

    /**
     * Gets the api formatter locale override in the MyChart Library.
     *
     * @return The {@link Locale} that is set via api override for the formatter
     */
    public Locale getFormatterLocaleOverride() {
        return getFormatterLocaleOverrideInternal();
    }

    /**
     * Gets the current language {@link Locale} set in the MyChart Library.
     *
     * @return The {@link Locale} that is currently set for the language
     */
    public Locale getMyChartLanguageLocale() {
        return getMyChartLanguageLocaleInternal();
    }

    /**
     * Gets the current formatter {@link Locale} set in the MyChart Library.
     *
     * @return The {@link Locale} that is currently set for the formatter
     */
    public Locale getMyChartFormatterLocale() {
        return getMyChartFormatterLocaleInternal();
    }
}
