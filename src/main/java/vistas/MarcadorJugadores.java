/*
 * Drives a five-row player scoreboard built from five given row layouts, plus a separate total
 * view. Each row has a score text, a name text, a background view and five cells, all looked up
 * inside layoutChilds[i], so at least five layouts are required. Coin values are read back by
 * parsing the displayed text. setMonedas also keeps a copy in monedas, so getMonedas still works
 * after setEstado replaces the text with "MESA". selectedIndex records which row carries the turn
 * highlight. marcarTurno resets that row before moving the highlight, and desactivar, mostrarTexto
 * and reiniciar set it to -1 so no row is reset later.
 */
package vistas;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixrabex.dranedor.R;

public class MarcadorJugadores {

	private TextView totalView;
	private TextView[] scoreViews;
	private TextView[] nameViews;
	private View[] rowViews;
	private View[][] cellViews;
	/**
	 * Last numeric coin value per seat, returned by getMonedas when the score text is "MESA".
	 */
	private int[] monedas = new int[5];
	private int selectedIndex;
	private int normalRowBg;
	private int selectedRowBg;
	private int pendingRowBg;
	private int rowDoneBg;
	private int cellBg;
	private int cellSelectedBg;
	public MarcadorJugadores(RelativeLayout[] layoutChilds, TextView totalView) {
		this.totalView = totalView;
		scoreViews = new TextView[5];
		scoreViews[0] = (TextView) layoutChilds[0].findViewById(R.id.score1);
		scoreViews[1] = (TextView) layoutChilds[1].findViewById(R.id.score2);
		scoreViews[2] = (TextView) layoutChilds[2].findViewById(R.id.score3);
		scoreViews[3] = (TextView) layoutChilds[3].findViewById(R.id.score4);
		scoreViews[4] = (TextView) layoutChilds[4].findViewById(R.id.score5);
		nameViews = new TextView[5];
		nameViews[0] = (TextView) layoutChilds[0].findViewById(R.id.name1);
		nameViews[1] = (TextView) layoutChilds[1].findViewById(R.id.name2);
		nameViews[2] = (TextView) layoutChilds[2].findViewById(R.id.name3);
		nameViews[3] = (TextView) layoutChilds[3].findViewById(R.id.name4);
		nameViews[4] = (TextView) layoutChilds[4].findViewById(R.id.name5);
		rowViews = new View[5];
		rowViews[0] = layoutChilds[0].findViewById(R.id.linearLayoutRow1);
		rowViews[1] = layoutChilds[1].findViewById(R.id.linearLayoutRow2);
		rowViews[2] = layoutChilds[2].findViewById(R.id.linearLayoutRow3);
		rowViews[3] = layoutChilds[3].findViewById(R.id.linearLayoutRow4);
		rowViews[4] = layoutChilds[4].findViewById(R.id.linearLayoutRow5);
		
		// one cell per player row and round
		cellViews = new View[5][5];
		// Cell [i][k] is looked up inside layoutChilds[i] by a fixed numeric id, one distinct id
		// per row and column.
		cellViews[0][0] = layoutChilds[0].findViewById(2131296323);
		cellViews[1][0] = layoutChilds[1].findViewById(2131296324);
		cellViews[2][0] = layoutChilds[2].findViewById(2131296325);
		cellViews[3][0] = layoutChilds[3].findViewById(2131296326);
		cellViews[4][0] = layoutChilds[4].findViewById(2131296327);
		
		cellViews[0][1] = layoutChilds[0].findViewById(2131296328);
		cellViews[1][1] = layoutChilds[1].findViewById(2131296329);
		cellViews[2][1] = layoutChilds[2].findViewById(2131296330);
		cellViews[3][1] = layoutChilds[3].findViewById(2131296331);
		cellViews[4][1] = layoutChilds[4].findViewById(2131296332);
		
		cellViews[0][2] = layoutChilds[0].findViewById(2131296333);
		cellViews[1][2] = layoutChilds[1].findViewById(2131296334);
		cellViews[2][2] = layoutChilds[2].findViewById(2131296335);
		cellViews[3][2] = layoutChilds[3].findViewById(2131296336);
		cellViews[4][2] = layoutChilds[4].findViewById(2131296337);
		
		cellViews[0][3] = layoutChilds[0].findViewById(2131296338);
		cellViews[1][3] = layoutChilds[1].findViewById(2131296339);
		cellViews[2][3] = layoutChilds[2].findViewById(2131296340);
		cellViews[3][3] = layoutChilds[3].findViewById(2131296341);
		cellViews[4][3] = layoutChilds[4].findViewById(2131296342);
		
		cellViews[0][4] = layoutChilds[0].findViewById(2131296343);
		cellViews[1][4] = layoutChilds[1].findViewById(2131296344);
		cellViews[2][4] = layoutChilds[2].findViewById(2131296345);
		cellViews[3][4] = layoutChilds[3].findViewById(2131296346);
		cellViews[4][4] = layoutChilds[4].findViewById(2131296347);
		
		// Background drawable ids are stored so that rows and cells can be switched with
		// setBackgroundResource.
		normalRowBg = R.drawable.score_row;
		selectedRowBg = R.drawable.score_row_selected;
		pendingRowBg = R.drawable.score_row_pending;
		rowDoneBg = R.drawable.score_row_done;
		cellBg = 2131230945;
		cellSelectedBg = 2131230944;
		
		// Every score starts as "0" so getMonedas can parse it.
		for (TextView sv : scoreViews) {
			sv.setText("0");
		}
	}
	
