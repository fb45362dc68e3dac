/*
 * Holds one discard: which player, as an int, and which card, read back through the two getters.
 */
package eventos;

import cards.Card;

/** A player discarded a card. */
public class EventoDescartePlato extends EventoJuego {
    private final int jugador;
    private final Card carta;

    public EventoDescartePlato(int jugador, Card carta) {
        this.jugador = jugador;
        this.carta = carta;
    }

    public int getJugador() {
        return jugador;
    }

    public Card getCarta() {
        return carta;
    }
}
