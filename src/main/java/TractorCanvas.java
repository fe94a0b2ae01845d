/*
 * Runs a four-seat Tractor table on a 240 by 320 canvas. deal() fills the seats, and a 20 ms loop
 * in run() passes keys to keys() and lets act() move the computer seats. play() moves cards from a
 * hand into that seat's discards and scores each finished trick. Every rule and every ordering
 * rests on effectiveSuit() and value(), which sorted() and top() combine to order hands, check
 * plays and pick trick winners. The loop thread and renderFrame() share the same fields, so deal,
 * play, act, endRound and renderFrame synchronize on the canvas.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen: deals and plays rounds of Tractor, the player in seat 0
 * (bottom) against the computer seats 1 (right), 2 (top) and 3 (left).
 * Trumps count as one suit, numbered 4 here; the level's rank is skipped in
 * the order, so that adjacent pairs make a tractor.
 */
public class TractorCanvas extends GameCanvas
{
  public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * Static, so one flag pauses the loop of every canvas at once; hideNotify() clears it.
   */
  public static boolean enabled = true;
  // pause before a computer seat plays, in ms; a finished trick stays twice as long
  static int delay = 500;

  /**
   * Indexed by card suit 0 to 3; trumps, suit 4, have no entry, so check() and drawCard() name
   * them separately.
   */
  private static final String[] SUITS = { "黑桃", "红桃", "梅花", "方块" };
  private static final String[] NAMES = { "你", "下家", "对家", "上家" };
  /**
   * Indexed by seat % 2: side 0 holds seats 0 and 2, side 1 holds seats 1 and 3.
   */
  private static final String[] SIDES = { "我方", "对方" };

  private Deck deck = new Deck();
  CardPiles[] seats = new CardPiles[4];
  /**
   * Per-side levels as card ranks, starting at 2; name() shows 11 to 14 as J, Q, K and A.
   */
  int[] levels = { 2, 2 };
  int dealer = 0;
  int level;
  /**
   * Stays -1 during a deal only until the first card of the level's rank is dealt.
   */
  int trumpSuit;
  /**
   * The seat that led the current trick; its discards set the suit, count and pairs that the
   * others must follow.
   */
  int leader;
  int turn;
  /**
   * Seats that have played in the current trick, 0 to 4; at 4 the trick stays on screen until
   * act() clears it.
   */
  int played;
  /**
   * Points won by the side that is not dealing in this round.
   */
  int points;
  int cursor = 0;
  String message;
  /**
   * Lines of the end-of-round text; while non-null, act() does nothing and only fire or a soft key
   * has an effect.
   */
  String[] result;
  /**
   * Earliest time, in ms, at which act() may move again.
   */
  private long next = 0L;

  public TractorCanvas() {
    for (int i = 0; i < 4; i++)
      this.seats[i] = new CardPiles(i, i != 0);
    deal();
    new Thread(this).start();
  }

  public void run() {
    while (TractorMIDlet.instance != null) {
      if (enabled) {
        if (consumeKeyPending())
          keys();
        act();
        requestRepaint();
      }
      try {
        Thread.sleep(20L);
      } catch (InterruptedException e) {
      }
    }
  }

  protected void hideNotify() {
    enabled = false;
  }

  private void keys() {
    if (this.leftSoft || this.rightSoft) {
      TractorMIDlet.instance.exitMidlet();
      return;
    }
    if (this.result != null) {
      if (this.fire)
        deal();
      return;
    }
    Vector hand = hand(0);
    // The hand shrinks after each play, so the cursor is clamped first; an empty hand gives 0, and
    // the size check below then skips selection.
    this.cursor = Math.max(0, Math.min(this.cursor, hand.size() - 1));
    if (this.left && this.cursor > 0)
      this.cursor--;
    if (this.right && this.cursor < hand.size() - 1)
      this.cursor++;
    if (this.cursor < hand.size()) {
      Card card = (Card)hand.elementAt(this.cursor);
      if (this.up)
        card.selected = true;
      if (this.down)
        card.selected = false;
    }
    // played < 4 keeps the player from starting a new trick while the finished one is still shown.
    if (this.fire && this.turn == 0 && this.played < 4) {
      Vector picked = new Vector();
      for (int i = 0; i < hand.size(); i++)
        if (((Card)hand.elementAt(i)).selected)
          picked.addElement(hand.elementAt(i));
      // If play() rejects the cards, they stay selected and the reason shows in message.
      play(0, picked);
    }
  }

