package eventos;

/** A player is bankrupt and out. */
public class EventoBancarrota extends EventoJuego {
    private final int jugador;

    public EventoBancarrota(int jugador) {
        // jugador is the seat of the player who went bankrupt.
        this.jugador = jugador;
    }

    public int getJugador() {
        return jugador;
    }
}
