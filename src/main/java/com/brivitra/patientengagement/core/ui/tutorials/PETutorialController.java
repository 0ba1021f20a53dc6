package com.brivitra.patientengagement.core.ui.tutorials;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.annotation.RawRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows tutorials over the screens that register them: each one once per user, page by page, and
 * takes it away when its screen goes.
 */
public final class PETutorialController {

    private static final String PREFERENCES = "PETutorialController";

    private static final Map<PETutorialUIModel, AlertDialog> sShowing = new HashMap<>();

    private PETutorialController() {
    }

    /**
     * @return the tutorial in the raw JSON resource, for the context's user; null if it cannot be read
     */
    public static PETutorialUIModel loadTutorialFromJsonRes(Context context, @RawRes int resourceId, PatientContext patientContext) {
        if (context == null) {
            return null;
        }
        try (InputStream in = context.getResources().openRawResource(resourceId);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            PETutorialUIModel model = GsonUtil.getGson().fromJson(reader, PETutorialUIModel.class);
            if (model == null || model.getTutorialKey() == null || model.getPages().isEmpty()) {
                return null;
            }
            String viewer = patientContext != null && patientContext.getUser() != null ? patientContext.getUser().getAccountId() : null;
            model.setViewerId(viewer != null ? viewer : "");
            return model;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Shows the tutorial over the fragment unless the user has seen it.
     */
    public static void registerTutorial(final PETutorialUIModel model, Fragment fragment) {
        if (model == null || fragment == null || fragment.getContext() == null || sShowing.containsKey(model)) {
            return;
        }
        Context context = fragment.getContext();
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        final String seenKey = model.getTutorialKey() + "#" + model.getViewerId();
        if (preferences.getBoolean(seenKey, false)) {
            return;
        }
        showPage(context, model, 0, preferences, seenKey);
    }

    /**
     * Takes the tutorial away; it shows again next time unless the user finished it.
     */
    public static void unregisterTutorial(PETutorialUIModel model) {
        AlertDialog dialog = sShowing.remove(model);
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }

    private static void showPage(final Context context, final PETutorialUIModel model, final int pageIndex,
                                 final SharedPreferences preferences, final String seenKey) {
        PETutorialUIModel.Page page = model.getPages().get(pageIndex);
        final boolean isLast = pageIndex == model.getPages().size() - 1;
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(page.getTitle())
                .setMessage(page.getMessage())
                .setPositiveButton(isLast ? R.string.wp_generic_done : R.string.wp_home_onboarding_next, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                sShowing.remove(model);
                if (isLast) {
                    preferences.edit().putBoolean(seenKey, true).apply();
                } else {
                    showPage(context, model, pageIndex + 1, preferences, seenKey);
                }
            }
        });
        sShowing.put(model, dialog);
        dialog.show();
    }
}
