/**
 * A card value with suit, rank, screen position and a selection flag; copy keeps only suit and
 * rank.
 */
public final class Card
{
  public int rank = 0;
  public int suit = 0;
  public int posX = 0;
  public int posY = 0;

  public boolean selected = false;

  public Card(int suit, int rank) {
    this.suit = suit; this.rank = rank;
  }

  public final Card copy() {
    return new Card(this.suit, this.rank);
  }
}
