/*
 * Robolectric tests of the start screen InicioActivity, launched the way the launcher launches it.
 * They cover the consent dialog and what refusing it does, and the order of the startup dialogs,
 * which depends on the session count, a saved game and the news flag. They also cover the buttons
 * that start other screens or open dialogs, and sign-in, where records stored under the
 * juegos_stub preferences are merged into GameStats. Finally they cover what happens when no store
 * is available and the scheduling of twenty reminder alarms. Each test sets up its state in shared
 * preferences ("init", the save file and the config file) before iniciar.
 */
package ixrabex.dranedor.actividades;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import ixrabex.dranedor.R;
import ixrabex.dranedor.util.PlanNotificacionService;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InicioActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs(String f) {
        return app.getSharedPreferences(f, 0);
    }

    // Starts the screen as the launcher does and lets billing and sign-in answer
    private InicioActivity iniciar() {
        // Builds the intent for the package's launcher activity, so the screen gets exactly the
        // intent it gets on a real start.
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        InicioActivity a = Robolectric.buildActivity(InicioActivity.class, lanzador).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    // A later start: consent given, the news already seen
    private InicioActivity iniciarConConsentimiento() {
        // Marks consent as given and the news as already seen, so no startup dialog gets in the
        // way of the button tests.
        prefs("init").edit().putBoolean("consentimiento", true).putBoolean("novedades_mostradas15", true).commit();
        return iniciar();
    }

    private AlertDialog dialogo() {
        // Casts the latest dialog, so a dialog that is not an AlertDialog throws here.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private String titulo() {
        return shadowOf(dialogo()).getTitle().toString();
    }

    private void pulsar(int boton) {
        dialogo().getButton(boton).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void pulsar(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void botonesHabilitados(Activity a) {
        // All twelve buttons have to be enabled and the wait overlay hidden once the startup
        // dialogs are up.
        for (int id : new int[] {R.id.boton_sin_anuncios, R.id.boton_jugar, R.id.boton_clasif, R.id.boton_hitos, R.id.boton_estad,
                R.id.boton_conectar, R.id.boton_novedades, R.id.boton_config, R.id.boton_tut, R.id.boton_signin, R.id.boton_signout,
                R.id.boton_privacidad})
            assertTrue(a.findViewById(id).isEnabled());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.screen_wait).getVisibility());
    }

    private Intent siguiente(Activity a) {
        // Each call takes the next started intent off the queue, or returns null once none is
        // left.
        return shadowOf(a).getNextStartedActivity();
    }

    // Touches the dialog's privacy link: the policy opens in the browser
    private void abrirPolitica(Activity a) {
        TextView enlace = dialogo().findViewById(R.id.enlace_privacidad);
        // Takes the first URLSpan in the link text; clicking it has to start an ACTION_VIEW intent
        // for that same URL.
        URLSpan politica = ((Spanned) enlace.getText()).getSpans(0, enlace.length(), URLSpan.class)[0];
        politica.onClick(enlace);
        Intent abierta = siguiente(a);
        assertEquals(Intent.ACTION_VIEW, abierta.getAction());
        assertEquals(politica.getURL(), abierta.getDataString());
    }

    private GameStats estadisticas() {
        GameStats s = new GameStats();
        s.load(app);
        return s;
    }

    @Test
    public void primerInicioPideConsentimientoYAceptarloMuestraLosDialogos() {
        InicioActivity a = iniciar();
        assertEquals(a.getString(R.string.tit_dar_consentimiento), titulo());
        abrirPolitica(a);
        // On the consent dialog the negative button accepts.
        pulsar(DialogInterface.BUTTON_NEGATIVE); // aceptar
        assertTrue(prefs("init").getBoolean("consentimiento", false));
        assertEquals("Novedades del Dranedor", titulo()); // first session: the news
        botonesHabilitados(a);
    }

    @Test
    public void rechazarDosVecesCierraLaPantalla() {
        InicioActivity a = iniciar();
        // The positive button refuses, and an info message follows.
        pulsar(DialogInterface.BUTTON_POSITIVE); // no
        assertEquals(a.getString(R.string.info_no_consentimiento), shadowOf(dialogo()).getMessage().toString());
        // OK on that message brings the consent dialog back instead of closing the screen.
        pulsar(DialogInterface.BUTTON_NEGATIVE); // ok: the consent again
        assertFalse(a.isFinishing());
        // Refusing a second time closes the screen without storing consent.
        pulsar(DialogInterface.BUTTON_POSITIVE); // salir
        assertTrue(a.isFinishing());
        assertFalse(prefs("init").getBoolean("consentimiento", false));
    }

    @Test
    public void losDialogosDeInicioEnSuOrden() {
        // The session count is 9, so this start is counted as session 10.
        prefs("init").edit().putBoolean("consentimiento", true).putInt("sesiones", 9).commit();
        prefs("DranedorSaveGameFILE").edit().putBoolean("partida_grabada", true).commit();
        InicioActivity a = iniciar(); // session 10 with a saved game: the saved game first
        assertEquals(a.getString(R.string.titulo_recuperar_partida), titulo());
        botonesHabilitados(a);

        prefs("DranedorSaveGameFILE").edit().clear().commit();
        // The count is reset to 9 so the next start is session 10 again, now without a saved game.
        prefs("init").edit().putInt("sesiones", 9).commit();
        a = iniciar();
        assertEquals(a.getString(R.string.titulo_juegos_don_naipe), titulo());
        // The next start shows the news dialog, because novedades_mostradas15 has not been written
        // yet.
        a = iniciar();
        assertEquals("Novedades del Dranedor", titulo());
        a = iniciar(); // news seen once: the presentation
        assertEquals(a.getString(R.string.titulo_presentacion), titulo());
        botonesHabilitados(a);
    }

    @Test
    public void jugarLanzaLaPartidaConLosDosExtras() {
        InicioActivity a = iniciarConConsentimiento();
        pulsar(a, R.id.boton_jugar);
        Intent i = siguiente(a);
        assertEquals(DranedorActivity.class.getName(), i.getComponent().getClassName());
        // The default is true, so an extra that is missing fails just like one that is true.
        assertFalse(i.getBooleanExtra("ixrabex.dranedor.sin_anuncios", true));
        assertFalse(i.getBooleanExtra("ixrabex.dranedor.conectar", true));
    }

    @Test
    public void partidaGuardadaContinuarOAbandonar() {
        prefs("DranedorSaveGameFILE").edit().putBoolean("partida_grabada", true).commit();
        InicioActivity a = iniciarConConsentimiento();
        // On the saved-game dialog the negative button means yes, which starts the game screen.
        pulsar(DialogInterface.BUTTON_NEGATIVE); // si: continue
        assertEquals(DranedorActivity.class.getName(), siguiente(a).getComponent().getClassName());

        a = iniciar();
        // The saved game is still stored, so a new start asks again, and this time the answer is
        // no.
        pulsar(DialogInterface.BUTTON_POSITIVE); // no: a new game, the saved one counts as abandoned
        assertNull(siguiente(a));
        assertFalse(prefs("DranedorSaveGameFILE").getBoolean("partida_grabada", true));
        GameStats s = estadisticas();
        assertEquals(1, s.partidasAbandonadas);  // abandoned, all lengths
        // The config file has no length set, so the abandoned game is counted under "Normal".
        assertEquals(1, s.normalAbandonadas); // abandoned, the default length "Normal"
        assertEquals(0, s.cortaAbandonadas + s.largaAbandonadas);
    }

    @Test
    public void botonesQueAbrenPantallasYDialogos() {
        InicioActivity a = iniciarConConsentimiento();
        Class<?>[] pantallas = {ConfigActivity.class, EstadActivity.class, TutorialActivity.class};
        // Parallel arrays: each button has to start the screen at the same index.
        int[] botones = {R.id.boton_config, R.id.boton_estad, R.id.boton_tut};
        for (int k = 0; k < 3; k++) {
            pulsar(a, botones[k]);
            assertEquals(pantallas[k].getName(), siguiente(a).getComponent().getClassName());
        }
        pulsar(a, R.id.boton_conectar);
        Intent selector = siguiente(a);
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        // The share button sends a chooser, and the text intent is carried in its EXTRA_INTENT.
        Intent texto = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(texto.getStringExtra(Intent.EXTRA_TEXT).startsWith("¡El primer juego de #Dranedor"));

        pulsar(a, R.id.boton_novedades);
        assertEquals("Novedades del Dranedor", titulo());
        pulsar(a, R.id.boton_privacidad);
        assertEquals(a.getString(R.string.tit_politica), titulo());
        abrirPolitica(a);
    }

    @Test
    public void conectarSincronizaMarcasYAbreClasificacionesYLogros() {
        // Remote records stored under juegos_stub, to be merged when sign-in succeeds.
        SharedPreferences.Editor remoto = prefs("juegos_stub").edit();
        remoto.putLong("marca_marcador_julepometro", 40).putLong("marca_marcador_julepes_dados", 7);
        remoto.putLong("marca_marcador_saldo_corta", 90).putLong("marca_marcador_saldo_normal", 20).commit();
        GameStats local = new GameStats();
        local.saldoMaximoNormal = 300; // a higher local record stays
        local.save(app);

        InicioActivity a = iniciarConConsentimiento();
        // While signed out, both the leaderboard and achievement buttons only show a message.
        pulsar(a, R.id.boton_clasif); // signed out: not available
        assertEquals(a.getString(R.string.clasif_no_disponible), shadowOf(dialogo()).getMessage().toString());
        pulsar(a, R.id.boton_hitos);
        assertEquals(a.getString(R.string.hitos_no_disponibles), shadowOf(dialogo()).getMessage().toString());

        pulsar(a, R.id.boton_signin);
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("stubs.signin.INICIAR_SESION", login.getAction());
        // Delivers the sign-in result carrying the account "ana", then idles so the sync and the
        // button swap have finished.
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_CUENTA, "ana"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.boton_signout).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.boton_signin).getVisibility());
        GameStats s = estadisticas();
        // In these cases the larger value wins: Normal keeps its local 300 over the remote 20, and
        // Corta takes the remote 90 over the local 0.
        assertEquals(40, s.julepometro);
        assertEquals(7, s.julepesDados);
        assertEquals(90, s.saldoMaximoCorta);
        assertEquals(300, s.saldoMaximoNormal);
        assertEquals(0, s.saldoMaximoLarga); // no remote score

        pulsar(a, R.id.boton_clasif);
        // Once signed in, each button starts an activity for result with its own action.
        assertEquals("stubs.juegos.CLASIFICACIONES", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        pulsar(a, R.id.boton_hitos);
        assertEquals("stubs.juegos.LOGROS", shadowOf(a).getNextStartedActivityForResult().intent.getAction());

        pulsar(a, R.id.boton_signout);
        // Signing out clears the last signed-in account and swaps the two sign-in buttons back.
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertEquals(View.VISIBLE, a.findViewById(R.id.boton_signin).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.boton_signout).getVisibility());
    }

    @Test
    public void sinTiendaQuitarAnunciosNoEstaDisponibleYLosAnunciosSiguen() {
        InicioActivity a = iniciarConConsentimiento();
        assertEquals(View.VISIBLE, a.findViewById(R.id.boton_sin_anuncios).getVisibility());
        pulsar(a, R.id.boton_sin_anuncios);
        assertEquals(a.getString(R.string.tienda_no_disponible), shadowOf(dialogo()).getMessage().toString());
        // No "val" key is written when the store cannot be reached.
        assertFalse(prefs("DranedorConfigFILE").contains("val"));
    }

    @Test
    public void sinTiendaElEstadoGuardadoSeAgota() {
        // "val" counts the starts left on which the stored no-ads state still applies.
        prefs("DranedorConfigFILE").edit().putInt("val", 1).commit(); // the last start it is trusted
        InicioActivity a = iniciarConConsentimiento();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.boton_sin_anuncios).getVisibility());
        // The start uses that state to hide the button and counts 1 down to 0.
        assertEquals(0, prefs("DranedorConfigFILE").getInt("val", -1));
        a = iniciar();
        assertEquals(View.VISIBLE, a.findViewById(R.id.boton_sin_anuncios).getVisibility());
        // At 0 the next start shows the button again and removes the key.
        assertFalse(prefs("DranedorConfigFILE").contains("val"));
    }

    @Test
    public void cadaInicioProgramaLosVeinteRecordatorios() {
        iniciarConConsentimiento();
        // Twenty reminder alarms are scheduled on each start.
        assertEquals(20, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void alArrancarElSistemaSeProgramanYUnoMuestraUnRecordatorio() {
        // The boot broadcast alone, without opening any screen, schedules the same twenty alarms.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager alarmas = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(20, alarmas.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm primera = alarmas.getNextScheduledAlarm();
        // Even the earliest alarm fires more than four days ahead.
        assertTrue(primera.triggerAtTime > System.currentTimeMillis() + 4 * 86400000L);

        Intent servicio = shadowOf(primera.operation).getSavedIntent();
        // Runs the intent the alarm saved through PlanNotificacionService directly, instead of
        // waiting for the alarm to fire.
        Robolectric.buildIntentService(PlanNotificacionService.class, servicio).create().handleIntent();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        String[] textos = app.getResources().getStringArray(R.array.notif_recordatorio_array);
        // The reminder text has to be one of the entries in notif_recordatorio_array.
        assertTrue(Arrays.asList(textos).contains(shadowOf(n).getContentText().toString()));
        Intent abre = shadowOf(n.contentIntent).getSavedIntent();
        // Tapping the notification opens the start screen.
        assertEquals(InicioActivity.class.getName(), abre.getComponent().getClassName());
    }
}
