/*
 * Test helper that repeatedly runs the Robolectric main looper's pending tasks and checks a
 * condition, returning as soon as it holds and failing the test after about 10 seconds.
 */
package br.evdalin.ccuec.upa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Idles the main looper, where Retrofit hands its answers, until the screen shows them.
 */
public final class Aguarda {

    private Aguarda() {
    }

    public static void ate(BooleanSupplier condicao) {
        // Deadline: 10 000 ms after the call.
        long limite = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks queued on the main looper, such as callbacks posted there from other
            // threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a task that arrives in the last
            // round still counts.
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("the screen did not show the answer in 10 s");
            }
            try {
                // The 20 ms pause lets background threads finish between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
