/*
 * Models one card of a standard 52-card deck as a suit and number pair, and maps each card to an
 * Android drawable resource. Raw input such as a suit letter and a rank integer goes through
 * fromRaw, which resolves both through the two enums and builds a card. getDrawableId then looks
 * that card up in a static table filled once when the class loads. The lookup works because equals
 * and hashCode compare only suit and number, so a freshly built card matches the stored key for
 * the same pair.
 */
package ch.rentalia.showdown;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

public class PlayingCard implements Serializable {

    /**
     * Each suit carries one lower-case letter, which fromChar parses and toChar gives back.
     */
    public enum Suit implements Serializable {
        Harts('h'),
        Spades('s'),
        Clubs('c'),
        Dimonds('d');

        private char mSuit;

        Suit(char abrv){
            this.mSuit = abrv;
        }

        /**
         * Scans the constants in declaration order and returns the first whose letter matches, so
         * 's' gives Spades. Any other letter, including upper-case ones, throws an Error instead
         * of returning null.
         */
        public static Suit fromChar(char abrv){
            for (int i = 0; i < Suit.values().length; i++) {
                if (Suit.values()[i].mSuit == abrv){
                    return Suit.values()[i];
                }
            }
            throw new Error("No suit with abrv: " + abrv);
        }

        public char toChar(){
            return mSuit;
        }
    }

    /**
     * Ranks carry their face value from 1 for Ace up to 13 for King, the same integers that appear
     * in drawable names such as card13s for the King of Spades.
     */
    public enum Numbers implements Serializable {
        Ace (1),
        Two (2),
        Three (3),
        Four (4),
        Five (5),
        Six (6),
        Seven (7),
        Eight (8),
        Nine (9),
        Ten (10),
        Jack (11),
        Queen (12),
        King (13);

        private int mNumber;

        Numbers(int number) {
            this.mNumber = number;
        }

        public int toInt() {
            return mNumber;
        }

        /**
         * Linear search over the thirteen constants. Only 1 through 13 resolve, so 0 or 14 throws
         * an Error, and 1 gives Ace.
         */
        public static Numbers fromInt(int number) {
            for(int i = 0; i < Numbers.values().length; i++){
                if (Numbers.values()[i].mNumber == number){
                    return Numbers.values()[i];
                }
            }
            throw new Error("No such card with number " + number);
        }
    }

    public PlayingCard(Suit suit, Numbers number) {
        mSuit = suit;
        mNumber = number;
    }

    public Numbers getNumber(){
        return mNumber;
    }

    /**
     * Hashes the same two fields that equals compares, which keeps cards usable as HashMap keys in
     * the drawable table.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mSuit, mNumber);
    }

    /**
     * Cards are equal when suit and number match, whatever the instance. Classes are compared
     * exactly, so a subclass instance never equals a plain PlayingCard.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlayingCard that = (PlayingCard) o;
        return mSuit.equals(that.mSuit) &&
                mNumber.equals(that.mNumber);
    }

    public Suit getSuit(){
        return mSuit;
    }

    /**
     * Unboxes the map value for this card. Every one of the 52 suit and number pairs has an entry,
     * so any card built from the two enums finds an id.
     */
    public int getDrawableId() {
        return mCardToResId.get(this);
    }

    /**
     * Converts input such as ('h', 12) into Harts and Queen. If either part fails to parse, an
     * Error is thrown before any card is built.
     */
    public static PlayingCard fromRaw(char suit, int number) {
        return new PlayingCard(Suit.fromChar(suit), Numbers.fromInt(number));
    }

    /**
     * Shared by all cards and filled once by the static block below. This initializer sits above
     * that block, so the map exists before the block writes to it.
     */
    private static HashMap<PlayingCard, Integer> mCardToResId = new HashMap<>();
    private Suit mSuit;
    private Numbers mNumber;

