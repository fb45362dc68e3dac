package trick;

import cards.Card;
import cards.Rank;
import cards.Suit;
import players.Hand;
import players.Player;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** La baza de un juego de cartas. La carta que gana la baza se calcula
 * teniendo en cuenta el palo, el valor de las cartas y el palo del triunfo.
 * La baza se completa con cartas hasta que han jugado todos los jugadores;
 * en ese momento se puede conocer el ganador.
 * */
public class Trick {
    /**
     * Replaced after every played card by updateRule, so it always describes the next turn; it is
     * never null once the constructor returns.
     */
    private PlayRule rule;
    private Suit trump;
    private List cards; // lista de objetos Card
    /**
     * Keyed by the Card itself, so two equal cards in one trick would share a single entry and the
     * first owner would be lost.
     */
    private Map owners; //map <Card, Player>
    private int playerCount;
    private boolean trumped;

    /** Crea una baza nueva sin cartas, y con un triunfo determinado
     * @param trump El palo del triunfo
     * @param playerCount El número de jugadores de esta baza
     * @param trumped Indica si cortar con el triunfo es obligatorio
     * */
    public Trick(Suit trump, int playerCount, boolean trumped) {
        this.trump = trump;
        cards = new ArrayList();
        owners = new HashMap();
        this.playerCount = playerCount;
        this.trumped = trumped;
        // Must run last, once cards is non-null, because updateRule reads the list size.
        updateRule();
    }
    
    /** Modifica las reglas vinculantes para la siguiente jugada
     * según la carta que se juegue */
    private void updateRule() {
        if(cards.size() == 0) { // Primera carta de la baza
            rule = AnyRule.getInstance();
            return;
        }
        // Checked before the lead suit, so a full trick gets NoRule even when trump was led.
        if(cards.size() == playerCount) { // Última carta de la baza
            rule = NoRule.getInstance();
            return;
        }
        // Trump led: the plain-suit and trump checks collapse into one rule.
        if(cardAt(0).getSuit() == trump) {
            rule = LeadTrumpRule.getInstance();
            return;
        }
        // A trump already played on a non-trump lead changes the duty of later players; otherwise
        // FollowRule applies.
        if(cardAt(0).getSuit() != trump
                && containsSuit(cards, trump)) {
            
            // trumped chooses between TrumpFollowRule and CutRule; the return after it makes the
            // earlier return redundant but harmless.
            if(trumped) { // Es obligado echar fallo
                rule = TrumpFollowRule.getInstance();
                return;
            } else rule = CutRule.getInstance();
            return;
        }
        rule = FollowRule.getInstance();
    }

    /** Juega una carta de una mano. Añade la carta jugada a la baza
     * y actualiza las reglas
     * @param card La carta que juega el jugador
     * @param player El jugador que juega la carta
     * */
    public void play(Card card, Player player) {
        // The card goes into the list before updateRule, so the new size selects the rule for the
        // following player.
        cards.add(card);
        owners.put(card, player);
        updateRule();
    }

    // Encuentra entre una lista de cartas una o mas del palo dado;
    /** Comprueba si hay cartas de un palo en una colección indicada.
     * @param cardList La lista de cartas
     * @param suit El palo a buscar
     * @return True si la lista contiene cartas del palo contenido
     * */
    public boolean containsSuit(Collection cardList, Suit suit) {
        for (Object aCardList : cardList) {
            if (((Card) aCardList).getSuit() == suit) {
                return true;
            }
        }
        return false;
    }

    // Comprueba si la lista de cartas tiene alguna carta inferior a rank // en el juego del dranedor:
    /** Comprueba si en una lista de cartas hay alguna que sea inferior a una
     * carta dada. Se usa para decidir si es obligado echar inferior.
     * @param cardList La lista de cartas
     * @param rank El rango de la otra carta
     * @return True si hay alguna carta en la lista con rango inferior al
     * indicado.
     * */
    public boolean hasLowerRank(Collection cardList, Rank rank) {
        for (Object aCardList : cardList) {
            // Compares only rank values, ignoring suit; callers filter to one suit first.
            if (((Card) aCardList).getRank().value() < rank.value()) {
                return true;
            }
        }
        return false;
    }

