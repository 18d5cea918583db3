// A user of the stand-in for the app's HTTP API server. Fields are public so that tests can read them and,
// by code among the tests, make a user a member (member_type other than 1 and a member_time); no endpoint does.
package stubserver;

import com.google.gson.JsonObject;

public class User {
    public int id;
    /** Set for users made by SMS login; null for device users. */
    public String mobile;
    /** Set for users made by the device login; null for SMS users. */
    public String mobile_code;
    public String name;
    public String avatar;
    /** 1 = not a member; any other value is a member (7 = a member counted by remain_num). */
    public int member_type = 1;
    /** Membership end in epoch seconds as a string, or null when not a member. */
    public String member_time;
    public int remain_num;
    public int upimg_num;
    public int upvideo_num;
    public int upfile_num;
    public int login_num;
    public int is_tourist;
    public String hx_username;
    public String hx_password;
    /** The channel code (app flavor) sent with the last login. */
    public String channel;

    public boolean isMember() {
        return member_type != 1;
    }

    /** The fields requestUser / requestUserDetail return. */
    JsonObject detail() {
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("name", name);
        data.addProperty("mobile", mobile);
        data.addProperty("avatar", avatar);
        data.addProperty("member_type", member_type);
        data.addProperty("member_time", member_time);
        data.addProperty("remain_num", remain_num);
        data.addProperty("upimg_num", upimg_num);
        data.addProperty("upvideo_num", upvideo_num);
        data.addProperty("upfile_num", upfile_num);
        data.addProperty("login_num", login_num);
        data.addProperty("is_tourist", is_tourist);
        return data;
    }

    /** The user object of a login reply: the detail plus the chat credentials. */
    JsonObject withChat() {
        JsonObject data = detail();
        data.addProperty("hx_username", hx_username);
        data.addProperty("hx_password", hx_password);
        return data;
    }
}
