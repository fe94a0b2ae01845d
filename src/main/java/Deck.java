/*
 * Builds a 108-card Vector from two copies of four suits ranked 2 to 14, plus two cards of suit 4
 * ranked 15 and 16 per copy, and shuffles it in place with Random.
 */
import java.util.Random;
import java.util.Vector;

public final class Deck
{
  public Vector cards = null;
  private Random rand = null;

  public Deck() {
    this.rand = new Random();
    this.cards = new Vector();

    for (int i = 0; i < 2; i++) {
      for (int j = 0; j <= 4; j++) {
        if (j != 4)
        {
          for (int k = 0; k < 13; k++)
            this.cards.addElement(new Card(j, k + 2));
          continue;
        }

        this.cards.addElement(new Card(j, 15));
        this.cards.addElement(new Card(j, 16));
      }
    }
  }

  public final void shuffle() {
    // Each pass moves a random card to position i-1; 108 matches the built size, so j stays within
    // 0..107.
    for (int i = 108; i > 0; i--) {
      int j = Math.abs(this.rand.nextInt() % 108);
      Card card = (Card)this.cards.elementAt(j);
      this.cards.removeElementAt(j);
      this.cards.insertElementAt(card, i - 1);
    }
  }
}
