package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.IntentUtil;

import epic.mychart.android.library.R;

/**
 * Clickable span that opens its address with a browser intent, showing a toast if it cannot be
 * launched.
 */
public class BrowserSpan extends ClickableSpan {

    private final String _address;

    BrowserSpan(String address) {
        this._address = address;
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();

        Intent browserIntent = IntentUtil.getBrowserIntent(_address);
        // The catch is broad, so any failure to launch, such as no app handling the address, shows
        // a toast instead of crashing.
        try {
            context.startActivity(browserIntent);
        }
        catch (Exception ex) {
            Toast.makeText(context, R.string.wp_browserspan_cannotlaunch, Toast.LENGTH_SHORT).show();
        }
    }
}
