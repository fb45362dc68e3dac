/*
 * Drives whole games and single rounds through GameDispatcher with GameRun, which checks each
 * event as it arrives, and then asserts on the outcome. The cases are final positions and winners,
 * restored coins and platos, a deserted round, a dealer alone against the mesa, a human answering
 * through its callbacks, and a bankruptcy that ends the game. Scripts fix the go/pass answers
 * where a test needs a given round. restoreGame sets the starting figures, and run() plays on
 * until EventoFinPartida.
 */
package dranedor.game;

import static org.junit.Assert.*;

import eventos.*;
import ixrabex.dranedor.jugadores.EstrategiaDranedorBasica;
import jugadores.JugadorHumano;
import org.junit.Test;
import players.Player;

import java.util.Arrays;
import java.util.List;

public class GameDispatcherTest {
    private static final Boolean[] PASS = {false}, GO = {true};

    /**
     * Shared check for a full game: sorted positions start at 1 and go no higher than 5, every
     * winner holds position 1, and the game ends either for want of players or with no platos left
     * after its last round.
     */
    private void wholeGame(String strategy) throws Exception {
        GameRun run = GameRun.machines(strategy);
        run.partida.startGame();
        GameTable end = run.run().getEstado();
        int[] positions = end.getPositions();
        Arrays.sort(positions);
        assertEquals(1, positions[0]);
        assertTrue(positions[4] <= 5);
        for (Object p : end.getGanadores())
            assertEquals(1, end.getPosicion((Player) p));
        List<EventoFinRonda> rounds = run.all(EventoFinRonda.class);
        assertTrue(run.all(EventoFinPartida.class).get(0).faltanJugadores()
                || rounds.get(rounds.size() - 1).getPlatosRestantes() == 0);
    }

    @Test
    public void wholeGameOfMachinesAtDifficulty1() throws Exception {
        wholeGame(EstrategiaDranedorBasica.class.getName());
    }

    @Test
    public void wholeGameOfMachinesAtDifficulty2() throws Exception {
        wholeGame(GameRun.PRO);
    }

    @Test
    public void humanIsAskedAndAnswersThroughItsCallback() throws Exception {
        // Seat 0 is a JugadorHumano; GameRun answers its questions at once through the callbacks
        // the events carry.
        GameRun run = new GameRun(new JugadorHumano("Yo"), new GameRun.Scripted("a", GameRun.PRO),
                new GameRun.Scripted("b", GameRun.PRO), new GameRun.Scripted("c", GameRun.PRO), new GameRun.Scripted("d", GameRun.PRO));
        run.partida.restoreGame(8, 0, new int[] {100, 100, 100, 100, 100, 0}, new boolean[5]);
        run.run();
        // Each of the four question events must come at least once; the class name serves as the
        // failure message.
        for (Class<?> question : Arrays.asList(EventoPreguntaIr.class, EventoTurnoCarta.class, EventoDescarte.class, EventoCambioTurno.class))
            assertFalse(question.getSimpleName(), run.all(question).isEmpty());
    }

    @Test
    public void restoredGameGoesOnFromItsFigures() throws Exception {
        GameRun run = GameRun.machines(GameRun.PRO);
        // The coin total that must hold is the sum of the restored figures: 10+20+30+40+0+12 =
        // 112.
        run.total = 112;
        // Three platos left and seat 2 dealing; seat 4 is flagged and has no coins.
        run.partida.restoreGame(3, 2, new int[] {10, 20, 30, 40, 0, 12}, new boolean[] {false, false, false, false, true});
        run.run();
        EventoNuevaRonda first = run.all(EventoNuevaRonda.class).get(0);
        assertEquals(2, first.getRepartidor());
        // The dealer's 5 has moved into the plato: seat 2 goes from 30 to 25 and the plato from 12
        // to 17.
        assertArrayEquals(new int[] {10, 20, 25, 40, 0, 17}, first.getMonedas());
        // The flagged seat is dealt nothing.
        assertTrue(first.getManos()[4].isEmpty());
        EventoFinRonda played = run.all(EventoFinRonda.class).get(0);
        boolean dranedor = false;
        for (boolean b : played.getJulepes())
            dranedor |= b;
        // A round with a dranedor repeats the plato, so 3 are left; otherwise one plato is used
        // up, leaving 2.
        assertEquals(dranedor ? 3 : 2, played.getPlatosRestantes());
    }

