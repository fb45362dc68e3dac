/*
 * Holds the game options as a process-wide singleton. getInstance lazily builds one with the
 * built-in defaults. The Context constructor loads saved SharedPreferences values over those
 * defaults and then installs itself as the instance. Only callers that read getInstance after it
 * runs see the saved values.
 */
package dranedor.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;

import ixrabex.dranedor.R;

/**
 * Configuraciones
 */
public class GameSettings {

    private static GameSettings instance;

    public static GameSettings getInstance() {
        if (instance == null)
            instance = new GameSettings();
        return instance;
    }

    /**
     * Five seats; the player names, the per-seat strategies and the round controller's seat loop
     * all assume this count.
     */
    private final int playerCount = 5;
    private String[] playerNames = {"Jugador", "Bruno", "Tito", "Lalo", "Memo"};
    private String difficulty = "Dif\u00edcil";
    private int difficultyLevel = 2;
    /**
     * Indexed by difficulty position: when the stored difficulty matches entry i of the difficulty
     * array, seats 1 to 4 get the class at index i.
     */
    private final String[] strategyClasses = {
            "ixrabex.dranedor.jugadores.EstrategiaDranedorBasica",
            "ixrabex.dranedor.jugadores.EstrategiaDranedorPro"
    };
    /**
     * One class name per seat, returned by getStrategy; every seat starts with the second class.
     */
    private String[] strategyPerPlayer = {
            "ixrabex.dranedor.jugadores.EstrategiaDranedorPro",
            "ixrabex.dranedor.jugadores.EstrategiaDranedorPro",
            "ixrabex.dranedor.jugadores.EstrategiaDranedorPro",
            "ixrabex.dranedor.jugadores.EstrategiaDranedorPro",
            "ixrabex.dranedor.jugadores.EstrategiaDranedorPro"
    };
    private boolean fastMode = true;
    private String gameLength = "Normal";
    /**
     * These defaults match the Normal length: 8 hands and 100 points.
     */
    private int handsPerMatch = 8;
    private int pointsToWin = 100;
    private int tableSize = 5;
    private int minPlayers = 3;
    private int speed = 80;
    private boolean allowUndercut = false;
    private boolean soundEnabled=true;
    private final boolean verbose=true;

    private GameSettings() {
    }

    public String getStrategy(int i) {
        return strategyPerPlayer[i];
    }

    public int getDifficultyLevel() {
        return difficultyLevel;
    }

    public int getSpeed() {
        return speed;
    }

    public int getMinPlayers() {
        return minPlayers;
    }

    public int getPointsToWin() {
        return pointsToWin;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getPlayerName(int i) {
        return playerNames[i];
    }

    public int getPlayerCount() {
        return playerCount;
    }

    public boolean isFastMode() {
        return fastMode;
    }

    public String getGameLength() {
        return gameLength;
    }

    public int getHandsPerMatch() {
        return handsPerMatch;
    }

    public int getTableSize() {
        return tableSize;
    }

    public boolean isAllowUndercut() {
        return allowUndercut;
    }

    /**
     * Constant true; RoundController passes it as the last argument when the leader deals.
     */
    public boolean isAlwaysEnabled() {
        return true;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public GameSettings(Context context) {
        Resources resources = context.getResources();

        SharedPreferences settings = context.getSharedPreferences("DranedorConfigFILE", Context.MODE_PRIVATE);
        // nombres
        playerNames[0] = settings.getString("jugador_0", (String) resources.getText(R.string.your_name));
        playerNames[1] = settings.getString("jugador_1", (String) resources.getText(R.string.jugador1));
        playerNames[2] = settings.getString("jugador_2", (String) resources.getText(R.string.jugador2));
        playerNames[3] = settings.getString("jugador_3", (String) resources.getText(R.string.jugador3));
        playerNames[4] = settings.getString("jugador_4", (String) resources.getText(R.string.jugador4));

        // dificultad
        difficulty = settings.getString("dificultad", (String) resources.getText(R.string.difficultyEntry1));
        TypedArray array = resources.obtainTypedArray(R.array.dificultad_valores);
        // Seat 0 keeps its strategy; only seats 1 to 4 follow the difficulty. Example: a stored
        // value equal to the first array entry gives level 1 and strategyClasses[0]. With no match
        // the defaults stay: level 2 and the second class for every seat.
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(difficulty)) {
                difficultyLevel = i + 1;
                strategyPerPlayer[1] = strategyClasses[i];
                strategyPerPlayer[2] = strategyClasses[i];
                strategyPerPlayer[3] = strategyClasses[i];
                strategyPerPlayer[4] = strategyClasses[i];
                break;
            }
        }
        array.recycle();

        // modo de juego
        String mode = settings.getString("modo", (String)resources.getText(R.string.modoEntry1));
        // Any stored mode other than the text of the first mode entry turns fast mode off.
        if (mode.equals((String)resources.getText(R.string.modoEntry1)))
            fastMode = true;
        else
            fastMode = false;

        // longitud de la partida
        gameLength = settings.getString("partida", (String)resources.getText(R.string.partidaEntrada2));
        // An unknown length string leaves the Normal defaults of 8 hands and 100 points.
        if (gameLength.equals("Corta")) {
            handsPerMatch = 4;
            pointsToWin = 50;
        } else if (gameLength.equals("Normal")) {
            handsPerMatch = 8;
            pointsToWin = 100;
        } else if (gameLength.equals("Larga")) {
            handsPerMatch = 12;
            pointsToWin = 150;
        }

        // velocidad
        int max = resources.getInteger(R.integer.speedMax);
        int min = resources.getInteger(R.integer.speedMin);
        // The default is used only when no speed has been saved under this key.
        speed = settings.getInt("rapidez", max - min / 2);

        // sonido
        soundEnabled = settings.getBoolean("sonido", true);

        // subfallar
        allowUndercut = settings.getBoolean("subfallar", false);

        // Replaces any instance made earlier, including one that getInstance built from defaults.
        instance = this;
    }

}