	/**
	 * Highlights cell k of row i with cellSelectedBg; only that cell changes, and reiniciar or
	 * mostrarTexto clear it.
	 */
	public void setBazas(int i, int k) {
		cellViews[i][k].setBackgroundResource(cellSelectedBg);
	}

	/**
	 * Marks row i done; if it was selected, the selection is dropped so marcarTurno won't reset it
	 * later.
	 */
	public void desactivar(int i, String string) {
		if (i == selectedIndex) {
			selectedIndex = -1;
		}
		rowViews[i].setBackgroundResource(rowDoneBg);
		nameViews[i].setText(string);
	}

	public int getMonedas(int i) {
		String score = scoreViews[i].getText().toString();
		// The text "MESA" counts as the seat's coins; any other non-number text throws
		// NumberFormatException.
		if (score.equals("MESA")) {
			return monedas[i];
		} else {
			return Integer.parseInt(score);
		}
		
	}

	/**
	 * Parses the total view's text, so it only works once that text is a number, for example after
	 * setPlato.
	 */
	public int getPlato() {
		return Integer.parseInt(totalView.getText().toString());
	}

	/**
	 * Dranedor rows fill all five cells with cellBg, others clear them.
	 */
	public void mostrarTexto(int i, String string, boolean dranedor) {
		if (i == selectedIndex) {
			selectedIndex = -1;
		}
		resetRow(i);
		nameViews[i].setText(string);
		if(!dranedor) {
			for (int k = 0; k < 5; k++) {
				// Passing 0 to setBackgroundResource removes the background, leaving the cell
				// blank.
				cellViews[i][k].setBackgroundResource(0);
			}
		} else {
			for (int k = 0; k < 5; k++) {
				cellViews[i][k].setBackgroundResource(cellBg);
			}
		}
	}

	/**
	 * Sets the pending background without touching selectedIndex, so a later marcarTurno only
	 * resets this row if it is the selected one.
	 */
	public void mostrarTextoRepartidor(int positionInScore, String string) {
		rowViews[positionInScore].setBackgroundResource(pendingRowBg);
		nameViews[positionInScore].setText(string);
	}

	public void resetRow(int i) {
		rowViews[i].setBackgroundResource(normalRowBg);
	}
	
	/**
	 * Clears only the cells. Row backgrounds and texts stay as they are, and -1 means the next
	 * marcarTurno resets no row.
	 */
	public void reiniciar() {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				cellViews[i][j].setBackgroundResource(0);
			}
		}
		selectedIndex = -1;
	}

	public void setEstado(int i, String string) {
		scoreViews[i].setText(string);
	}
	
	/**
	 * The value is stored as well as shown, so getMonedas can still return it after setEstado
	 * overwrites the text.
	 */
	public void setMonedas(int i, int score) {
		monedas[i] = score;
		scoreViews[i].setText(String.valueOf(score).toString());
	}

	public void setPlato(int t) {
		totalView.setText(String.valueOf(t).toString());
	}

	/**
	 * selectedIndex starts at 0, so the first call resets row 0 to normal. In dranedor the row is
	 * recorded as selected but keeps its background.
	 */
	public void marcarTurno(int indexInScoreTable, boolean dranedor) {
		// Example: with selectedIndex 2, marcarTurno(4, false) returns row 2 to normal and
		// highlights row 4. A later marcarTurno(4, true) resets row 4 to normal, records it again
		// and leaves it unhighlighted.
		if (selectedIndex != -1) {
			rowViews[selectedIndex].setBackgroundResource(normalRowBg);
		}
		selectedIndex = indexInScoreTable;
		if (!dranedor) {
			rowViews[indexInScoreTable].setBackgroundResource(selectedRowBg);
		}
		
	}
		
	
}
