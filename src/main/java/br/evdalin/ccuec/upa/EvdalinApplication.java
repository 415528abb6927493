/*
 * Keeps a process-wide reference to the running application, along with two in-memory strings for
 * a bus user and token, so other code can reach them through getInstance. The reference is set in
 * onCreate, so getInstance returns null if it is called before the application has been created.
 */
package br.evdalin.ccuec.upa;

import android.app.Application;
import android.content.res.Configuration;

public class EvdalinApplication extends Application {

    private static EvdalinApplication singleTon;
    private String onibusUsuario;
    private String onibusToken;

    public static EvdalinApplication getInstance() {
        return singleTon;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        singleTon = this;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public String getOnibusUsuario() {
        return onibusUsuario;
    }

    public void setOnibusUsuario(String onibusUsuario) {
        this.onibusUsuario = onibusUsuario;
    }

    public String getOnibusToken() {
        return onibusToken;
    }

    public void setOnibusToken(String onibusToken) {
        this.onibusToken = onibusToken;
    }

}
