// Stand-in for the Google Play Games clients (not the real SDK): a local replacement that keeps the
// player's achievements and leaderboard bests on the device (SharedPreferences "juegos_stub":
// "logro_<id>" true once unlocked, "pasos_<id>" the steps added, "marca_<id>" a leaderboard's best).
package juegos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import marcadores.Puntuacion;

public class ClienteJuegos {
    private static SharedPreferences datos(Context context) {
        return context.getSharedPreferences("juegos_stub", Context.MODE_PRIVATE);
    }

    public static General general(Context context, GoogleSignInAccount cuenta) {
        return new General();
    }

    public static Logros logros(Context context, GoogleSignInAccount cuenta) {
        return new Logros(datos(context));
    }

    public static Clasificaciones clasificaciones(Context context, GoogleSignInAccount cuenta) {
        return new Clasificaciones(datos(context));
    }

    /** Where the pop-ups would show; the stand-in shows none. */
    public static class General {
        public void setVistaAvisos(View vista) {
        }
    }

    public static class Logros {
        private final SharedPreferences datos;

        Logros(SharedPreferences datos) {
            this.datos = datos;
        }

        public void desbloquear(String id) {
            datos.edit().putBoolean("logro_" + id, true).apply();
        }

        /**
         * Only sums steps; Play Games unlocks the achievement once its total is reached.
         */
        public void incrementar(String id, int pasos) {
            datos.edit().putInt("pasos_" + id, datos.getInt("pasos_" + id, 0) + pasos).apply();
        }

        /** The achievements screen. */
        public Task<Intent> intentLogros() {
            return Tasks.forResult(new Intent("stubs.juegos.LOGROS"));
        }
    }

    public static class Clasificaciones {
        private final SharedPreferences datos;

        Clasificaciones(SharedPreferences datos) {
            this.datos = datos;
        }

        /** Keeps the score when it beats the leaderboard's best. */
        public void enviarPuntuacion(String id, long valor) {
            // Higher always wins here; a Play Games leaderboard may rank lower scores first.
            if (valor > datos.getLong("marca_" + id, Long.MIN_VALUE)) {
                datos.edit().putLong("marca_" + id, valor).apply();
            }
        }

        /** The player's best on the leaderboard (no score when none was sent); period and collection are not kept apart. */
        public Task<AnnotatedData<Puntuacion>> cargarMarcaJugador(String id, int periodo, int coleccion) {
            Puntuacion marca = datos.contains("marca_" + id) ? new Puntuacion(datos.getLong("marca_" + id, 0)) : null;
            return Tasks.forResult(new AnnotatedData<>(marca));
        }

        /** The leaderboards screen. */
        public Task<Intent> intentClasificaciones() {
            return Tasks.forResult(new Intent("stubs.juegos.CLASIFICACIONES"));
        }
    }
}
