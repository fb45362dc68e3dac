// Stand-in for the Google Play services task type (not the real SDK): a result that is already
// known, either a value or an ExcepcionApi. Listeners run on the main looper, as posted messages.
package tareas;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import errores.ExcepcionApi;

public class EstadoSesion<T> {
    public interface Oyente<T> {
        void alCompletar(EstadoSesion<T> sesion);
    }

    private final T resultado;
    private final ExcepcionApi fallo;

    /** A success with resultado when fallo is null, otherwise a failure. */
    public EstadoSesion(T resultado, ExcepcionApi fallo) {
        this.resultado = resultado;
        this.fallo = fallo;
    }

    public boolean tuvoExito() {
        return fallo == null;
    }

    /** The result; a failure is thrown as tipo when it is one, otherwise unchecked. */
    public <X extends Throwable> T obtenerResultado(Class<X> tipo) throws X {
        if (fallo == null) return resultado;
        if (tipo.isInstance(fallo)) throw tipo.cast(fallo);
        throw new IllegalStateException(fallo);
    }

    public void alCompletar(Oyente<T> oyente) {
        new Handler(Looper.getMainLooper()).post(() -> oyente.alCompletar(this));
    }

    /** As alCompletar, but dropped once the activity is destroyed. */
    public void alCompletarEn(Activity activity, Oyente<T> oyente) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isDestroyed()) oyente.alCompletar(this);
        });
    }

    public void alTenerExito(ResultadoIntent<? super T> oyente) {
        if (fallo == null) new Handler(Looper.getMainLooper()).post(() -> oyente.alRecibir(resultado));
    }
}
