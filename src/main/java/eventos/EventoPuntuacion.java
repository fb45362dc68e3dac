package eventos;

/** New coins by seat, the plato last. */
public class EventoPuntuacion extends EventoJuego {
    private final int[] monedas;

    public EventoPuntuacion(int[] monedas) {
        // Kept as given, not copied; the last entry is the plato.
        this.monedas = monedas;
    }

    public int[] getMonedas() {
        return monedas;
    }
}
