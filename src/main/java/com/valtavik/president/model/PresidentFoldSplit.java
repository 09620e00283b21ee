/*
 * Holds one player's cards laid in a fold, along with the rank the play counts as and whether a
 * wild card is among them, both fixed at construction for the revolution state passed in. The card
 * list is transient, so serialization writes it as a card index array through CardConverter and
 * rebuilds it from that array on read.
 */
package com.valtavik.president.model;

import com.valtavik.president.util.CardConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PresidentFoldSplit implements Serializable {
    private static final long serialVersionUID = 2206705771133163545L;
    private transient List<PresidentCard> cards;
    private PlayerInfo player;
    private int rank;
    private boolean hasWildCard;
    private int pokerType;

    public PresidentFoldSplit(final PlayerInfo player, final List<PresidentCard> cards, final boolean revolution, int pokerType) {
        this(player, cards, revolution);
        this.pokerType = pokerType;
    }

    public PresidentFoldSplit(final PlayerInfo player, final List<PresidentCard> cards, final boolean revolution) {
        super();
        // Copied so later changes to the caller's list do not alter the play; an empty list fails
        // on the next line with IndexOutOfBoundsException.
        this.cards = new ArrayList<PresidentCard>(cards);
        this.player = player;
        this.rank = cards.get(0).getFigure().getRank(revolution);
        // When the lead card's rank equals the joker's or the two's normal rank and more cards
        // follow, the play takes the rank of the first lower card, e.g. two, nine, nine with nine
        // ranked lower counts as nine and sets hasWildCard; a pair of twos finds no lower card, so
        // it keeps the two's rank and no wild flag.
        if ((this.rank == PresidentCardPackage.JOKER.getNormalRank() || this.rank == PresidentCardPackage.TWO.getNormalRank()) && cards.size() > 1) {
            for (final PresidentCard card : cards) {
                if (card.getFigure().getRank(revolution) < this.rank) {
                    hasWildCard = true;
                    this.rank = card.getFigure().getRank(revolution);
                    break;
                }
            }
        } else {
            // Any other play keeps its rank but is flagged wild if it holds a joker or a card
            // whose rank under the given revolution state equals the two's normal rank.
            for (final PresidentCard card : cards) {
                if (card.getFigure().getNormalRank() == PresidentCardPackage.JOKER.getNormalRank() || card.getFigure().getRank(revolution) == PresidentCardPackage.TWO.getNormalRank()) {
                    hasWildCard = true;
                    break;
                }
            }
        }
    }

    public final int getPokerType() {
        return pokerType;
    }

    public final int getRank() {
        return rank;
    }

    public final int getCardCount() {
        return cards.size();
    }

    public final int countRank(final int rank, final boolean revolution) {
        int result = 0;
        for (final PresidentCard card : cards) {
            if (card.getFigure().getRank(revolution) == rank) {
                ++result;
            }
        }
        return result;
    }

    /**
     * Returns the live list, so edits show in getCardCount and in serialization.
     */
    public final List<PresidentCard> getCards() {
        return cards;
    }

    public final PlayerInfo getPlayer() {
        return player;
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder(20);
        result.append(player.getName());
        result.append(" : [");
        for (final PresidentCard card : cards) {
            result.append(" ");
            result.append(card.toString());
        }
        return result.append("]").toString();
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Written after the default fields; readObject must read in the same order.
        out.writeObject(CardConverter.toCardIndices(cards));
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.cards = CardConverter.toLinkedCards((int[]) in.readObject());
    }
}
