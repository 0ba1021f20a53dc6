package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Copay;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.WebPageService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@link FutureDetailItemViewModel} for the copay detail item
 */
public class CopayDetailViewModel extends FutureDetailItemViewModel implements IGetReadyItemViewModel {

    /**
     * Interface for callbacks on interactions with the view model
     */
    public interface ICopayDetailViewModelDelegate {
        /**
         * Called when the view model performs an action to pay a copay
         * @param payableAppointment the appointment containing the copay the user wants to pay
         * @param workflow the payment workflow to take
         */
        void payCopay(@NonNull Appointment payableAppointment, @NonNull CopayWorkflow workflow);

        /**
         * Called when the view model needs a payable copay from a composite appointment and there are multiple possible payable copays
         * @param parentAppointment the composite appointment to select the payable copay from
         */
        void launchCompositeCopaySelectionDialog(@NonNull Appointment parentAppointment);
    }

    /**
     * Types of copay payment workflows
     */
    public enum CopayWorkflow {
        /**
         * MOBILE_OPTIMIZED is chosen whenever the external billing page and the mobile-optimized
         * feature are both available. CONFIRM_NATIVE is chosen only otherwise, for copays flagged
         * isAskPatient.
         */
        MOBILE_OPTIMIZED,
        CONFIRM_NATIVE,
        NATIVE
    }

    // Define the type of title to display for a card
    private enum TitleType {
        VISIT_AGNOSTIC,  // A generic title, containing an amount
        VISIT_TITLE,  // A visit specific title
        VISIT_TITLE_WITH_COPAY_CONTEXT  // A visit specific title, but containing an amount
    }

    /**
     * Either a composite appointment or the single component it was narrowed to in
     * populateWithCompositeAppointment.
     */
    private Appointment _appointment;
    private ICopayDetailViewModelDelegate _delegate;

    /**
     * Default constructor
     */
    public CopayDetailViewModel() {
        super();
    }

    /**
     * Constructor for a copay that belongs to a single appointment
     * @param singleCopayAppointment the appointment that has the copay
     */
    public CopayDetailViewModel(@NonNull Appointment singleCopayAppointment) {
        super();
        populateWithSingleAppointment(singleCopayAppointment, TitleType.VISIT_TITLE);
    }


