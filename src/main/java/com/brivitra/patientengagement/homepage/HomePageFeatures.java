package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.homepage.menu.IFeature;

/**
 * Contains definitions of a handful of mobile-only features that need to be added to the home page feature list.
 */

@SuppressWarnings("WeakerAccess")
public class HomePageFeatures {
    /**
     * Holds static factories only.
     */
    private HomePageFeatures() {}

    /**
     * The captured context is used for the display text only; getIcon uses its own context
     * parameter.
     */
    public static IFeature getLogoutFeature(final Context context) {
        return new IFeature() {
            /**
             * The text that is displayed when representing this feature in a list of features.
             */
            @Override
            public CharSequence getDisplayText() {
                return context.getResources().getString(R.string.wp_home_header_logout);
            }

            /**
             * If applicable, the icon that is displayed when representing this feature in a list of features.
             */
            @Override
            public IImageDataSource getIcon(final Context context) {
                return new LocalImageDataSource(context, R.drawable.action_signout);
            }

            /**
             * Returns an id this feature is associated with.
             */
            @Override
            public String getId() {
                // The id and launch URI are fixed strings, so code that matches features on them
                // must use the same values.
                return "logout";
            }

            /**
             * Specifies a URL that can be used to launch an action which correlates to this feature.
             */
            @Override
            public String getLaunchUri() {
                return "epichttp://logout";
            }

            /**
             * Gets a list of synonyms that can be used to display in search views,
             * or compare against when performing local / fallback search
             */
            @Override
            public String[] getSynonyms() {
                // Returns an empty array rather than null, meaning no synonyms.
                return new String[0];
            }
        };
    }

    public static IFeature getSwitchOrgFeature(final Context context) {
        return new IFeature() {
            @Override
            public CharSequence getDisplayText() {
                return context.getResources().getString(R.string.wp_switch_organizations_feature);
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return new LocalImageDataSource(context, R.drawable.menu_switchorganizations);
            }

            @Override
            public String getId() {
                return "switchorg";
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://switchorg";
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }
        };
    }

    public static IFeature getMenuFeature(final Context context) {
        return new IFeature() {
            @Override
            public CharSequence getDisplayText() {
                return context.getResources().getString(R.string.wp_home_menu);
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return new LocalImageDataSource(context, R.drawable.action_menu);
            }

            @Override
            public String getId() {
                return "more_menu_id";
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://menu";
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }
        };
    }

    /**
     * Unlike the others, this takes no context and its text is a literal rather than a string
     * resource. getIcon returns null, so anything showing it must cope with no icon.
     */
    public static IFeature getTestAppointmentMonitoringFeature(){
        return new IFeature() {
            @Override
            public CharSequence getDisplayText() {
                return "Test Appointment Monitoring";
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return null;
            }

            @Override
            public String getId() {
                return "internal_appointment_monitoring";
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://internal_appointment_monitoring";
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }
        };
    }
}
