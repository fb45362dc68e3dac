package eventos;

import dranedor.game.GameTable;

/** The game is over: the final table, and whether it ended for want of players. */
public class EventoFinPartida extends EventoJuego {
    private final GameTable estado;
    private final boolean faltanJugadores;

    public EventoFinPartida(GameTable estado, boolean faltanJugadores) {
        // The live table, not a copy; faltanJugadores is true when too few players remained to go
        // on.
        this.estado = estado;
        this.faltanJugadores = faltanJugadores;
    }

    public GameTable getEstado() {
        return estado;
    }

    public boolean faltanJugadores() {
        return faltanJugadores;
    }
}
