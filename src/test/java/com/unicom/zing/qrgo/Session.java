package com.unicom.zing.qrgo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unicom.zing.qrgo.backend.BackendServer;
import com.unicom.zing.qrgo.util.ActivityUtil;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Test helper: the stand-in backend, a logged-in user as LoginActivity leaves it, and waiting for replies. */
public final class Session {
    public static final String PHONE = "13800000001"; // userSource "dev", no developer bound
    public final BackendServer backend = new BackendServer();

    public Session() throws Exception {
        backend.start();
        ActivityUtil.exitAll(); // activities of an earlier test
    }

    public void stop() {
        backend.stop();
    }

    /** Logs in by SMS code through the app's BackendService and stores what LoginActivity.saveInfo stores. */
    public Map<String, Object> logIn(String phone) throws Exception {
        QRGApplication app = QRGApplication.getSelf();
        call(new BackendService(app).silence(true), null).captcha(phone);
        await(() -> backend.lastSms(phone) != null);
        Map<String, String> login = new HashMap<>();
        login.put("userPhoneNum", phone);
        login.put("checkCodeStr", backend.lastSms(phone));
        app.saveSharedInfo("userLogin", login);
        Map<String, Object> reply = new HashMap<>();
        BackendService service = new BackendService(app).parameters(new HashMap<String, String>());
        call(service, reply).login();
        await(() -> !reply.isEmpty());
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
        return reply;
    }

    private static BackendService call(BackendService service, final Map<String, Object> reply) {
        return service.callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> resp) {
                if (reply != null) reply.putAll(resp);
            }
        });
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive from worker threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
