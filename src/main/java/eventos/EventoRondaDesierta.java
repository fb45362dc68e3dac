package eventos;

/** Nobody went: the plato stays and the next dealer deals. */
public class EventoRondaDesierta extends EventoJuego {
    private final int platosRestantes;

    public EventoRondaDesierta(int platosRestantes) {
        // The only datum is platosRestantes; the event names no seat.
        this.platosRestantes = platosRestantes;
    }

    public int getPlatosRestantes() {
        return platosRestantes;
    }
}
