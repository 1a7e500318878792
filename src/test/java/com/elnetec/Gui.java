/*
 * Helpers that drive Swing from a test thread. Events are dispatched on the event dispatch thread
 * and waited for, windows are found by polling, and components are found by walking the component
 * tree. A test typically waits for a window by title, finds its parts with all, then uses fill and
 * click. Every step except click goes through onEdt, so it returns only after Swing has handled
 * it; click returns before its click runs.
 */
package com.elnetec;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives Swing as a user would: mouse events, windows, fields and buttons.
 */
public class Gui {

    public static void onEdt(Runnable r) {
        try {
            // invokeAndWait throws an Error if it is called on the event dispatch thread itself,
            // and its checked exceptions come back wrapped in RuntimeException.
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void mouse(Component c, int id, int x, int y) {
        // The event has the left button held, a click count of 1 and no popup trigger, and x,y are
        // in c's coordinates; dispatchEvent delivers it straight to c's listeners.
        onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    /** Presses at (5,5), drags by (dx,dy) and releases. */
    public static void drag(Component c, int dx, int dy) {
        mouse(c, MouseEvent.MOUSE_PRESSED, 5, 5);
        // The first drag stays at the press point, so a listener that takes its start from the
        // first drag rather than the press still sees the whole (dx,dy).
        mouse(c, MouseEvent.MOUSE_DRAGGED, 5, 5);
        mouse(c, MouseEvent.MOUSE_DRAGGED, 5 + dx, 5 + dy);
        mouse(c, MouseEvent.MOUSE_RELEASED, 5 + dx, 5 + dy);
    }

    /** A right press, the popup trigger on this platform. */
    public static void popup(Component c) {
        // Setting popupTrigger to true lets a menu that checks isPopupTrigger open on this event.
        onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        // Polls every 50 ms for up to 15 seconds and then fails the test; the condition runs on
        // the calling thread, not on the event dispatch thread.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The showing frame or dialog of that title. */
    public static Window window(String title) {
        Window[] found = new Window[1];
        waitUntil("window " + title, () -> {
            for (Window w : Window.getWindows()) {
                // Only frames and dialogs have titles, so other windows give null and never match;
                // when several windows match, the last one in getWindows order is kept.
                String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
                if (w.isShowing() && title.equals(t)) found[0] = w;
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static <T> List<T> all(Component c, Class<T> type) {
        List<T> list = new ArrayList<>();
        // Walks depth-first, with each parent before its children, and c itself counts when it has
        // the type.
        if (type.isInstance(c)) list.add(type.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) list.addAll(all(child, type));
        return list;
    }

    /** Types the texts into the window's fields, in order. */
    public static void fill(Container c, String... texts) {
        List<JTextComponent> fields = all(c, JTextComponent.class);
        onEdt(() -> {
            // Fields take the texts in tree order; more texts than fields make get throw, and the
            // error comes back wrapped.
            for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        });
    }

    /** Clicks later, so that a modal dialog the click opens does not block the caller. */
    public static void click(Container c, String text) {
        // Takes the first button in tree order whose text matches exactly.
        for (AbstractButton b : all(c, AbstractButton.class))
            if (text.equals(b.getText())) {
                SwingUtilities.invokeLater(b::doClick);
                return;
            }
        fail("no button " + text);
    }
}
