package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;
import java.util.List;

/**
 * An info button beside an item (a medication, result, problem...) that opens the organization's
 * education about it, the MyChart page of mode {@value #INLINE_EDUCATION_MODE}, in the component host.
 */
public class InlineEducationView extends AppCompatImageView {

    static final String INLINE_EDUCATION_MODE = "inlineeducation";

    private IInlineEducationSource _source;
    private IComponentHost _componentHost;
    private PatientContext _patientContext;
    private EncounterContext _encounterContext;

    public InlineEducationView(Context context) {
        super(context);
        init();
    }

    public InlineEducationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InlineEducationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setImageResource(android.R.drawable.ic_dialog_info);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
        setContentDescription(getContext().getString(R.string.wp_inline_education_accessibility));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onInlineEducationViewClick();
            }
        });
    }

    public boolean setInlineEducationSource(IInlineEducationSource source, IComponentHost componentHost,
                                            PatientContext patientContext, EncounterContext encounterContext, Fragment fragment) {
        IComponentHost host = componentHost;
        if (host == null && fragment != null) {
            host = fragment instanceof IComponentHost ? (IComponentHost) fragment
                    : fragment.getActivity() instanceof IComponentHost ? (IComponentHost) fragment.getActivity() : null;
        }
        return setSource(source, host, patientContext, encounterContext);
    }

    public boolean setInlineEducationSource(IInlineEducationSource source, IComponentHost componentHost,
                                            PatientContext patientContext, EncounterContext encounterContext, FragmentActivity activity) {
        IComponentHost host = componentHost != null ? componentHost
                : activity instanceof IComponentHost ? (IComponentHost) activity : null;
        return setSource(source, host, patientContext, encounterContext);
    }

    /**
     * @return true if the organization has education for the item, so the button can be shown.
     */
    private boolean setSource(IInlineEducationSource source, IComponentHost host, PatientContext patientContext,
                              EncounterContext encounterContext) {
        _source = source;
        _componentHost = host;
        _patientContext = encounterContext != null ? encounterContext : patientContext;
        _encounterContext = encounterContext;
        return source != null && source.hasEducationSource() && _patientContext != null
                && InlineEducationContextProvider.getInlineEducationContextProviderInstance()
                .isContextAvailable(source.getInlineEducationContext());
    }

    /**
     * Opens the education about the item.
     */
    public void onInlineEducationViewClick() {
        if (_source == null || _componentHost == null || _patientContext == null) {
            return;
        }
        List<Parameter> parameters = new ArrayList<>();
        InlineEducationContextProvider.InlineEducationType type = _source.getInlineEducationContext();
        parameters.add(new Parameter("context", type != null ? type.getContextKey() : null));
        parameters.add(new Parameter("contextid", _source.getInlineEducationContextID()));
        parameters.add(new Parameter("searchterm", _source.getInlineEducationSearchTerm()));
        if (_encounterContext != null && _encounterContext.getEncounter() != null) {
            parameters.add(new Parameter("csn", _encounterContext.getEncounter().getIdentifier()));
        }
        MyChartWebArgs args = new MyChartWebArgs(_patientContext, _patientContext, INLINE_EDUCATION_MODE, parameters);
        _componentHost.launchComponentFragment(MyChartWebViewFragment.newInstance(args, null, null,
                MyChartWebViewFragment.ButtonStyle.CLOSE), NavigationType.NEW_WORKFLOW);
    }

    /**
     * @return what a screen reader says for the button, to follow the item's own text.
     */
    public String getAccessibilityText() {
        return " " + getContext().getString(R.string.wp_inline_education_accessibility);
    }
}
