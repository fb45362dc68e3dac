package eventos;

import trick.Trick;

/** A player took the trick; getBazas: tricks he has won this round. */
public class EventoRecogerBaza extends EventoJuego {
    private final Trick baza;
    private final int jugador;
    private final int bazas;

    public EventoRecogerBaza(Trick baza, int jugador, int bazas) {
        this.baza = baza;
        this.jugador = jugador;
        // jugador is the taker's seat; bazas counts his tricks this round.
        this.bazas = bazas;
    }

    public Trick getBaza() {
        return baza;
    }

    public int getJugador() {
        return jugador;
    }

    public int getBazas() {
        return bazas;
    }
}