    /** Obtiene una carta de la baza en un turno específico
     * @param turn El número de turno de la carta a obtener (0 es la primera)
     * @return La carta jugada en ese turno de la baza
     * */
    public Card cardAt(int turn) {
        // Throws IndexOutOfBoundsException on an empty trick, so winningCard and the follow rules
        // need at least one card played.
        return (Card) cards.get(turn);
    }

    /** Obtiene la carta que gana la baza.
     * @return La carta con mayor fuerza de la baza.
     * */
    public Card winningCard() {
        // Starting at 0 means a card only wins with strength above 0; if every strength were 0 the
        // result would be null.
        int mejorFuerza = 0;
        Suit palo = cardAt(0).getSuit();
        Card carta = null;
        for (Object card : cards) {
            // Strict greater-than keeps the earliest card on a tie in strength.
            if (((Card) card).strength(palo, trump) > mejorFuerza) {
                mejorFuerza = ((Card) card).strength(palo, trump);
                carta = ((Card) card);
            }
        }
        return carta;
    }

    /** Encuentra la carta jugada por un player específico
     * @param player El jugador que buscamos
     * @return La carta jugada en la baza por el jugador buscado
     * */
    public Card cardOf(Player player) {
        // Linear scan of the map; returns null if the player has not played in this trick.
        for (Object owner : owners.keySet()) {
            if (owners.get(owner) == player) {
                return (Card) owner;
            }
        }
        return null;
    }

    public List getCards() {
        // Returns the live list; changes made through it bypass updateRule.
        return cards;
    }

    public List filterSuit(Collection cardList, Suit suit) {
        // devuelve una lista de las cartas de un palo en la coleccion
        // cardList. cardList debe ser una coleccion de objetos Card.
        Object carta;
        List newList = new ArrayList();
        for (Object aCardList : cardList) {
            carta = aCardList;
            if (((Card) carta).getSuit() == suit) {
                newList.add(carta);
            }
        }
        return newList;
    }

    public List filterBelow(Collection cardList, Rank rank) {
        // devuelve una lista de las cartas inferiores a rank,
        // en el juego del dranedor:
        List newList = new ArrayList();
        Object carta;
        for (Object aCardList : cardList) {
            carta = aCardList;
            if (((Card) carta).getRank().value() < rank.value()) {
                newList.add(carta);
            }
        }

        return newList;
    }

    public PlayRule getRule() {
        return rule;
    }
    /** Recoge el jugador que ha ganado la baza.
     * @return El jugador que se lleva la baza
     * */
    public Player getWinner() {
        // Null when winningCard returns null or the trick is empty-led.
        return (Player) owners.get(winningCard());
    }
    
    /** Encuentra las cartas de una mano válidas para echar en esta baza.
     *  Si es la primera carta, puede tirar cualquier carta de la mano,
     * en los demás turnos se atiende a las reglas de juego activas
     * @param hand La mano del jugador
     * @return Las cartas que se consideran válidas
     * */
    public List legalCards(Hand hand) {
        // Delegates to whichever rule updateRule last chose; with a full trick this returns null.
        return rule.legalCards(this, hand);
    }
    
    /** Busca al jugador que ha echado una carta
     * @param card La carta que buscamos
     * @return El jugador que iguala esa carta
     * */
    public Player playerOf(Card card) {
        return (Player) owners.get(card);
    }
    
    public Suit getTrump() {
        return trump;
    }
    @Override
    public String toString() {
        Card c;
        Player p;
        String str = "\nBaza:";
        for(int i = 0; i < cards.size(); i++) {
            c = cardAt(i);
            p = (Player) owners.get(c);
            // Assumes every card has an owner in the map; a missing one throws
            // NullPointerException.
            str += "\n "+(i+1)+" "+p.getName()+" - carta: "+c.toString();
        }
        return str;
    }
}