  private synchronized void act() {
    if (this.result != null || System.currentTimeMillis() < this.next)
      return;
    // Each follower must match the lead's card count, so all hands shrink together, and an empty
    // seat 0 means the round is over.
    if (this.played == 4) {
      for (int i = 0; i < 4; i++)
        this.seats[i].discards.removeAllElements();
      this.played = 0;
      if (this.seats[0].countCards() == 0)
        endRound();
    } else if (this.turn != 0) {
      play(this.turn, choose(this.turn));
    }
  }

  synchronized void deal() {
    this.result = null;
    this.message = null;
    this.points = 0;
    this.played = 0;
    // The dealing side plays at its own level.
    this.level = this.levels[this.dealer % 2];
    this.trumpSuit = -1;
    this.leader = this.turn = this.dealer;
    this.deck.shuffle();
    for (int i = 0; i < 4; i++)
      this.seats[i].clear();
    // Deals round robin starting at the dealer, so the dealer gets cards 0, 4, 8 and so on, and
    // each seat gets 27.
    for (int i = 0; i < 108; i++) {
      Card card = (Card)this.deck.cards.elementAt(i);
      CardPiles pile = this.seats[(this.dealer + i) % 4];
      card.selected = false;
      pile.piles[card.suit].addElement(card);
      pile.counts[card.suit][card.rank]++;
      // The suit of the first level-rank card dealt becomes trumps; at level 2, if the first 2
      // dealt is a club, clubs are trumps.
      if (this.trumpSuit < 0 && card.rank == this.level)
        this.trumpSuit = card.suit;
    }
    this.next = System.currentTimeMillis() + delay;
  }

  // Plays the cards for the seat if the rules allow it, else shows why not.
  synchronized boolean play(int seat, Vector cards) {
    this.message = check(seat, cards);
    if (this.message != null)
      return false;
    CardPiles pile = this.seats[seat];
    for (int i = 0; i < cards.size(); i++) {
      Card card = (Card)cards.elementAt(i);
      card.selected = false;
      // Piles are kept by printed suit, so a trump of another suit stays in its own pile; hand()
      // regroups them.
      pile.piles[card.suit].removeElement(card);
      pile.counts[card.suit][card.rank]--;
      pile.discards.addElement(card);
    }
    this.turn = (seat + 1) % 4;
    this.next = System.currentTimeMillis() + delay;
    if (++this.played == 4) {
      this.turn = this.leader = winner();
      // If the winner is not on the dealer's side, it takes the 5s, 10s and Ks of all four seats;
      // a trick of 5, K, 10 and A scores 5 + 10 + 10 = 25.
      if (this.turn % 2 != this.dealer % 2) {
        for (int i = 0; i < 4; i++) {
          for (int j = 0; j < this.seats[i].discards.size(); j++) {
            int rank = ((Card)this.seats[i].discards.elementAt(j)).rank;
            this.points += rank == 5 ? 5 : rank == 10 || rank == 13 ? 10 : 0;
          }
        }
      }
      // Doubles the pause so the finished trick stays visible.
      this.next += delay;
    }
    return true;
  }

  // Returns why the seat may not play these cards now, or null.
  String check(int seat, Vector cards) {
    int n = cards.size();
    if (n == 0)
      return "请先选牌";
    if (this.played == 0)
      return top(cards) < 0 ? "只能出单张、对子或拖拉机" : null;
    Vector lead = this.seats[this.leader].discards;
    Vector hand = hand(seat);
    // A lead always passes top(), so it is of one effective suit and its first card is enough.
    int suit = effectiveSuit((Card)lead.elementAt(0));
    if (n != lead.size())
      return new StringBuffer().append("须出").append(lead.size()).append("张").toString();
    // The player must follow with as many led-suit cards as they hold, up to n; against a spade
    // pair, a hand with one spade must include it.
    if (count(cards, suit, false) < Math.min(n, count(hand, suit, false)))
      return new StringBuffer().append("须跟").append(suit == 4 ? "主牌" : SUITS[suit]).toString();
    // Pairs are owed up to the smaller of the pairs led and the pairs held in that suit.
    if (count(cards, suit, true) < Math.min(count(lead, suit, true), count(hand, suit, true)))
      return "须跟对子";
    return null;
  }

