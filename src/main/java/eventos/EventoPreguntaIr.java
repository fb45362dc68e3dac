package eventos;

import players.CardCallback;

/** The human is asked to go or pass (as dealer in the first mode: to play the mesa); answer with getRespuesta().responder. */
public class EventoPreguntaIr extends EventoJuego {
    private final CardCallback respuesta;
    private final boolean esRepartidor;

    public EventoPreguntaIr(CardCallback respuesta, boolean esRepartidor) {
        this.respuesta = respuesta;
        // esRepartidor true: the dealer is asked; in the first mode his going means playing the
        // mesa.
        this.esRepartidor = esRepartidor;
    }

    public CardCallback getRespuesta() {
        return respuesta;
    }

    public boolean esRepartidor() {
        return esRepartidor;
    }
}