    @Override
    public void setItemDelegate(Object itemDelegate) {
        // A delegate of any other type is ignored, and any earlier delegate is kept.
        if (itemDelegate instanceof ICopayDetailViewModelDelegate) {
            _delegate = (ICopayDetailViewModelDelegate) itemDelegate;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void populate(@NonNull GetReadyItemViewModelPopulator itemViewModelPopulator) {
        // A plain appointment gets the amount-only VISIT_AGNOSTIC title here. The
        // single-appointment constructor uses VISIT_TITLE instead.
        if (itemViewModelPopulator._appointment.isCompositeAppointment()) {
            populateWithCompositeAppointment(itemViewModelPopulator._appointment);
        } else {
            populateWithSingleAppointment(itemViewModelPopulator._appointment, TitleType.VISIT_AGNOSTIC);
        }
    }

    /**
     * Populates this ViewModel with data from a composite appointment that may have multiple payable copays
     * @param compositeAppointment a composite appointment that has payable copays
     */
    public void populateWithCompositeAppointment(@NonNull Appointment compositeAppointment) {
        // _appointment is set before the display check, so it is kept even when the card ends up
        // empty.
        _appointment = compositeAppointment;
        clearViewModel();

        indicateNotLoading();

        // RETURN if this appointment shouldn't be displayed
        if (!CopayDetailViewModel.shouldDisplayItemForCompositeAppointment(compositeAppointment)) {
            return;
        }

        CompositeCopayInformation copayInformation = new CompositeCopayInformation(compositeAppointment);

        // A composite with exactly one displayable component is shown like a single appointment,
        // but with a title carrying the copay context.
        if (copayInformation.getCopayAppointments().size() == 1) {
            // just display the one copay as if it was a single appointment
            Appointment singleAppointment = copayInformation.getCopayAppointments().get(0);
            // This overwrites _appointment with the component appointment. A later tappedPayCopay
            // therefore pays that component directly instead of taking the composite branch.
            populateWithSingleAppointment(singleAppointment, TitleType.VISIT_TITLE_WITH_COPAY_CONTEXT);
            return;
        }

        String totalAmountDue = GenericUtil.getFormattedCurrency(copayInformation.getTotalPaymentRemaining());
        String totalAmountPaid = GenericUtil.getFormattedCurrency(copayInformation.getTotalAmountPaid());

        // Build the default payment buttons
        int imageResourceId = LocaleUtil.isUSLocale() ? R.drawable.wp_icon_pay_copay : R.drawable.wp_icon_pay_copay_world;
        IconTextButtonViewModel buttonViewModel = new IconTextButtonViewModel(
                new StringBox.StringResourceBox(R.string.wp_future_appointment_pay_copay_button_title), imageResourceId);

        IconTextButtonViewModel detailsButtonViewModel = new IconTextButtonViewModel(
                new StringBox.StringResourceBox(R.string.wp_generic_button_title_more_details), R.drawable.wp_icon_more_info);

        // Any unpaid copay puts the card in the action-needed state, whatever the paid and
        // authorized counts are. Example: a 20.00 unpaid prepay, a 10.00 paid copay and an
        // authorized 15.00 copay without the external billing page show 20.00 due and 25.00 paid.
        if (copayInformation.getUnpaidCount() > 0) {
            indicateActionIncomplete();

            // Need action

            StringBox headerStringInfo = new StringBox.StringResourceBox(R.string.wp_future_appointment_payment_amount_due_title, totalAmountDue);
            setHeaderString(headerStringInfo);

            // Update message with summary of payments
            StringBox message = new StringBox.StringResourceBox(R.string.wp_future_appointment_copay_paid_details, totalAmountPaid);
            setDetailsString(message);

            // The pay button appears if any counted copay passes canUserPayCopay; otherwise the
            // user only gets a details button.
            if (copayInformation.canUserPayAnyCopays()) {
                // There is at least one unpaid copay to pay
                setButtonViewModel(buttonViewModel);
            } else {
                // No unpaid copays can be paid
                setButtonViewModel(detailsButtonViewModel);
            }
        } else if (copayInformation.getPaidCount() > 0 && copayInformation.getAuthorizedCount() > 0) {

            // Completed copays and some that are awaiting an invoice

            // Update message to say you made some payment
            StringBox messageStringInfo = new StringBox.StringResourceBox(R.string.wp_future_appointment_payment_made_title, totalAmountPaid);
            setHeaderString(messageStringInfo);
            setButtonViewModel(detailsButtonViewModel);
        } else if (copayInformation.getPaidCount() > 0){

            // All complete

            // Update message to say you made some payment
            StringBox detailsStringInfo = new StringBox.StringResourceBox(R.string.wp_future_appointment_payment_made_title, totalAmountPaid);
            setHeaderString(detailsStringInfo);
            indicateActionComplete();
        } else if (copayInformation.getAuthorizedCount() > 0) {

            // All awaiting an invoice

            // for this case we have some authorized, but none paid, and no unpaid copays

            // Update message to say you made some payment
            StringBox headerStringInfo = new StringBox.StringResourceBox(R.string.wp_future_appointment_payment_made_title, totalAmountPaid);
            setHeaderString(headerStringInfo);

            StringBox detailsStringInfo = new StringBox.StringResourceBox(R.string.wp_future_appointment_copay_authorized_detail_message);
            setDetailsString(detailsStringInfo);

            indicateActionComplete();
        } else {
            indicateActionIncomplete();
        }
    }

    /**
     * Populates this ViewModel with data from an appointment that has one payable copay
     * @param singleCopayAppointment an appointment than has a payable copay
     * @param titleType a {@link TitleType} denoting how the copay detail title should be displayed
     */
    public void populateWithSingleAppointment(@NonNull final Appointment singleCopayAppointment, TitleType titleType) {
        _appointment = singleCopayAppointment;
        clearViewModel();

        indicateNotLoading();

        // RETURN if this appointment shouldn't be displayed or if there is no copay
        Copay copay = _appointment.getCopay();

        if (!shouldDisplayItemForSingleAppointment(singleCopayAppointment) || copay == null) {
            return;
        }

        // Paid is tested before authorized, so a copay that is both counts as paid, the same order
        // CompositeCopayInformation uses.
        if (copay.getIsPaid()) {
            updateModelSingleAppointmentCopayPaid(_appointment, copay, titleType);
        } else if (copay.isAuthorized()) {
            updateModelSingleAppointmentCopayAuthorized(_appointment, copay, titleType);
        } else { // copay not yet paid
            updateModelSingleAppointmentCopayUnpaid(_appointment, copay, titleType);
        }
    }


    /**
     * Updates the model with data from an appointment with a paid copay
     * @param singleAppointment the appointment with the given copay
     * @param copay the paid copay belonging to the appointment
     * @param titleType a {@link TitleType} denoting how the copay detail title should be displayed
     */
    private void updateModelSingleAppointmentCopayPaid(final Appointment singleAppointment, Copay copay, TitleType titleType) {
        // Copay already paid

        indicateActionComplete();

        BigDecimal copayAmountPaid = copay.getAmountPaid();

        // If the amount paid is null this stays null, and a VISIT_AGNOSTIC card gets a null
        // header.
        StringBox completedCopayStringInfo = null;
        if (copayAmountPaid != null) {

            String formattedCopay = GenericUtil.getFormattedCurrency(copayAmountPaid);
            completedCopayStringInfo = new StringBox.StringResourceBox(R.string.wp_future_appointment_payment_made_title, formattedCopay);
        }

        if (titleType == TitleType.VISIT_TITLE) {
            setHeaderString(singleAppointment.getVisitTypeNameStringInfo());
            setDetailsString(completedCopayStringInfo);
        } else if (titleType == TitleType.VISIT_TITLE_WITH_COPAY_CONTEXT) {
            // The visit type name needs a Context, so the title is built when it is displayed.
            setHeaderString(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                @Override
                public String generateString(Context context) {
                    return context.getString(R.string.wp_appointment_payment_title_with_visit_title, singleAppointment.getVisitTypeName(context));
                }
            }));

            setDetailsString(completedCopayStringInfo);
        } else { // VISIT_AGNOSTIC
            setHeaderString(completedCopayStringInfo);
        }
    }

