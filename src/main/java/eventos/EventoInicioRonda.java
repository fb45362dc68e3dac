package eventos;

import java.util.List;

/** The game starts (or resumes) with these players. */
public class EventoInicioRonda extends EventoJuego {
    private final List jugadores;

    public EventoInicioRonda(List jugadores) {
        // The list is kept as given, not copied.
        this.jugadores = jugadores;
    }

    public List getJugadores() {
        return jugadores;
    }
}
