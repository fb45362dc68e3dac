/*
 * Announces that the dealer goes against the mesa, naming both players by number and carrying the
 * cards dealt.
 */
package eventos;

import java.util.List;

/** The dealer (getJugador) goes against the mesa, who gets six cards. */
public class EventoVaMesa extends EventoJuego {
    private final int jugador;
    private final int jugadorMesa;
    private final List cartas;

    public EventoVaMesa(int jugador, int jugadorMesa, List cartas) {
        this.jugador = jugador;
        this.jugadorMesa = jugadorMesa;
        this.cartas = cartas;
    }

    public int getJugador() {
        return jugador;
    }

    /**
     * A separate player from getJugador, the one who plays the mesa.
     */
    public int getJugadorMesa() {
        return jugadorMesa;
    }

    public List getCartas() {
        return cartas;
    }
}
