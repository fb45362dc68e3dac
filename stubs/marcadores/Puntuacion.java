// Stand-in for Google Play Games' leaderboard score (not the real SDK): the player's best.
package marcadores;

public class Puntuacion {
    private final long valor;

    public Puntuacion(long valor) {
        this.valor = valor;
    }

    public long valor() {
        return valor;
    }
}
