/*
 * Records one player's answer to whether he goes: his number, the answer, whether he is the dealer
 * and the cards he gave up.
 */
package eventos;

import java.util.List;

/** A player went or passed (a passer gives up his cards: getDescartes). */
public class EventoIr extends EventoJuego {
    private final int jugador;
    private final boolean va;
    private final boolean esRepartidor;
    private final List descartes;

    public EventoIr(int jugador, boolean va, boolean esRepartidor, List descartes) {
        this.jugador = jugador;
        this.va = va;
        this.esRepartidor = esRepartidor;
        this.descartes = descartes;
    }

    public int getJugador() {
        return jugador;
    }

    public boolean va() {
        return va;
    }

    public boolean esRepartidor() {
        return esRepartidor;
    }

    /**
     * Only meaningful for a passer; a player who went has none to give up.
     */
    public List getDescartes() {
        return descartes;
    }
}
