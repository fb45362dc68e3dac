/*
 * Robolectric tests of the stats screen EstadActivity and of how GameStats is stored. The tests
 * fill a GameStats, save it, check the raw file bytes and load it back. Then they start the screen
 * and read figures from the table rows by their titles, answer the reset dialog both ways, check
 * that a file enciphered with another key shows zeros, and check on a 360dp-wide phone that every
 * value cell fits inside the table.
 */
package ixrabex.dranedor.actividades;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import ixrabex.dranedor.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EstadActivityTest {
    /** The value shown beside the first row titled {@code title}. */
    private static String value(EstadActivity a, String title) {
        // Only rows with exactly two cells are compared. The method returns null when no row has
        // that title, which the tests use to tell that a row was left out.
        TableLayout t = a.findViewById(R.id.tabla_stats);
        for (int i = 0; i < t.getChildCount(); i++) {
            TableRow r = (TableRow) t.getChildAt(i);
            if (r.getChildCount() == 2 && ((TextView) r.getChildAt(0)).getText().toString().equals(title)) {
                return ((TextView) r.getChildAt(1)).getText().toString();
            }
        }
        return null;
    }

    private static void answerReset(EstadActivity a, int button) {
        // Opens the reset dialog, answers it, and idles so the table has been rebuilt before
        // anyone reads it.
        a.findViewById(R.id.btResetEstadisticas).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsTheStoredFileAndResetAsksFirst() throws Exception {
        GameStats saved = new GameStats();
        saved.partidasPrimero = 3;
        saved.partidasAbandonadas = 1;
        saved.rondasDandoDranedor = 2;
        saved.bazasDandoDranedor = 9;
        saved.julepometro = 7;
        saved.rachaRondasJugadas = -4;
        saved.logroPerderMesa = true;
        saved.save(RuntimeEnvironment.getApplication());

        // the file is ciphered and plain single-byte text; it reads back the same
        byte[] raw = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ixrabex.datos_dranedor").toPath());
        // Java bytes are signed, so every byte being above 0 means no zero bytes and no bytes of
        // 0x80 or higher.
        for (byte b : raw) assertTrue(b > 0);
        // logroPerderMesa is true, yet the text "true" does not appear in the file.
        assertFalse(new String(raw).contains("true"));
        GameStats read = new GameStats();
        read.load(RuntimeEnvironment.getApplication());
        assertEquals(3, read.partidasPrimero);
        // A negative streak survives the round trip.
        assertEquals(-4, read.rachaRondasJugadas);
        assertTrue(read.logroPerderMesa);

        EstadActivity a = Robolectric.setupActivity(EstadActivity.class);
        // The percentages are out of 4 games, the 3 firsts plus 1 abandoned: 3/4 gives 75% and 1/4
        // gives 25%.
        assertEquals("3  (75%)", value(a, "Partidas primero"));
        assertEquals("1  (25%)", value(a, "Partidas abandonadas"));
        // 9 bazas over 2 rounds gives 4.5 per round.
        assertEquals("9  (4.5/ronda)", value(a, "Bazas rondas ganadas con dranedor"));

        // On this dialog the positive button cancels, so the figures stay as they were.
        answerReset(a, DialogInterface.BUTTON_POSITIVE); // cancelar
        assertEquals("3  (75%)", value(a, "Partidas primero"));
        answerReset(a, AlertDialog.BUTTON_NEGATIVE); // aceptar
        assertEquals("0", value(a, "Partidas primero"));
        // With its rounds back at 0, this row is left out of the table entirely.
        assertNull(value(a, "Bazas rondas ganadas con dranedor"));

        read.load(a);
        assertEquals(0, read.partidasPrimero);
        assertEquals(7, read.julepometro); // reset keeps 57 and 58
        // The reset also keeps the achievement flag.
        assertTrue(read.logroPerderMesa);
    }

    @Test
    public void aFileCipheredWithAnotherKeyLeavesTheCountersAtZero() throws Exception {
        // Writes a file enciphered with a different key string; the screen then shows every
        // counter at 0.
        RuntimeEnvironment.getApplication().openFileOutput("ixrabex.datos_dranedor", 0)
                .write(crypto.TextCipher.encrypt("otra clave", "true\n5").getBytes());
        EstadActivity a = Robolectric.setupActivity(EstadActivity.class);
        assertEquals("0", value(a, "Partidas primero"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    public void everyFigureFitsAPhonesWidth() {
        GameStats saved = new GameStats();
        // These counters are set so that the percentage and per-round rows appear, which are the
        // widest texts.
        saved.partidasPrimero = saved.partidasSegundo = saved.partidasAbandonadas = 1;
        saved.rondasDandoDranedor = saved.rondasSinDranedor = saved.rondasDranedor = 4;
        saved.bazasDandoDranedor = saved.bazasSinDranedor = saved.bazasDranedor = saved.monedasDandoDranedor = 11;
        saved.repartidorRondasDandoDranedor = saved.repartidorRondasSinDranedor = saved.repartidorRondasDranedor = saved.mesaRondasDandoDranedor = 3;
        saved.save(RuntimeEnvironment.getApplication());
        EstadActivity a = Robolectric.setupActivity(EstadActivity.class);
        TableLayout t = a.findViewById(R.id.tabla_stats);
        for (int i = 0; i < t.getChildCount(); i++) {
            TableRow r = (TableRow) t.getChildAt(i);
            // Rows with fewer than two cells are skipped.
            if (r.getChildCount() < 2) continue;
            TextView v = (TextView) r.getChildAt(1);
            // The value cell's right edge is made absolute by adding the row's left, and it has to
            // stay inside the table's right padding.
            assertTrue(v.getText() + " cut", r.getLeft() + v.getRight() <= t.getWidth() - t.getPaddingRight());
        }
    }
}
