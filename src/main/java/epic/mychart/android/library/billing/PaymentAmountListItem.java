package epic.mychart.android.library.billing;

import java.math.BigDecimal;

/**
 * One choice of the payment amount list: a label and its amount. The "other amount" choice has
 * no amount (null).
 */
public class PaymentAmountListItem {
    private final String _name;
    private final BigDecimal _amount;

    public PaymentAmountListItem(String name, BigDecimal amount) {
        _name = name;
        _amount = amount;
    }

    public PaymentAmountListItem(String name) {
        this(name, null);
    }

    public String getName() {
        return _name;
    }

    public BigDecimal getAmount() {
        return _amount;
    }
}