    /**
     * Updates the model with data from an appointment with an authorized copay
     * @param singleAppointment the appointment with the given copay
     * @param copay the authorized copay belonging to the appointment
     * @param titleType a {@link TitleType} denoting how the copay detail title should be displayed
     */
    private void updateModelSingleAppointmentCopayAuthorized(final Appointment singleAppointment, Copay copay, TitleType titleType) {
        indicateActionComplete();

        BigDecimal copayAmountPaid = copay.getAmountPaid();
        BigDecimal copayAmountRemaining = copay.getAmount();

        String formattedCopay = "";
        // With the external billing page an authorized copay shows the amount paid. If that is not
        // positive, or the feature is off, it falls back to the copay amount. If neither is
        // positive the string stays empty.
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.EXTERNALBILLINGPAGE)
                && isPositiveAmount(copayAmountPaid)) {
            formattedCopay = GenericUtil.getFormattedCurrency(copayAmountPaid);
        } else if (isPositiveAmount(copayAmountRemaining)) {
            formattedCopay = GenericUtil.getFormattedCurrency(copayAmountRemaining);
        }

        StringBox primaryStringInfo = null;
        // An empty formattedCopay leaves primaryStringInfo null. The details then show only the
        // authorized message and the VISIT_AGNOSTIC header is null.
        if (!StringUtils.isNullOrWhiteSpace(formattedCopay)) {
            primaryStringInfo = new StringBox.StringResourceBox(R.string.wp_future_appointment_payment_made_title, formattedCopay);
        }

        final StringBox finalDetailsStringInfo = new StringBox.StringResourceBox(R.string.wp_future_appointment_copay_authorized_detail_message);

        if (titleType == TitleType.VISIT_TITLE || titleType == TitleType.VISIT_TITLE_WITH_COPAY_CONTEXT) {
            if (titleType == TitleType.VISIT_TITLE) {
                setHeaderString(singleAppointment.getVisitTypeNameStringInfo());
            } else { // VISIT_TITLE_WITH_COPAY_CONTEXT
                setHeaderString(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                    @Override
                    public String generateString(Context context) {
                        return context.getString(R.string.wp_appointment_payment_title_with_visit_title, singleAppointment.getVisitTypeName(context));
                    }
                }));
            }

            // This is a final copy so the anonymous generator can capture the value.
            // primaryStringInfo itself is assigned more than once.
            final StringBox finalPrimaryStringInfo = primaryStringInfo;

            setDetailsString(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                @Override
                public String generateString(Context context) {
                    String formattedMessage = "";

                    if (finalPrimaryStringInfo != null) {
                        String partialAmountMessage = finalPrimaryStringInfo.getString(context);
                        if (!StringUtils.isNullOrWhiteSpace(partialAmountMessage)) {
                            formattedMessage += partialAmountMessage;
                        }
                    }

                    String detailsMessage = finalDetailsStringInfo.getString(context);
                    if (!StringUtils.isNullOrWhiteSpace(detailsMessage)) {
                        // The newline is added only when both parts are non-blank, so there is
                        // never a leading or lone line break.
                        if (!StringUtils.isNullOrWhiteSpace(formattedMessage)) { // Add new line
                            formattedMessage += '\n';
                        }

                        formattedMessage += detailsMessage;
                    }

                    return formattedMessage;
                }
            }));
        } else { // VISIT_AGNOSTIC
            setHeaderString(primaryStringInfo);
            setDetailsString(finalDetailsStringInfo);
        }
    }

    /**
     * Updates the model with data from an appointment with an unpaid copay
     * @param singleAppointment the appointment with the given copay
     * @param copay the unpaid copay belonging to the appointment
     * @param titleType a {@link TitleType} denoting how the copay detail title should be displayed
     */
    private void updateModelSingleAppointmentCopayUnpaid(final Appointment singleAppointment, Copay copay, TitleType titleType) {
        indicateActionIncomplete();

        StringBox primaryStringInfo = null;
        StringBox secondaryStringInfo = null;

        BigDecimal copayTotalDue = copay.getAmount();
        BigDecimal prepayRemaining = copay.getPrepayAmount();
        // A positive prepay takes precedence over the copay amount. The copay amount is used only
        // when there is no prepay.
        if (isPositiveAmount(prepayRemaining)) {
            // prepay due for appointment
            final BigDecimal amountDiscountedRaw = copay.getAmountDiscountedRaw();
            if (isPositiveAmount(amountDiscountedRaw)) {
                // display discount
                final BigDecimal totalCost = prepayRemaining.add(amountDiscountedRaw);
                primaryStringInfo = new StringBox.GeneratedCharSequenceBox(new StringBox.GeneratedCharSequenceBox.ICharSequenceGenerator() {
                    @Override
                    public CharSequence generateCharSequence(Context context) {
                        String formattedTotalCost = GenericUtil.getFormattedCurrency(totalCost);
                        String formattedAmountDue = GenericUtil.getFormattedCurrency(prepayRemaining);

                        String originalPriceWithCurrency = context.getString(R.string.wp_future_appointment_copay_original_price_string, formattedTotalCost);
                        String message = context.getString(R.string.wp_future_appointment_copay_main_details_message_string, formattedAmountDue, originalPriceWithCurrency);

                        // Both lookups need the localized message to contain
                        // originalPriceWithCurrency word for word. The strikethrough covers only
                        // the amount, which is found by its first occurrence in the message.
                        // Example: with 20.00 due and 25.00 original, "25.00" is struck and the
                        // whole original-price phrase turns grey.
                        int indexOfOriginalPrice = message.indexOf(originalPriceWithCurrency);
                        int indexOfTotalCost = message.indexOf(formattedTotalCost);

                        Spannable formattedMessage = new SpannableString(message);

                        // Change color of original price string to secondaryTextColor
                        formattedMessage.setSpan(new ForegroundColorSpan(UiUtil.getColorFromAttribute(context, android.R.attr.textColorSecondary)), indexOfOriginalPrice, indexOfOriginalPrice + originalPriceWithCurrency.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Strikethrough original price
                        formattedMessage.setSpan(new StrikethroughSpan(), indexOfTotalCost, indexOfTotalCost + formattedTotalCost.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        return formattedMessage;
                    }
                });

                secondaryStringInfo = new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                    @Override
                    public String generateString(Context context) {
                        String dateString = DateUtil.dateToString(context, singleAppointment.getDate(), DateUtil.DateFormatType.DATE);

                        return context.getString(R.string.wp_future_appointment_copay_unpaid_details_message_string, dateString);
                    }
                });
            } else {
                String formattedAmountDue = GenericUtil.getFormattedCurrency(prepayRemaining);

                // Guards against a blank formatted amount, leaving no primary string.
                if (!StringUtils.isNullOrWhiteSpace(formattedAmountDue)) {
                    primaryStringInfo = new StringBox.StringResourceBox(R.string.wp_future_appointment_prepay_amount_due_title, formattedAmountDue);
                }
            }
        } else if (isPositiveAmount(copayTotalDue)) {
            // copay due for appointment
            String formattedCopay = GenericUtil.getFormattedCurrency(copayTotalDue);
            primaryStringInfo = new StringBox.StringResourceBox(R.string.wp_futureappointment_prep_copay_topic, formattedCopay);
        }

        // Add action button if patient is able to pay this copay online
        if (canUserPayCopay(copay)) {
            // This replaces any discount date line built above with the telemedicine message.
            if(singleAppointment.isTelemedicine()) {
                // Telemedicine appointments use a dedicated details message
                secondaryStringInfo = new StringBox.StringResourceBox(R.string.wp_future_appointment_copay_details_message_telemedicine);
            }

            // Add pay copay button
            int imageResourceId = LocaleUtil.isUSLocale() ? R.drawable.wp_icon_pay_copay : R.drawable.wp_icon_pay_copay_world;

            setButtonViewModel(new IconTextButtonViewModel(
                    new StringBox.StringResourceBox(R.string.wp_future_appointment_pay_copay_button_title), imageResourceId));
        } else {
            // Secondary details are only shown when the copay can be paid online
            secondaryStringInfo = null;
        }

        if (titleType == TitleType.VISIT_TITLE || titleType == TitleType.VISIT_TITLE_WITH_COPAY_CONTEXT) {
            if (titleType == TitleType.VISIT_TITLE) {
                setHeaderString(singleAppointment.getVisitTypeNameStringInfo());
            } else { // VISIT_TITLE_WITH_COPAY_CONTEXT
                // The title follows the same rule as the amount: a positive prepay wins over the
                // copay amount.
                if (isPositiveAmount(copay.getPrepayAmount())) {
                    setHeaderString(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                        @Override
                        public String generateString(Context context) {
                            return context.getString(R.string.wp_appointment_prepay_title_with_visit_title, singleAppointment.getVisitTypeName(context));
                        }
                    }));
                } else {
                    setHeaderString(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                        @Override
                        public String generateString(Context context) {
                            return context.getString(R.string.wp_appointment_copay_title_with_visit_title, singleAppointment.getVisitTypeName(context));
                        }
                    }));
                }
            }

            // These are final copies for capture by the generator below, because both locals are
            // reassigned above.
            final StringBox finalPrimaryStringInfo = primaryStringInfo;
            final StringBox finalSecondaryStringInfo = secondaryStringInfo;

            setDetailsString(new StringBox.GeneratedCharSequenceBox(new StringBox.GeneratedCharSequenceBox.ICharSequenceGenerator() {
                @Override
                public CharSequence generateCharSequence(Context context) {
                    boolean primaryStringExists = false;
                    CharSequence primaryMessage = null;
                    if (finalPrimaryStringInfo != null) {
                        primaryMessage =finalPrimaryStringInfo.getCharSequence(context);
                        if (!StringUtils.isNullOrWhiteSpace(primaryMessage)) {
                            primaryStringExists = true;
                        }
                    }

                    boolean secondaryStringExists = false;
                    CharSequence secondaryMessage = null;
                    if (finalSecondaryStringInfo != null) {
                        secondaryMessage = finalSecondaryStringInfo.getCharSequence(context);
                        if (!StringUtils.isNullOrWhiteSpace(secondaryMessage)) {
                            secondaryStringExists = true;
                        }
                    }

                    if (primaryStringExists && secondaryStringExists) {
                        // TextUtils.concat keeps the spans of its parts, so the strikethrough and
                        // colour from the discount message survive the join. Joining them as plain
                        // Strings would lose them.
                        return TextUtils.concat(primaryMessage, "\n", secondaryMessage);
                    } else if (primaryStringExists) {
                        return primaryMessage;
                    } else if (secondaryStringExists) {
                        return secondaryMessage;
                    } else {
                        // With no amount and no secondary line, the details string is null.
                        return null;
                    }
                }
            }));
        } else { // VISIT_AGNOSTIC
            setHeaderString(primaryStringInfo);
            setDetailsString(secondaryStringInfo);
        }
    }

    /**
     * Check if the provided populator has a payable copay that should be displayed
     * @param populator a {@link GetReadyItemViewModelPopulator} with a payable copay
     * @return true if the copay should be displayed, false otherwise
     */
    public static boolean shouldDisplayItem(@NonNull GetReadyItemViewModelPopulator populator) {
        if (populator._appointment.isCompositeAppointment()) return shouldDisplayItemForCompositeAppointment(populator._appointment);
        else return shouldDisplayItemForSingleAppointment(populator._appointment);
    }

    /**
     * Check if the provided appointment has a payable copay that should be displayed
     * @param appointment a {@link Appointment} with a payable copay
     * @return true if the copay should be displayed, false otherwise
     */
    public static boolean shouldDisplayItemForSingleAppointment(@NonNull Appointment appointment) {
        // Order matters: external and null-copay checks first. Then the mobile-optimized shortcut,
        // and only then the eCheckIn and prepay restrictions.
        if (appointment.isExternal()) {
            return false;
        }

        Copay copay = appointment.getCopay();

        if (copay == null) {
            return false;
        }

        // can display any copay with an amount if the mobile-optimized external billing page is available
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.EXTERNALBILLINGPAGE)
                && WebPageService.isMobileOptimizedFeatureAvailable()
                && (isPositiveAmount(copay.getAmount())
                    || isPositiveAmount(copay.getAmountPaid())
                    || isPositiveAmount(copay.getPrepayAmount()))) {
            // Returning here skips the eCheckIn and prepay checks below. With the mobile-optimized
            // billing page, a prepay or a copay with an eCheckIn still pending is shown.
            return true;
        }

        // can't display copay while eCheckIn is available but not completed
        if (AppointmentDisplayManager.isECheckInAvailableForSingleAppointment(appointment) && appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed) {
            return false;
        }

        // can't display copay if prepay is due
        if (isPositiveAmount(copay.getPrepayAmount())) {
            return false;
        }

        // only display if there is an amount due or an amount paid
        if (!isPositiveAmount(copay.getAmount()) && !isPositiveAmount(copay.getAmountPaid())) {
            // A copay with nothing due and nothing paid is not shown.
            return false;
        }

        return true;
    }

    /**
     * Check if the provided appointment has a composite payable copay that should be displayed
     * @param appointment a {@link Appointment} with a composite payable copay
     * @return true if the copay should be displayed, false otherwise
     */
    public static boolean shouldDisplayItemForCompositeAppointment(@NonNull final Appointment appointment) {
        // An external composite is hidden even if its components have copays.
        if (appointment.isExternal()) {
            return false;
        }

        // Check if any of the component appointments have copays that can be displayed
        for (Appointment componentAppointment: appointment.getComponentAppointments()) {
            // One displayable component is enough to show the composite card.
            if (shouldDisplayItemForSingleAppointment(componentAppointment)) {
                return true;
            }
        }

        return false;
    }

    /**
     * React to the copay being tapped. If delegate is set, the copay selection dialog will be launched or pay copay webpage for only payable copay.
     */
    public void tappedPayCopay() {
        // Without both an appointment and a delegate a tap does nothing.
        if (_appointment != null && _delegate != null) {
            if (_appointment.isCompositeAppointment()) {
                CompositeCopayInformation compositeCopayInformation = new CompositeCopayInformation(_appointment);
                // A single displayable component is paid directly. With none, a tap does nothing.
                if (compositeCopayInformation.getCopayAppointments().size() == 1) {
                    // Only 1 copay appointment. Launch copay payment dialog
                    Appointment copayAppointment = compositeCopayInformation.getCopayAppointments().get(0);
                    Copay copay = copayAppointment.getCopay();
                    // The copay must still be payable at tap time; otherwise nothing happens.
                    if (copay != null && canUserPayCopay(copay)) {
                        _delegate.payCopay(copayAppointment, paymentWorkflow(copay));
                    }
                } else if (compositeCopayInformation.getCopayAppointments().size() > 1) {
                    // More than 1 copay appointment, launch copay selection dialog
                    _delegate.launchCompositeCopaySelectionDialog(_appointment);
                }
            } else if (_appointment.getCopay() != null && canUserPayCopay(_appointment.getCopay())) {
                // Launch copay payment dialog
                _delegate.payCopay(_appointment, paymentWorkflow(_appointment.getCopay()));
            }
        }
    }

    /**
     * The mobile-optimized web flow overrides the copay's ask-patient flag.
     */
    private CopayWorkflow paymentWorkflow(Copay copay) {
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.EXTERNALBILLINGPAGE)
                && WebPageService.isMobileOptimizedFeatureAvailable()) {
            return CopayWorkflow.MOBILE_OPTIMIZED;
        } else if (copay.isAskPatient()) {
            return CopayWorkflow.CONFIRM_NATIVE;
        } else {
            return CopayWorkflow.NATIVE;
        }
    }

    /**
     * Check if the patient is allowed to pay the provided copay
     * @param copay copay in question
     * @return true if user can pay copay, else false
     */
    private static boolean canUserPayCopay(@NonNull Copay copay) {
        // A global payment disable overrides the copay's own enablePayment flag.
        if (BillingUtils.shouldDisablePayment()) {
            return false;
        }

        // Can pay copay if: copay::isEnablePayment and "Pay Copay" feature is enabled
        return copay.isEnablePayment() && Session.isFeatureEnabled("COPAYPAY");
    }

    /**
     * Determine whether the provided amount of money is positive
     * @param amount BigDecimal instance representing the amount of money
     * @return true if amount is positive, false otherwise
     */
    private static boolean isPositiveAmount(BigDecimal amount) {
        // Null counts as not positive. compareTo ignores scale, so 0.00 is treated as zero.
        return amount == null ? false : amount.compareTo(BigDecimal.ZERO) > 0;
    }

    public static class CompositeCopayInformation {
        private List<Appointment> _copayAppointments = new ArrayList<>();
        /**
         * BigDecimal is immutable, so every add below must be assigned back.
         */
        private BigDecimal _totalPaymentRemaining = new BigDecimal(0);
        private BigDecimal _totalAmountPaid = new BigDecimal(0);
        private int _paidCount = 0;
        private int _authorizedCount = 0;
        private int _unpaidCount = 0;
        private boolean _canUserPayAnyCopays = false;

        public CompositeCopayInformation(@NonNull Appointment appointment) {
            // A non-composite appointment leaves an empty list, zero totals and zero counts.
            if (!appointment.isCompositeAppointment()) {
                return;
            }

            // add all the component appointments that have a copay which can be shown
            List<Appointment> componentAppointments = ListUtil.filter(appointment.getComponentAppointments(),
                    new ListUtil.IConditionalPredicate<Appointment>() {
                        @Override
                        public boolean apply(Appointment item) {
                            return shouldDisplayItemForSingleAppointment(item);
                        }
                    }
            );
            // The filtered list is null-checked before it is copied.
            if (componentAppointments != null) {
                _copayAppointments.addAll(componentAppointments);
            }

            // Count the number of appointments that have a copay that has been paid or is unpaid along with the payment amounts
            for (Appointment copayAppointment : _copayAppointments) {
                Copay copay = copayAppointment.getCopay();
                // The filter already drops appointments without a copay; this skips any that still
                // have none.
                if (copay == null) {
                    continue;
                }

                // Each copay lands in exactly one of paid, authorized or unpaid, in that order of
                // precedence.
                if (copay.getIsPaid()) {
                    _paidCount++;
                    BigDecimal paidAmount = copay.getAmountPaid();
                    if (paidAmount != null) {
                        _totalAmountPaid = _totalAmountPaid.add(paidAmount);
                    }
                } else if (copay.isAuthorized()) { // copay not paid, but it is authorized
                    _authorizedCount++;
                    // Authorized copays count toward the paid total. With the external billing
                    // page the amount paid is used, otherwise the copay amount. There is no
                    // fallback when the chosen value is null.
                    if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.EXTERNALBILLINGPAGE)) {
                        if (copay.getAmountPaid() != null) {
                            _totalAmountPaid = _totalAmountPaid.add(copay.getAmountPaid());
                        }
                    } else if (copay.getAmount() != null) {
                        _totalAmountPaid = _totalAmountPaid.add(copay.getAmount());
                    }
                } else { // copay not yet paid
                    _unpaidCount++;
                    // Only one of prepay or amount is added per copay. Example: prepay 20.00 with
                    // amount 30.00 adds 20.00 to the remaining total.
                    if (isPositiveAmount(copay.getPrepayAmount())) {
                        _totalPaymentRemaining = _totalPaymentRemaining.add(copay.getPrepayAmount());
                    } else if (isPositiveAmount(copay.getAmount())) {
                        _totalPaymentRemaining = _totalPaymentRemaining.add(copay.getAmount());
                    }

                    // A partial payment on an unpaid copay still adds to the paid total.
                    if (isPositiveAmount(copay.getAmountPaid())) {
                        _totalAmountPaid = _totalAmountPaid.add(copay.getAmountPaid());
                    }
                }

                //Can User Pay any Copays
                if (canUserPayCopay(copay)) {
                    _canUserPayAnyCopays = true;
                }
            }
        }

        /**
         * Gets the list of copay appointments
         * @return the list of copay appointments
         */
        public List<Appointment> getCopayAppointments() {
            return _copayAppointments;
        }

        /**
         * Gets the total remaining copay amount
         * @return the total remaining copay amount for unpaid copays
         */
        public BigDecimal getTotalPaymentRemaining() {
            return _totalPaymentRemaining;
        }

        /**
         * Gets the total paid copay amount
         * @return the total copay amount for paid or pending copays
         */
        public BigDecimal getTotalAmountPaid() {
            return _totalAmountPaid;
        }

        /**
         * Returns the number of paid copays
         * @return the number of paid copays
         */
        public int getPaidCount() {
            return _paidCount;
        }

        /**
         * Returns the number of authorized copays
         * @return the number of authorized copays
         */
        public int getAuthorizedCount() {
            return _authorizedCount;
        }

        /**
         * Returns the number of unpaid copays
         * @return the number of unpaid copays
         */
        public int getUnpaidCount() {
            return _unpaidCount;
        }

        /**
         * Returns true if there is at least one copay that can be paid
         * @return true if at least one copay can be paid
         */
        public boolean canUserPayAnyCopays() {
            return _canUserPayAnyCopays;
        }
    }
}
