package eventos;

import players.CardCallback;
import java.util.List;

/** The human plays one of getCartas (the legal cards); answer with getOpciones().onMatchingCardChosen. */
public class EventoCambioTurno extends EventoJuego {
    private final CardCallback opciones;
    private final List cartas;

    public EventoCambioTurno(CardCallback opciones, List cartas) {
        this.opciones = opciones;
        // Both are kept as given, not copied. The answer must come through opciones; the round
        // waits meanwhile.
        this.cartas = cartas;
    }

    public CardCallback getOpciones() {
        return opciones;
    }

    public List getCartas() {
        return cartas;
    }
}
