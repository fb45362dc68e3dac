package presentacion;

import android.app.Activity;
import android.app.AlertDialog;

import ixrabex.dranedor.R;

/**
 * El último de los diálogos de inicio: presenta el juego cuando no hay otro que mostrar.
 */
public class Presentacion {

    public static void mostrar(Activity activity) {
        // A dialog for an activity that is finishing can fail for lack of a window, so nothing is
        // shown then.
        if (activity.isFinishing()) return;

        // The OK button has no listener; pressing it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.titulo_presentacion)
                .setMessage(R.string.texto_presentacion)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