  /**
   * Walks the seats after the leader. A play takes the trick only if it is a single, pair or
   * tractor and either matches the best play's effective suit with a strictly higher top, or is
   * trump over a non-trump; a tie keeps the earlier seat. At level 5 with hearts as trumps, a led
   * club 5 and a following diamond 5 both have value 14, so the club stays best.
   */
  int winner() {
    int best = this.leader;
    for (int i = 1; i < 4; i++) {
      int seat = (this.leader + i) % 4;
      Vector cards = this.seats[seat].discards;
      Vector high = this.seats[best].discards;
      int suit = effectiveSuit((Card)cards.elementAt(0));
      int top = top(cards);
      if (top >= 0 && (suit == effectiveSuit((Card)high.elementAt(0)) ? top > top(high) : suit == 4))
        best = seat;
    }
    return best;
  }

  synchronized void endRound() {
    int side = this.dealer % 2;
    int up;
    if (this.points < 80) {
      // The dealer's side rises 3 on 0 points, 2 below 40 and 1 below 80, and the deal passes to
      // the dealer's partner.
      up = this.points == 0 ? 3 : this.points < 40 ? 2 : 1;
      this.dealer = (this.dealer + 2) % 4;
    } else {
      // From 80 up, the other side rises and deals: 165 points give (165 - 80) / 40 = 2 levels,
      // and 80 to 119 points give none, though the deal still passes.
      up = (this.points - 80) / 40;
      this.dealer = (this.dealer + 1) % 4;
      side = 1 - side;
    }
    this.levels[side] += up;
    StringBuffer text = new StringBuffer().append("闲家得分").append(this.points).append("，")
      .append(SIDES[side]).append("升").append(up).append("级，").append(NAMES[this.dealer]).append("坐庄。");
    // Going past A wins the game, and both sides start again at 2.
    if (this.levels[side] > 14) {
      text.append(SIDES[side]).append("过A，赢得全局！");
      this.levels[0] = this.levels[1] = 2;
    }
    this.result = TextUtils.wrapText(text.toString(), 220);
  }

  // A computer seat's play: the highest pair or card to lead; to follow, the
  // pairs needed, then the lowest cards of the led suit, then the lowest others.
  Vector choose(int seat) {
    Vector hand = hand(seat);
    Vector res = new Vector();
    if (this.played == 0) {
      for (int i = hand.size() - 1; i > 0; i--) {
        Card card = (Card)hand.elementAt(i);
        if (this.seats[seat].counts[card.suit][card.rank] > 1) {
          res.addElement(hand.elementAt(i - 1));
          res.addElement(card);
          return res;
        }
      }
      res.addElement(hand.lastElement());
      return res;
    }
    Vector lead = this.seats[this.leader].discards;
    int suit = effectiveSuit((Card)lead.elementAt(0));
    // The number of pairs in the lead, each to be answered with a pair of the led suit when one is
    // held.
    int pairs = count(lead, suit, true);
    for (int i = 1; i < hand.size() && pairs > 0; i++) {
      Card card = (Card)hand.elementAt(i);
      if (effectiveSuit(card) == suit && same(card, (Card)hand.elementAt(i - 1))) {
        res.addElement(hand.elementAt(i - 1));
        res.addElement(card);
        pairs--;
        // Skips the partner so that one card never starts a second pair.
        i++;
      }
    }
    // Fills the rest of the count with the lightest cards not yet chosen.
    while (res.size() < lead.size()) {
      Card low = null;
      for (int i = 0; i < hand.size(); i++) {
        Card card = (Card)hand.elementAt(i);
        if (!res.contains(card) && (low == null || weight(card, suit) < weight(low, suit)))
          low = card;
      }
      res.addElement(low);
    }
    return res;
  }

