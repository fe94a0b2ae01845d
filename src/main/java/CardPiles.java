/*
 * Groups one seat's cards into five piles plus a discard list, with a five-by-twenty table of
 * counts; clear empties every pile, the discards and the counts, while countCards totals the five
 * piles only.
 */
import java.util.Vector;

public final class CardPiles
{
  public int index = 0;
  public boolean hidden = false;
  public Vector discards = null;
  public Vector[] piles = new Vector[5];
  public int[][] counts = new int[5][20];

  public CardPiles(int idx, boolean hidden) {
    this.index = idx;
    this.hidden = hidden;
    this.discards = new Vector();
    for (int i = 0; i < 5; i++)
      this.piles[i] = new Vector();
  }

  public final void clear() {
    resetCounts();
    this.discards.removeAllElements();
    for (int i = 0; i < 5; i++)
      this.piles[i].removeAllElements();
  }

  public final void resetCounts() {
    for (int i = 0; i < 5; i++)
      for (int j = 0; j < 20; j++)
        this.counts[i][j] = 0;
  }

  public final int countCards() {
    int sum = 0;
    for (int i = 0; i < 5; i++) {
      sum += this.piles[i].size();
    }
    return sum;
  }
}
