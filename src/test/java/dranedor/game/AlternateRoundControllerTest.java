/*
 * Plays single rounds of five computer players with fastMode switched off on the shared
 * GameSettings instance. The tests then read the events GameRun recorded, by type and position, to
 * check how the dealer goes or passes, who is dealt cards and how many, where the pinte ends up
 * and when a dealer is dranedor. Each test builds a fresh GameRun and restores a game in which
 * seat 0 deals.
 */
package dranedor.game;

import static org.junit.Assert.*;

import cards.Rank;
import eventos.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class AlternateRoundControllerTest {
    /**
     * One-answer scripts for Scripted.decidePlay; once a seat has used its answer, it falls back
     * on its strategy.
     */
    private static final Boolean[] PASS = {false}, GO = {true};

    /**
     * Writes the private fastMode field by reflection, so the tests get the other mode without
     * going through saved settings. The field sits on the singleton, so every reader sees the
     * change, GameRun.normal included.
     */
    private static void setFastMode(boolean fast) throws Exception {
        Field field = GameSettings.class.getDeclaredField("fastMode");
        field.setAccessible(true);
        field.set(GameSettings.getInstance(), fast);
    }

    @Before
    public void secondMode() throws Exception {
        // Runs before each GameRun is built, because GameRun reads isFastMode only once, in its
        // field initializer.
        setFastMode(false);
    }

    @After
    public void firstMode() throws Exception {
        // Puts fastMode back to true so that tests in other classes, which use the same singleton,
        // see it as before.
        setFastMode(true);
    }

    /** Seat 0 deals; the others answer as given, the dealer last. */
    private GameRun firstRound(Boolean[]... scripts) throws Exception {
        GameRun run = GameRun.machines(GameRun.PRO, scripts);
        // Eight platos left, seat 0 dealing, 100 coins for each seat, an empty plato and no seat
        // flagged. run() plays on to the end of the game, but these tests look only at the first
        // round's events.
        run.partida.restoreGame(8, 0, new int[] {100, 100, 100, 100, 100, 0}, new boolean[5]);
        run.run();
        return run;
    }

    @Test
    public void wholeGameOfMachines() throws Exception {
        GameRun run = GameRun.machines(GameRun.PRO);
        run.partida.startGame();
        run.run();
        assertFalse(run.all(EventoFinRonda.class).isEmpty());
    }

    @Test
    public void theDealerMayPassWhileOthersGoLeavingThePinte() throws Exception {
        GameRun run = firstRound(PASS, GO, GO, PASS, PASS);
        // Index 4 is the dealer's answer, because the dealer is asked last.
        EventoIr dealer = run.all(EventoIr.class).get(4);
        assertTrue(dealer.getJugador() == 0 && dealer.esRepartidor() && !dealer.va());
        EventoReparto dealt = run.all(EventoReparto.class).get(0);
        assertEquals(Arrays.asList(1, 2), dealt.getJugadores());
        // The event right after the deal is already a card played, so in this mode no discard
        // comes in between.
        assertTrue(run.events.get(run.events.indexOf(dealt) + 1) instanceof EventoReparteCarta);
        EventoNuevaRonda round = run.all(EventoNuevaRonda.class).get(0);
        // The pinte stays out of the deal: neither hand dealt holds it.
        for (List hand : dealt.getCartas())
            assertFalse(hand.contains(round.getPinte()));
    }

    @Test
    public void aDealerWhoGoesTakesThePinteAndGetsOneCardLess() throws Exception {
        GameRun run = firstRound(GO, GO, GO, PASS, PASS);
        // Seats 1 and 2 exchange first, so the third EventoCante is the dealer's.
        EventoCante dealerGives = run.all(EventoCante.class).get(2);
        assertEquals(0, dealerGives.getJugador());
        EventoReparto dealt = run.all(EventoReparto.class).get(0);
        assertEquals(Arrays.asList(1, 2, 0), dealt.getJugadores());
        // The dealer gets back one card fewer than it gave: for example, it gives 3 and receives
        // 2, ending with the 5 checked next.
        assertEquals(dealerGives.getDescartes().size() - 1, dealt.getCantidades().get(2));
        assertEquals(5, dealt.getCartas()[2].size());
        Object pinte = run.all(EventoNuevaRonda.class).get(0).getPinte();
        // The dealer has taken the pinte, so it either kept it or gave it back in the exchange.
        assertTrue(dealt.getCartas()[2].contains(pinte) || dealerGives.getDescartes().contains(pinte));
    }

    @Test
    public void withOnlyOneOtherGoingTheDealerMustGo() throws Exception {
        // Seat 0 has no script, so its own strategy answers; with only seat 1 going, that answer
        // must still be go.
        GameRun run = firstRound(new Boolean[0], GO, PASS, PASS, PASS);
        EventoIr dealer = run.all(EventoIr.class).get(4);
        assertTrue(dealer.getJugador() == 0 && dealer.va());
    }

    @Test
    public void aDealerWithAnAsPinteNeedsThreeTricks() throws Exception {
        // The pinte is random, so rounds are replayed until one has an AS pinte; 200 rounds
        // without one fail the test.
        for (int game = 0; game < 200; game++) {
            GameRun run = firstRound(GO, GO, GO, PASS, PASS);
            if (run.all(EventoNuevaRonda.class).get(0).getPinte().getRank() == Rank.AS) {
                EventoFinRonda end = run.all(EventoFinRonda.class).get(0);
                // With an AS pinte, the dealer is dranedor exactly when it wins fewer than 3
                // tricks.
                assertEquals(end.getBazas()[0] < 3, end.getJulepes()[0]);
                return;
            }
        }
        fail("no AS pinte in 200 rounds");
    }
}
