/*
 * Robolectric tests that play the game screen DranedorActivity from start to finish. Each test
 * first writes shared preferences: the config file always gets a short game at speed 2, and some
 * tests add a saved game. It then starts the activity with its two intent extras and marks every
 * sound in the pool as loaded. From there jugar moves the main looper forward in 100 ms steps and
 * answers through responder until the screen finishes or a chosen answer shows up. The assertions
 * read the score views, the saved-game preferences, a freshly loaded GameStats, the sound pool's
 * played list and the static InterstitialAd.mostrados counter.
 */
package ixrabex.dranedor.actividades;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import app.cards.CardImageView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import dranedor.game.GameSettings;
import ixrabex.dranedor.R;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DranedorActivityTest {
    /**
     * Raw sound ids. cargar reports each one to the pool's shadow as loaded, and the settings test
     * checks that none of them plays once sound is off.
     */
    private static final int[] SONIDOS = {R.raw.barajeo, R.raw.reparte_carta, R.raw.echar_carta, R.raw.turno,
            R.raw.baza, R.raw.cante, R.raw.fin_juego, R.raw.gana, R.raw.pierde, R.raw.moneda, R.raw.bancarrota};
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs(String nombre) {
        // Mode 0 is MODE_PRIVATE, so the test and the activity read and write the same per-app
        // file.
        return app.getSharedPreferences(nombre, 0);
    }

    private GameStats estadisticas() {
        // A new GameStats loaded from app storage, so it holds only what the activity has saved up
        // to that moment.
        GameStats s = new GameStats();
        s.load(app);
        return s;
    }

    @Before
    public void partidaCortaYRapida() {
        // commit is synchronous, so the config is on disk before any activity is built. The speed
        // 2 written here shows up later as slider progress 98.
        prefs("DranedorConfigFILE").edit().putString("partida", "Corta").putInt("rapidez", 2).commit();
        // The counter is static, so without this reset it would keep the ads counted by an earlier
        // test.
        InterstitialAd.mostrados = 0;
    }

    /** A saved game: coins of seats 0-4 and the plato, seat 2 bankrupt. */
    private void guardada(int platos, int repartidor, int... monedas) {
        // Needs at least six coin values, or the loop below throws. For example, guardada(3, 1,
        // 30, 120, 0, 80, 60, 10) writes monedas0 to monedas5 as 30, 120, 0, 80, 60, 10, and
        // writes bancarrota2 as true because monedas[2] is 0.
        SharedPreferences.Editor e = prefs("DranedorSaveGameFILE").edit().putBoolean("partida_grabada", true)
                .putInt("platos", platos).putInt("repartidor", repartidor).putBoolean("bancarrota2", monedas[2] == 0);
        for (int i = 0; i < 6; i++) e.putInt("monedas" + i, monedas[i]);
        e.commit();
    }

    /** Starts the screen as the start screen does and loads its sounds. */
    private ActivityController<DranedorActivity> abrir(boolean sinAnuncios, boolean conectar) {
        // These are the same two extra keys that InicioActivityTest expects the start screen to
        // send.
        Intent i = new Intent(app, DranedorActivity.class).putExtra("ixrabex.dranedor.sin_anuncios", sinAnuncios)
                .putExtra("ixrabex.dranedor.conectar", conectar);
        // setup() takes the activity through create, start, resume and visible before the sounds
        // are reported loaded.
        return cargar(Robolectric.buildActivity(DranedorActivity.class, i).setup());
    }

    private ActivityController<DranedorActivity> cargar(ActivityController<DranedorActivity> c) {
        // Runs the tasks already posted to the main looper first, and only then reads the pool and
        // fires its load-complete callback once per id with success true.
        ShadowLooper.idleMainLooper();
        for (int s : SONIDOS) shadowOf(sonidos(c.get())).notifyResourceLoaded(s, true);
        return c;
    }

    private SoundPool sonidos(DranedorActivity a) {
        // Reads the private field named soundPool by reflection, so renaming that field breaks
        // these tests only when they run.
        return ReflectionHelpers.getField(a, "soundPool");
    }

    private void pulsar(int boton) {
        // Clicks a button on the most recent dialog, then idles so the work the click posts has
        // run before the next check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void cancelar() {
        // Cancelling works like back or a touch outside: the dialog's cancel listener runs, not a
        // button's.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
    }

    private String texto(DranedorActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The human's cards that take a touch now. */
    private List<View> elegibles(DranedorActivity a) {
        // A card counts as touchable when it is a CardImageView directly under R.id.mesa that has
        // a click listener.
        ViewGroup mesa = a.findViewById(R.id.mesa);
        List<View> r = new ArrayList<>();
        for (int i = 0; i < mesa.getChildCount(); i++)
            if (mesa.getChildAt(i) instanceof CardImageView && mesa.getChildAt(i).hasOnClickListeners()) r.add(mesa.getChildAt(i));
        return r;
    }

    /** Answers what the screen asks through its own buttons and cards: what was answered, or null. */
    private String responder(DranedorActivity a, boolean ir) {
        // Answers in a fixed priority: first a showing dialog, then the go or pass button, then a
        // card. A dialog is answered with its positive button, and its title is returned so
        // callers can wait for titles such as "Ronda terminada".
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d != null && d.isShowing()) {
            String titulo = String.valueOf(shadowOf(d).getTitle());
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            return titulo;
        }
        // findViewById returns null while the button is not in the hierarchy, and then the code
        // falls through to the cards.
        View voy = a.findViewById(ir ? R.id.boton_voy : R.id.boton_novoy);
        if (voy != null) {
            voy.performClick();
            return ir ? "voy" : "no voy";
        }
        List<View> cartas = elegibles(a);
        // If there is nothing to answer, the method returns null, and jugar does not record it.
        if (cartas.isEmpty()) return null;
        Button boton = a.findViewById(R.id.boton_descartarse);
        cartas.get(0).performClick();
        // If the discard button stays hidden, the touch played the card. Otherwise it only picked
        // a card to exchange, and the button must be enabled before the click that confirms the
        // exchange.
        if (boton.getVisibility() != View.VISIBLE) return "carta";
        assertTrue(boton.isEnabled());
        boton.performClick();
        return "cambio";
    }

    /** Lets the game run, the human answering (going on two questions in three, or always), until the screen
     * closes or answers hasta; mirar sees the screen before each answer. The answers given. */
    private List<String> jugar(ActivityController<DranedorActivity> c, boolean siempre, String hasta,
            Consumer<DranedorActivity> mirar) {
        List<String> r = new ArrayList<>();
        // The cap of 20000 steps of 100 ms limits a run to 2000 simulated seconds. When hasta is
        // null, r.contains(null) stays false because null is never added, so the loop ends only
        // when the screen finishes or the cap is hit.
        for (int n = 0; n < 20000 && !c.get().isFinishing() && !r.contains(hasta); n++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            mirar.accept(c.get());
            // Both "voy" and "no voy" end with "voy". With counts of 0, 1, 2, 3 and 4, the answers
            // are go, pass, go, go, pass, so the human passes whenever the count mod 3 is 1.
            String s = responder(c.get(), siempre || (r.stream().filter(x -> x.endsWith("voy")).count() % 3) != 1);
            if (s != null) r.add(s);
        }
        return r;
    }

    @Test
    public void juegaUnaPartidaYLaCuentaEnEstadisticasYLogros() {
        // An account name is stored under google_signin_stub before the screen starts; the sync
        // checks at the end of this test depend on it.
        prefs("google_signin_stub").edit().putString("cuenta", "ana").commit();
        ActivityController<DranedorActivity> c = abrir(true, true);
        List<String> r = jugar(c, false, null, a -> { });
        assertTrue(c.get().isFinishing());
        // The run has to have produced every kind of answer at least once, and the message prints
        // the whole list on failure.
        assertTrue(r.toString(), r.containsAll(List.of("voy", "no voy", "cambio", "carta", "Ronda terminada")));
        assertEquals("Fin de la partida", r.get(r.size() - 1));

        GameStats s = estadisticas();
        // Exactly one finishing outcome is counted over the six overall counters, and the same
        // holds for the short-game counters, because the config says "Corta".
        assertEquals(1, s.partidasPrimero + s.partidasSegundo + s.partidasTercero + s.partidasCuarto + s.partidasUltimo + s.partidasBancarrota);
        assertEquals(1, s.cortaPrimero + s.cortaSegundo + s.cortaTercero + s.cortaCuarto + s.cortaUltimo + s.cortaBancarrota);
        // The default is true, so a missing key also fails; the saved game has to be cleared
        // explicitly.
        assertFalse(prefs("DranedorSaveGameFILE").getBoolean("partida_grabada", true));
        // signed in: what is pending went to the stand-in
        SharedPreferences juegos = prefs("juegos_stub");
        assertTrue(s.sincronizado);
        assertEquals(0, s.victoriasPendientes);
        assertEquals(s.partidasPrimero, juegos.getInt("pasos_logro_ganar_diez_partidas", 0));
        assertEquals(s.saldoMaximoCorta, juegos.getLong("marca_marcador_saldo_corta", 0));
        assertEquals(s.julepometro, juegos.getLong("marca_marcador_julepometro", 0));
    }

    @Test
    public void atrasPreguntaCancelarSigueYSalirAbandona() {
        ActivityController<DranedorActivity> c = abrir(true, false);
        DranedorActivity a = c.get();
        jugar(c, true, "voy", x -> { });
        for (int vez = 0; vez < 2; vez++) {
            // A return of true means the activity consumed the back key itself.
            assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            if (vez == 0) pulsar(AlertDialog.BUTTON_POSITIVE);
            else cancelar(); // back again, or a touch outside
            // Goes through the full background and foreground lifecycle after each answer; the
            // loop then checks that a round still ends.
            c.pause().stop().restart().resume(); // to the background and back: the game goes on
            assertTrue(jugar(c, true, "Ronda terminada", x -> { }).contains("Ronda terminada"));
        }

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The negative button on the back dialog leaves the game.
        pulsar(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        // Stopping after leaving must not write a saved game again.
        c.pause().stop();
        assertFalse(prefs("DranedorSaveGameFILE").getBoolean("partida_grabada", true));
        GameStats s = estadisticas();
        // Leaving counts as one abandoned game overall and one abandoned short game.
        assertEquals(1, s.partidasAbandonadas);
        assertEquals(1, s.cortaAbandonadas);
    }

    @Test
    public void salirGuardaLaPartidaYVolverLaRestaura() {
        // Seat 1 deals, seat 2 has 0 coins, and the plato holds 10.
        guardada(3, 1, 30, 120, 0, 80, 60, 10);
        ActivityController<DranedorActivity> c = abrir(true, false);
        for (int vez = 0; vez < 2; vez++) {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            DranedorActivity a = c.get();
            // seat 1 deals and stakes again
            assertEquals(List.of("30", "115", "bancarrota", "80", "60", "15"), List.of(texto(a, R.id.score1),
                    texto(a, R.id.score2), texto(a, R.id.score3), texto(a, R.id.score4), texto(a, R.id.score5),
                    texto(a, R.id.plato)));
            // re-created: from its saved instance state
            if (vez == 0) cargar(c.recreate());
        }
        // The file is cleared before stopping, so everything checked below had to be written by
        // the stop itself.
        prefs("DranedorSaveGameFILE").edit().clear().commit();
        c.pause().stop();
        SharedPreferences g = prefs("DranedorSaveGameFILE");
        assertTrue(g.getBoolean("partida_grabada", false));
        assertEquals(3, g.getInt("platos", 0));
        assertEquals(1, g.getInt("repartidor", 0));
        // The stop saves 120 for seat 1 and 10 for the plato, the values from before the stake,
        // not the 115 and 15 shown on screen.
        assertEquals(120, g.getInt("monedas1", 0));
        assertEquals(80, g.getInt("monedas3", 0));
        assertEquals(10, g.getInt("monedas5", 0));
        assertTrue(g.getBoolean("bancarrota2", false));
    }

    @Test
    public void salirEnUnaRondaContraLaMesaGuardaLasMonedasDeLaMesa() {
        // score1 to score5 show seats 0 to 4, so index i here matches the preference key monedas +
        // i.
        int[] ids = {R.id.score1, R.id.score2, R.id.score3, R.id.score4, R.id.score5};
        String[] antes = new String[5];
        // mesa[0] is the coins shown just before a seat turned to "MESA", with -1 meaning not seen
        // yet. mesa[1] is what the stop saved for that seat.
        int[] mesa = {-1, 0};
        // a long game where the human always passes; a mesa round comes in almost every one
        for (int vez = 0; vez < 5 && mesa[0] < 0; vez++) {
            guardada(12, 1, 137, 141, 143, 147, 153, 0);
            ActivityController<DranedorActivity> c = abrir(true, false);
            jugar(c, false, null, a -> {
                View paso = a.findViewById(R.id.boton_novoy);
                // The pass button is clicked before responder runs, so the human passes whenever
                // asked.
                if (paso != null) paso.performClick();
                for (int i = 0; i < 5 && mesa[0] < 0; i++) {
                    // antes keeps the last numeric text of each seat, so once a seat shows "MESA"
                    // its previous figure is still at hand.
                    if (!texto(a, ids[i]).equals("MESA")) antes[i] = texto(a, ids[i]);
                    else {
                        mesa[0] = Integer.parseInt(antes[i]);
                        // Stopping writes the saved game while the "MESA" round is on; finish then
                        // ends jugar's loop through isFinishing.
                        c.pause().stop();
                        mesa[1] = prefs("DranedorSaveGameFILE").getInt("monedas" + i, 0);
                        a.finish();
                    }
                }
            });
        }
        // If no "MESA" seat turned up in five games, -1 is compared with 0 and the test fails.
        assertEquals(mesa[0], mesa[1]);
    }

    @Test
    public void configuracionCambiaRapidezYSonidoYLosGuarda() {
        ActivityController<DranedorActivity> c = abrir(true, false);
        DranedorActivity a = c.get();
        jugar(c, true, "voy", x -> { });
        // barajeo has to have played during the first round while sound was still on.
        assertTrue(shadowOf(sonidos(a)).wasResourcePlayed(R.raw.barajeo));
        a.findViewById(R.id.boton_config).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar rapidez = d.findViewById(R.id.rapidez);
        CheckBox sonido = d.findViewById(R.id.sonido);
        // The slider shows 100 minus the speed: the stored speed 2 reads as 98, and setting 97
        // saves speed 3.
        assertEquals(98, rapidez.getProgress());
        assertTrue(sonido.isChecked());
        rapidez.setProgress(97);
        sonido.setChecked(false);
        pulsar(AlertDialog.BUTTON_POSITIVE);

        // GameSettings is read again from the app, so this checks what OK actually persisted.
        GameSettings s = new GameSettings(app);
        assertEquals(3, s.getSpeed());
        assertFalse(s.isSoundEnabled());
        // The played list is cleared so that only sounds from the muted round are checked.
        shadowOf(sonidos(a)).clearPlayed();
        assertTrue(jugar(c, true, "Ronda terminada", x -> { }).contains("Ronda terminada"));
        for (int id : SONIDOS) assertFalse(shadowOf(sonidos(a)).wasResourcePlayed(id));

        a.findViewById(R.id.boton_config).performClick();
        cancelar(); // back: the game goes on, also after a stop
        c.pause().stop().restart().resume();
        assertTrue(jugar(c, true, "Ronda terminada", x -> { }).contains("Ronda terminada"));
    }

    @Test
    public void anuncioTrasElOkDeUnaRondaSoloConAnuncios() {
        for (boolean sinAnuncios : new boolean[] {false, true}) {
            // The counter is reset on each pass, so each mode is counted on its own.
            InterstitialAd.mostrados = 0;
            ActivityController<DranedorActivity> c = abrir(sinAnuncios, false);
            // Sets the private played-time field to 300000 ms by reflection.
            ReflectionHelpers.setField(c.get(), "tiempoJugado", 300000L); // played past the threshold
            assertTrue(jugar(c, true, "Ronda terminada", x -> { }).contains("Ronda terminada"));
            // shown after the round's OK; the game goes on when it closes
            assertTrue(jugar(c, true, "voy", x -> { }).contains("voy"));
            // The ad is counted once with ads on, and not at all with sinAnuncios.
            assertEquals(sinAnuncios ? 0 : 1, InterstitialAd.mostrados);
            assertFalse(c.get().isFinishing());
        }
    }

    @Test
    public void segundoModoElRepartidorQueVaCogeElPinteYEligeAntesDeCambiar() {
        prefs("DranedorConfigFILE").edit().putString("modo", "Alternativo").commit();
        // Seat 0 deals, and all five seats have 50 coins.
        guardada(1, 0, 50, 50, 50, 50, 50, 0);
        ActivityController<DranedorActivity> c = abrir(true, false);
        boolean[] visto = {false};
        jugar(c, true, null, a -> {
            Button cambio = a.findViewById(R.id.boton_descartarse);
            // The check happens at the point where the exchange button is visible and six cards
            // are touchable; there, the button has to be disabled.
            if (cambio.getVisibility() == View.VISIBLE && elegibles(a).size() == 6) {
                assertFalse(cambio.isEnabled());
                visto[0] = true;
            }
        });
        // Proves that this point was reached at least once, and that the game then ran to its end.
        assertTrue(visto[0]);
        assertTrue(c.get().isFinishing());
    }
}
