/*
 * Collects the fields of a bill payment through setters: account, amount, saved card ID or new
 * card, whether to store the card, CVV, workflow and transaction type. getXML then serialises them
 * as a BillPaymentRequest element in the MyChart_2012_Service namespace. Card ID and transaction
 * type start at -1, which getXML treats as unset and leaves out.
 */
package epic.mychart.android.library.billing;

import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlUtil;

import java.math.BigDecimal;

public class BillPaymentRequest
{
    private String billingAccountID;

    private int cardID = -1;
    private CreditCard card;
    private boolean storeCard;
    private String cvv;
    private int transactionType = -1;
    private PaymentWorkflow workflow;

    private BigDecimal amount;

    public BillPaymentRequest()
    {
        this.storeCard = false;
    }

    /**
     * Each constant carries a number equal to its declaration position, 0 through 7. getXML sends
     * ordinal(), so reordering the constants would change what is sent even if the numbers stayed
     * the same.
     */
    public enum PaymentWorkflow
    {
        other(0),
        ProfessionalBill(1),
        HospitalBill(2),
        EVisit(3),
        Copay(4),
        Auth(5),
        SBO(6),
        MedRefill(7);

        int value;

        PaymentWorkflow(int v)
        {
            this.value = v;
        }
    }

    public String getXML()
    {
        StringBuilder xml = new StringBuilder();

        xml.append(XmlUtil.writeRoot("BillPaymentRequest", CustomAsyncTask.Namespace.MyChart_2012_Service));
        xml.append(XmlUtil.writeTag("BillingAccountID", getBillingAccountID()));
        // amount and workflow are dereferenced without checks, so both must be set before getXML
        // is called.
        xml.append(XmlUtil.writeTag("Amount", getAmount().toString()));

        // A saved card ID and a new card's own XML are checked independently, so if both are set,
        // both are written.
        if (cardID != -1)
            xml.append(XmlUtil.writeTag("CardID", Integer.toString(getCardID())));
        if (card != null)
            xml.append(card.getXML());

        xml.append(XmlUtil.writeTag("StoreCard", Boolean.toString(isStoreCard())));
        xml.append(XmlUtil.writeTag("Cvv", getCvv()));
        // For example, ProfessionalBill is written as "1".
        xml.append(XmlUtil.writeTag("Workflow", Integer.toString(workflow.ordinal())));
        if (transactionType != -1)
            xml.append(XmlUtil.writeTag("TransactionType", Integer.toString(getTransactionType())));

        xml.append(XmlUtil.closeParent("BillPaymentRequest"));
        return xml.toString();
    }

    public String getBillingAccountID()
    {
        return billingAccountID;
    }

    public void setBillingAccountID(String billingAccountID)
    {
        this.billingAccountID = billingAccountID;
    }

    public BigDecimal getAmount()
    {
        return amount;
    }

    public void setAmount(BigDecimal amount)
    {
        this.amount = amount;
    }

    public int getCardID()
    {
        return cardID;
    }

    public void setCardID(int cardID)
    {
        this.cardID = cardID;
    }

    public CreditCard getCard()
    {
        return card;
    }

    public void setCard(CreditCard card)
    {
        this.card = card;
    }

    public boolean isStoreCard()
    {
        return storeCard;
    }

    public void setStoreCard(boolean storeCard)
    {
        this.storeCard = storeCard;
    }

    public String getCvv()
    {
        return cvv;
    }

    public void setCvv(String cvv)
    {
        this.cvv = cvv;
    }

    public PaymentWorkflow getWorkflow()
    {
        return workflow;
    }

    public void setWorkflow(PaymentWorkflow workflow)
    {
        this.workflow = workflow;
    }

    public int getTransactionType()
    {
        return transactionType;
    }

    public void setTransactionType(int transactionType)
    {
        this.transactionType = transactionType;
    }
}
