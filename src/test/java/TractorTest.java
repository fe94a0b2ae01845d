/*
 * Starts the MIDlet once under headless MicroEmulator and drives the shared canvas with key codes
 * in the pause and whole-round tests. The rule tests use separate canvases from table(), whose
 * hands give() replaces and whose discards the tests set directly. The expected values are worked
 * through value(), top(), check(), winner() and endRound().
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

/** The MIDlet run as its host runs it: MicroEmulator, headless, one host for this JVM. */
public class TractorTest
{
  static TractorCanvas game;

  @BeforeClass
  public static void start() throws Exception {
    org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "TractorMIDlet" });
    // Waits up to 200 × 50 ms, ten seconds, for the current screen to be the canvas.
    for (int i = 0; i < 200 && !(Display.getDisplay(TractorMIDlet.instance).getCurrent() instanceof TractorCanvas); i++)
      Thread.sleep(50);
    game = (TractorCanvas)Display.getDisplay(TractorMIDlet.instance).getCurrent();
  }

  static void press(TractorCanvas canvas, int keyCode) throws InterruptedException {
    canvas.keyPressed(keyCode);
    // Holds the key for 100 ms, which spans several 20 ms ticks of the canvas loop.
    Thread.sleep(100);
    canvas.keyReleased(keyCode);
  }

  @Test
  public void splashHandsOnToTheGame() {
    assertNotNull(game);
    // 108 cards over four seats give 27 each.
    assertEquals(27, game.hand(0).size());
  }

  @Test
  public void hideNotifyPausesAndTheNextKeyOnlyResumes() throws Exception {
    game.hideNotify();
    assertFalse(TractorCanvas.enabled);
    Card card = (Card)game.hand(0).elementAt(game.cursor);
    // The test expects the first key after a pause only to resume, so the card is selected only by
    // the second -1.
    press(game, -1);
    assertTrue(TractorCanvas.enabled);
    assertFalse(card.selected);
    press(game, -1);
    assertTrue(card.selected);
    press(game, -2);
  }

  @Test
  public void aWholeRoundByKeysEndsWithTheLevelsChanged() throws Exception {
    // A 5 ms delay makes the computer seats move almost at once.
    TractorCanvas.delay = 5;
    while (game.result == null) {
      Vector pick = null;
      // Locks the canvas's own monitor, so turn and played are never read in the middle of a
      // play() or act().
      synchronized (game) {
        if (game.result == null && game.turn == 0 && game.played < 4)
          pick = game.choose(0);
      }
      if (pick != null) {
        for (int i = 0; i < pick.size(); i++) {
          Card card = (Card)pick.elementAt(i);
          while (!card.selected) {
            int at = game.hand(0).indexOf(card);
            // -4 moves the cursor right, -3 moves it left, and -1 selects the card at the target.
            press(game, game.cursor < at ? -4 : game.cursor > at ? -3 : -1);
          }
        }
        press(game, -5);
        assertNull(game.message);
      }
      Thread.sleep(10);
    }
    int p = game.points;
    // Assumes a first round, dealer 0 with both levels at 2: with 120 points, side 1 rises 1 to 3
    // and the deal goes to seat 1.
    int side = p < 80 ? 0 : 1;
    int up = p == 0 ? 3 : p < 40 ? 2 : p < 80 ? 1 : (p - 80) / 40;
    assertEquals(2 + up, game.levels[side]);
    assertEquals(p < 80 ? 2 : 1, game.dealer);
    press(game, -5);
    assertNull(game.result);
    assertEquals(27, game.hand(0).size());
  }

  // A canvas of its own for the rules, its loop kept idle by a result on screen.
  static TractorCanvas table(int level, int trumpSuit) {
    TractorCanvas t = new TractorCanvas();
    // A non-null result makes act() return at once, so the canvas's own thread leaves the test's
    // state alone.
    t.result = new String[0];
    t.level = level;
    t.trumpSuit = trumpSuit;
    t.leader = 0;
    t.played = 0;
    return t;
  }

  // Cards as suit, rank pairs.
  static Vector cards(int... sr) {
    Vector v = new Vector();
    for (int i = 0; i < sr.length; i += 2)
      v.addElement(new Card(sr[i], sr[i + 1]));
    return v;
  }

  /**
   * Does the same pile and count bookkeeping as deal(); the returned vector keeps the given order,
   * so sub() indexes it, not the sorted hand.
   */
  static Vector give(TractorCanvas t, int seat, Vector hand) {
    t.seats[seat].clear();
    for (int i = 0; i < hand.size(); i++) {
      Card c = (Card)hand.elementAt(i);
      t.seats[seat].piles[c.suit].addElement(c);
      t.seats[seat].counts[c.suit][c.rank]++;
    }
    return hand;
  }

  @Test
  public void leads() {
    TractorCanvas t = table(5, 1);
    assertNull(t.check(0, cards(0, 9)));
    assertNull(t.check(0, cards(0, 9, 0, 9)));
    // At level 5 the 5 is skipped, so 4 4 6 6 is a tractor, while 3 3 7 7 has values 3 and 6 and
    // is not.
    assertNull(t.check(0, cards(0, 4, 0, 4, 0, 6, 0, 6)));
    assertNotNull(t.check(0, cards(0, 9, 2, 9)));
    assertNotNull(t.check(0, cards(0, 3, 0, 3, 0, 7, 0, 7)));
  }

  @Test
  public void followSuitAndPairs() {
    TractorCanvas t = table(5, 1);
    t.leader = 1;
    t.played = 1;
    t.seats[1].discards = cards(0, 9, 0, 9);
    Vector h = give(t, 0, cards(0, 3, 0, 3, 0, 8, 2, 4, 2, 4));
    assertNotNull(t.check(0, cards(0, 3)));
    // Lead is a spade pair: clubs fail to follow suit, 3 with 8 breaks the held pair, and the pair
    // of 3s passes.
    assertNotNull(t.check(0, sub(h, 3, 4)));
    assertNotNull(t.check(0, sub(h, 0, 2)));
    assertNull(t.check(0, sub(h, 0, 1)));
    h = give(t, 0, cards(0, 8, 2, 4, 2, 6));
    // Holding one spade, spade 8 with a club follows as far as possible; two clubs do not.
    assertNull(t.check(0, sub(h, 0, 1)));
    assertNotNull(t.check(0, sub(h, 1, 2)));
    t.seats[1].discards = cards(1, 9);
    h = give(t, 0, cards(0, 5, 2, 9));
    // A heart is a trump lead, and spade 5 is a level card, so it must be played instead of club
    // 9.
    assertNotNull(t.check(0, sub(h, 1)));
    assertNull(t.check(0, sub(h, 0)));
  }

  static Vector sub(Vector v, int... at) {
    Vector r = new Vector();
    for (int i = 0; i < at.length; i++)
      r.addElement(v.elementAt(at[i]));
    return r;
  }

  static int trick(TractorCanvas t, Vector... plays) {
    for (int s = 0; s < 4; s++)
      t.seats[s].discards = plays[s];
    return t.winner();
  }

  @Test
  public void trickWinner() {
    TractorCanvas t = table(5, 1);
    assertEquals(1, trick(t, cards(0, 9), cards(0, 12), cards(0, 3), cards(2, 14)));
    // Heart 2 trumps the spades, then the small joker, value 16, beats its value of 2.
    assertEquals(3, trick(t, cards(0, 9), cards(0, 12), cards(1, 2), cards(4, 15)));
    assertEquals(0, trick(t, cards(0, 9, 0, 9), cards(1, 3, 1, 6), cards(0, 2, 0, 2), cards(2, 4, 2, 8)));
    // Club 5 and diamond 5 are both value 14, so the tie keeps the leader, and the heart A at 13
    // is lower.
    assertEquals(0, trick(t, cards(2, 5), cards(3, 5), cards(1, 14), cards(2, 2)));
  }

  @Test
  public void pointsGoToTheSideThatIsNotDealing() {
    TractorCanvas t = table(2, 1);
    t.dealer = 0;
    t.played = 3;
    t.seats[0].discards = cards(0, 5);
    t.seats[1].discards = cards(0, 13);
    t.seats[2].discards = cards(0, 10);
    Vector h = give(t, 3, cards(0, 14, 0, 2));
    // Spade A, value 13, beats the K at 12 and wins for seat 3, which is not on the dealer's side,
    // so it gets 5 + 10 + 10.
    assertTrue(t.play(3, sub(h, 0)));
    assertEquals(3, t.turn);
    assertEquals(25, t.points);
  }

  static TractorCanvas endRound(int dealer, int level, int points) {
    TractorCanvas t = table(2, 0);
    t.dealer = dealer;
    t.levels[dealer % 2] = level;
    t.points = points;
    t.endRound();
    return t;
  }

  @Test
  public void endOfRound() {
    // 0 points give the dealer's side 3 levels; 35 give 2; 75 give 1; 165 give side 0 two levels;
    // 13 + 2 passes A and resets both sides.
    TractorCanvas t = endRound(0, 2, 0);
    assertEquals(5, t.levels[0]);
    assertEquals(2, t.dealer);
    assertEquals(4, endRound(1, 2, 35).levels[1]);
    assertEquals(3, endRound(0, 2, 75).levels[0]);
    t = endRound(1, 6, 165);
    assertEquals(4, t.levels[0]);
    assertEquals(2, t.dealer);
    t = endRound(0, 13, 10);
    assertEquals(2, t.levels[0]);
    assertTrue(t.result.length > 0);
  }
}
