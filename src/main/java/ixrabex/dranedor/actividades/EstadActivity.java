/*
 * Shows the player's saved game statistics as a table that is built in code at runtime. onCreate
 * loads a GameStats instance and calls fillStats. fillStats reads the counters section by section
 * and appends rows to the shared statsTable: addStatHeader adds bold one-cell title rows and
 * addStatRow adds label/value rows. Each value shows a raw count followed by either its percentage
 * of the section total or a per-round average. The reset button asks for confirmation before
 * calling GameStats.reset, then clears the table and fills it again from the same object.
 */
package ixrabex.dranedor.actividades;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;

import ixrabex.dranedor.R;

/**
 * Keeps no state beyond the loaded statistics and the table they are drawn into, so after a reset
 * the table's rows are rebuilt from scratch rather than updated in place.
 */
public class EstadActivity extends AppCompatActivity {

    // Estadísticas
    private GameStats stats;

    // Vistas complejas
    private TableLayout statsTable;

    /**
     * Inserta una fila en el layout de la tabla de estadísticas
     * @param _text texto de la cabecera de la fila
     * @param _value texto con el valor de la estadística
     */
    private void addStatRow(String _text, String _value) {
        // Crear fila, columnas y textos
        TableRow row = new TableRow(this);
        // The first cell holds the label, left-aligned, and the second holds the value, centred;
        // TableLayout lines these cells up as two columns across all rows.
        TextView tvStat = new TextView(this);
        tvStat.setText(_text);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which suits getDimension because that call already
        // returns the dimension converted to pixels; using the default sp unit here would scale
        // the size a second time.
        tvStat.setTextSize(0, getResources().getDimension(R.dimen.normalTextSize));
        tvStat.setGravity(Gravity.LEFT);
        TextView tvValueStat = new TextView(this);
        tvValueStat.setText(_value);
        tvValueStat.setTextSize(0, getResources().getDimension(R.dimen.normalTextSize));
        tvValueStat.setGravity(Gravity.CENTER);
        // Insertar colmnas en la fila
        row.addView(tvStat);
        // Rows appear in the order these methods are called, so the sequence of calls in fillStats
        // alone decides the table's layout.
        row.addView(tvValueStat);
        // Inserta la fila en la tabla
        statsTable.addView(row);
    }

    /**
     * Adds a bold row with a single cell, used for section titles and, when given an empty string,
     * as a blank spacer row between sections.
     */
    private void addStatHeader(String _text) {
        // Crear fila, columnas y textos
        TableRow row = new TableRow(this);
        // The row has only one cell, so this text sits in the label column and the value column
        // stays empty for that row.
        TextView tvStat = new TextView(this);
        tvStat.setText(_text + "   ");
        tvStat.setTextSize(0, getResources().getDimension(R.dimen.normalTextSize));
        // A null typeface with Typeface.BOLD makes the view use the default font family in its
        // bold style.
        tvStat.setTypeface(null, Typeface.BOLD);
        tvStat.setGravity(Gravity.LEFT);
        // Insertar colmnas en la fila
        row.addView(tvStat);
        // Inserta la fila en la tabla
        statsTable.addView(row);
    }

