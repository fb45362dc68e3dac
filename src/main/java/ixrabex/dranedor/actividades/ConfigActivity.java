/*
 * Edits the game settings kept in the private preferences file DranedorConfigFILE: five player
 * names, three spinner choices, a speed seekbar and two check boxes. onCreate fills each spinner
 * from a string-array resource and loads the stored values into the widgets, falling back to
 * resource defaults for absent keys. One EditText edits whichever player slot the player spinner
 * selects, while playerNames keeps all five names. The OK button cleans the names, writes every
 * value back under the same keys and closes the screen.
 */
package ixrabex.dranedor.actividades;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import androidx.appcompat.app.AppCompatActivity;
import ixrabex.dranedor.R;

public class ConfigActivity extends AppCompatActivity {
	/**
	 * Holds all five names between edits, indexed by the player spinner's position, so that
	 * spinner's list must have at most five entries.
	 */
	private String[] playerNames;
	private EditText nameField;
	private Spinner difficultySpinner;
	private Spinner playerSpinner;
	private Spinner matchSpinner;
	private Spinner modeSpinner;
	private SeekBar speedSeekBar;
	private CheckBox failCheckBox;
	private CheckBox soundCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);

		playerNames = new String[5];
		playerSpinner = (Spinner) findViewById(R.id.config_estado);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.jugador_valores,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		playerSpinner.setAdapter(adapter);

		nameField = ((EditText) findViewById(R.id.config_edtnombre));
		nameField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(android.text.Editable arg0) {
				// Copies each edit into the currently selected slot, so switching players keeps
				// what was typed.
				int pos = playerSpinner.getSelectedItemPosition();
				playerNames[pos] = arg0.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
		});
		playerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, 
					View view, int pos, long id) {
				// ArrayAdapter uses an item's position as its id; this setText also fires the
				// watcher, which stores the same text back into the new slot.
				nameField.setText(playerNames[(int)id]);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		modeSpinner = (Spinner) findViewById(R.id.config_estdar_partida);
		adapter = ArrayAdapter.createFromResource(this, R.array.modo_valores,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeSpinner.setAdapter(adapter);

		matchSpinner = (Spinner) findViewById(R.id.config_estado_bala);
		adapter = ArrayAdapter.createFromResource(this, R.array.partida_valores,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		matchSpinner.setAdapter(adapter);

		difficultySpinner = (Spinner) findViewById(R.id.config_estado_dificultad);
		adapter = ArrayAdapter.createFromResource(this, R.array.dificultad_valores,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		difficultySpinner.setAdapter(adapter);

		speedSeekBar = (SeekBar) findViewById(R.id.config_progress_rapidez);
		speedSeekBar.setMax(getResources().getInteger(R.integer.rango_rapidez));

		failCheckBox = (CheckBox) findViewById(R.id.config_checkbox_fallos);
		soundCheckBox = (CheckBox) findViewById(R.id.config_checkbox_sonido);

		SharedPreferences prefs = getSharedPreferences("DranedorConfigFILE", MODE_PRIVATE);
		// Captured by the OK listener to reach the preferences and close this screen.
		final ConfigActivity activity = this;

		// Slot 0 defaults to empty while slots 1 to 4 default to resource names; an empty slot 0
		// is only replaced on save.
		playerNames[0] = prefs.getString("jugador_0", "");
		playerNames[1] = prefs.getString("jugador_1",
				(String) getResources().getText(R.string.jugador1));
		playerNames[2] = prefs.getString("jugador_2",
				(String) getResources().getText(R.string.jugador2));
		playerNames[3] = prefs.getString("jugador_3",
				(String) getResources().getText(R.string.jugador3));
		playerNames[4] = prefs.getString("jugador_4",
				(String) getResources().getText(R.string.jugador4));
		// With the first player selected, the watcher this fires writes the loaded text back into
		// slot 0 unchanged.
		nameField.setText(playerNames[0]);
		String mode = prefs.getString("modo",
				(String) getResources().getText(R.string.modoEntry1));
		// getPosition returns -1 when the stored text is not in the list, as after a language
		// change; the first entry is then shown and saved.
		int pos = ((ArrayAdapter<CharSequence>) modeSpinner.getAdapter())
				.getPosition(mode);
		modeSpinner.setSelection(Math.max(pos, 0));
		String bala = prefs.getString("partida",
				(String) getResources().getText(R.string.partidaEntrada2));
		pos = ((ArrayAdapter<CharSequence>) matchSpinner.getAdapter())
				.getPosition(bala);
		matchSpinner.setSelection(Math.max(pos, 0));
		String dif = prefs
				.getString(
						"dificultad",
						(String) getResources().getText(
								R.string.difficultyEntry1));
		pos = ((ArrayAdapter<CharSequence>) difficultySpinner.getAdapter())
				.getPosition(dif);
		difficultySpinner.setSelection(Math.max(pos, 0));
		// The seekbar is inverted against the stored value, progress = max_rapidez - rapidez, and
		// the default is half of rango_rapidez; e.g. max_rapidez 20 and rango_rapidez 16 give
		// default 8 and progress 12.
		int def = getResources().getInteger(R.integer.rango_rapidez) / 2;
		pos = getResources().getInteger(R.integer.max_rapidez)
				- prefs.getInt("rapidez", def);
		speedSeekBar.setProgress(pos);  
		boolean value = prefs.getBoolean("subfallar", false);
		failCheckBox.setChecked(value);
		value = prefs.getBoolean("sonido", true);
		soundCheckBox.setChecked(value);

		ImageButton okButton = (ImageButton) findViewById(R.id.config_ok);
		okButton.setOnClickListener(view -> {
			// Opens the same file as onCreate, so the keys written here must match those read
			// there.
			SharedPreferences.Editor ed = activity.getSharedPreferences(
					"DranedorConfigFILE", MODE_PRIVATE).edit();
			// Newlines become spaces before the empty check, so a name made only of line breaks is
			// saved as spaces; an empty slot 0 becomes your_name and slots 1 to 4 get their load
			// defaults.
			playerNames[0] = playerNames[0].replace('\n', ' ');
			if (playerNames[0].equals("")) {
				playerNames[0] = (String) getResources().getText(
						R.string.your_name);
			}
			ed.putString("jugador_0", playerNames[0]);
			playerNames[1] = playerNames[1].replace('\n', ' ');
			if (playerNames[1].equals("")) {
				playerNames[1] = (String) getResources().getText(
						R.string.jugador1);
			}
			ed.putString("jugador_1", playerNames[1]);
			playerNames[2] = playerNames[2].replace('\n', ' ');
			if (playerNames[2].equals("")) {
				playerNames[2] = (String) getResources().getText(
						R.string.jugador2);
			}
			ed.putString("jugador_2", playerNames[2]);
			playerNames[3] = playerNames[3].replace('\n', ' ');
			if (playerNames[3].equals("")) {
				playerNames[3] = (String) getResources().getText(
						R.string.jugador3);
			}
			ed.putString("jugador_3", playerNames[3]);
			playerNames[4] = playerNames[4].replace('\n', ' ');
			if (playerNames[4].equals("")) {
				playerNames[4] = (String) getResources().getText(
						R.string.jugador4);
			}
			ed.putString("jugador_4", playerNames[4]);
			ed.putString("modo", (String) modeSpinner.getSelectedItem());
			ed.putString("partida", (String) matchSpinner.getSelectedItem());
			ed.putString("dificultad",
					(String) difficultySpinner.getSelectedItem());
			// Inverts the loading formula, so an untouched seekbar saves back the value read; e.g.
			// max_rapidez 20 and progress 12 store 8.
			ed.putInt("rapidez", getResources().getInteger(
					R.integer.max_rapidez)
					- speedSeekBar.getProgress());
			ed.putBoolean("subfallar", failCheckBox.isChecked());
			ed.putBoolean("sonido", soundCheckBox.isChecked());
			// apply updates the in-memory preferences at once and writes to disk in the
			// background, so finishing right after it does not wait for the write.
			ed.apply();

			activity.finish();
		});

	}
}
