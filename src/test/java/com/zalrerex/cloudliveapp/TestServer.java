package com.zalrerex.cloudliveapp;

import com.zalrerex.cloudlivepublish.interfaces.ILogin;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;
import com.zalrerex.cloudlivepublish.presenter.UserManager;
import com.zalrerex.stubserver.StubServer;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

/**
 * The stand-in server for tests: started once on a free loopback port, with the app's server
 * setting pointed at it. Call from @BeforeClass, before Robolectric creates the application.
 */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer get() throws IOException {
        if (server == null) {
            server = new StubServer(0);
        }
        // Tests with a server of their own point the setting elsewhere.
        System.setProperty("cloudlive.server", server.getUrl());
        return server;
    }

    /** Logs in through UserManager as the login screen does and waits for the stored user. */
    public static UserBean login(String id, String pwd) throws Exception {
        UserBean[] user = new UserBean[1];
        UserManager.getInstance().login(RuntimeEnvironment.getApplication(), id, pwd, new ILogin.LoginCallback() {
            @Override
            public void onLoginSuccess(UserBean userBean) {
                user[0] = userBean;
            }

            @Override
            public void onLoginFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        if (!Screens.waitUntil(() -> user[0] != null, 5000)) {
            throw new AssertionError("no login reply");
        }
        return user[0];
    }
}