    static {
        // Registers thirteen ranks for each of the four suits, keyed by new card instances that
        // later lookups match through equals.
        mCardToResId.put(new PlayingCard(Suit.Spades, Numbers.Ace), R.drawable.card1s);
        mCardToResId.put(new PlayingCard(Suit.Spades, Numbers.Two), R.drawable.card2s);
        mCardToResId.put(new PlayingCard(Suit.Spades, Numbers.Three), R.drawable.card3s);
        mCardToResId.put(new PlayingCard(Suit.Spades, Numbers.Four), R.drawable.card4s);
        mCardToResId.put(new PlayingCard(Suit.Spades, Numbers.Five), R.drawable.card5s);
        mCardToResId.put(new PlayingCard(Suit.Spades, Numbers.Six), R.drawable.card6s);
        mCardToResId.put(new PlayingCard(Suit.Spades, Numbers.Seven), R.drawable.card7s);
        mCardToResId.put(new PlayingCard(Suit.Spades, Numbers.Eight), R.drawable.card8s);
        mCardToResId.put(new PlayingCard(Suit.Spades, Numbers.Nine), R.drawable.card9s);
        mCardToResId.put(new PlayingCard(Suit.Spades, Numbers.Ten), R.drawable.card10s);
        mCardToResId.put(new PlayingCard(Suit.Spades, Numbers.Jack), R.drawable.card11s);
        mCardToResId.put(new PlayingCard(Suit.Spades, Numbers.Queen), R.drawable.card12s);
        mCardToResId.put(new PlayingCard(Suit.Spades, Numbers.King), R.drawable.card13s);

        mCardToResId.put(new PlayingCard(Suit.Clubs, Numbers.Ace), R.drawable.card1c);
        mCardToResId.put(new PlayingCard(Suit.Clubs, Numbers.Two), R.drawable.card2c);
        mCardToResId.put(new PlayingCard(Suit.Clubs, Numbers.Three), R.drawable.card3c);
        mCardToResId.put(new PlayingCard(Suit.Clubs, Numbers.Four), R.drawable.card4c);
        mCardToResId.put(new PlayingCard(Suit.Clubs, Numbers.Five), R.drawable.card5c);
        mCardToResId.put(new PlayingCard(Suit.Clubs, Numbers.Six), R.drawable.card6c);
        mCardToResId.put(new PlayingCard(Suit.Clubs, Numbers.Seven), R.drawable.card7c);
        mCardToResId.put(new PlayingCard(Suit.Clubs, Numbers.Eight), R.drawable.card8c);
        mCardToResId.put(new PlayingCard(Suit.Clubs, Numbers.Nine), R.drawable.card9c);
        mCardToResId.put(new PlayingCard(Suit.Clubs, Numbers.Ten), R.drawable.card10c);
        mCardToResId.put(new PlayingCard(Suit.Clubs, Numbers.Jack), R.drawable.card11c);
        mCardToResId.put(new PlayingCard(Suit.Clubs, Numbers.Queen), R.drawable.card12c);
        mCardToResId.put(new PlayingCard(Suit.Clubs, Numbers.King), R.drawable.card13c);

        mCardToResId.put(new PlayingCard(Suit.Harts, Numbers.Ace), R.drawable.card1h);
        mCardToResId.put(new PlayingCard(Suit.Harts, Numbers.Two), R.drawable.card2h);
        mCardToResId.put(new PlayingCard(Suit.Harts, Numbers.Three), R.drawable.card3h);
        mCardToResId.put(new PlayingCard(Suit.Harts, Numbers.Four), R.drawable.card4h);
        mCardToResId.put(new PlayingCard(Suit.Harts, Numbers.Five), R.drawable.card5h);
        mCardToResId.put(new PlayingCard(Suit.Harts, Numbers.Six), R.drawable.card6h);
        mCardToResId.put(new PlayingCard(Suit.Harts, Numbers.Seven), R.drawable.card7h);
        mCardToResId.put(new PlayingCard(Suit.Harts, Numbers.Eight), R.drawable.card8h);
        mCardToResId.put(new PlayingCard(Suit.Harts, Numbers.Nine), R.drawable.card9h);
        mCardToResId.put(new PlayingCard(Suit.Harts, Numbers.Ten), R.drawable.card10h);
        mCardToResId.put(new PlayingCard(Suit.Harts, Numbers.Jack), R.drawable.card11h);
        mCardToResId.put(new PlayingCard(Suit.Harts, Numbers.Queen), R.drawable.card12h);
        mCardToResId.put(new PlayingCard(Suit.Harts, Numbers.King), R.drawable.card13h);

        mCardToResId.put(new PlayingCard(Suit.Dimonds, Numbers.Ace), R.drawable.card1d);
        mCardToResId.put(new PlayingCard(Suit.Dimonds, Numbers.Two), R.drawable.card2d);
        mCardToResId.put(new PlayingCard(Suit.Dimonds, Numbers.Three), R.drawable.card3d);
        mCardToResId.put(new PlayingCard(Suit.Dimonds, Numbers.Four), R.drawable.card4d);
        mCardToResId.put(new PlayingCard(Suit.Dimonds, Numbers.Five), R.drawable.card5d);
        mCardToResId.put(new PlayingCard(Suit.Dimonds, Numbers.Six), R.drawable.card6d);
        mCardToResId.put(new PlayingCard(Suit.Dimonds, Numbers.Seven), R.drawable.card7d);
        mCardToResId.put(new PlayingCard(Suit.Dimonds, Numbers.Eight), R.drawable.card8d);
        mCardToResId.put(new PlayingCard(Suit.Dimonds, Numbers.Nine), R.drawable.card9d);
        mCardToResId.put(new PlayingCard(Suit.Dimonds, Numbers.Ten), R.drawable.card10d);
        mCardToResId.put(new PlayingCard(Suit.Dimonds, Numbers.Jack), R.drawable.card11d);
        mCardToResId.put(new PlayingCard(Suit.Dimonds, Numbers.Queen), R.drawable.card12d);
        mCardToResId.put(new PlayingCard(Suit.Dimonds, Numbers.King), R.drawable.card13d);
    }
}
