package eventos;

import players.CardCallback;

/** The human picks the cards to change; answer with getOpciones().onCardsChosen. */
public class EventoTurnoCarta extends EventoJuego {
    private final CardCallback opciones;

    public EventoTurnoCarta(CardCallback opciones) {
        // Kept until the screen answers through onCardsChosen with the cards to give back.
        this.opciones = opciones;
    }

    public CardCallback getOpciones() {
        return opciones;
    }
}