    /**
     * Builds every row from the current values in stats by appending to the rows statsTable
     * already holds, so a caller refilling the table must clear it first. The general and round
     * sections always appear. The short, normal, long, "rondas obligadas" and "ataques a la mesa"
     * sections appear only when their own total is nonzero.
     */
    private void fillStats() {
        // "#.##" shows at most two decimals and drops trailing zeros and a needless decimal point:
        // 37.5 prints as "37.5", 50.0 as "50" and 33.333... as "33.33".
        DecimalFormat df = new DecimalFormat("#.##");
        // totalGames is reassigned before each percentage section and serves as its denominator.
        // In the "rondas obligadas" and mesa sections it holds a sum of rounds rather than games.
        // The sums are held as long values.
        long totalGames, playedRounds;

        //------ Estadísticas generales
        addStatHeader("Estadísticas globales de partidas");
        // Juegos totales
        totalGames =
        stats.partidasPrimero + stats.partidasSegundo + stats.partidasTercero + stats.partidasCuarto + stats.partidasUltimo
                + stats.partidasBancarrota + stats.partidasAbandonadas;
        // With no games recorded the section still appears but shows plain zeros, which skips the
        // division; dividing two double zeros would not throw but would print NaN.
        if (totalGames == 0) {
            addStatRow("Partidas primero", "0");
            addStatRow("Partidas segundo", "0");
            addStatRow("Partidas tercero", "0");
            addStatRow("Partidas cuarto", "0");
            addStatRow("Partidas quinto", "0");
            addStatRow("Partidas bancarrota", "0");
            addStatRow("Partidas abandonadas", "0");
        }
        else {
            // Each row divides in double so the share is not truncated: 3 first places out of 8
            // games gives 100*3/8 = 37.5, and the cell reads "3  (37.5%)". The seven counters are
            // the same ones summed into totalGames, so the shares add up to about 100 apart from
            // rounding.
            addStatRow("Partidas primero", String.valueOf(stats.partidasPrimero) +
                      "  (" + df.format(100 * (double)stats.partidasPrimero/(double)totalGames) + "%)");
            addStatRow("Partidas segundo", String.valueOf(stats.partidasSegundo) +
                      "  (" + df.format(100 * (double)stats.partidasSegundo/(double)totalGames) + "%)");
            addStatRow("Partidas tercero", String.valueOf(stats.partidasTercero) +
                      "  (" + df.format(100*(double)stats.partidasTercero/(double)totalGames) + "%)");
            addStatRow("Partidas cuarto", String.valueOf(stats.partidasCuarto) +
                      "  (" + df.format(100*(double)stats.partidasCuarto/(double)totalGames) + "%)");
            addStatRow("Partidas quinto", String.valueOf(stats.partidasUltimo) +
                      "  (" + df.format(100*(double)stats.partidasUltimo/(double)totalGames) + "%)");
            addStatRow("Partidas bancarrota", String.valueOf(stats.partidasBancarrota) +
                      "  (" + df.format(100*(double)stats.partidasBancarrota/(double)totalGames) + "%)");
            addStatRow("Partidas abandonadas", String.valueOf(stats.partidasAbandonadas) +
                      "  (" + df.format(100*(double)stats.partidasAbandonadas/(double)totalGames) + "%)");
        };
        //------ Estadísticas de juegos cortos
        totalGames =
        stats.cortaPrimero + stats.cortaSegundo + stats.cortaTercero + stats.cortaCuarto + stats.cortaUltimo
                + stats.cortaBancarrota + stats.cortaAbandonadas;
        // The short, normal and long sections follow the general one's layout. Each is skipped
        // entirely when its own total is zero, so it needs no zero-row fallback and never divides
        // by zero.
        if (totalGames != 0) { // No mostrar si no se ha jugado ninguna
            // An empty header adds a blank bold row that separates this section from the one above
            // it.
            addStatHeader("");
            addStatHeader("Estadísticas de partidas cortas");
            addStatRow("Partidas primero", String.valueOf(stats.cortaPrimero) +
                      "  (" + df.format(100*(double)stats.cortaPrimero/(double)totalGames) + "%)");
            addStatRow("Partidas segundo", String.valueOf(stats.cortaSegundo) +
                      "  (" + df.format(100*(double)stats.cortaSegundo/(double)totalGames) + "%)");
            addStatRow("Partidas tercero", String.valueOf(stats.cortaTercero) +
                      "  (" + df.format(100*(double)stats.cortaTercero/(double)totalGames) + "%)");
            addStatRow("Partidas cuarto", String.valueOf(stats.cortaCuarto) +
                      "  (" + df.format(100*(double)stats.cortaCuarto/(double)totalGames) + "%)");
            addStatRow("Partidas quinto", String.valueOf(stats.cortaUltimo) +
                      "  (" + df.format(100*(double)stats.cortaUltimo/(double)totalGames) + "%)");
            addStatRow("Partidas bancarrota", String.valueOf(stats.cortaBancarrota) +
                      "  (" + df.format(100*(double)stats.cortaBancarrota/(double)totalGames) + "%)");
            addStatRow("Partidas abandonadas", String.valueOf(stats.cortaAbandonadas) +
                      "  (" + df.format(100*(double)stats.cortaAbandonadas/(double)totalGames) + "%)");
        }
        //------ Estadísticas de juegos normales
        totalGames =
                stats.normalPrimero + stats.normalSegundo + stats.normalTercero + stats.normalCuarto + stats.normalUltimo
                        + stats.normalBancarrota + stats.normalAbandonadas;
        // Same layout and zero check as the short-game section, applied to the normal-game
        // counters.
        if (totalGames != 0) { // No mostrar si no se ha jugado ninguna
            addStatHeader("");
            addStatHeader("Estadísticas de partidas normales");
            addStatRow("Partidas primero", String.valueOf(stats.normalPrimero) +
                      "  (" + df.format(100*(double)stats.normalPrimero/(double)totalGames) + "%)");
            addStatRow("Partidas segundo", String.valueOf(stats.normalSegundo) +
                      "  (" + df.format(100*(double)stats.normalSegundo/(double)totalGames) + "%)");
            addStatRow("Partidas tercero", String.valueOf(stats.normalTercero) +
                      "  (" + df.format(100*(double)stats.normalTercero/(double)totalGames) + "%)");
            addStatRow("Partidas cuarto", String.valueOf(stats.normalCuarto) +
                      "  (" + df.format(100*(double)stats.normalCuarto/(double)totalGames) + "%)");
            addStatRow("Partidas quinto", String.valueOf(stats.normalUltimo) +
                      "  (" + df.format(100*(double)stats.normalUltimo/(double)totalGames) + "%)");
            addStatRow("Partidas bancarrota", String.valueOf(stats.normalBancarrota) +
                      "  (" + df.format(100*(double)stats.normalBancarrota/(double)totalGames) + "%)");
            addStatRow("Partidas abandonadas", String.valueOf(stats.normalAbandonadas) +
                      "  (" + df.format(100*(double)stats.normalAbandonadas/(double)totalGames) + "%)");
        }
        //------ Estadísticas de juegos largos
        totalGames =
                stats.largaPrimero + stats.largaSegundo + stats.largaTercero + stats.largaCuarto + stats.largaUltimo
                        + stats.largaBancarrota + stats.largaAbandonadas;
        // Same layout and zero check again, applied to the long-game counters.
        if (totalGames != 0) { // No mostrar si no se ha jugado ninguna
            addStatHeader("");
            addStatHeader("Estadísticas de partidas largas");
            addStatRow("Partidas primero", String.valueOf(stats.largaPrimero) +
                      "  (" + df.format(100*(double)stats.largaPrimero/(double)totalGames) + "%)");
            addStatRow("Partidas segundo", String.valueOf(stats.largaSegundo) +
                      "  (" + df.format(100*(double)stats.largaSegundo/(double)totalGames) + "%)");
            addStatRow("Partidas tercero", String.valueOf(stats.largaTercero) +
                      "  (" + df.format(100*(double)stats.largaTercero/(double)totalGames) + "%)");
            addStatRow("Partidas cuarto", String.valueOf(stats.largaCuarto) +
                      "  (" + df.format(100*(double)stats.largaCuarto/(double)totalGames) + "%)");
            addStatRow("Partidas quinto", String.valueOf(stats.largaUltimo) +
                      "  (" + df.format(100*(double)stats.largaUltimo/(double)totalGames) + "%)");
            addStatRow("Partidas bancarrota", String.valueOf(stats.largaBancarrota) +
                      "  (" + df.format(100*(double)stats.largaBancarrota/(double)totalGames) + "%)");
            addStatRow("Partidas abandonadas", String.valueOf(stats.largaAbandonadas) +
                      "  (" + df.format(100*(double)stats.largaAbandonadas/(double)totalGames) + "%)");
        }
        //------ Estadísticas de rondas
        addStatHeader("");
        // The round section is always shown, unlike the game-type sections, so its spacer and
        // title are added before the zero check.
        addStatHeader("Estadísticas de rondas");
        // Rondas totales
        playedRounds =
                stats.rondasSinJugar + stats.rondasDandoDranedor + stats.rondasSinDranedor + stats.rondasDranedor;
        // playedRounds also counts rondasSinJugar, so these percentages are shares of all recorded
        // rounds and not only of rounds with play. When the sum is zero, the four rows show 0 and
        // the average rows below are left out.
        if (playedRounds == 0) {
            addStatRow("Rondas no jugadas", "0");
            addStatRow("Rondas ganadas con dranedor", "0");
            addStatRow("Rondas ganadas reparto", "0");
            addStatRow("Rondas perdidas (dranedor)", "0");
        }
        else {
            // For example, 1 unplayed round out of 4 recorded gives 100*1/4 = 25, so the cell
            // reads "1  (25%)".
            addStatRow("Rondas no jugadas", String.valueOf(stats.rondasSinJugar) +
                      "  (" + df.format(100*(double)stats.rondasSinJugar/(double)playedRounds) + "%)");
            addStatRow("Rondas ganadas con dranedor", String.valueOf(stats.rondasDandoDranedor) +
                      "  (" + df.format(100*(double)stats.rondasDandoDranedor/(double)playedRounds) + "%)");
            addStatRow("Rondas ganadas reparto", String.valueOf(stats.rondasSinDranedor) +
                      "  (" + df.format(100*(double)stats.rondasSinDranedor/(double)playedRounds) + "%)");
            addStatRow("Rondas perdidas (dranedor)", String.valueOf(stats.rondasDranedor) +
                      "  (" + df.format(100 * (double)stats.rondasDranedor / (double)playedRounds) + "%)");
            // The bazas and saldo rows are per-round averages, not percentages: each total is
            // divided by the number of rounds with the same outcome. A row is added only when that
            // count is above zero, which keeps the division away from zero. For example, 7 bazas
            // over 2 rounds gives 7/2.0 = 3.5, shown as "7  (3.5/ronda)".
            if (stats.rondasDandoDranedor > 0)
                addStatRow("Bazas rondas ganadas con dranedor", String.valueOf(stats.bazasDandoDranedor) +
                        "  (" + df.format(stats.bazasDandoDranedor / (double)stats.rondasDandoDranedor) + "/ronda)");
            if (stats.rondasSinDranedor > 0)
                addStatRow("Bazas rondas ganadas reparto", String.valueOf(stats.bazasSinDranedor) +
                        "  (" + df.format(stats.bazasSinDranedor / (double)stats.rondasSinDranedor) + "/ronda)");
            if (stats.rondasDranedor > 0)
                addStatRow("Bazas rondas perdidas (dranedor)", String.valueOf(stats.bazasDranedor) +
                        "  (" + df.format(stats.bazasDranedor / (double)stats.rondasDranedor) + "/ronda)");
            // The saldo rows use the moneda totals with the same per-round division. They follow
            // all the bazas rows, so the rows are grouped by measure rather than by outcome.
            if (stats.rondasDandoDranedor > 0)
                addStatRow("Saldo rondas ganadas con dranedor", String.valueOf(stats.monedasDandoDranedor) +
                        "  (" + df.format(stats.monedasDandoDranedor / (double)stats.rondasDandoDranedor) + "/ronda)");
            if (stats.rondasSinDranedor > 0)
                addStatRow("Saldo rondas ganadas reparto", String.valueOf(stats.monedasSinDranedor) +
                        "  (" + df.format(stats.monedasSinDranedor / (double)stats.rondasSinDranedor) + "/ronda)");
            if (stats.rondasDranedor > 0)
                addStatRow("Saldo rondas perdidas (dranedor)", String.valueOf(stats.monedasDranedor) +
                        "  (" + df.format(stats.monedasDranedor / (double)stats.rondasDranedor) + "/ronda)");
        }
        //------ Estadísticas de rondas obligadas
        totalGames =
                stats.repartidorRondasDandoDranedor + stats.repartidorRondasSinDranedor + stats.repartidorRondasDranedor;
        // This section sums only the three outcome counters with the repartidor prefix, which have
        // no unplayed category, and is hidden when that sum is zero. Its percentages and averages
        // mirror the round section.
        if (totalGames != 0) { // No mostrar si no se ha jugado ninguna
            addStatHeader("");
            addStatHeader("Estadísticas de rondas obligadas");
            addStatRow("Rondas ganadas con dranedor", String.valueOf(stats.repartidorRondasDandoDranedor) +
                      "  (" + df.format(100 * (double)stats.repartidorRondasDandoDranedor/(double)totalGames) + "%)");
            addStatRow("Rondas ganadas reparto", String.valueOf(stats.repartidorRondasSinDranedor) +
                      "  (" + df.format(100 * (double)stats.repartidorRondasSinDranedor/(double)totalGames) + "%)");
            addStatRow("Rondas perdidas (dranedor)", String.valueOf(stats.repartidorRondasDranedor) +
                      "  (" + df.format(100 * (double)stats.repartidorRondasDranedor/(double)totalGames) + "%)");
            // Each average is guarded by its own outcome count, not by the section total, because
            // the total can be nonzero while one outcome has no rounds.
            if (stats.repartidorRondasDandoDranedor > 0)
                addStatRow("Bazas rondas ganadas con dranedor", String.valueOf(stats.repartidorBazasDandoDranedor) +
                        "  (" + df.format(stats.repartidorBazasDandoDranedor / (double)stats.repartidorRondasDandoDranedor) + "/ronda)");
            if (stats.repartidorRondasSinDranedor > 0)
                addStatRow("Bazas rondas ganadas reparto", String.valueOf(stats.repartidorBazasSinDranedor) +
                        "  (" + df.format(stats.repartidorBazasSinDranedor / (double)stats.repartidorRondasSinDranedor) + "/ronda)");
            if (stats.repartidorRondasDranedor > 0)
                addStatRow("Bazas rondas perdidas (dranedor)", String.valueOf(stats.repartidorBazasDranedor) +
                        "  (" + df.format(stats.repartidorBazasDranedor / (double)stats.repartidorRondasDranedor) + "/ronda)");
            if (stats.repartidorRondasDandoDranedor > 0)
                addStatRow("Saldo rondas ganadas con dranedor", String.valueOf(stats.repartidorMonedasDandoDranedor) +
                        "  (" + df.format(stats.repartidorMonedasDandoDranedor / (double)stats.repartidorRondasDandoDranedor) + "/ronda)");
            if (stats.repartidorRondasSinDranedor > 0)
                addStatRow("Saldo rondas ganadas reparto", String.valueOf(stats.repartidorMonedasSinDranedor) +
                        "  (" + df.format(stats.repartidorMonedasSinDranedor / (double)stats.repartidorRondasSinDranedor) + "/ronda)");
            if (stats.repartidorRondasDranedor > 0)
                addStatRow("Saldo rondas perdidas (dranedor)", String.valueOf(stats.repartidorMonedasDranedor) +
                        "  (" + df.format(stats.repartidorMonedasDranedor / (double)stats.repartidorRondasDranedor) + "/ronda)");
        }
        //------ Estadísticas de ataques a la mesa
        totalGames =
                stats.mesaRondasDandoDranedor + stats.mesaRondasSinDranedor + stats.mesaRondasDranedor;
        // The table-attack section repeats the "rondas obligadas" pattern with the mesa counters:
        // it is hidden when the three round counts sum to zero, and each average row is guarded by
        // its own count.
        if (totalGames != 0) { // No mostrar si no se ha jugado ninguna
            addStatHeader("");
            addStatHeader("Estadísticas de ataques a la mesa");
            addStatRow("Rondas ganadas con dranedor", String.valueOf(stats.mesaRondasDandoDranedor) +
                      "  (" + df.format(100 * (double)stats.mesaRondasDandoDranedor/(double)totalGames) + "%)");
            addStatRow("Rondas ganadas reparto", String.valueOf(stats.mesaRondasSinDranedor) +
                      "  (" + df.format(100 * (double)stats.mesaRondasSinDranedor/(double)totalGames) + "%)");
            addStatRow("Rondas perdidas (dranedor)", String.valueOf(stats.mesaRondasDranedor) +
                      "  (" + df.format(100 * (double)stats.mesaRondasDranedor/(double)totalGames) + "%)");
            // Guarded separately for the same reason as the repartidor averages: a zero count for
            // one outcome would otherwise be divided into its bazas total.
            if (stats.mesaRondasDandoDranedor > 0)
                addStatRow("Bazas rondas ganadas con dranedor", String.valueOf(stats.mesaBazasDandoDranedor) +
                        "  (" + df.format(stats.mesaBazasDandoDranedor / (double)stats.mesaRondasDandoDranedor) + "/ronda)");
            if (stats.mesaRondasSinDranedor > 0)
                addStatRow("Bazas rondas ganadas reparto", String.valueOf(stats.mesaBazasSinDranedor) +
                        "  (" + df.format(stats.mesaBazasSinDranedor / (double)stats.mesaRondasSinDranedor) + "/ronda)");
            if (stats.mesaRondasDranedor > 0)
                addStatRow("Bazas rondas perdidas (dranedor)", String.valueOf(stats.mesaBazasDranedor) +
                        "  (" + df.format(stats.mesaBazasDranedor / (double)stats.mesaRondasDranedor) + "/ronda)");
            if (stats.mesaRondasDandoDranedor > 0)
                addStatRow("Saldo rondas ganadas con dranedor", String.valueOf(stats.mesaMonedasDandoDranedor) +
                        "  (" + df.format(stats.mesaMonedasDandoDranedor / (double)stats.mesaRondasDandoDranedor) + "/ronda)");
            if (stats.mesaRondasSinDranedor > 0)
                addStatRow("Saldo rondas ganadas reparto", String.valueOf(stats.mesaMonedasSinDranedor) +
                        "  (" + df.format(stats.mesaMonedasSinDranedor / (double)stats.mesaRondasSinDranedor) + "/ronda)");
            if (stats.mesaRondasDranedor > 0)
                addStatRow("Saldo rondas perdidas (dranedor)", String.valueOf(stats.mesaMonedasDranedor) +
                        "  (" + df.format(stats.mesaMonedasDranedor / (double)stats.mesaRondasDranedor) + "/ronda)");
        }
    }

