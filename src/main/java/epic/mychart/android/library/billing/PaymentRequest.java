/*
 * Holds the fields of one payment and turns them into an XML request body in getXML, written with
 * XmlUtil as a PaymentRequest root in the MyChart 2012 service namespace, a series of child tags
 * and a closing tag. Callers fill the fields through the setters and then call getXML.
 * AppointmentContactID, PharmacyID, StoreCard, Cvv and Workflow are written on every call. Amount,
 * CardID, the card's own fragment and TransactionType are skipped while their fields hold null or
 * the sentinel -1. The workflow must be set before getXML runs, because its ordinal is read
 * without a null check.
 */
package epic.mychart.android.library.billing;

import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlUtil;

import java.math.BigDecimal;

public class PaymentRequest {
    /**
     * A value of -1 means no transaction type, and getXML then leaves the TransactionType tag out;
     * -1 is also the starting value.
     */
    private int transactionType = -1;
    private String appointmentContactID;
    /**
     * Starts as an empty string rather than null, so an unset pharmacy still gets a PharmacyID tag
     * built from an empty string.
     */
    private String pharmacyID = "";
    private BigDecimal amount;
    private boolean storeCard = false;
    private CreditCard card;
    /**
     * A value of -1 means no saved card is referenced, and getXML then omits the CardID tag.
     */
    private int cardID = -1;
    private String cvv;
    private BillPaymentRequest.PaymentWorkflow workflow;

    public String getXML() {
        StringBuilder sbRequest = new StringBuilder();
        sbRequest.append(XmlUtil.writeRoot("PaymentRequest", CustomAsyncTask.Namespace.MyChart_2012_Service));
        sbRequest.append(XmlUtil.writeTag("AppointmentContactID", getAppointmentContactID()));
        sbRequest.append(XmlUtil.writeTag("PharmacyID", getPharmacyID()));
        if (getAmount() != null) {
            // BigDecimal.toString keeps the value's scale, so an amount set as 12.50 is written as
            // 12.50 and not as 12.5.
            sbRequest.append(XmlUtil.writeTag("Amount", getAmount().toString()));
        }
        if (cardID != -1) {
            sbRequest.append(XmlUtil.writeTag("CardID", Integer.toString(getCardID())));
        }
        if (card != null) {
            // The card writes its own XML fragment inline, between CardID and StoreCard. A request
            // may carry both a card ID and a full card.
            sbRequest.append(card.getXML());
        }
        sbRequest.append(XmlUtil.writeTag("StoreCard", Boolean.toString(isStoreCard())));
        sbRequest.append(XmlUtil.writeTag("Cvv", getCvv()));
        // Sends the workflow's ordinal position, not a named value. Reordering or inserting
        // PaymentWorkflow constants changes the number the server receives.
        sbRequest.append(XmlUtil.writeTag("Workflow", Integer.toString(workflow.ordinal())));
        if (transactionType != -1) {
            sbRequest.append(XmlUtil.writeTag("TransactionType", Integer.toString(getTransactionType())));
        }
        sbRequest.append(XmlUtil.closeParent("PaymentRequest"));

        return sbRequest.toString();

    }

    public String getAppointmentContactID() {
        return appointmentContactID;
    }

    public void setAppointmentContactID(String appointmentContactID) {
        this.appointmentContactID = appointmentContactID;
    }

    public String getPharmacyID() {
        return pharmacyID;
    }

    /**
     * Sets the pharmacy ID. Defaults to an empty string.
     * @param pharmacyID pharmacy ID referenced in request
     */
    public void setPharmacyID(String pharmacyID) {
        this.pharmacyID = pharmacyID;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Sets the amount to be paid (nullable)
     * @param amount amount to be paid
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getCardID() {
        return cardID;
    }

    /**
     * The card ID referenced in this request (-1 if none)
     * @param cardID card ID referenced in request
     */
    public void setCardID(int cardID) {
        this.cardID = cardID;
    }

    public CreditCard getCard() {
        return card;
    }

    public void setCard(CreditCard card) {
        this.card = card;
    }

    /**
     * True if the card is to be stored after use.
     *
     * @return True if the card should be stored after use.
     */
    public boolean isStoreCard() {
        return storeCard;
    }

    public void setStoreCard(boolean storeCard) {
        this.storeCard = storeCard;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public BillPaymentRequest.PaymentWorkflow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(BillPaymentRequest.PaymentWorkflow workflow) {
        this.workflow = workflow;
    }

    public  int getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(int transactionType) {
        this.transactionType = transactionType;
    }

}
