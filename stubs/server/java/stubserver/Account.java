package stubserver;

// Stand-in backend for the app (a replacement for its real service, not that service):
// login by e-mail and by Facebook, registration, forgotten password, profile, password change,
// and the push (GCM) registrations.

import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

final class Account {
    private final State state;

    Account(State state) {
        this.state = state;
    }

    boolean handle(Req r) throws IOException {
        String a = StubServer.name(r, 0), b = StubServer.name(r, 1);
        if (a.equals("gcmnotification") && (b.equals("register") || b.equals("unregister"))) {
            push(r, b.equals("register"));
            return true;
        }
        if (!a.equals("api") && !a.equals("dealapi")) return false;
        switch (b) {
            case "login":
                login(r);
                break;
            case "checkemailfromfb":
                facebook(r);
                break;
            case "register":
                register(r);
                break;
            case "forgotpassword":
                forgot(r);
                break;
            case "my_profile":
                profile(r);
                break;
            case "change_password":
                changePassword(r);
                break;
            default:
                return false;
        }
        return true;
    }

    /** The TDusrData object of the login answers. */
    private static JSONObject userData(State.User u) {
        return new JSONObject().put("firstName", u.firstName).put("lastName", u.lastName).put("emailId", u.email)
                .put("mobile", u.mobile).put("gender", u.gender).put("dob", u.dob).put("TDuid", u.id);
    }

    private void login(Req r) throws IOException {
        String email = r.p("usrName"), password = r.p("usrPasswd");
        if (email.trim().isEmpty() || password.isEmpty()) {
            r.error("Email and password are required");
            return;
        }
        State.User u = state.user(email);
        if (u == null || !u.password.equals(password)) {
            r.error("Invalid email or password");
            return;
        }
        r.json(new JSONObject().put("TDsuccess", "Login successful").put("TDusrData", userData(u)));
    }

    /**
     * Facebook login: the access token cannot be checked here, so the e-mail (or a known fbUid)
     * names the account; a new one is made on first use. loginPassword is the password the app
     * will hash from now on.
     */
    private void facebook(Req r) throws IOException {
        String email = r.p("email").trim(), fbUid = r.p("fbUid").trim();
        State.User u = null;
        if (!fbUid.isEmpty()) {
            for (State.User x : state.usersByEmail.values()) {
                if (x.fbUid.equals(fbUid)) u = x;
            }
        }
        if (u == null && !email.isEmpty()) u = state.user(email);
        if (u == null) {
            if (!email.contains("@")) {
                r.error("An e-mail address is needed to sign in with Facebook");
                return;
            }
            u = state.newUser(email, "fb-" + UUID.randomUUID().toString().substring(0, 8));
            String name = r.p("name").trim();
            int sp = name.indexOf(' ');
            u.firstName = sp < 0 ? name : name.substring(0, sp);
            u.lastName = sp < 0 ? "" : name.substring(sp + 1);
            String g = r.p("gender").toLowerCase(Locale.ROOT);
            u.gender = g.startsWith("f") ? "Female" : g.startsWith("m") ? "Male" : "";
            u.city = state.data.cityId(r.p("td_city"));
        }
        if (!fbUid.isEmpty()) u.fbUid = fbUid;
        r.json(new JSONObject().put("TDsuccess", "Login successful")
                .put("TDusrData", userData(u).put("loginPassword", u.password)));
    }

    private void register(Req r) throws IOException {
        String email = r.p("regEmail").trim(), password = r.p("regPasswd"), mobile = r.p("mobile").trim();
        String gift = r.p("giftCode").trim().toUpperCase(Locale.ROOT);
        JSONObject gifts = state.data.raw.getJSONObject("giftCodes");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            r.error("Please enter a valid e-mail address");
        } else if (password.isEmpty()) {
            r.error("Please enter a password");
        } else if (!password.equals(r.p("CnfregPasswd"))) {
            r.error("Passwords do not match");
        } else if (!mobile.isEmpty() && !mobile.matches("\\d{10}")) {
            r.error("The Mobile field must be 10 digits");
        } else if (state.user(email) != null) {
            r.error("This e-mail address is already registered");
        } else if (!gift.isEmpty() && !gifts.has(gift)) {
            r.error("Invalid gift code");
        } else {
            State.User u = state.newUser(email, password);
            u.mobile = mobile;
            u.city = state.data.cityId(r.p("td_user_city"));
            if (!gift.isEmpty()) u.wallet += gifts.getDouble(gift);
            r.json(new JSONObject().put("TDsuccess", "Registration successful").put("usrDetails",
                    new JSONObject().put("usrName", u.email).put("usrPasswd", u.password).put("TDuid", u.id)));
        }
    }

    private void forgot(Req r) throws IOException {
        String email = r.p("email").trim();
        if (email.isEmpty()) {
            r.error("Please enter your e-mail address");
        } else if (state.user(email) == null) {
            r.error("This e-mail address is not registered with us");
        } else {
            r.json(new JSONObject().put("TDsuccess", "A link to reset your password has been sent to " + email));
        }
    }

    private void profile(Req r) throws IOException {
        State.User u = state.auth(r, State.SALT);
        String mobile = r.p("mobNumber").trim(), dob = r.p("dob").trim();
        if (u == null) {
            r.error("Please log in again");
        } else if (r.p("fName").trim().isEmpty()) {
            r.error("First name is required");
        } else if (!mobile.isEmpty() && !mobile.matches("\\d{10}")) {
            r.error("Please enter a valid 10-digit mobile number");
        } else if (!dob.isEmpty() && !dob.matches("\\d{1,2}-\\d{1,2}-\\d{4}")) {
            r.error("Please enter the date of birth as dd-mm-yyyy");
        } else {
            u.firstName = r.p("fName").trim();
            u.lastName = r.p("lName").trim();
            u.mobile = mobile;
            if (!r.p("gender").isEmpty()) u.gender = r.p("gender");
            if (!dob.isEmpty()) {
                String[] p = dob.split("-");   // dd-MM-yyyy in, yyyy-mm-dd out
                u.dob = String.format("%s-%02d-%02d", p[2], Integer.parseInt(p[1]), Integer.parseInt(p[0]));
            }
            r.json(new JSONObject().put("TDsuccess", "Profile updated"));
        }
    }

    private void changePassword(Req r) throws IOException {
        State.User u = state.auth(r, State.SALT);
        String pass = r.p("pass");
        if (u == null) {
            r.error("Please log in again");
        } else if (!u.password.equals(r.p("currentpass"))) {
            r.error("The current password is not correct");
        } else if (pass.isEmpty()) {
            r.error("Please enter a new password");
        } else if (!pass.equals(r.p("cpass"))) {
            r.error("Passwords do not match");
        } else {
            u.password = pass;
            r.json(new JSONObject().put("TDsuccess", "Password changed"));
        }
    }

    /** Keeps or drops a device's push id (form fields regId, name, email). */
    private void push(Req r, boolean register) throws IOException {
        String regId = r.p("regId").trim();
        if (regId.isEmpty()) {
            r.text(400, "regId is required");
            return;
        }
        if (register) {
            state.pushIds.put(regId, new JSONObject().put("name", r.p("name")).put("email", r.p("email")));
        } else {
            state.pushIds.remove(regId);
        }
        r.text(200, register ? "Registered" : "Unregistered");
    }
}
