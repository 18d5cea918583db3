// An order recorded by the stand-in for the app's HTTP API server. Orders stay unpaid: only code among
// the tests may set paid, and even that makes no one a member.
package stubserver;

public class Order {
    public String order_no;
    public int user_id;
    public int level_id;
    public String engineer_id;
    public String merchant_type;
    public int pay_type;
    /** Yuan with two decimals, e.g. "9.90". */
    public String amount;
    public String title;
    public String ip;
    public String terminal_info;
    /** Epoch seconds. */
    public long created;
    public boolean paid;
}
