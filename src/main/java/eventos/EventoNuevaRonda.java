package eventos;

import cards.Card;
import java.util.List;

/** A round is dealt: hands by seat (empty = out), the pinte, the dealer's seat, coins by seat with the plato last. */
public class EventoNuevaRonda extends EventoJuego {
    private final List[] manos;
    private final Card pinte;
    private final int repartidor;
    private final int[] monedas;
    private final int platosRestantes;

    public EventoNuevaRonda(List[] manos, Card pinte, int repartidor, int[] monedas, int platosRestantes) {
        // manos is by seat, with an empty list for a seat that is out; monedas has one entry more,
        // the plato last. Both kept as given.
        this.manos = manos;
        this.pinte = pinte;
        this.repartidor = repartidor;
        this.monedas = monedas;
        this.platosRestantes = platosRestantes;
    }

    public List[] getManos() {
        return manos;
    }

    public Card getPinte() {
        return pinte;
    }

    public int getRepartidor() {
        return repartidor;
    }

    public int[] getMonedas() {
        return monedas;
    }

    public int getPlatosRestantes() {
        return platosRestantes;
    }
}
