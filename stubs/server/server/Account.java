/*
 * Registers four handlers in API: profile lookup, logout, moving the account and its login tokens
 * to a new verified phone, and storing feedback.
 */
package server;

import static server.BackendServer.*;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Endpoints of account and settings of the More tab. */
final class Account {
    /** Feedback sent by the accounts, with the sender's phone. */
    static final List<JsonObject> feedbacks = new ArrayList<>();

    static void init() {
        API.put("qryUserInfo", (p, u) -> m("userInfo", m("nickName", u.nickName, "phoneNum", u.phone, "email", u.email)));
        API.put("logout", (p, u) -> {
            tokens.remove(s(p, "loginToken"));
            return null;
        });
        API.put("updatePhoneNum", (p, u) -> {
            Auth o = auth(p, "oldAuthToken", true), n = auth(p, "newAuthToken", true);
            String old = u.phone;
            if (!o.phone.equals(old) || !n.phone.equals(s(p, "newPhoneNum")) || !u.password.equals(s(p, "password")))
                throw new E(-1, "wrong code or password");
            if (users.containsKey(n.phone)) throw new E(-28, "phone already registered");
            auths.values().removeIf(a -> a == o || a == n);
            users.put(u.phone = n.phone, users.remove(old));
            tokens.replaceAll((t, ph) -> ph.equals(old) ? u.phone : ph);
            return null;
        });
        API.put("submitFeedback", (p, u) -> {
            p.remove("loginToken");
            p.addProperty("phone", u.phone);
            feedbacks.add(p);
            return null;
        });
    }
}
