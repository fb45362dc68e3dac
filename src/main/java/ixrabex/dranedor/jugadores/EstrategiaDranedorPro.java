/*
 * Chooses this player's moves in a trick-taking card game. The suit of cartaMesa, called the table
 * suit below, gets special treatment throughout. accept, selectCards and selectCard weigh the hand
 * with conseguirPesosCartas and compare sums or minimums against thresholds that have a random
 * part. For play, playCard rebuilds its view on every call, in a fixed order. ordenarJugadores
 * splits the other players around this one. initState replays finished tricks to learn which suits
 * each player lacks and a table-suit rank bound per player. updateState then derives sure winners
 * and rank lists, and initDatos sets the esBravuconada flag.
 */
package ixrabex.dranedor.jugadores;

import trick.AnyRule;
import trick.CutRule;
import trick.FollowRule;
import trick.LeadTrumpRule;
import trick.Trick;
import trick.TrumpFollowRule;

import cards.Card;
import cards.CardComparator;
import cards.RankComparator;
import cards.Rank;
import cards.Suit;

import players.Hand;
import players.Player;
import players.Strategy;

import dranedor.game.GameTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class EstrategiaDranedorPro extends Strategy {

	private List listaJugadoresOrdenada;
	/**
	 * Players who play after this one in the current trick, in seat order; playCard reads it after
	 * ordenarJugadores fills it.
	 */
	private List listaJugadoresPendiente;
	private Map tipoBravuconada;
	private SortedSet cartasMarcadas;
	/**
	 * Per suit, the ranks seen in replayed tricks, sorted by RankComparator; updateState may
	 * unmark the current trick's ranks.
	 */
	private Map cartasMarcadasPorPalo;
    /**
     * Per suit, the ordered rank list that rankIndex searches: unseen ranks for ordinary suits,
     * and the triunfos list itself for the table suit.
     */
    private Map cartasSinMarcarPorPalo;
    /**
     * Per suit, the held ranks that updateState counts as sure winners; cartasGanadoras2 holds the
     * same cards as one set.
     */
    private Map cartasGanadoras;
    private SortedSet cartasGanadoras2;
    /**
     * Per player, a table-suit rank bound that initState and updateState raise or lower; null is
     * allowed and is skipped when playCard looks for the lowest bound.
     */
    private Map limiteManoPorJugador;
    /**
     * Live table-suit ranks: initState starts from every rank and drops those seen in play.
     */
    private List triunfos;
    private int bazasJugadas;
    private Map bazasIniciadasPorPalo;
    private Map bazasJugadasPorJugador;
    /**
     * Per player, the suits that player is treated as having none of.
     */
    private Map paloMarcadoPorJugador;
    private Map bazasGanadas;
    private boolean esBravuconada;
    private int bazasQuePuedeGanar;
	/**
	 * Set by initDatos to 5 minus the tricks already played.
	 */
	private int bazasNecesarias;
	private final int bonus = 10;
	private final int penalty = -10;

	public EstrategiaDranedorPro() { 
    	super();
    }

    /**
     * The pending list gets the players after this one, wrapping around jugadoresJugada, up to the
     * end of the trick. The ordered list gets those who already played, nearest first. Example:
     * with 4 players, the current one at index 1 and one card down, pending gets indices 2 and 3
     * and ordered gets index 0.
     */
    private void ordenarJugadores(Trick bazaActual, List jugadoresJugada, Player jugadorActual){
    	this.listaJugadoresPendiente = new ArrayList();
    	this.listaJugadoresOrdenada = new ArrayList();
    	// The number of cards already in the trick is the current player's position in it.
    	int indiceJugador = bazaActual.getCards().size();
    	int totalJugadores = jugadoresJugada.size();
    	for (int i=1;i<=((totalJugadores-1)-indiceJugador);i++){
    		int posJugador = (jugadoresJugada.indexOf(jugadorActual) + i) % jugadoresJugada.size();
    		this.listaJugadoresPendiente.add((Player) jugadoresJugada.get(posJugador));
    	}
    	for (int j=1;j<=indiceJugador;j++){
    		int posJugador = (jugadoresJugada.indexOf(jugadorActual) - j + jugadoresJugada.size()) % jugadoresJugada.size();
    		this.listaJugadoresOrdenada.add((Player) jugadoresJugada.get(posJugador));
    	}
    }
    
    // ------------------------------------------------------------------------------------
    
    private int[] evaluarCartas(Hand mano, List cartas, Trick bazaActual, GameTable juego, Card cartaMesa, List jugadoresJugada, Player jugadorActual){
    	// playCard calls this when the first legal card does not beat the winning card. Table-suit
    	// cards score rankIndex minus 20, off-suit sure winners lose 10, and other off-suit cards
    	// score rankIndex. Example: a table-suit card at index 3 scores -17, while an off-suit
    	// non-winner at index 2 scores 2.
    	int[] puntajes = new int[cartas.size()];
    	
    	// Rebuilds all state and overwrites playCard's; with considerarActual true, the current
    	// trick's cards stay marked and are not returned to triunfos.
    	initState(bazaActual, juego, jugadoresJugada, jugadorActual, cartaMesa, mano);
    	updateState(bazaActual, jugadoresJugada, jugadorActual, cartaMesa, mano, juego, this.cartasMarcadasPorPalo, true);
    	
    	// initState does not count the current trick as led, so it is counted here; cardAt(0)
    	// needs at least one card in the trick.
    	this.bazasIniciadasPorPalo.put(bazaActual.cardAt(0).getSuit(), Integer.valueOf(((Integer) this.bazasIniciadasPorPalo.get(bazaActual.cardAt(0).getSuit())).intValue() + 1));
    	
    	for (Iterator it = cartas.iterator(); it.hasNext();){
    		Card s = (Card) it.next();
    		if (s.getSuit() == cartaMesa.getSuit()) {
    		    puntajes[cartas.indexOf(s)] += rankIndex(s, mano) - 20;
    		}else {
    			if (this.cartasGanadoras2.contains(s)) puntajes[cartas.indexOf(s)] -= 10;
    			else puntajes[cartas.indexOf(s)] += rankIndex(s, mano);
    		}
    	}
		return puntajes;
    }

    // ------------------------------------------------------------------------------------

    private int bazasQuePuedeGanar(Trick bazaActual, List jugadoresJugada, Player jugadorActual, Card cartaMesa, Hand mano){
    	// Estimates the further tricks the table suit can take. Each held table-suit rank, from
    	// last in hand order, cancels an unheld live rank of lower value. If there is none, it
    	// counts one trick and drops the last unheld live rank. Example: held value 4 against live
    	// values [2, 6] removes the 2 and counts nothing.
    	int sumaCartas = 0;
    	if (this.triunfos.size() > 0){
    		List en1List = new ArrayList();
    		for (Iterator it = mano.getCards().iterator(); it.hasNext();){
    			Card t = (Card) it.next();
    			if (t.getSuit() == cartaMesa.getSuit()) en1List.add(t.getRank());
    		}
    		List en2List = new ArrayList();
    		en2List.addAll(this.triunfos);
    		en2List.removeAll(en1List);
    		for (int i=en1List.size()-1;i>=0;i--)
    		{
    			Rank e1 = (Rank)en1List.remove(i);
    			boolean mejora = true;
    			for (int j = en2List.size() - 1; (j >= 0) && (mejora); j--)
    			{
    				Rank e2 = (Rank)en2List.get(j);
    				if (e2.value() < e1.value()){ 
    					en2List.remove(e2);
    					mejora = false;
    				}
    			}
    			if (mejora){
    				sumaCartas++;
    				if (en2List.size() > 0)   en2List.remove(en2List.size() - 1); 
    			} 
    		}
    		// If the count of held table-suit cards equals the count of live ranks and the sure
    		// winners equal the tricks still needed, the sure-winner count replaces the estimate.
    		if ((this.triunfos.size() == mano.countOfSuit(cartaMesa.getSuit())) && (this.cartasGanadoras2.size() == this.bazasNecesarias))
    	    	    sumaCartas = this.cartasGanadoras2.size(); 
    	}else{
    		// With no live table-suit ranks, the result is the sure-winner count only if it equals
    		// the tricks needed and either AnyRule applies or the led suit has a sure winner;
    		// otherwise it is 0.
    		if (this.cartasGanadoras2.size() == this.bazasNecesarias){
    			if ((bazaActual.getRule() instanceof AnyRule) || (((SortedSet)this.cartasGanadoras.get(bazaActual.cardAt(0).getSuit())).size() > 0)) return this.cartasGanadoras2.size(); 
    		}
    	}
		return sumaCartas;	
    }
    
    // ------------------------------------------------------------------------------------

    private int rankIndex(Card s, Hand mano){
    	// Gives -1 when the rank is not in the list; the hand argument is not used.
    	return ((List) this.cartasSinMarcarPorPalo.get(s.getSuit())).indexOf(s.getRank());
    }
    
    // ------------------------------------------------------------------------------------

	private void initState(Trick bazaActual, GameTable juego, List jugadoresJugada, Player jugadorActual, Card cartaMesa, Hand mano){
		// Recreates every map and list on each call, so nothing carries over between calls. It
		// replays finished tricks, plus the current one when its rule is not AnyRule. From them it
		// rebuilds seen ranks, led-suit counts, the suits each player lacks, the per-player bounds
		// and the live table-suit ranks.
		Suit paloMesa = cartaMesa.getSuit();
		this.cartasMarcadasPorPalo = new HashMap();
		this.cartasMarcadas = new TreeSet(new CardComparator());
		this.bazasIniciadasPorPalo = new HashMap();
		this.paloMarcadoPorJugador = new HashMap();
		this.bazasJugadasPorJugador = new HashMap();
		this.bazasGanadas = new HashMap();
		for (Iterator it = jugadoresJugada.iterator(); it.hasNext();){
			Player p = (Player) it.next();
			this.paloMarcadoPorJugador.put(p, new HashSet());
			// Tricks won come from GameTable, not from the replay.
			this.bazasGanadas.put(p, Integer.valueOf(juego.tricksWon(p)));
		}
		for (Suit s : Suit.values()) {
			this.cartasMarcadasPorPalo.put(s, new TreeSet(new RankComparator()));
			this.bazasIniciadasPorPalo.put(s, Integer.valueOf(0));
		}

		ArrayList filledtricks = new ArrayList();
		filledtricks.addAll(juego.getTricks());
		this.bazasJugadas = filledtricks.size();
		this.triunfos = new ArrayList();
		for (Rank r : Rank.values()) this.triunfos.add(r);
		this.limiteManoPorJugador = new HashMap();
		// Initial bound: the current player gets the first rank of Rank.values(). Any other player
		// gets the first rank for which this hand's isSafe is false, and no entry if there is
		// none.
		for (Iterator it = jugadoresJugada.iterator(); it.hasNext();){
			Player p = (Player) it.next();
			for (Rank r : Rank.values()) {
				if (p == jugadorActual) {
					this.limiteManoPorJugador.put(p, r);
					break;
				}
				if (!mano.isSafe(paloMesa, r)){ 
					this.limiteManoPorJugador.put(p, r);
					break;
				}
			}
		}
		// Under AnyRule the current trick is left out, so its cards are neither marked nor read
		// through cardAt(0).
		if (!(bazaActual.getRule() instanceof AnyRule)) filledtricks.add(bazaActual);  
		
		// Se calcula el palo marcado por cada jugador
		for (Iterator iBaza = filledtricks.iterator(); iBaza.hasNext();){
			Trick t = (Trick) iBaza.next();
			Suit paloIniciador = t.cardAt(0).getSuit();
			if (t != bazaActual)
				this.bazasIniciadasPorPalo.put(paloIniciador, Integer.valueOf(((Integer) this.bazasIniciadasPorPalo.get(paloIniciador)).intValue() + 1));
			for (Iterator iCarta = t.getCards().iterator(); iCarta.hasNext();) {
				Card c = (Card) iCarta.next();
				((SortedSet) this.cartasMarcadasPorPalo.get(c.getSuit())).add(c.getRank());
				this.cartasMarcadas.add(c);
				if (c.getSuit() == paloMesa) this.triunfos.remove(c.getRank());
			}
			for (Iterator it = jugadoresJugada.iterator(); it.hasNext();){
				Player z = (Player) it.next();  
				if (t.cardOf(z) != null) { 
					// baza parcial hasta la carta del jugador, para saber quien ganaba al jugarla
					Trick bazaTmp = new Trick(paloMesa, jugadoresJugada.size(), false);
					// Card i is paired with jugadoresJugada.get(i) when replayed.
					int indexMin = t.getCards().indexOf(t.cardOf(z));
					for (int i=0;i<=indexMin;i++) 
						bazaTmp.play(t.cardAt(i), (Player) jugadoresJugada.get(i));
					
					Card p2 = bazaTmp.winningCard();
					Card p1 =  t.cardOf(z);
					// Not following marks the led suit as lacking for the player; when the led
					// suit is the table suit, the bound is also cleared.
					if (p1.getSuit() != paloIniciador){
						((Set) this.paloMarcadoPorJugador.get(z)).add(paloIniciador);
						if (paloIniciador == paloMesa) this.limiteManoPorJugador.put(z, null);
						else if (p2 != p1){
							Rank maxTrunfo = null;
							if (p2.getSuit() == paloMesa) maxTrunfo = p2.getRank();
							boolean encontContra = true;
							if (maxTrunfo != null)
								for (Iterator itTrunfo = this.triunfos.iterator(); (itTrunfo.hasNext()) && (encontContra);){
									Rank intTrunfo = (Rank)itTrunfo.next();
									// The cartaMesa rank is excluded except for the last player in
									// jugadoresJugada.
									if ((!mano.isSafe(paloMesa, intTrunfo)) && ((z == jugadoresJugada.get(jugadoresJugada.size() - 1)) || (intTrunfo != cartaMesa.getRank())) && (intTrunfo.value() > maxTrunfo.value())){
										encontContra = false; 
										maxTrunfo = intTrunfo;
									}
								}
							if (encontContra) maxTrunfo = null; 
							Rank lm = (Rank) this.limiteManoPorJugador.get(z);
							if ((maxTrunfo == null) || ((lm != null) && (maxTrunfo.value() > lm.value())))
								this.limiteManoPorJugador.put(z, maxTrunfo);
							if (maxTrunfo == null)
								((Set) this.paloMarcadoPorJugador.get(z)).add(paloMesa);
						}
					} else if ((p1.getSuit() == paloMesa) && 
							           (p2 != p1)){
								Rank maxTrunfo = (Rank)this.limiteManoPorJugador.get(z);
								if ((maxTrunfo != null) && (maxTrunfo.value() < p2.getRank().value())) maxTrunfo = p2.getRank(); 
								boolean encontContra = true;
								if (maxTrunfo != null)
									for (Iterator itTrunfo = this.triunfos.iterator(); (itTrunfo.hasNext()) && (encontContra);){
										Rank intTrunfo = (Rank)itTrunfo.next();
										if ((!mano.isSafe(paloMesa, intTrunfo)) && ((z == jugadoresJugada.get(jugadoresJugada.size() - 1)) || (intTrunfo != cartaMesa.getRank())) && (intTrunfo.value() > maxTrunfo.value())){
											encontContra = false; 
											maxTrunfo = intTrunfo;
										}
									}
								if (encontContra) maxTrunfo = null;
								Rank lm = (Rank) this.limiteManoPorJugador.get(z);
								if ((maxTrunfo == null) || ((lm != null) && (maxTrunfo.value() > lm.value())))
									this.limiteManoPorJugador.put(z, maxTrunfo);
								if (maxTrunfo == null)
									((Set) this.paloMarcadoPorJugador.get(z)).add(paloMesa);
					}
				}
			}
		}
		
		// The current player's bound becomes the first of its own table-suit ranks, or null if it
		// has none. Another player's non-null bound is raised to the first live rank passing the
		// same filters. If no such rank exists, it is cleared and the table suit marked lacking.
		for (Iterator it = jugadoresJugada.iterator(); it.hasNext();){
			Player player = (Player) it.next();    
			if (player == jugadorActual){
				Rank minCarta = null;
				if (mano.ranksOf(paloMesa).size() == 0)  this.limiteManoPorJugador.put(jugadorActual, minCarta);
				else { 
					minCarta = (Rank)mano.ranksOf(paloMesa).first();
					this.limiteManoPorJugador.put(jugadorActual, minCarta);
				}
			}else
				if (this.limiteManoPorJugador.get(player) != null){
					if (this.triunfos.size() == 0){
						   this.limiteManoPorJugador.put(player, null);
						   ((Set) this.paloMarcadoPorJugador.get(player)).add(paloMesa);
					}else{
						Rank minCarta = null;
						for (Iterator itTrunfo = this.triunfos.iterator(); itTrunfo.hasNext();){ 
							Rank intTrunfo = (Rank)itTrunfo.next();
							if ((!mano.isSafe(paloMesa, intTrunfo)) && ((player == jugadoresJugada.get(jugadoresJugada.size() - 1)) || (intTrunfo != cartaMesa.getRank()))) { 
								minCarta = intTrunfo;
								break;
							}
						}
						if (minCarta == null){ 
							this.limiteManoPorJugador.put(player, null);
							((Set) this.paloMarcadoPorJugador.get(player)).add(paloMesa);
						}else if (((Rank) this.limiteManoPorJugador.get(player)).value() < minCarta.value()){
							this.limiteManoPorJugador.put(player, minCarta);
						}
					}
				}
		}
		// Lowest non-null bound in the whole map, the current player's entry included.
		Rank lMaxTrunfos = null;
		for (Iterator it = jugadoresJugada.iterator(); it.hasNext();){
			Player player = (Player) it.next();
			if (player != jugadorActual) {
				for (Rank r : (Collection<Rank>) this.limiteManoPorJugador.values())
					if ((r != null) && ((lMaxTrunfos == null) || (r.value() < lMaxTrunfos.value())))
						lMaxTrunfos = r;
			} 
		}
		// With no bound anywhere, live ranks become those that isSafe accepts; otherwise live
		// ranks below that bound are dropped unless isSafe accepts them.
		if (lMaxTrunfos == null){
			this.triunfos.clear();
			for (Rank r : Rank.values()) {
				if (mano.isSafe(paloMesa, r)){
					this.triunfos.add(r);
				}
			}
		} else {
		  for (Rank r : Rank.values()) {
			if ((r.value() < lMaxTrunfos.value()) && (this.triunfos.contains(r)) && 
			    (!mano.isSafe(paloMesa, r))) {
			     this.triunfos.remove(r);
			     }
		   }
		}
		// Keyed by suit: the count of seen ranks in each suit.
		for (Suit s : Suit.values()) {
			int tam = ((SortedSet) this.cartasMarcadasPorPalo.get(s)).size();
			this.bazasJugadasPorJugador.put(s, Integer.valueOf(tam));
		}
		for (Suit s : Suit.values()){
			int tamMano = mano.countOfSuit(s);
			if (tamMano == 0) ((Set) this.paloMarcadoPorJugador.get(jugadorActual)).add(s);
			// Seen ranks plus held cards reaching 10 marks every other player as lacking that
			// suit; for example, 7 seen and 3 held.
			if (((Integer) this.bazasJugadasPorJugador.get(s)).intValue() + tamMano == 10)
				for (Iterator it = jugadoresJugada.iterator(); it.hasNext();) {
					Player player = (Player) it.next();
					if (player != jugadorActual) {
						((Set) this.paloMarcadoPorJugador.get(player)).add(s);
					}
				}
		}

	}

	// ------------------------------------------------------------------------------------
	
	private void updateState(Trick bazaActual, List jugadoresJugada, Player jugadorActual, Card cartaMesa, Hand mano, GameTable juego, Map cartasMarcadasPorPalo, boolean considerarActual) {
		// With considerarActual false, the current trick is taken back. Its ranks are unmarked,
		// and its table-suit ranks return to triunfos and can lower their player's bound; a null
		// bound is always replaced.
		boolean tempTrick = true;
		if (considerarActual) tempTrick = false;
		if (tempTrick) {
			for (Iterator it = bazaActual.getCards().iterator(); it.hasNext();) {
				Card s = (Card) it.next();
				((SortedSet) cartasMarcadasPorPalo.get(s.getSuit())).remove(s.getRank());
				if (s.getSuit() == cartaMesa.getSuit()) {
					int index = 0;
					// The rank is inserted before the first live rank of greater value, so a list
					// ascending by value stays ascending.
					while (index < this.triunfos.size()) {
						Rank trunfo = (Rank) this.triunfos.get(index);
						if (s.getRank().value() < trunfo.value())
							break;
						index++;
					}
					// sin triunfo menor se añade al final
					this.triunfos.add(index, s.getRank());
					Player p = bazaActual.playerOf(s);
					Rank rrr = (Rank) this.limiteManoPorJugador.get(p);
					// The player's limit is compared with the rank's value.
					if ((rrr == null) || (rrr.value() > s.getRank().value())) {
						this.limiteManoPorJugador.put(p, s.getRank());
					}
				}
			}
		}
		
		this.cartasGanadoras = new HashMap();
		this.cartasGanadoras2 = new TreeSet(new CardComparator());
		for (Suit s : Suit.values()) {
			Set en1Set = (SortedSet) cartasMarcadasPorPalo.get(s);
			Set en2Set = mano.ranksOf(s);
			Set en3Set = new TreeSet(new RankComparator());
			// Walks the ranks in order: held ranks become winners, seen ranks are skipped, and the
			// first rank that is neither held nor seen ends the walk. Example: seen, held, unseen,
			// held gives one winner.
			if (s == cartaMesa.getSuit()) {
				for (Rank j : (List<Rank>) this.triunfos)
					if (en2Set.contains(j)) {
						en3Set.add(j);
						this.cartasGanadoras2.add(mano.cardOf(s, j));
					} else {
						if (!en1Set.contains(j))
							break;
					}
			} else {
				for (Rank r : Rank.values())
					if (en2Set.contains(r)) {
						en3Set.add(r);
						this.cartasGanadoras2.add(mano.cardOf(s, r));
					} else {
						if (!en1Set.contains(r))
							break;
					}
			}
			this.cartasGanadoras.put(s, en3Set);
		}
		// A suit that every other player lacks makes all held cards of that suit winners.
		for (Suit s : Suit.values()) {
			if (s != cartaMesa.getSuit()) {
				boolean bRest = true;
				for (Iterator it = jugadoresJugada.iterator(); it.hasNext();) {
					Player p = (Player) it.next();
					if ((p != jugadorActual) && (!((Set) this.paloMarcadoPorJugador.get(p)).contains(s)))
						bRest = false;
				}
				if (bRest) {
					Set cRestantes = mano.ranksOf(s);
					for (Object rBazaO : cRestantes) {
						Rank r = (Rank) rBazaO;
						this.cartasGanadoras2.add(mano.cardOf(s, r));
					}
					this.cartasGanadoras.put(s, cRestantes);
				}
			}
		}
		// The table suit maps to the triunfos object, so rankIndex sees later changes to triunfos.
		this.cartasSinMarcarPorPalo = new HashMap();
		for (Suit s : Suit.values()) {
			if (s != cartaMesa.getSuit()) {
				List ar = new ArrayList();
				Set en1Set = ((SortedSet) cartasMarcadasPorPalo.get(s));
				for (Rank r : Rank.values()) {
					if (!en1Set.contains(r)) ar.add(r); 
				}
				this.cartasSinMarcarPorPalo.put(s, ar);
			} else {
				this.cartasSinMarcarPorPalo.put(s, this.triunfos);
			}
		}
	}

	// ------------------------------------------------------------------------------------
	
	private void initDatos(Trick bazaActual, List jugadoresJugada, Player jugadorActual, Card cartaMesa, Hand mano){
		// Needs initState and updateState first, since it reads bazasJugadas, bazasGanadas and the
		// sure winners. Other players are flagged when they have won more than 1 trick. The
		// current player is also flagged when tricks won plus tricks still possible exceed 1; for
		// example, 1 won plus 1 possible gives 2.
		this.bazasNecesarias = (5 - this.bazasJugadas);
		this.bazasQuePuedeGanar = bazasQuePuedeGanar(bazaActual, jugadoresJugada, jugadorActual, cartaMesa, mano);
		this.esBravuconada = false;
		this.tipoBravuconada = new HashMap();
		for (Player p : (List<Player>) jugadoresJugada){
			if (((Integer) this.bazasGanadas.get(p)).intValue() > 1) this.tipoBravuconada.put(p, Boolean.TRUE);  
			else this.tipoBravuconada.put(p, Boolean.FALSE); 
		}
		if (this.bazasQuePuedeGanar + ((Integer) this.bazasGanadas.get(jugadorActual)).intValue() > 1) this.tipoBravuconada.put(jugadorActual, Boolean.TRUE);
		if (((Boolean) this.tipoBravuconada.get(jugadorActual)).booleanValue()) this.esBravuconada = true;
	}

	// ------------------------------------------------------------------------------------
	
	private int[] evaluarCartasPorNumero(Rank minCarta, List cartas, Hand mano){
		// With no bound, every card scores its rankIndex. With a bound, any card valued below it
		// scores rankIndex plus 10 and the others stay 0; if none is below, all score rankIndex.
		// Example: bound 5 with cards of value 3 and 7 gives the 3 its index plus 10 and the 7
		// zero.
		int[] puntajes = new int[cartas.size()];
		
		if (minCarta == null) {
			for (Iterator it = cartas.iterator(); it.hasNext();){
				Card s = (Card) it.next();
				puntajes[cartas.indexOf(s)] += rankIndex(s, mano);
			}
			return puntajes;
		}
		boolean bNoRestantes = true;
        for (Iterator it = cartas.iterator(); it.hasNext();){
        	Card s = (Card) it.next();
        	if (s.getRank().value() < minCarta.value()) bNoRestantes = false;
        }
        if (!bNoRestantes) {
        	for (Iterator it = cartas.iterator(); it.hasNext();){
        		Card s = (Card) it.next();
        		if (s.getRank().value() < minCarta.value()) puntajes[cartas.indexOf(s)] += rankIndex(s, mano) + 10;
        	}
        	return puntajes;
        }

        for (Iterator it = cartas.iterator(); it.hasNext();){
        	Card s = (Card) it.next();
        	puntajes[cartas.indexOf(s)] += rankIndex(s, mano);
        }
        return puntajes;
    }
    
    // ------------------------------------------------------------------------------------
    
	private List conseguirPesosCartas(Hand mano, Suit paloMesa, int cantJugadores){
		// Returns one weight per hand card, in hand order, indexed alongside mano.getCards().
		// Off-suit non-AS cards weigh 0, and an off-suit AS weighs 0.25 minus 0.05 per player.
		// Table-suit cards weigh: AS 1.0, TRES 0.9 (0.7 if it is the only table-suit card), REY
		// 0.7 with more than two table-suit cards. Any other table-suit card weighs (9 - value) *
		// 0.4 / 9 + 0.2, from 0.6 at value 0 to 0.2 at value 9.
		final Float umbralAS = 0.7F;
		List cartasPeso = new ArrayList();
		int cantCartasPalo = mano.countOfSuit(paloMesa);
		
		for (Card c : (List<Card>) mano.getCards()){
			if ((c.getSuit() == paloMesa) || (c.getRank() == Rank.AS)) {
				if ((c.getSuit() != paloMesa) && (c.getRank() == Rank.AS)) {
					cartasPeso.add(Float.valueOf(0.25F - 0.05F * cantJugadores));
				} else {
					if (c.getRank() == Rank.AS) {
					    cartasPeso.add(Float.valueOf(1.0F));
					} else {
					    if (c.getRank() == Rank.TRES) {
							if (cantCartasPalo > 1) cartasPeso.add(Float.valueOf(0.9F));
							else cartasPeso.add(umbralAS);
					    } else {
						  if (c.getRank() == Rank.REY && cantCartasPalo > 2) cartasPeso.add(umbralAS);
						  else cartasPeso.add(Float.valueOf((9.0F - c.getRank().value()) * 0.4F / 9.0F + 0.2F));
					    }
                    }
			    }

			} else {
		          cartasPeso.add(Float.valueOf(0.0F));
	        }

	    }
		return cartasPeso;
	}
    
    // ------------------------------------------------------------------------------------

    @Override
    public boolean accept(Hand mano, GameTable juego, Card cartaMesa, Player jugadorActual, List cartasRepartidas, List jugadoresJugada, Player primerJugador){
    	// Accepts when the summed weights reach 0.06 per player plus 0.54, plus a random 0 to
    	// 0.19. Example: 3 entries in jugadoresJugada give 4 players and a threshold from 0.78 to
    	// 0.97.
    	int cantJugadores = jugadoresJugada.size() + 1;
    	// For the first player, the table card is removed while weighing and added back right
    	// after.
    	if (jugadorActual == primerJugador) mano.removeCard(cartaMesa);
    	List cartasPeso = conseguirPesosCartas(mano, cartaMesa.getSuit(), cantJugadores);
    	if (jugadorActual == primerJugador) mano.addCard(cartaMesa);
    	float vals = 0.0F;
    	for (Iterator it = cartasPeso.iterator(); it.hasNext();){
    		Float s = (Float) it.next();
    		vals += s.floatValue();
    	}
    	float rndVal = 0.06F * cantJugadores + 0.54F;
    	rndVal += new Random().nextInt(20) / 100.0F;
    	if (vals >= rndVal) return true; 
    	return false;
	}
    
    // ------------------------------------------------------------------------------------

		@Override
		public List selectCards(Hand mano, GameTable juego, Card cartaMesa, Player jugadorActual, List cartasRepartidas, Player primerJugador){
		// Cards weighing below 0.01 are always picked; this includes every off-suit non-AS card. A
		// card from 0.01 up to 0.2 is picked when its weight is below a fresh random 0 to 0.19.
		List devolverList = new ArrayList();

		int cantJugadores = cartasRepartidas.size();
		List cartasPeso = conseguirPesosCartas(mano, cartaMesa.getSuit(), cantJugadores);
		for (int i = 0; i < mano.getCards().size(); i++) {
			if (((Float) cartasPeso.get(i)).floatValue() < 0.01F) { 
			   devolverList.add((Card) mano.getCards().get(i));
			}else if (((Float) cartasPeso.get(i)).floatValue() < 0.2F) {
				int rndVal = new Random().nextInt(20);
			    if (((Float) cartasPeso.get(i)).floatValue() < rndVal / 100.0F) devolverList.add((Card) mano.getCards().get(i)); 
			}
		}
		return devolverList;
	}
    
    // ------------------------------------------------------------------------------------

	@Override
	public Card selectCard(Hand mano, GameTable juego, Card cartaMesa, List cartasRepartidas, Player primerJugador){
		// Keeps the cards of lowest weight and breaks ties by 9 minus rank value, or 7 minus value
		// for a card alone in its suit, keeping the smallest. Any remaining tie is random.
		// Example: two value-5 cards, one alone in its suit, score 2 against 4, so the lone card
		// wins.
		int cantJugadores = cartasRepartidas.size();
		List cartasPeso = conseguirPesosCartas(mano, cartaMesa.getSuit(), cantJugadores);
		// 10 is above every weight produced, so the first weight replaces it.
		float minPeso = 10.0F;
		for (Iterator it = cartasPeso.iterator(); it.hasNext();){
			float cp = ((Float) it.next()).floatValue();
			if (cp < minPeso) minPeso = cp;
		}
		ArrayList cartasPosibles = new ArrayList();
		for (int i = 0; i < mano.getCards().size(); i++) {
			if (((Float) cartasPeso.get(i)).floatValue() != minPeso) continue;
			cartasPosibles.add((Card) mano.getCards().get(i));
		}
		if (cartasPosibles.size() == 1) return (Card) cartasPosibles.get(0);

		List cartasImportancia = new ArrayList();
        int minValTrunfo2 = 10;
		int cantCartas = cartasPosibles.size();
		for (int i = 0; i < cantCartas; i++) {
			Card c = (Card)cartasPosibles.get(i);
			int valor = c.getRank().value();
			int valor2 = 9 - valor;
			if (mano.countOfSuit(c.getSuit()) == 1) valor2 = 7 - valor;
			cartasImportancia.add(Integer.valueOf(valor2));
			if (valor2 < minValTrunfo2) minValTrunfo2 = valor2;
		}
		List cartasFinales2 = new ArrayList();
		for (int i = 0; i < cartasPosibles.size(); i++)
			if (((Integer)cartasImportancia.get(i)).intValue() == minValTrunfo2) cartasFinales2.add((Card) cartasPosibles.get(i));
		if (cartasFinales2.size() == 1) return (Card) cartasFinales2.get(0);
		int twenties = cartasFinales2.size();
		int rndC = new Random().nextInt(twenties);
		return (Card) cartasFinales2.get(rndC);
	}
    
    // ------------------------------------------------------------------------------------

    @Override
    public Card playCard(Hand mano, List cartasValidas, Trick bazaActual, GameTable juego, Card cartaMesa, List jugadoresJugada, Player jugadorActual){
		// A single legal card is returned without scoring. Otherwise the helpers run in the order
		// they require, each legal card gets a score from one branch below, and a top scorer is
		// returned.
		if (cartasValidas.size() == 1) return (Card) cartasValidas.get(0);
		ordenarJugadores(bazaActual, jugadoresJugada, jugadorActual);
		initState(bazaActual, juego, jugadoresJugada, jugadorActual, cartaMesa, mano);
		updateState(bazaActual, jugadoresJugada, jugadorActual, cartaMesa, mano, juego, this.cartasMarcadasPorPalo, false);
		initDatos(bazaActual, jugadoresJugada, jugadorActual, cartaMesa, mano);

		int[] puntajes = new int[cartasValidas.size()];
		
		// AnyRule branch: held cards are counted as table-suit, off-suit sure winners or others.
		// Those counts and esBravuconada give each suit a factor, then a rank term is added per
		// card.
		if ((bazaActual.getRule() instanceof AnyRule)) {
			int cartasMismoPalo = 0;
			int cartasParaGanar = 0;
			int cartasTmps = 0;
			for (Iterator it = mano.getCards().iterator(); it.hasNext();){
				Card s = (Card) it.next();
				if (s.getSuit() == cartaMesa.getSuit()) cartasMismoPalo++;
				else if (this.cartasGanadoras2.contains(s)) cartasParaGanar++;
				else cartasTmps++;
			}
			Map suitFactores = new HashMap();
			for (Suit s : Suit.values())	suitFactores.put(s, Integer.valueOf(0));
			for (Suit s : Suit.values()){
				// With esBravuconada, the table suit gets +10 for more than one such card or any
				// sure winner. With exactly one card, it gets +10 only if every other player has
				// won a trick, otherwise -10. Without the flag, it gets +10 for more than two such
				// cards and fewer than two others. Two cards plus table-suit and off-suit winners
				// also give +10; otherwise holding any table-suit card or winner gives -10.
				if (s == cartaMesa.getSuit()){
					if (this.esBravuconada){
						if ((cartasMismoPalo > 1) || (((SortedSet) this.cartasGanadoras.get(s)).size() > 0)) suitFactores.put(s, Integer.valueOf(((Integer) suitFactores.get(s)).intValue() + 10));
						else if (cartasMismoPalo == 1){
							boolean tod = true;
							for (Iterator it = jugadoresJugada.iterator(); it.hasNext();){
								Player player = (Player) it.next();
								if ((player != jugadorActual) && (((Integer) this.bazasGanadas.get(player)).intValue() == 0)) tod = false;
							}
							if (tod) suitFactores.put(s, Integer.valueOf(((Integer) suitFactores.get(s)).intValue() + 10)); 
							else suitFactores.put(s, Integer.valueOf(((Integer) suitFactores.get(s)).intValue() - 10)); 
						}
					}else if ((cartasMismoPalo > 2) && (cartasTmps < 2)) suitFactores.put(s, Integer.valueOf(((Integer) suitFactores.get(s)).intValue() + 10));
					else if ((cartasMismoPalo == 2) && (((SortedSet) this.cartasGanadoras.get(s)).size() > 0) && (cartasParaGanar > 0)) suitFactores.put(s, Integer.valueOf(((Integer) suitFactores.get(s)).intValue() + 10));
					else if (cartasMismoPalo + cartasParaGanar > 0) suitFactores.put(s, Integer.valueOf(((Integer) suitFactores.get(s)).intValue() - 10));

				}else{
					
					// Off suits get +5 when they have winners and the flag is set, or when they
					// have none and it is not.
					if ((this.esBravuconada) && (((SortedSet) this.cartasGanadoras.get(s)).size() > 0)) suitFactores.put(s, Integer.valueOf(((Integer) suitFactores.get(s)).intValue() + 5));
					if ((!this.esBravuconada) && (((SortedSet) this.cartasGanadoras.get(s)).size() == 0)) suitFactores.put(s, Integer.valueOf(((Integer) suitFactores.get(s)).intValue() + 5)); 
				}
			}
			for (Iterator it = cartasValidas.iterator(); it.hasNext();){
				Card s = (Card) it.next();
				puntajes[cartasValidas.indexOf(s)] += ((Integer) suitFactores.get(s.getSuit())).intValue();
				// With exactly two players every card adds 10 minus rankIndex; otherwise
				// table-suit cards add rankIndex plus 10 when the hand has no table-suit winner.
				if (jugadoresJugada.size() == 2) puntajes[cartasValidas.indexOf(s)] += 10 - rankIndex(s, mano);
				else if (s.getSuit() == cartaMesa.getSuit()) {
				    if (((SortedSet) this.cartasGanadoras.get(cartaMesa.getSuit())).size() > 0) puntajes[cartasValidas.indexOf(s)] += 10 - rankIndex(s, mano); 
				    else puntajes[cartasValidas.indexOf(s)] += rankIndex(s, mano) + 10;
				}else puntajes[cartasValidas.indexOf(s)] += 10 - rankIndex(s, mano);
			}

		}else if (bazaActual.getCards().size() != jugadoresJugada.size() - 1){
			if (((Card)cartasValidas.get(0)).strength(bazaActual.cardAt(0).getSuit(), cartaMesa.getSuit()) > bazaActual.winningCard().strength(bazaActual.cardAt(0).getSuit(), cartaMesa.getSuit())){
				// canPlay is set when a later player lacks this suit but is not marked as lacking
				// the table suit; the rank index is then added, otherwise subtracted.
				if ((bazaActual.getRule() instanceof FollowRule) && (((Card)cartasValidas.get(0)).getSuit() != cartaMesa.getSuit())){
					boolean canPlay = false;
					for (Iterator it = this.listaJugadoresPendiente.iterator(); it.hasNext();){
						Player player = (Player) it.next();
						if ((((Set) this.paloMarcadoPorJugador.get(player)).contains(((Card)cartasValidas.get(0)).getSuit())) && (!((Set) this.paloMarcadoPorJugador.get(player)).contains(cartaMesa.getSuit()))) {
							canPlay = true;
						}
					}
					for (Iterator it = cartasValidas.iterator(); it.hasNext();){
						Card s = (Card) it.next();
						int idx = rankIndex(s, mano);
						if (canPlay) { puntajes[cartasValidas.indexOf(s)] += idx; 
						}else { puntajes[cartasValidas.indexOf(s)] -= idx; }
					}
				} else if (((((bazaActual.getRule() instanceof FollowRule))
						|| ((bazaActual.getRule() instanceof CutRule)) || ((bazaActual.getRule() instanceof TrumpFollowRule)))) && 
							(((Card)cartasValidas.get(0)).getSuit() == cartaMesa.getSuit())) {
					// minCarta stays null unless the loop assigns it, and a null bound makes
					// evaluarCartasPorNumero score by rankIndex alone.
					Rank minCarta = null;
					for (Iterator it = this.listaJugadoresPendiente.iterator(); it.hasNext();){
						Player player = (Player) it.next();
						if ((((Set) this.paloMarcadoPorJugador.get(player)).contains(((Card)cartasValidas.get(0)).getSuit())) && 
								(!((Set) this.paloMarcadoPorJugador.get(player)).contains(cartaMesa.getSuit()))) {
						    if (minCarta == null){ 
							     minCarta = (Rank)this.limiteManoPorJugador.get(player);
						    } else if ((this.limiteManoPorJugador.get(player) != null) &&
							     (((Rank)this.limiteManoPorJugador.get(player)).value() < minCarta.value())) { 
								  minCarta = (Rank)this.limiteManoPorJugador.get(player);
							}
						}
					}
					puntajes = evaluarCartasPorNumero(minCarta, cartasValidas, mano);
				}else if ((bazaActual.getRule() instanceof LeadTrumpRule)){ 
					// Lowest non-null bound among later players; a null first value is replaced by
					// the next player's bound.
					Rank minLeadCarta = null;
					for (Iterator it = this.listaJugadoresPendiente.iterator(); it.hasNext();){
						Player player = (Player) it.next();
						if (minLeadCarta == null) minLeadCarta = (Rank)this.limiteManoPorJugador.get(player); 
						else if ((this.limiteManoPorJugador.get(player) != null) && 
								(((Rank)this.limiteManoPorJugador.get(player)).value() < minLeadCarta.value())) { 
								minLeadCarta = (Rank)this.limiteManoPorJugador.get(player);
						}
					}
					puntajes = evaluarCartasPorNumero(minLeadCarta, cartasValidas, mano);
				}
			}else {
				puntajes = evaluarCartas(mano, cartasValidas, bazaActual, juego, cartaMesa, jugadoresJugada, jugadorActual);
			}
        }else if (bazaActual.getCards().size() == jugadoresJugada.size() - 1){
			if (((Card)cartasValidas.get(0)).strength(bazaActual.cardAt(0).getSuit(), cartaMesa.getSuit()) > bazaActual.winningCard().strength(bazaActual.cardAt(0).getSuit(), cartaMesa.getSuit())){
				for (Iterator it = cartasValidas.iterator(); it.hasNext();){ 
					Card s = (Card) it.next();
					int idx = rankIndex(s, mano);
					puntajes[cartasValidas.indexOf(s)] += idx + 10;
				}
						
			}else{
				puntajes = evaluarCartas(mano, cartasValidas, bazaActual, juego, cartaMesa, jugadoresJugada, jugadorActual);
			}
		}
		// Collects every card with the top score and returns one at random.
		int maxPuntaje = -100;
		for (int i = 0; i < cartasValidas.size(); i++){ 
			int conta = puntajes[i];
			if (conta > maxPuntaje) { maxPuntaje = conta; }
		}
		List cartasFinales = new ArrayList();
		for (int i = 0; i < cartasValidas.size(); i++){
			if (puntajes[i] != maxPuntaje) continue; 
			cartasFinales.add((Card) cartasValidas.get(i));
		}
		int twenties = cartasFinales.size();
		int rndC = new Random().nextInt(twenties);
		return (Card) cartasFinales.get(rndC);
	}
}
