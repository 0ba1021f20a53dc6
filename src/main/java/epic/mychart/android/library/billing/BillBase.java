package epic.mychart.android.library.billing;

import java.math.BigDecimal;

/**
 * Condenses properties and methods shared between bills and bill details such as
 * outstanding balance
 */

public class BillBase
{
    /**
     * Protected so the subclass Parcel constructors can assign balance, amount due and plan
     * directly when restoring state.
     */
    protected BigDecimal _outstandingBalance;
    protected BigDecimal _amountDue;
    protected PaymentPlan _paymentPlan;

    /**
     * Getter for the outstanding balance of this bill.
     * @return
     */
    public BigDecimal getOutstandingBalance()
    {
        return _outstandingBalance;
    }

    /**
     * Returns true if the current outstanding balance is more than 0
     * @return if the outstanding balance is more than 0
     */
    public boolean hasPositiveOutstandingBalance() { return getOutstandingBalance() != null ? getOutstandingBalance().compareTo(BigDecimal.ZERO) > 0 : false; }

    /**
     * Setter for the outstanding balance of this bill.
     * @param outstandingBalance
     */
    protected void setOutstandingBalance(BigDecimal outstandingBalance)
    {
        _outstandingBalance = outstandingBalance;
    }

    /**
     * Getter for the amount due.
     * @return
     */
    private BigDecimal getAmountDue()
    {
        return _amountDue;
    }

    private boolean hasAmountDue()
    {
        // Only null counts as absent. An explicit zero amount due is still returned by
        // getAmountToPay ahead of the plan and the balance.
        return getAmountDue() != null;
    }

    /**
     * Setter for the amount due.
     * @param amountDue
     */
    protected void setAmountDue(BigDecimal amountDue)
    {
        _amountDue = amountDue;
    }

    /**
     * Getter for the payment plan.
     * @return
     */
    public PaymentPlan getPaymentPlan()
    {
        return _paymentPlan;
    }

    /**
     * Setter for the payment plan.
     * @param paymentPlan
     */
    protected void setPaymentPlan(PaymentPlan paymentPlan)
    {
        _paymentPlan = paymentPlan;
    }

    /**
     * Getter for the amount to be paid. That is: the amount due, if set; otherwise
     * the payment plan amount due, if this bill includes a payment plan with a
     * positive amount due; otherwise the outstanding balance.
     * @return
     */
    public BigDecimal getAmountToPay()
    {
        // Example: amount due null, plan amount due 50, balance 200 gives 50. With a plan amount
        // due of 0 it gives 200. Any non-null amount due wins, even 0.
        if (hasAmountDue())
        {
            return getAmountDue();
        }
        if (getPaymentPlan() != null &&
                getPaymentPlan().hasPositiveAmountDue())
        {
            return getPaymentPlan().getAmountDue();
        }
        return getOutstandingBalance();
    }

    /**
     * Returns true if getAmountToPay() is equal to getOutstandingBalance()
     * @return true if the two above values are equal to each other
     */
    public boolean isAmountToPayEqualToBalance() {
        // Two missing values count as equal, and exactly one missing counts as unequal.
        if (getOutstandingBalance() == null && getAmountToPay() == null) {
            return true;
        } else if (getOutstandingBalance() == null || getAmountToPay() == null) {
            return false;
        }

        // compareTo ignores scale, so 10.0 and 10.00 are equal here, unlike with
        // BigDecimal.equals.
        return getOutstandingBalance().compareTo(getAmountToPay()) == 0 ? true : false;
    }
}
