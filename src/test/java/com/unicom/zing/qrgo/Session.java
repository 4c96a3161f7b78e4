package com.unicom.zing.qrgo;

import com.unicom.zing.qrgo.util.ActivityUtil;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Test rule: the stand-in backend, and a user (PHONE unless named) logged in as LoginActivity leaves it. */
public final class Session extends Backend {
    public static final String PHONE = "13800000001"; // userSource "dev", no developer bound
    public static final String BOUND = "13800000002"; // developer D002 and group G01 bound
    private final String phone;

    public Session() {
        this(PHONE);
    }

    public Session(String phone) {
        this.phone = phone;
    }

    @Override
    protected void before() throws IOException {
        super.before();
        ActivityUtil.exitAll(); // activities of an earlier test
        logIn(phone);
    }

    /** Logs in by SMS code through the app's BackendService and stores what LoginActivity.saveInfo stores. */
    private void logIn(String phone) {
        QRGApplication app = QRGApplication.getSelf();
        call(new BackendService(app).silence(true), null).captcha(phone);
        until(() -> server.lastSms(phone) != null);
        Map<String, String> login = new HashMap<>();
        login.put("userPhoneNum", phone);
        login.put("checkCodeStr", server.lastSms(phone));
        app.saveSharedInfo("userLogin", login);
        Map<String, Object> reply = new HashMap<>();
        BackendService service = new BackendService(app).parameters(new HashMap<String, String>());
        call(service, reply).login();
        until(() -> !reply.isEmpty());
        Map<String, String> userInfo = new HashMap<>(), bound = new HashMap<>();
        for (Map.Entry<String, Object> e : reply.entrySet()) userInfo.put(e.getKey(), "" + e.getValue());
        app.saveSharedInfo("userInfo", userInfo);
        if (!userInfo.get("devId").isEmpty()) {
            bound.put("isBound", "true");
            bound.put("BoundID", userInfo.get("devId"));
        }
        bound.put("phoneNo", userInfo.get("phoneNo"));
        bound.put("userSource", userInfo.get("userSource"));
        app.saveSharedInfo("BOUND_USER_INFO", bound);
    }

    private static BackendService call(BackendService service, final Map<String, Object> reply) {
        return service.callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> resp) {
                if (reply != null) reply.putAll(resp);
            }
        });
    }
}
