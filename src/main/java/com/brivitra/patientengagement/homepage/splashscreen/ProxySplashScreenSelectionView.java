/*
 * Builds a wrapped grid of person cells inside a scrolling list and reports which one is tapped.
 * Setting content stores a user context and listener, but the grid is built only once a global
 * layout pass reports a nonzero width. Each later width change rebuilds the grid from scratch. The
 * column count and side margins come from the measured width, a fixed cell width and a spacing of
 * three standard margins. The first tap locks the view, fades every cell and both labels over
 * FADE_LENGTH, and passes the person and the tapped cell to the listener.
 */
package com.brivitra.patientengagement.homepage.splashscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.homepage.HomePageDimensions;
import com.brivitra.patientengagement.homepage.R;

import java.util.ArrayList;
import java.util.List;

public class ProxySplashScreenSelectionView extends FrameLayout {

    /**
     * Duration in milliseconds of every fade-out here; ProxySplashScreenView also uses it as the
     * delay before its image starts moving.
     */
    public static final int FADE_LENGTH = 250;
    protected FrameLayout _mainView;
    protected TextView _titleLabel;
    protected TextView _subLabel;
    protected LinearLayout _personList;
    protected UserContext _userContext;
    /**
     * One holder per cell from the last layout pass; cleared on each rebuild and walked to fade
     * all cells once someone is picked.
     */
    protected List<ProxySplashScreenViewHolder> _viewHolders = new ArrayList<>();
    /**
     * Set by the first tap and not cleared in this class, so later taps are ignored.
     */
    private IPEPerson _selectedPerson;
    private ScrollView _scrollView;
    private ISplashScreenPersonSelectedListener _listener;
    //Used to know if we should re-do our layout
    protected int _lastWidth;

    public ProxySplashScreenSelectionView(Context context) {
        super(context);
        shareInit();
    }