  /**
   * Led-suit cards weigh 0 plus value and all others 100 plus value, and trumps add 30, so a plain
   * off-suit card is dropped before a trump. At level 2 with hearts as trumps and spades led:
   * spade 9 gives 8, club 3 gives 102, heart 3 gives 132.
   */
  private int weight(Card card, int suit) {
    return (effectiveSuit(card) == suit ? 0 : 100) + (effectiveSuit(card) == 4 ? 30 : 0) + value(card);
  }

  // The top value of a single, pair or tractor, all of one suit; -1 for any other play.
  int top(Vector cards) {
    Vector sorted = sorted(cards);
    int n = sorted.size();
    // A count above one that is odd cannot be made of pairs.
    if (n == 0 || n > 1 && n % 2 == 1)
      return -1;
    for (int i = 1; i < n; i++) {
      Card a = (Card)sorted.elementAt(i - 1);
      Card b = (Card)sorted.elementAt(i);
      // At an odd i, the two cards must form a pair; at an even i, the next pair must be exactly
      // one value higher.
      if (effectiveSuit(a) != effectiveSuit(b) || (i % 2 == 1 ? !same(a, b) : value(b) != value(a) + 1))
        return -1;
    }
    return value((Card)sorted.elementAt(n - 1));
  }

  // How many cards, or pairs, of the suit.
  private int count(Vector cards, int suit, boolean pairs) {
    int n = 0;
    for (int i = 0; i < cards.size(); i++) {
      Card card = (Card)cards.elementAt(i);
      if (effectiveSuit(card) != suit)
        continue;
      if (!pairs)
        n++;
      for (int j = i + 1; pairs && j < cards.size(); j++)
        if (same(card, (Card)cards.elementAt(j)))
          n++;
    }
    return n;
  }

  private static boolean same(Card a, Card b) {
    return a.suit == b.suit && a.rank == b.rank;
  }

  int effectiveSuit(Card card) {
    // At level 5 with hearts as trumps: club 5 gives 4, heart 9 gives 4, club 9 gives 2.
    return card.suit == 4 || card.rank == this.level || card.suit == this.trumpSuit ? 4 : card.suit;
  }

  /**
   * Maps each card onto one unbroken scale per suit: ranks above the level drop by one, a level
   * card is 14, or 15 in the trump suit, and the jokers are 16 and 17. At level 5, 6 gives 5 and A
   * gives 13.
   */
  int value(Card card) {
    if (card.suit == 4)
      return card.rank + 1;
    if (card.rank == this.level)
      return card.suit == this.trumpSuit ? 15 : 14;
    return card.rank > this.level ? card.rank - 1 : card.rank;
  }

  private int key(Card card) {
    // 20 is above the highest value, 17, and 5 is above the highest suit, 4, so keys group cards
    // by effective suit and differ for each suit and rank.
    return (effectiveSuit(card) * 20 + value(card)) * 5 + card.suit;
  }

  private Vector sorted(Vector cards) {
    Vector res = new Vector();
    for (int i = 0; i < cards.size(); i++) {
      Card card = (Card)cards.elementAt(i);
      int j = 0;
      // Using <= inserts after equal keys, so identical cards keep their input order.
      while (j < res.size() && key((Card)res.elementAt(j)) <= key(card))
        j++;
      res.insertElementAt(card, j);
    }
    return res;
  }

  // The seat's hand, by suit, the trumps together at the end.
  Vector hand(int seat) {
    Vector all = new Vector();
    // Pile 4 holds the jokers, so all five piles are read.
    for (int i = 0; i < 5; i++)
      for (int j = 0; j < this.seats[seat].piles[i].size(); j++)
        all.addElement(this.seats[seat].piles[i].elementAt(j));
    return sorted(all);
  }

  private static String name(int rank) {
    // Ranks 11 to 14 map to one letter each of JQKA.
    return rank > 10 ? "JQKA".substring(rank - 11, rank - 10) : String.valueOf(rank);
  }

