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
 * Shows the stored game statistics as a two-column table built at runtime. The table is rebuilt
 * from scratch after a reset, so every row comes from fillStats() and nothing is kept in the
 * layout.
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
        // Size unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches getDimension() returning
        // pixels. Passing the dimension with the default sp unit would scale it twice.
        TextView tvStat = new TextView(this);
        tvStat.setText(_text);
        tvStat.setTextSize(0, getResources().getDimension(R.dimen.normalTextSize));
        tvStat.setGravity(Gravity.LEFT);
        TextView tvValueStat = new TextView(this);
        tvValueStat.setText(_value);
        tvValueStat.setTextSize(0, getResources().getDimension(R.dimen.normalTextSize));
        tvValueStat.setGravity(Gravity.CENTER);
        // Insertar colmnas en la fila
        row.addView(tvStat);
        row.addView(tvValueStat);
        // Inserta la fila en la tabla
        statsTable.addView(row);
    }

    /**
     * Adds a single-cell bold row used as a section title. An empty text gives a blank spacer row
     * between sections. The three trailing spaces widen the first column slightly.
     */
    private void addStatHeader(String _text) {
        // Crear fila, columnas y textos
        TableRow row = new TableRow(this);
        TextView tvStat = new TextView(this);
        // The padding keeps the title from touching the value column when it sets the column
        // width.
        tvStat.setText(_text + "   ");
        tvStat.setTextSize(0, getResources().getDimension(R.dimen.normalTextSize));
        tvStat.setTypeface(null, Typeface.BOLD);
        tvStat.setGravity(Gravity.LEFT);
        // Insertar colmnas en la fila
        row.addView(tvStat);
        // Inserta la fila en la tabla
        statsTable.addView(row);
    }

    /**
     * Appends every statistics section to statsTable without clearing it first. Callers must call
     * removeAllViews() before a second call, or rows are duplicated. Percentages are formatted
     * with at most two decimals, for example 1 of 3 gives "33.33%" and 1 of 2 gives "50%".
     */
    private void fillStats() {
        DecimalFormat df = new DecimalFormat("#.##");
        long totalGames, playedRounds;

        //------ Estadísticas generales
        addStatHeader("Estadísticas globales de partidas");
        // Juegos totales
        totalGames =
        stats.savedLong1 + stats.savedLong2 + stats.savedLong3 + stats.savedLong4 + stats.savedLong5
                + stats.savedLong6 + stats.savedLong7;
        // The global section is always shown, so an empty history prints zeros instead of dividing
        // by zero. With a zero total, 0/0.0 would be NaN in double arithmetic.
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
            // Each row shows the count and its share of the seven-way total, for example 3 of 12
            // gives "3  (25%)". The seven counters are assumed to cover every finished or
            // abandoned game once.
            addStatRow("Partidas primero", String.valueOf(stats.savedLong1) +
                      "  (" + df.format(100 * (double)stats.savedLong1/(double)totalGames) + "%)");
            addStatRow("Partidas segundo", String.valueOf(stats.savedLong2) +
                      "  (" + df.format(100 * (double)stats.savedLong2/(double)totalGames) + "%)");
            addStatRow("Partidas tercero", String.valueOf(stats.savedLong3) +
                      "  (" + df.format(100*(double)stats.savedLong3/(double)totalGames) + "%)");
            addStatRow("Partidas cuarto", String.valueOf(stats.savedLong4) +
                      "  (" + df.format(100*(double)stats.savedLong4/(double)totalGames) + "%)");
            addStatRow("Partidas quinto", String.valueOf(stats.savedLong5) +
                      "  (" + df.format(100*(double)stats.savedLong5/(double)totalGames) + "%)");
            addStatRow("Partidas bancarrota", String.valueOf(stats.savedLong6) +
                      "  (" + df.format(100*(double)stats.savedLong6/(double)totalGames) + "%)");
            addStatRow("Partidas abandonadas", String.valueOf(stats.savedLong7) +
                      "  (" + df.format(100*(double)stats.savedLong7/(double)totalGames) + "%)");
        };
        //------ Estadísticas de juegos cortos
        totalGames =
        stats.savedLong8 + stats.savedLong9 + stats.savedLong10 + stats.savedLong11 + stats.savedLong12
                + stats.savedLong13 + stats.savedLong14;
        // The short, normal and long sections are omitted entirely when empty. This keeps the
        // division below from running with a zero total.
        if (totalGames != 0) { // No mostrar si no se ha jugado ninguna
            addStatHeader("");
            addStatHeader("Estadísticas de partidas cortas");
            addStatRow("Partidas primero", String.valueOf(stats.savedLong8) +
                      "  (" + df.format(100*(double)stats.savedLong8/(double)totalGames) + "%)");
            addStatRow("Partidas segundo", String.valueOf(stats.savedLong9) +
                      "  (" + df.format(100*(double)stats.savedLong9/(double)totalGames) + "%)");
            addStatRow("Partidas tercero", String.valueOf(stats.savedLong10) +
                      "  (" + df.format(100*(double)stats.savedLong10/(double)totalGames) + "%)");
            addStatRow("Partidas cuarto", String.valueOf(stats.savedLong11) +
                      "  (" + df.format(100*(double)stats.savedLong11/(double)totalGames) + "%)");
            addStatRow("Partidas quinto", String.valueOf(stats.savedLong12) +
                      "  (" + df.format(100*(double)stats.savedLong12/(double)totalGames) + "%)");
            addStatRow("Partidas bancarrota", String.valueOf(stats.savedLong13) +
                      "  (" + df.format(100*(double)stats.savedLong13/(double)totalGames) + "%)");
            addStatRow("Partidas abandonadas", String.valueOf(stats.savedLong14) +
                      "  (" + df.format(100*(double)stats.savedLong14/(double)totalGames) + "%)");
        }
        //------ Estadísticas de juegos normales
        totalGames =
                stats.savedLong15 + stats.savedLong16 + stats.savedLong17 + stats.savedLong18 + stats.savedLong19
                        + stats.savedLong20 + stats.savedLong21;
        // The same seven-counter layout as the short-game block, using counters 15 to 21.
        if (totalGames != 0) { // No mostrar si no se ha jugado ninguna
            addStatHeader("");
            addStatHeader("Estadísticas de partidas normales");
            addStatRow("Partidas primero", String.valueOf(stats.savedLong15) +
                      "  (" + df.format(100*(double)stats.savedLong15/(double)totalGames) + "%)");
            addStatRow("Partidas segundo", String.valueOf(stats.savedLong16) +
                      "  (" + df.format(100*(double)stats.savedLong16/(double)totalGames) + "%)");
            addStatRow("Partidas tercero", String.valueOf(stats.savedLong17) +
                      "  (" + df.format(100*(double)stats.savedLong17/(double)totalGames) + "%)");
            addStatRow("Partidas cuarto", String.valueOf(stats.savedLong18) +
                      "  (" + df.format(100*(double)stats.savedLong18/(double)totalGames) + "%)");
            addStatRow("Partidas quinto", String.valueOf(stats.savedLong19) +
                      "  (" + df.format(100*(double)stats.savedLong19/(double)totalGames) + "%)");
            addStatRow("Partidas bancarrota", String.valueOf(stats.savedLong20) +
                      "  (" + df.format(100*(double)stats.savedLong20/(double)totalGames) + "%)");
            addStatRow("Partidas abandonadas", String.valueOf(stats.savedLong21) +
                      "  (" + df.format(100*(double)stats.savedLong21/(double)totalGames) + "%)");
        }
        //------ Estadísticas de juegos largos
        totalGames =
                stats.savedLong22 + stats.savedLong23 + stats.savedLong24 + stats.savedLong25 + stats.savedLong26
                        + stats.savedLong27 + stats.savedLong28;
        // The same seven-counter layout as the short-game block, using counters 22 to 28.
        if (totalGames != 0) { // No mostrar si no se ha jugado ninguna
            addStatHeader("");
            addStatHeader("Estadísticas de partidas largas");
            addStatRow("Partidas primero", String.valueOf(stats.savedLong22) +
                      "  (" + df.format(100*(double)stats.savedLong22/(double)totalGames) + "%)");
            addStatRow("Partidas segundo", String.valueOf(stats.savedLong23) +
                      "  (" + df.format(100*(double)stats.savedLong23/(double)totalGames) + "%)");
            addStatRow("Partidas tercero", String.valueOf(stats.savedLong24) +
                      "  (" + df.format(100*(double)stats.savedLong24/(double)totalGames) + "%)");
            addStatRow("Partidas cuarto", String.valueOf(stats.savedLong25) +
                      "  (" + df.format(100*(double)stats.savedLong25/(double)totalGames) + "%)");
            addStatRow("Partidas quinto", String.valueOf(stats.savedLong26) +
                      "  (" + df.format(100*(double)stats.savedLong26/(double)totalGames) + "%)");
            addStatRow("Partidas bancarrota", String.valueOf(stats.savedLong27) +
                      "  (" + df.format(100*(double)stats.savedLong27/(double)totalGames) + "%)");
            addStatRow("Partidas abandonadas", String.valueOf(stats.savedLong28) +
                      "  (" + df.format(100*(double)stats.savedLong28/(double)totalGames) + "%)");
        }
        //------ Estadísticas de rondas
        addStatHeader("");
        // The rounds section is always present, like the global one. Its zero branch prints
        // placeholders and skips the per-round averages.
        addStatHeader("Estadísticas de rondas");
        // Rondas totales
        playedRounds =
                stats.savedLong29 + stats.savedLong30 + stats.savedLong31 + stats.savedLong32;
        // The four counters 29 to 32 are the denominator for the round percentages. Counters 33 to
        // 38 are not included in it.
        if (playedRounds == 0) {
            addStatRow("Rondas no jugadas", "0");
            addStatRow("Rondas ganadas con dranedor", "0");
            addStatRow("Rondas ganadas reparto", "0");
            addStatRow("Rondas perdidas (dranedor)", "0");
        }
        else {
            addStatRow("Rondas no jugadas", String.valueOf(stats.savedLong29) +
                      "  (" + df.format(100*(double)stats.savedLong29/(double)playedRounds) + "%)");
            addStatRow("Rondas ganadas con dranedor", String.valueOf(stats.savedLong30) +
                      "  (" + df.format(100*(double)stats.savedLong30/(double)playedRounds) + "%)");
            addStatRow("Rondas ganadas reparto", String.valueOf(stats.savedLong31) +
                      "  (" + df.format(100*(double)stats.savedLong31/(double)playedRounds) + "%)");
            addStatRow("Rondas perdidas (dranedor)", String.valueOf(stats.savedLong32) +
                      "  (" + df.format(100 * (double)stats.savedLong32 / (double)playedRounds) + "%)");
            // Averages divide by the matching round count, so each line is guarded by that count
            // being positive. For example, 20 tricks over 4 rounds gives "20  (5/ronda)". Such a
            // line can be absent even when the section is shown.
            if (stats.savedLong30 > 0)
                addStatRow("Bazas rondas ganadas con dranedor", String.valueOf(stats.savedLong33) +
                        "  (" + df.format(stats.savedLong33 / (double)stats.savedLong30) + "/ronda)");
            if (stats.savedLong31 > 0)
                addStatRow("Bazas rondas ganadas reparto", String.valueOf(stats.savedLong34) +
                        "  (" + df.format(stats.savedLong34 / (double)stats.savedLong31) + "/ronda)");
            if (stats.savedLong32 > 0)
                addStatRow("Bazas rondas perdidas (dranedor)", String.valueOf(stats.savedLong35) +
                        "  (" + df.format(stats.savedLong35 / (double)stats.savedLong32) + "/ronda)");
            // A balance can be negative, so the per-round figure may print with a minus sign, for
            // example -9 over 2 gives "-4.5/ronda".
            if (stats.savedLong30 > 0)
                addStatRow("Saldo rondas ganadas con dranedor", String.valueOf(stats.savedLong36) +
                        "  (" + df.format(stats.savedLong36 / (double)stats.savedLong30) + "/ronda)");
            if (stats.savedLong31 > 0)
                addStatRow("Saldo rondas ganadas reparto", String.valueOf(stats.savedLong37) +
                        "  (" + df.format(stats.savedLong37 / (double)stats.savedLong31) + "/ronda)");
            if (stats.savedLong32 > 0)
                addStatRow("Saldo rondas perdidas (dranedor)", String.valueOf(stats.savedLong38) +
                        "  (" + df.format(stats.savedLong38 / (double)stats.savedLong32) + "/ronda)");
        }
        //------ Estadísticas de rondas obligadas
        totalGames =
                stats.savedLong39 + stats.savedLong40 + stats.savedLong41;
        // This block reuses totalGames as the sum of three round outcomes, counters 39 to 41. The
        // following averages pair 42 to 44 and 45 to 47 with those same three counts.
        if (totalGames != 0) { // No mostrar si no se ha jugado ninguna
            addStatHeader("");
            addStatHeader("Estadísticas de rondas obligadas");
            addStatRow("Rondas ganadas con dranedor", String.valueOf(stats.savedLong39) +
                      "  (" + df.format(100 * (double)stats.savedLong39/(double)totalGames) + "%)");
            addStatRow("Rondas ganadas reparto", String.valueOf(stats.savedLong40) +
                      "  (" + df.format(100 * (double)stats.savedLong40/(double)totalGames) + "%)");
            addStatRow("Rondas perdidas (dranedor)", String.valueOf(stats.savedLong41) +
                      "  (" + df.format(100 * (double)stats.savedLong41/(double)totalGames) + "%)");
            if (stats.savedLong39 > 0)
                addStatRow("Bazas rondas ganadas con dranedor", String.valueOf(stats.savedLong42) +
                        "  (" + df.format(stats.savedLong42 / (double)stats.savedLong39) + "/ronda)");
            if (stats.savedLong40 > 0)
                addStatRow("Bazas rondas ganadas reparto", String.valueOf(stats.savedLong43) +
                        "  (" + df.format(stats.savedLong43 / (double)stats.savedLong40) + "/ronda)");
            if (stats.savedLong41 > 0)
                addStatRow("Bazas rondas perdidas (dranedor)", String.valueOf(stats.savedLong44) +
                        "  (" + df.format(stats.savedLong44 / (double)stats.savedLong41) + "/ronda)");
            if (stats.savedLong39 > 0)
                addStatRow("Saldo rondas ganadas con dranedor", String.valueOf(stats.savedLong45) +
                        "  (" + df.format(stats.savedLong45 / (double)stats.savedLong39) + "/ronda)");
            if (stats.savedLong40 > 0)
                addStatRow("Saldo rondas ganadas reparto", String.valueOf(stats.savedLong46) +
                        "  (" + df.format(stats.savedLong46 / (double)stats.savedLong40) + "/ronda)");
            if (stats.savedLong41 > 0)
                addStatRow("Saldo rondas perdidas (dranedor)", String.valueOf(stats.savedLong47) +
                        "  (" + df.format(stats.savedLong47 / (double)stats.savedLong41) + "/ronda)");
        }
        //------ Estadísticas de ataques a la mesa
        totalGames =
                stats.savedLong48 + stats.savedLong49 + stats.savedLong50;
        // This block follows the same pattern with counters 48 to 50 as outcomes and 51 to 56 as
        // tricks and balances.
        if (totalGames != 0) { // No mostrar si no se ha jugado ninguna
            addStatHeader("");
            addStatHeader("Estadísticas de ataques a la mesa");
            addStatRow("Rondas ganadas con dranedor", String.valueOf(stats.savedLong48) +
                      "  (" + df.format(100 * (double)stats.savedLong48/(double)totalGames) + "%)");
            addStatRow("Rondas ganadas reparto", String.valueOf(stats.savedLong49) +
                      "  (" + df.format(100 * (double)stats.savedLong49/(double)totalGames) + "%)");
            addStatRow("Rondas perdidas (dranedor)", String.valueOf(stats.savedLong50) +
                      "  (" + df.format(100 * (double)stats.savedLong50/(double)totalGames) + "%)");
            if (stats.savedLong48 > 0)
                addStatRow("Bazas rondas ganadas con dranedor", String.valueOf(stats.savedLong51) +
                        "  (" + df.format(stats.savedLong51 / (double)stats.savedLong48) + "/ronda)");
            if (stats.savedLong49 > 0)
                addStatRow("Bazas rondas ganadas reparto", String.valueOf(stats.savedLong52) +
                        "  (" + df.format(stats.savedLong52 / (double)stats.savedLong49) + "/ronda)");
            if (stats.savedLong50 > 0)
                addStatRow("Bazas rondas perdidas (dranedor)", String.valueOf(stats.savedLong53) +
                        "  (" + df.format(stats.savedLong53 / (double)stats.savedLong50) + "/ronda)");
            if (stats.savedLong48 > 0)
                addStatRow("Saldo rondas ganadas con dranedor", String.valueOf(stats.savedLong54) +
                        "  (" + df.format(stats.savedLong54 / (double)stats.savedLong48) + "/ronda)");
            if (stats.savedLong49 > 0)
                addStatRow("Saldo rondas ganadas reparto", String.valueOf(stats.savedLong55) +
                        "  (" + df.format(stats.savedLong55 / (double)stats.savedLong49) + "/ronda)");
            if (stats.savedLong50 > 0)
                addStatRow("Saldo rondas perdidas (dranedor)", String.valueOf(stats.savedLong56) +
                        "  (" + df.format(stats.savedLong56 / (double)stats.savedLong50) + "/ronda)");
        }
    }

    // onCreate()
    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        // Click handlers and the table reference must exist before fillStats() runs. Loading stats
        // before filling avoids reading an empty object.
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_estadisticas);

        // Vistas
        ImageButton btVolverConfig = findViewById(R.id.btVolverEstadisticas);
        btVolverConfig.setOnClickListener(view -> finish());

        ImageButton btReset = findViewById(R.id.btResetEstadisticas);
        // The confirmation dialog only clears data when its negative button is pressed. The
        // positive button just dismisses it.
        btReset.setOnClickListener(view -> new AlertDialog
                // Pide confirmación al usuario
                .Builder(EstadActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Resetear estadísticas")
                .setMessage("Se borrarán todas las estadísticas de tus partidas en el Dranedor.")
                // El botón negativo confirma el borrado
                .setNegativeButton(2131689514, (dialog, which) -> {
                    // Resetear estadísticas
                    stats.reset(EstadActivity.this);
                    // Clearing the views is required because fillStats() only appends rows.
                    // Without it the reset stats would be listed under the old ones.
                    statsTable.removeAllViews();
                    fillStats();
                    })
                .setPositiveButton(2131689525, null).show());

        // statsTable is assigned after the listeners are set. This works because the reset handler
        // can only run after onCreate returns.
        statsTable = findViewById(R.id.tabla_stats);
        stats = new GameStats();
        stats.load(this);
        fillStats();
    }
}
