package eventos;

/** An event of the game, taken by the screen from Partida.siguienteEvento. */
public abstract class EventoJuego {
}
