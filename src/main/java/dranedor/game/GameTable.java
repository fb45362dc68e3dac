package dranedor.game;

import players.Player;
import trick.Trick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table (the screen's juego.EstadoRonda): the coins of the seats and of the plato, bankruptcy
 * and positions for the whole game, and the tricks and result of the current round. Coins only
 * move between seats and the plato, so their sum stays what was staked at the start.
 */
public class GameTable {
    private final List seats;
    private final int[] coins; // by seat, the plato last
    private final boolean[] bankrupt;
    private final int stake;
    private final int platoIndex;

    private final List tricks = new ArrayList();
    /**
     * Replaced, not cleared, in setPlayOrder and resetRound, so it always holds a private copy.
     */
    private List playOrder = new ArrayList();
    private boolean mesa;
    /**
     * Player to Integer; a player without an entry needs 2 tricks.
     */
    private final Map tricksNeeded = new HashMap();
    private int[] roundTricks;
    private int[] roundPoints;
    private boolean[] dranedores;
    private String message = "";
    private boolean voidHand;

    /** A new game: every seat starts with points coins, the plato empty. */
    public GameTable(List players, int points, int stake) {
        this(players, startCoins(players.size(), points), new boolean[players.size()], stake);
    }

    /** A saved game: coins by seat with the plato last, and the bankrupt seats. */
    public GameTable(List players, int[] coins, boolean[] bankrupt, int stake) {
        seats = players;
        platoIndex = players.size();
        // Copies sized to the seats: a shorter saved array is padded with 0 (false for bankrupt),
        // a longer one cut; the caller's arrays are not shared.
        this.coins = Arrays.copyOf(coins, platoIndex + 1);
        this.bankrupt = Arrays.copyOf(bankrupt, platoIndex);
        this.stake = stake;
        // After platoIndex is set, because the round arrays are sized by it.
        resetRound();
    }

    private static int[] startCoins(int players, int points) {
        int[] start = new int[players + 1];
        // The plato slot stays 0: 4 seats at 20 give {20, 20, 20, 20, 0}.
        Arrays.fill(start, 0, players, points);
        return start;
    }

    private int seat(Player player) {
        // A player not seated gives -1, and the array accesses that use it throw.
        return seats.indexOf(player);
    }

    private Player next(Player player) {
        // Wraps by the seat count, so the plato is never a seat: with 4 seats, seat 3 is followed
        // by seat 0.
        return (Player) seats.get((seat(player) + 1) % platoIndex);
    }

    public void resetRound() {
        tricks.clear();
        playOrder = new ArrayList();
        mesa = false;
        tricksNeeded.clear();
        roundTricks = new int[platoIndex];
        roundPoints = new int[platoIndex];
        dranedores = new boolean[platoIndex];
        message = "";
        voidHand = false;
    }

    /**
     * Seats left without coins (a dealer's last stake in a deserted round) go bankrupt now; then
     * the dealer, candidate or the next seat still in, puts the stake (what he has, at most) into
     * the plato.
     */
    public Player chooseDealer(Player candidate, List listeners) {
        // Bankruptcy first, so a seat at 0 coins is skipped as dealer.
        declareBankrupt(listeners);
        Player dealer = candidate;
        // Bounded by the seat count: with every seat bankrupt the loop ends back at candidate.
        for (int i = 0; i < platoIndex && estaEnBancarrota(dealer); i++)
            dealer = next(dealer);
        // Capped by what he has: stake 5 with 3 coins puts in 3, leaving 0 for the next bankruptcy
        // check.
        move(seat(dealer), Math.min(stake, coins[seat(dealer)]));
        return dealer;
    }

    /** Moves coins from a seat to the plato (negative: from the plato to the seat). */
    private void move(int from, int amount) {
        // Coins change only here after construction, so the total of all coins stays the same.
        coins[from] -= amount;
        coins[platoIndex] += amount;
    }

    private void declareBankrupt(List listeners) {
        for (int i = 0; i < platoIndex; i++) {
            // Marked once: a seat already bankrupt is not announced again.
            if (!bankrupt[i] && coins[i] <= 0) {
                bankrupt[i] = true;
                for (Object l : listeners)
                    ((GameListener) l).sendTurn(i);
            }
        }
    }

    /** Who plays the tricks; with mesa, the first of them defends the mesa for the plato. */
    public void setPlayOrder(List order, boolean mesa) {
        // Copied, so later changes to the caller's list don't change who is scored.
        playOrder = new ArrayList(order);
        this.mesa = mesa;
    }

    /** Tricks the player needs not to be dranedor (2 unless set). */
    public void setTricksNeeded(Player player, int tricks) {
        tricksNeeded.put(player, tricks);
    }

    public void recordTrick(Player winner, Trick trick) {
        tricks.add(trick);
        roundTricks[seat(winner)]++;
    }

    public boolean isRoundOver() {
        // Five tricks make a round.
        return tricks.size() == 5;
    }

    /** The tricks completed this round. */
    public List getTricks() {
        return new ArrayList(tricks);
    }

    /** Tricks the player has won this round. */
    public int tricksWon(Player player) {
        return roundTricks[seat(player)];
    }

    /**
     * Scores the round: each trick earns a fifth of the plato (the odd coins stay); a player who
     * went and won fewer tricks than he needed is dranedor and pays the plato's value (what he
     * has, at most) back into it, so the plato is played again (a void hand). The mesa plays for
     * the plato: its tricks leave their coins there and it never pays. Then the listeners hear
     * the new scores and who is bankrupt.
     */
    public void closeRound(List listeners) {
        // Read once, so every trick is worth the same fifth whatever moves during the loop. Pot
        // 23: tricks pay 4 each; 5 tricks pay 20 and 3 stay.
        int pot = coins[platoIndex];
        StringBuilder text = new StringBuilder();
        // With mesa the first in play order is skipped, so its tricks' share stays in the plato
        // and it never pays.
        for (int i = mesa ? 1 : 0; i < playOrder.size(); i++) {
            Player player = (Player) playOrder.get(i);
            int s = seat(player);
            int won = roundTricks[s] * (pot / 5);
            move(s, -won);
            roundPoints[s] = won;
            Integer needed = (Integer) tricksNeeded.get(player);
            if (roundTricks[s] < (needed == null ? 2 : needed)) {
                // Charged after his winnings: pot 20, 10 coins, 1 trick gives 14 coins, he pays
                // 14, round points 4 - 14 = -10.
                int paid = Math.min(pot, coins[s]);
                move(s, paid);
                roundPoints[s] -= paid;
                dranedores[s] = true;
                // A single dranedor makes the hand void.
                voidHand = true;
                text.append(player.getName()).append(" es dranedor y paga ").append(paid).append(" monedas\n");
            }
        }
        message = voidHand ? text.append("El plato se repite").toString() : "El plato se reparte por bazas";
        for (Object l : listeners)
            ((GameListener) l).sendScores();
        // After sendScores, so listeners hear the coins before who went bankrupt.
        declareBankrupt(listeners);
    }

    /** The round did not use up its plato: somebody was dranedor. */
    public boolean isVoidHand() {
        return voidHand;
    }

    /** Coins by seat, the plato last. */
    public int[] getScores() {
        // Clones throughout: callers cannot change the table's arrays.
        return coins.clone();
    }

    /** Coins won (lost if negative) this round, by seat. */
    public int[] getRoundPoints() {
        return roundPoints.clone();
    }

    public int[] getRoundTricks() {
        return roundTricks.clone();
    }

    /** Who was dranedor this round, by seat. */
    public boolean[] getDranedores() {
        return dranedores.clone();
    }

    public String getMessage() {
        return message;
    }

    /** Positions by seat, 1 to 5 by coins; ties share a position. */
    public int[] getPositions() {
        int[] positions = new int[platoIndex];
        for (int i = 0; i < platoIndex; i++) {
            // Position is 1 plus the seats with more coins: coins 10, 10, 5 give 1, 1, 3. Bankrupt
            // seats are ranked too.
            positions[i] = 1;
            for (int j = 0; j < platoIndex; j++)
                if (coins[j] > coins[i])
                    positions[i]++;
        }
        return positions;
    }

    public int getEliminatedCount() {
        int count = 0;
        for (boolean b : bankrupt)
            if (b)
                count++;
        return count;
    }

    /** The seat after player that is still in: the next dealer. */
    public Player nextStarter(Player player) {
        Player next = next(player);
        // Same bound as chooseDealer: with every seat bankrupt, the seat after player comes back.
        for (int i = 0; i < platoIndex && estaEnBancarrota(next); i++)
            next = next(next);
        return next;
    }

    public boolean estaEnBancarrota(Player player) {
        return bankrupt[seat(player)];
    }

    public List getJugadores() {
        return seats;
    }

    public int getMonedas(Player player) {
        return coins[seat(player)];
    }

    public int getPosicion(Player player) {
        return getPositions()[seat(player)];
    }

    /** The players in first position. */
    public List getGanadores() {
        // A tie for first gives several winners.
        List winners = new ArrayList();
        for (Object p : seats)
            if (getPosicion((Player) p) == 1)
                winners.add(p);
        return winners;
    }
}
