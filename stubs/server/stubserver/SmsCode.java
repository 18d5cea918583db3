// A login code issued by the stand-in for the app's HTTP API server (it plays the SMS gateway).
package stubserver;

public class SmsCode {
    public String mobile;
    public String code;
    public String msg_id;
    public boolean used;
    /** Epoch seconds. */
    public long issued;
}
