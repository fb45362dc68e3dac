/*
 * Carries a round's results to the screen: five per-player arrays, a message and a count of
 * remaining platos, all fixed at construction.
 */
package eventos;

/** A round ended; arrays by seat: total coins, coins won this round, tricks, dranedor, positions 1 to 5. */
public class EventoFinRonda extends EventoJuego {
    private final int[] jugadas;
    private final int[] monedas;
    private final int[] bazas;
    private final boolean[] julepes;
    private final int[] pagos;
    private final String mensaje;
    private final int platosRestantes;

    /**
     * The arrays are stored as given, without copying, and the getters return those same arrays,
     * so a change made through one reader is seen by every other.
     */
    public EventoFinRonda(int[] jugadas, int[] monedas, int[] bazas, boolean[] julepes, int[] pagos, String mensaje, int platosRestantes) {
        this.jugadas = jugadas;
        this.monedas = monedas;
        this.bazas = bazas;
        this.julepes = julepes;
        this.pagos = pagos;
        this.mensaje = mensaje;
        this.platosRestantes = platosRestantes;
    }

    public int[] getJugadas() {
        return jugadas;
    }

    public int[] getMonedas() {
        return monedas;
    }

    public int[] getBazas() {
        return bazas;
    }

    /**
     * One flag per player, true for each one who was dranedor.
     */
    public boolean[] getJulepes() {
        return julepes;
    }

    public int[] getPagos() {
        return pagos;
    }

    public String getMensaje() {
        return mensaje;
    }

    public int getPlatosRestantes() {
        return platosRestantes;
    }
}