    // onCreate()
    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        // The layout must be set before the findViewById calls below, or those lookups find no
        // views.
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_estadisticas);

        // Vistas
        ImageButton btVolverConfig = findViewById(R.id.btVolverEstadisticas);
        // Leaving the screen only finishes the activity; this screen only reads statistics and
        // resets them on request.
        btVolverConfig.setOnClickListener(view -> finish());

        ImageButton btReset = findViewById(R.id.btResetEstadisticas);
        // The dialog only offers the reset. The cancelar button gets a null listener, so it just
        // closes the dialog and leaves the statistics and table unchanged.
        btReset.setOnClickListener(view -> new AlertDialog
                // Pide confirmación al usuario
                .Builder(EstadActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Resetear estadísticas")
                .setMessage("Se borrarán todas las estadísticas de tus partidas en el Dranedor.")
                // El botón negativo confirma el borrado
                .setNegativeButton(R.string.aceptar, (dialog, which) -> {
                    // Resetear estadísticas
                    stats.reset(EstadActivity.this);
                    // Rows must be removed before refilling because fillStats only appends;
                    // without this the old rows and the new ones would both show, one set after
                    // the other.
                    statsTable.removeAllViews();
                    // fillStats reads the fields of the same stats object that reset was called
                    // on, without calling load again.
                    fillStats();
                    })
                .setPositiveButton(R.string.cancelar, null).show());

        // statsTable is assigned after the reset listener is registered, which works because the
        // listener runs only on a later click. It must still come before fillStats, since
        // addStatRow and addStatHeader add rows to it.
        statsTable = findViewById(R.id.tabla_stats);
        stats = new GameStats();
        // load receives this activity as its argument and must run before fillStats, which reads
        // the counters straight from stats.
        stats.load(this);
        fillStats();
    }
}
