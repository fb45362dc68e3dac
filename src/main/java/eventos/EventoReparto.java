package eventos;

import java.util.List;

/** Exchanges done: players in play order with, by that position, their hands and how many cards they got. */
public class EventoReparto extends EventoJuego {
    private final List jugadores;
    private final List[] cartas;
    private final List cantidades;

    public EventoReparto(List jugadores, List[] cartas, List cantidades) {
        this.jugadores = jugadores;
        // cartas and cantidades are indexed by position in jugadores, the play order, not by seat.
        this.cartas = cartas;
        this.cantidades = cantidades;
    }

    public List getJugadores() {
        return jugadores;
    }

    public List[] getCartas() {
        return cartas;
    }

    public List getCantidades() {
        return cantidades;
    }
}
