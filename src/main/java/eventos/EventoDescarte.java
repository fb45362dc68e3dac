package eventos;

import players.CardCallback;

/** The human picks one card to discard; answer with getOpciones().onCardChosen. */
public class EventoDescarte extends EventoJuego {
    private final CardCallback opciones;

    public EventoDescarte(CardCallback opciones) {
        // Kept until the screen answers through onCardChosen; nothing goes on before that.
        this.opciones = opciones;
    }

    public CardCallback getOpciones() {
        return opciones;
    }
}
