package epic.mychart.android.library.customactivities;

import android.os.Bundle;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * Pseudo/empty Activity used to resume the app: if it is the root of its task it launches the
 * app's launch intent, and it always finishes right away.
 */
public class ResumeAppActivity
        extends MyChartActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a task root needs to launch the app; otherwise finishing this screen simply reveals
        // the activity below it.
        if (isTaskRoot()) {
            // If this is the root activity, continue by launching the app.
            startActivity(MyChartManager.getLaunchIntent(this));
        }

        // Finishes in every case, so this activity never stays on the stack.
        finish();
    }

    @Override
    protected void displayData() { }

    @Override
    protected void doLoad() { }

    @Override
    protected boolean isDataDisplayed() {
        // Reports no data ready or displayed because this screen never loads or shows anything.
        return false;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected void packInstanceState(Bundle outState) { }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void setupBasicLayout() { }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) { }

    @Override
    protected boolean unpackNonConfigurationInstance(Object savedInstanceState) {
        return false;
    }
}
