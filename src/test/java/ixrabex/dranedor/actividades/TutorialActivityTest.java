/*
 * Drives TutorialActivity under Robolectric through its six pages with the previous and next
 * buttons, reading the headline after each click and checking when each button is enabled. The
 * LoggedEvents shadow stands in for FirebaseAnalytics and collects the names of logged events.
 * This lets the test check that "tutorial_complete" is logged exactly once, even though the last
 * page is reached twice.
 */
package ixrabex.dranedor.actividades;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.widget.TextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import ixrabex.dranedor.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TutorialActivityTest.LoggedEvents.class)
public class TutorialActivityTest {
    /** Records what the real FirebaseAnalytics instance is asked to log. */
    @Implements(FirebaseAnalytics.class)
    public static class LoggedEvents {
        /**
         * Static, so it outlives each activity and test; the test clears it before it starts.
         */
        static final List<String> names = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            names.add(name);
        }
    }

    private TutorialActivity a;

    /**
     * Clicks the view, then returns the headline the activity shows after handling that click.
     */
    private String click(int id) {
        a.findViewById(id).performClick();
        return ((TextView) a.findViewById(R.id.tvAyudaTitulo)).getText().toString();
    }

    private boolean enabled(int id) {
        return a.findViewById(id).isEnabled();
    }

    @Test
    public void sixPagesWithPreviousAndNextAndOneCompletion() {
        LoggedEvents.names.clear();
        a = Robolectric.setupActivity(TutorialActivity.class);
        assertFalse(enabled(R.id.btAyudaAnterior));
        // Previous is disabled on the first page, so clicking it leaves the first headline.
        assertEquals(a.getString(R.string.tutorial_page1_headline), click(R.id.btAyudaAnterior));
        assertEquals(a.getString(R.string.tutorial_page2_headline), click(R.id.btAyudaSiguiente));
        assertTrue(enabled(R.id.btAyudaAnterior));
        // Moves from page 2 to page 5; nothing may be logged before the last page.
        for (int i = 0; i < 3; i++) click(R.id.btAyudaSiguiente);
        assertTrue(enabled(R.id.btAyudaSiguiente));
        assertTrue(LoggedEvents.names.isEmpty());
        assertEquals(a.getString(R.string.tutorial_page6_headline), click(R.id.btAyudaSiguiente));
        assertFalse(enabled(R.id.btAyudaSiguiente));
        // Next is disabled on page 6, so a click leaves the page unchanged.
        assertEquals(a.getString(R.string.tutorial_page6_headline), click(R.id.btAyudaSiguiente));
        assertEquals(a.getString(R.string.tutorial_page5_headline), click(R.id.btAyudaAnterior));
        assertTrue(enabled(R.id.btAyudaSiguiente));
        // Reaching page 6 a second time must not log a second completion.
        click(R.id.btAyudaSiguiente);
        assertEquals(List.of("tutorial_complete"), LoggedEvents.names);
    }
}
