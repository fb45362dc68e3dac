package eventos;

import java.util.List;

/** A player gave back these cards in the exchange. */
public class EventoCante extends EventoJuego {
    private final int jugador;
    private final List descartes;

    public EventoCante(int jugador, List descartes) {
        this.jugador = jugador;
        // descartes is kept as given, not copied; jugador is a seat.
        this.descartes = descartes;
    }

    public int getJugador() {
        return jugador;
    }

    public List getDescartes() {
        return descartes;
    }
}
