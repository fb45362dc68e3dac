/*
 * Checks how GameTable settles a round. Each test gets a fresh table with five seats and seat 4
 * dealing; play() records the given trick counts and closes the round. The tests then compare
 * scores, round points, dranedor flags, positions and messages, while a proxy GameListener
 * collects the seats that sendTurn reports and counts sendScores calls.
 */
package dranedor.game;

import static org.junit.Assert.*;

import org.junit.Test;
import players.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameTableTest {
    private final List<Integer> bankrupt = new ArrayList<>();
    private int scores;
    /**
     * Answers every GameListener call with null, so only the two methods checked here have any
     * effect.
     */
    private final GameListener listener = (GameListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {GameListener.class}, (proxy, method, args) -> {
                if (method.getName().equals("sendTurn"))
                    bankrupt.add((Integer) args[0]);
                if (method.getName().equals("sendScores"))
                    scores++;
                return null;
            });
    private final List<Player> seats = new ArrayList<>();
    private final GameTable table;

    public GameTableTest() throws Exception {
        for (int i = 0; i < 5; i++)
            seats.add(new GameRun.Scripted("J" + i, GameRun.PRO));
        // seat 4 deals and stakes 5 into a plato of 45: 50 to share, 10 a trick
        table = new GameTable(seats, new int[] {100, 100, 30, 100, 105, 45}, new boolean[5], 5);
        // chooseDealer is given seat 4 and must keep it as dealer.
        assertSame(seats.get(4), table.chooseDealer(seats.get(4), Arrays.asList(listener)));
    }

    /** Tricks won by seat, -1 for a seat not playing; with mesa the first in play defends it. */
    private void play(boolean mesa, int... tricksBySeat) {
        // Seats marked -1 are left out; with mesa, the first seat kept defends the mesa.
        List<Player> order = new ArrayList<>();
        for (int s = 0; s < 5; s++)
            if (tricksBySeat[s] >= 0)
                order.add(seats.get(s));
        table.setPlayOrder(order, mesa);
        for (int s = 0; s < 5; s++)
            for (int t = 0; t < tricksBySeat[s]; t++)
                table.recordTrick(seats.get(s), null);
        assertTrue(table.isRoundOver());
        table.closeRound(Arrays.asList(listener));
    }

    @Test
    public void tricksShareThePlatoAndADranedorPaysItBack() {
        // Five tricks at 10 each: seat 1 wins 3, and seats 2 and 4 win one each.
        play(false, -1, 3, 1, -1, 1);
        // Seat 2 pays 40, its 30 plus its 10, which is all it holds. Seat 4, at 100 after staking,
        // gets 10 and pays the 50 plato, ending at 60. The plato becomes 50 − 50 + 40 + 50 = 90.
        assertArrayEquals(new int[] {100, 130, 0, 100, 60, 90}, table.getScores());
        // Round points are gains less payments: 30, 10 − 40 and 10 − 50.
        assertArrayEquals(new int[] {0, 30, -30, 0, -40}, table.getRoundPoints());
        assertTrue(table.getDranedores()[2] && table.getDranedores()[4] && !table.getDranedores()[1]);
        assertTrue(table.isVoidHand());
        assertEquals("J2 es dranedor y paga 40 monedas\nJ4 es dranedor y paga 50 monedas\nEl plato se repite", table.getMessage());
        assertEquals(1, scores);
    }

    @Test
    public void aPlayerLeftWithoutCoinsIsBankruptAndLast() {
        play(false, -1, 3, 1, -1, 1);
        assertEquals(Arrays.asList(2), bankrupt);
        assertTrue(table.estaEnBancarrota(seats.get(2)));
        assertEquals(1, table.getEliminatedCount());
        // Seat 1 leads with 130, seats 0 and 3 share position 2 at 100, seat 4 at 60 is 4th, and
        // the bankrupt seat 2 is last.
        assertArrayEquals(new int[] {2, 1, 5, 2, 4}, table.getPositions());
        assertEquals(Arrays.asList(seats.get(1)), table.getGanadores());
        // The seat after 1 is seat 2, which is bankrupt, so seat 3 starts.
        assertSame(seats.get(3), table.nextStarter(seats.get(1)));
    }

    @Test
    public void theMesaPlaysForThePlatoAndNeverPays() {
        // Seat 0 defends the mesa and takes all 5 tricks; the dealer takes none.
        play(true, 5, -1, -1, -1, 0);
        // The mesa's seat stays at 100; the dealer pays 50, falling from 100 to 50, and the plato
        // rises from 50 to 100.
        assertArrayEquals(new int[] {100, 100, 30, 100, 50, 100}, table.getScores());
        assertFalse(table.getDranedores()[0]);
        assertTrue(table.getDranedores()[4]);
    }

    @Test
    public void aPlatoSharedWithoutDranedorIsUsedUp() {
        // Raises the number of tricks seat 4 needs to 3.
        table.setTricksNeeded(seats.get(4), 3);
        play(false, 2, -1, -1, -1, 3);
        assertFalse(table.isVoidHand());
        // There is no dranedor: the 50 is shared as 20 and 30, leaving the plato empty.
        assertArrayEquals(new int[] {120, 100, 30, 100, 130, 0}, table.getScores());
    }

    @Test
    public void threeTricksAreNeededWhereSet() {
        table.setTricksNeeded(seats.get(4), 3);
        // Winning two of the three tricks needed makes seat 4 dranedor.
        play(false, 3, -1, -1, -1, 2);
        assertTrue(table.getDranedores()[4]);
    }
}