    @Test
    public void nobodyGoesSoTheRoundIsDesertedAndThePlatoStays() throws Exception {
        GameRun run = GameRun.machines(GameRun.PRO, PASS, PASS, PASS, PASS, PASS);
        run.partida.restoreGame(8, 1, new int[] {100, 100, 100, 100, 100, 0}, new boolean[5]);
        run.run();
        // start, new round, five passes (the dealer's last), deserted
        assertEquals(7, run.events.indexOf(run.all(EventoRondaDesierta.class).get(0)));
        EventoNuevaRonda second = run.all(EventoNuevaRonda.class).get(1);
        // The deal passes to the next seat, 2.
        assertEquals(2, second.getRepartidor());
        // The plato is kept: 5 staked by the first dealer plus 5 by the second.
        assertEquals(10, second.getMonedas()[5]);
        // A deserted round uses no plato, so 8 are still left.
        assertEquals(8, run.all(EventoRondaDesierta.class).get(0).getPlatosRestantes());
    }

    @Test
    public void aDealerAloneGoesAgainstTheMesaOfSeat0() throws Exception {
        // Only seat 2, the dealer, goes.
        GameRun run = GameRun.machines(GameRun.PRO, PASS, PASS, GO, PASS, PASS);
        run.partida.restoreGame(8, 2, new int[] {100, 100, 100, 100, 100, 0}, new boolean[5]);
        run.run();
        EventoVaMesa mesa = run.all(EventoVaMesa.class).get(0);
        assertEquals(2, mesa.getJugador());
        assertEquals(0, mesa.getJugadorMesa());
        // Only the dealer and the mesa's seat are dealt cards.
        assertEquals(Arrays.asList(0, 2), run.all(EventoReparto.class).get(0).getJugadores());
        int i = run.events.indexOf(mesa); // only the dealer exchanges
        assertEquals(2, ((EventoCante) run.events.get(i + 1)).getJugador());
        assertTrue(run.events.get(i + 2) instanceof EventoReparto);
        List<EventoDescartePlato> discards = run.all(EventoDescartePlato.class);
        // Seat 0 discards for the mesa first, then the dealer discards.
        assertEquals(0, discards.get(0).getJugador());
        assertEquals(2, discards.get(1).getJugador());
        EventoFinRonda end = run.all(EventoFinRonda.class).get(0);
        assertFalse(end.getJulepes()[0]);
        // The mesa is never dranedor, and its seat's coin figure for the round is 0.
        assertEquals(0, end.getMonedas()[0]);
        // Against the mesa, the dealer is dranedor when it wins fewer than 2 tricks.
        assertEquals(end.getBazas()[2] < 2, end.getJulepes()[2]);
    }

    @Test
    public void tooFewPlayersEndTheGame() throws Exception {
        GameRun run = GameRun.machines(GameRun.PRO);
        // The coins here add up to 100+0+0+100+0+100 = 300.
        run.total = 300;
        // Seats 2 and 4 are flagged. Seat 1 is not flagged but has no coins, so EventoBancarrota
        // names it, and too few players are left to go on.
        run.partida.restoreGame(8, 0, new int[] {100, 0, 0, 100, 0, 100}, new boolean[] {false, false, true, false, true});
        EventoFinPartida end = run.run();
        assertTrue(end.faltanJugadores());
        assertEquals(1, run.all(EventoBancarrota.class).get(0).getJugador());
        assertTrue(end.getEstado().estaEnBancarrota(run.players.get(1)));
    }
}
