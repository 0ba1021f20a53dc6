package epic.mychart.android.library.utilities;

public final class TicketEncryption {

    private TicketEncryption() {

    }

    /**
     * Encrypts the given ticket string with the given method
     * @param ticketString the ticket to encrypt
     * @param method the encryption method, or null to leave the ticket unchanged
     * @return the encrypted ticket
     */
    public static String Encrypt(String ticketString, TicketEncryptionMethod method) {
        // A null method, including the null that parse returns for an unknown value, leaves the
        // ticket unchanged.
        if(method != null) {
            ticketString = method.encrypt(ticketString);
        }
        return ticketString;
    }

    // Encryption methods for tickets

    public enum TicketEncryptionMethod {

        /**
         * The numeric codes are what parse matches on, so each one must stay unique.
         */
        NoEncryption(1) {
            @Override
            String encrypt(String ticket) {
                return ticket;
            }
        },
        AES128Encryption(2) {
            @Override
            String encrypt(String ticket) {
                return Crypto.encrypt(ticket, Secrets.SCRAMBLE_KEY);
            }
        };

        private int _value = -1;

        TicketEncryptionMethod(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        abstract String encrypt(String ticket);

        /**
         * Returns null when no method has the given code.
         */
        public static TicketEncryptionMethod parse(int value) {
            for(TicketEncryptionMethod method : TicketEncryptionMethod.values()) {
                if(method.getValue() == value) {
                    return method;
                }
            }
            return null;
        }
    }

}
