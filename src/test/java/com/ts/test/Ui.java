package com.ts.test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives screens under Robolectric: waits for background work, finds and clicks views. */
public class Ui {

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(10000, condition);
    }

    /**
     * Polls every 20 ms of wall-clock time. The main looper is idled before each check so posted
     * callbacks run, and the test fails on timeout.
     */
    public static void waitFor(long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Runs a call on its own thread and waits, at most ten seconds, for it to return. */
    public static void returns(Runnable call) {
        Thread t = new Thread(call);
        // Daemon, so a call that never returns does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        waitFor(() -> !t.isAlive());
    }

    /** The threads now running code of a class whose name starts with owner. */
    public static List<Thread> threadsOf(String owner) {
        List<Thread> out = new ArrayList<>();
        // A thread counts if any frame on its stack belongs to owner, not only the top one.
        Thread.getAllStackTraces().forEach((t, st) -> {
            if (Arrays.stream(st).anyMatch(f -> f.getClassName().startsWith(owner)))
                out.add(t);
        });
        return out;
    }

    /**
     * Depth first, with root itself included ahead of its children.
     */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root))
            out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    /**
     * Needs an exact whole-text match. Buttons and EditTexts are TextViews, so they match too.
     */
    public static TextView find(View root, String text) {
        for (TextView v : all(root, TextView.class))
            if (v.getText().toString().equals(text))
                return v;
        return null;
    }

    public static boolean has(View root, String text) {
        return find(root, text) != null;
    }

    public static void click(View root, String text) {
        TextView v = find(root, text);
        assertNotNull("no view with text " + text, v);
        v.performClick();
        // Idles so that work the click posted to the main looper has run before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the values into the EditTexts under root, in their order. */
    public static void type(View root, String... values) {
        List<EditText> edits = all(root, EditText.class);
        // More values than EditTexts throws IndexOutOfBoundsException. With fewer values, the
        // remaining EditTexts are left untouched.
        for (int i = 0; i < values.length; i++)
            edits.get(i).setText(values[i]);
    }

    public static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.getWindow().getDecorView();
    }

    /** Waits until the newest dialog shows the text. */
    public static View waitForDialog(String text) {
        waitFor(() -> dialog() != null && has(dialog(), text));
        return dialog();
    }

    /** Waits until the view shows the text. */
    public static void waitForText(View root, String text) {
        waitFor(() -> has(root, text));
    }
}
