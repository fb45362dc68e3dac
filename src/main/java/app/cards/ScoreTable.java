/*
 * Builds a standings table in code. fillTable adds a header row, then one row per player with five
 * centered text columns: rank, name, total, round points and a dranedor mark. The arrays are
 * indexed by player seat 0 to 4, and players are listed in rank order taken from
 * rondasAbandonadas.
 */
package app.cards;

import android.content.Context;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import dranedor.game.GameSettings;

public class ScoreTable extends TableLayout {

	private Context context;
	public ScoreTable(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Each call appends one TableRow of five centered TextViews in the order given, so the header
	 * and the data rows line up by column.
	 */
	private void addRow(String n, String name, String total, String round, String final_) {
		TableRow row = new TableRow(context);
		TextView tn = new TextView(context);
		tn.setText(n);
		tn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		TextView tname = new TextView(context);
		tname.setText(name);
		tname.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		TextView ttotal = new TextView(context);
		ttotal.setText(total);
		ttotal.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		TextView tround = new TextView(context);
		tround.setText(round);
		tround.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		TextView tfinal = new TextView(context);
		tfinal.setText(final_);
		tfinal.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		
		row.addView(tn);
		row.addView(tname);
		row.addView(ttotal);
		row.addView(tround);
		row.addView(tfinal);
		this.addView(row);
	}
	
	public void fillTable(int[] totals, int[] roundPoints, boolean[] dranedor_, int[] rondasAbandonadas) {
		// The header labels are padded with spaces to widen the columns; the last column has no
		// title.
		addRow("   #   ", "  Jugador  ", "   TOTAL   ", "   Ronda   ", "        ");
		
		// rows are listed in the order given by rondasAbandonadas (1 to 5)
		for (int j = 1; j <= 5; j++) {
			// For each rank j the inner loop scans every seat. With rondasAbandonadas {3,1,2,5,4},
			// seat 1 is listed first, then seats 2, 0, 4 and 3. A seat whose value is outside 1 to
			// 5 is never shown, and seats that share a value each get a row with the same number.
			for (int i = 0; i < 5; i++) {
				if (rondasAbandonadas[i] == j) {
					String a = "";
					// The last column is left empty unless the player has dranedor.
					if (dranedor_[i])
						a = "DRANEDOR";
					addRow(
						String.valueOf(j), 
						GameSettings.getInstance().getPlayerName(i), 
						String.valueOf(totals[i]), 
						String.valueOf(roundPoints[i]),
						a
					);
				}
					
			}
		}
		
	}

}