    public ProxySplashScreenSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shareInit();
    }

    public ProxySplashScreenSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shareInit();
    }

    private void shareInit() {
        // Inflated without a parent, so the layout root's own size attributes are not applied; the
        // next line supplies full-size parameters instead.
        _mainView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen_selection_view, null);
        addView(_mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Rebuilding adds child views, which causes another layout pass; the width comparison
        // keeps that pass from rebuilding again, and a zero width is skipped because no columns
        // can be computed from it.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = ProxySplashScreenSelectionView.this.getMeasuredWidth();
                if (width > 0 && width != _lastWidth) {
                    _lastWidth = width;
                    updateViews();
                }
            }
        });
    }

    /**
     * Looks up the child views of the layout inflated in shareInit; updateViews calls this lazily
     * the first time the title is missing.
     */
    protected void initView() {
        _titleLabel = (TextView) findViewById(R.id.wp_select_patient_label);
        _subLabel = (TextView) findViewById(R.id.wp_select_patient_sublabel);
        _personList = (LinearLayout) findViewById(R.id.wp_person_list);
        _scrollView = (ScrollView) findViewById(R.id.wp_scroll_view);
    }

    /**
     * If the width is already known the grid is built now; otherwise the layout listener builds it
     * once a width arrives.
     */
    public void setUpContent(UserContext context, ISplashScreenPersonSelectedListener listener) {
        _userContext = context;
        _listener = listener;
        updateViews();
    }

    protected void updateViews() {
        if (_userContext == null) {
            return;
        }
        if (_titleLabel == null) {
            initView();
        }

        //Cannot build the layout until we have the width
        if (_lastWidth == 0) {
            return;
        }

        setTitleAndSublabel();

        // Example with width 1080, cell width 300, spacing 3 × 16 = 48 and five people: 1080 / 300
        // gives 3 columns, leaving 180, and 180 − 2 × 48 = 84.
        int cellWidth = HomePageDimensions.proxySplashScreenCellWidth(getContext());
        int minimumSpacing = HomePageDimensions.standardMargin(getContext()) * 3;
        // The integer division already truncates; the cap at the number of people lets a short
        // list be centred rather than spread over empty columns.
        int numberOfCells = Math.min((int) Math.floor(_lastWidth / cellWidth), _userContext.getPersonList().size());
        int fullWidth = _lastWidth;
        int availableWidth = fullWidth - (numberOfCells * cellWidth);
        int widthWithSpacing = availableWidth - ((numberOfCells - 1) * minimumSpacing);
        //If the outer margins would be narrower than twice the spacing, drop a column
        if (widthWithSpacing < minimumSpacing * 2) {
            // Continuing the example, 84 is under 96, so the columns drop to 2 and availableWidth
            // becomes 1080 − 600 = 480.
            numberOfCells--;
            availableWidth = fullWidth - numberOfCells * cellWidth;
        }
        // Splits the leftover equally between both sides: (480 − 48) / 2 = 216, so cells start at
        // 216 and 564, and the last one ends 216 from the edge.
        int margin = (availableWidth - ((numberOfCells - 1) * minimumSpacing)) / 2;

        // Both are reset so that a rebuild after a width change does not append a second copy of
        // the grid.
        _viewHolders.clear();
        _personList.removeAllViews();
        RelativeLayout currentRow = new RelativeLayout(getContext());
        currentRow.setClipChildren(false);
        // The first row is added before the loop; later rows are added only when a row fills up.
        _personList.addView(currentRow, new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int currentCell = 0;
        for (int i = 0; i < _userContext.getPersonList().size(); i++) {
            IPEPerson person = _userContext.getPersonList().get(i);
            View proxyView = LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen_selection_item_view, null, false);
            getProxyViewHolderAndBind(proxyView, person);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            proxyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSelectedPerson(person, view);
                }
            });
            // A start margin, so the grid mirrors in right-to-left layouts; cell 1 in the example
            // gets 216 + 300 + 48 = 564.
            layoutParams.setMarginStart(margin + cellWidth * currentCell + (currentCell * minimumSpacing));

            currentRow.addView(proxyView, layoutParams);

            currentCell++;
            //Start a new row if necessary
            if (currentCell == numberOfCells) {
                // No row is added after the last person, so a list that exactly fills its rows
                // gets no empty trailing row.
                if (i < _userContext.getPersonList().size() - 1) {
                    currentRow = new RelativeLayout(getContext());
                    currentRow.setClipChildren(false);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    params.topMargin = HomePageDimensions.standardMargin(getContext());
                    _personList.addView(currentRow, params);
                }
                currentCell = 0;
            }
        }
    }

    protected void setTitleAndSublabel() {
        _titleLabel.setText(R.string.wp_home_choose_someone_to_begin);
        _titleLabel.setTextColor(_userContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

        String switchPatient = ContextProvider.get().getContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.SwitchPatients);
        String switchAccounts = getContext().getString(R.string.wp_home_header_switch_accounts);
        // A user with no patient gets the switch-accounts wording; otherwise the organization's
        // custom switch-patients string, read through ContextProvider rather than _userContext, is
        // placed into the subheader format.
        String stringForm = _userContext.getUser().getPatient() == null ? switchAccounts : switchPatient;
        String prefinalText = getContext().getString(R.string.wp_home_select_patient_subheader, stringForm);
        _subLabel.setText(prefinalText);
    }

    /**
     * The holder is kept in _viewHolders so that onSelectedPerson can fade it later.
     */
    protected void getProxyViewHolderAndBind(View proxyView, IPEPerson person) {
        ProxySplashScreenViewHolder holder = new ProxySplashScreenViewHolder(proxyView);
        _viewHolders.add(holder);
        holder.bind(person);
    }

    protected void onSelectedPerson(final IPEPerson person, View selectedView) {
        // Ignores a second tap, including one made while the fades are still running.
        if (_selectedPerson != null) {
            return;
        }
        _selectedPerson = person;

        // Consuming every touch stops the list from scrolling while the cells fade and the
        // selected image moves.
        _scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        for (ProxySplashScreenViewHolder holder : _viewHolders) {
            holder.fadeProxy();
        }

        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(FADE_LENGTH);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade does not keep its end state, so the label would snap back to full
                // opacity without being hidden here.
                _titleLabel.setVisibility(INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        _titleLabel.startAnimation(animation);

        animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(FADE_LENGTH);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                _subLabel.setVisibility(INVISIBLE);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });
        _subLabel.startAnimation(animation);
        // The listener is told at once rather than after the fades, so its own animations run
        // alongside them.
        if (_listener != null) {
            _listener.onPersonSelected(person, selectedView);
        }
    }

    /**
     * Casts to LinearLayout parameters, so the title's parent in the layout must be a
     * LinearLayout.
     */
    public void updateTopMarginInset(int inset) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) _titleLabel.getLayoutParams();
        layoutParams.topMargin = inset;
        _titleLabel.setLayoutParams(layoutParams);
    }

    /**
     * Returns the sublabel; ProxySplashScreenView has TalkBack read its remember switch after this
     * view.
     */
    public View getLastTitleLabel() {
        return _subLabel;
    }

    public interface ISplashScreenPersonSelectedListener {
        void onPersonSelected(IPEPerson selectedPerson, View selectedView);
    }

    /**
     * Holds the image and name views of one cell; both views here create it directly and bind it
     * themselves.
     */
    public static class ProxySplashScreenViewHolder extends RecyclerView.ViewHolder {
        protected PersonImageView _personImage;
        protected TextView _personLabel;
        public ProxySplashScreenViewHolder(View itemView) {
            super(itemView);
            _personImage = (PersonImageView) itemView.findViewById(R.id.wp_person_image);
            _personLabel = (TextView) itemView.findViewById(R.id.wp_person_label);
        }

        public void bind(IPEPerson person) {
            _personImage.setPerson(person, HomePageDimensions.headerPatientImageLarge(_personImage.getContext()));
            _personLabel.setText(person.getNickname(_personLabel.getContext(), true));
            _personLabel.setTextColor(person.getTextColor(_personLabel.getContext()));
        }

        /**
         * Used for the floating copy that moves to the header, which shows only the image.
         */
        public void hideLabel() {
            _personLabel.setVisibility(View.GONE);
        }

        public void fadeProxy() {
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(FADE_LENGTH);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden for the same reason as the labels: without it the cell would reappear
                    // at full opacity once the fade ends.
                    itemView.setVisibility(View.INVISIBLE);
                }

                @Override public void onAnimationRepeat(Animation animation) {}
            });
            itemView.startAnimation(animation);
        }

        public View getPersonImage() {
            return _personImage;
        }
    }
}
