/*
 * Runs ConfigActivity under Robolectric, sets its spinners, name field, seek bar and check boxes,
 * presses OK, and reads the choices back through a fresh GameSettings built on the same
 * application. The first test also reopens the screen to check that the stored values are shown
 * again. The second presses OK on an untouched screen and checks that the defaults come out
 * unchanged.
 */
package ixrabex.dranedor.actividades;

import static org.junit.Assert.*;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import dranedor.game.GameSettings;
import ixrabex.dranedor.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void select(ConfigActivity a, int id, int pos) {
        ((Spinner) a.findViewById(id)).setSelection(pos);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void okSavesTheChoicesAndGameSettingsReadsThemBack() {
        ConfigActivity a = Robolectric.setupActivity(ConfigActivity.class);
        // Position 2 picks seat 2, whose name the next line edits.
        select(a, R.id.config_estado, 2);
        ((EditText) a.findViewById(R.id.config_edtnombre)).setText("Ana");
        select(a, R.id.config_estdar_partida, 1);
        select(a, R.id.config_estado_bala, 0);
        select(a, R.id.config_estado_dificultad, 1);
        ((SeekBar) a.findViewById(R.id.config_progress_rapidez)).setProgress(30);
        ((CheckBox) a.findViewById(R.id.config_checkbox_fallos)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.config_checkbox_sonido)).setChecked(false);
        // OK stores the choices and must finish the activity.
        a.findViewById(R.id.config_ok).performClick();
        assertTrue(a.isFinishing());

        // A new GameSettings built from the application, so the values are read after the save.
        GameSettings s = new GameSettings(app);
        assertEquals("Jugador", s.getPlayerName(0)); // empty name: the resource name
        assertEquals("Bruno", s.getPlayerName(1));
        assertEquals("Ana", s.getPlayerName(2));
        // Position 0 of the mode spinner turns fastMode off.
        assertFalse(s.isFastMode());
        // Position 1 of the length spinner gives "Corta", with 4 hands and 50 points.
        assertEquals("Corta", s.getGameLength());
        assertEquals(4, s.getHandsPerMatch());
        assertEquals(50, s.getPointsToWin());
        // Difficulty position 1 is level 2, which gives seats 1 to 4 the Pro strategy.
        assertEquals(2, s.getDifficultyLevel());
        for (int i = 1; i < 5; i++) assertEquals("ixrabex.dranedor.jugadores.EstrategiaDranedorPro", s.getStrategy(i));
        // Seek bar progress 30 is stored as speed 70.
        assertEquals(70, s.getSpeed());
        // The fallos check box turns on allowUndercut.
        assertTrue(s.isAllowUndercut());
        assertFalse(s.isSoundEnabled());

        // the screen shows the stored values again
        ConfigActivity b = Robolectric.setupActivity(ConfigActivity.class);
        assertEquals(1, ((Spinner) b.findViewById(R.id.config_estdar_partida)).getSelectedItemPosition());
        assertEquals(30, ((SeekBar) b.findViewById(R.id.config_progress_rapidez)).getProgress());
        // The name field follows the selected seat, so seat 2 is picked again before the name is
        // read.
        select(b, R.id.config_estado, 2);
        assertEquals("Ana", ((EditText) b.findViewById(R.id.config_edtnombre)).getText().toString());
    }

    @Test
    public void untouchedScreenSavesTheDefaultsGameSettingsAssumes() {
        GameSettings before = new GameSettings(app);
        ConfigActivity a = Robolectric.setupActivity(ConfigActivity.class);
        a.findViewById(R.id.config_ok).performClick();
        GameSettings after = new GameSettings(app);
        // The untouched screen saves the same speed that a fresh GameSettings assumed before.
        assertEquals(before.getSpeed(), after.getSpeed());
        assertEquals(1, after.getDifficultyLevel());
        assertEquals("ixrabex.dranedor.jugadores.EstrategiaDranedorBasica", after.getStrategy(1));
        assertEquals(before.isFastMode(), after.isFastMode());
        // The untouched defaults are fast mode, difficulty 1 with the basic strategy, the "Normal"
        // length of 8 hands, and sound on.
        assertTrue(after.isFastMode());
        assertEquals("Normal", after.getGameLength());
        assertEquals(8, after.getHandsPerMatch());
        assertTrue(after.isSoundEnabled());
    }
}
