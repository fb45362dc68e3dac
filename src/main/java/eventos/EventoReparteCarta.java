package eventos;

import cards.Card;

/** A player played a card to the trick. */
public class EventoReparteCarta extends EventoJuego {
    private final int jugador;
    private final Card carta;

    public EventoReparteCarta(int jugador, Card carta) {
        this.jugador = jugador;
        // jugador is a seat index, carta the card added to the trick.
        this.carta = carta;
    }

    public int getJugador() {
        return jugador;
    }

    public Card getCarta() {
        return carta;
    }
}
