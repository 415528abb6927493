package br.evdalin.ccuec.upa;

import java.lang.reflect.Method;

import standin.UpaServer;

/**
 * The tests' Application (robolectric.properties): starts the UPA stand-in for this sandbox,
 * points the app at it, and makes Retrofit hand its callbacks to the main thread as on a device.
 */
public class UpaTestApplication extends EvdalinApplication {

    public static UpaServer servidor;

    static {
        try {
            // Read by the app's classes of this sandbox, which load after this one.
            servidor = UpaServer.start(0);
            System.setProperty("upa.url.base", servidor.baseUrl());
            System.setProperty("upa.url.directions", servidor.directionsUrl());
            // Both read java.vm.name once; only Retrofit is to take its Android platform.
            okhttp3.internal.platform.Platform.get();
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            Class<?> platform;
            try {
                platform = Class.forName("retrofit2.Platform", true, UpaTestApplication.class.getClassLoader());
            } finally {
                System.setProperty("java.vm.name", vm);
            }
            Method get = platform.getDeclaredMethod("get");
            get.setAccessible(true);
            Method executor = platform.getDeclaredMethod("defaultCallbackExecutor");
            executor.setAccessible(true);
            if (executor.invoke(get.invoke(null)) == null) {
                throw new IllegalStateException("Retrofit has no main-thread executor");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the job with the stand-in stopped, so its requests fail, then starts it again on the
     * same port (its tokens and kept data start anew).
     */
    public static void semServidor(Runnable job) throws Exception {
        int porta = servidor.port();
        servidor.stop();
        try {
            job.run();
        } finally {
            servidor = UpaServer.start(porta);
        }
    }
}