  public synchronized void renderFrame(Graphics g) {
    resetClip(g);
    g.setFont(font);
    g.setColor(0x006000);
    g.fillRect(0, 0, 240, 320);
    g.setColor(0xFFFFFF);
    g.drawString(new StringBuffer().append("我方").append(name(this.levels[0])).append(" 对方").append(name(this.levels[1]))
      .append(" 主:").append(SUITS[this.trumpSuit]).append(name(this.level)).toString(), 2, 2, Graphics.TOP | Graphics.LEFT);
    g.drawString(new StringBuffer().append("庄:").append(NAMES[this.dealer]).append(" 得分:").append(this.points)
      .append(" 轮到:").append(NAMES[this.turn]).toString(), 2, 17, Graphics.TOP | Graphics.LEFT);
    g.drawString("退出", 236, 318, Graphics.BOTTOM | Graphics.RIGHT);
    for (int s = 0; s < 4; s++) {
      CardPiles pile = this.seats[s];
      // Discards are laid 12 px apart; a seat's row is aligned right at x 236 for seat 1, left at
      // x 4 for seat 3, and centred on x 120 for seats 0 and 2.
      int w = 10 + 12 * pile.discards.size();
      int x = s == 1 ? 236 - w : s == 3 ? 4 : 120 - w / 2;
      int y = s == 0 ? 146 : s == 2 ? 48 : 100;
      if (pile.hidden) {
        g.setColor(0xFFFFFF);
        // Hidden seats show their name and card count just above their discards.
        g.drawString(new StringBuffer().append(NAMES[s]).append(pile.countCards()).append("张").toString(),
          s == 1 ? 236 : s == 3 ? 4 : 120, y - 15, Graphics.TOP | (s == 1 ? Graphics.RIGHT : s == 3 ? Graphics.LEFT : Graphics.HCENTER));
      }
      for (int i = 0; i < pile.discards.size(); i++) {
        Card card = (Card)pile.discards.elementAt(i);
        card.posX = x + 12 * i;
        card.posY = y;
        drawCard(g, card);
      }
    }
    Vector hand = hand(0);
    for (int i = 0; i < hand.size(); i++) {
      Card card = (Card)hand.elementAt(i);
      // Up to 14 cards a row, 16 px apart and overlapping, with a second row 40 px lower; selected
      // cards rise 8 px.
      card.posX = 5 + i % 14 * 16;
      card.posY = 216 + i / 14 * 40 - (card.selected ? 8 : 0);
      drawCard(g, card);
    }
    if (this.cursor < hand.size()) {
      Card card = (Card)hand.elementAt(this.cursor);
      g.setColor(0x0000FF);
      // Outlines the card under the cursor, using the position set just above.
      g.drawRect(card.posX - 1, card.posY - 1, 24, 34);
    }
    if (this.message != null) {
      g.setColor(0xFFFF00);
      g.drawString(this.message, 120, 184, Graphics.TOP | Graphics.HCENTER);
    }
    if (this.result != null) {
      // The height leaves one extra 16 px line for the prompt below the result text.
      int h = this.result.length * 16 + 26;
      g.setColor(0xFFFFFF);
      g.fillRect(4, 100, 232, h);
      g.setColor(0);
      g.drawRect(4, 100, 232, h);
      for (int i = 0; i < this.result.length; i++)
        g.drawString(this.result[i], 8, 106 + i * 16, Graphics.TOP | Graphics.LEFT);
      g.drawString("按5键开始下一局", 8, 106 + this.result.length * 16, Graphics.TOP | Graphics.LEFT);
    }
  }

  private void drawCard(Graphics g, Card card) {
    g.setColor(0xFFFFFF);
    g.fillRect(card.posX, card.posY, 22, 32);
    g.setColor(0);
    g.drawRect(card.posX, card.posY, 22, 32);
    // Suits 1 and 3 and the joker of rank 16 are drawn in red.
    if (card.suit % 2 == 1 || card.rank == 16)
      g.setColor(0xFF0000);
    g.drawString(card.suit == 4 ? (card.rank == 15 ? "小" : "大") : name(card.rank), card.posX + 2, card.posY + 1, Graphics.TOP | Graphics.LEFT);
    g.drawString(card.suit == 4 ? "王" : SUITS[card.suit].substring(0, 1), card.posX + 2, card.posY + 16, Graphics.TOP | Graphics.LEFT);
  }
}
