/*
 * Draws a Koch curve, or a snowflake made of three Koch curves, in a Swing applet or window,
 * adding one recursion level each time Next is pressed. paint stops any drawing thread still
 * running by setting resetF and joining it, then starts a new thread whose run calls drawKoch
 * recursively from level n down to 0. resetF is the stop flag shared by both threads: drawKoch
 * returns once it is 1, and run sets it on finishing, so Next only advances after a drawing
 * completes. m counts level-0 segments and is shown with n.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class KochCurve extends JApplet implements Runnable {

  static String version = "[Ver 1.1]";
  static int appletMode = 1;
  KochCurve pf = this;
  Thread th;
  int n = 0, m0 = 0;
  int m, resetF = 0;
  int w, h, leng0, dx = 10;
  /**
   * sin60 is about -0.866, so the apex of each bump points up, because screen y grows downward.
   */
  double ang = -Math.PI / 3, cos60 = Math.cos(ang), sin60 = Math.sin(ang);
  /**
   * Segment colour is picked by level, k % 7.
   */
  Color[] c = { Color.RED, Color.BLUE, Color.MAGENTA, Color.GREEN, Color.BLACK, Color.PINK, Color.GRAY };

  JPanel p1 = new JPanel();
  JPanel p2 = new JPanel();
  JButton btn1 = new JButton("Next");
  JButton btn2 = new JButton("Reset");
  JLabel lab1 = new JLabel("N：M");
  JTextField tf1 = new JTextField("" + n, 10);
  JCheckBox chk1 = new JCheckBox("重ね描き");
  JCheckBox chk2 = new JCheckBox("コッホ雪片");

  public static void main(String[] args) {
    appletMode = 0;
    JFrame frame = new JFrame("Koch Curve: コッホ曲線 " + version);
    frame.getContentPane().add(new KochCurve("Win"));
    frame.setSize(800, 400);
    frame.setVisible(true);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }

  public KochCurve() {
  }

  public KochCurve(String str) {
    init();
  }

  public void init() {
    Container cp = getContentPane();
    cp.setLayout(new BorderLayout());
    cp.add(p1);
    p2.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
    p2.setLayout(new FlowLayout());
    p2.add(btn1);
    p2.add(lab1);
    p2.add(tf1);
    p2.add(btn2);
    p2.add(chk1);
    p2.add(chk2);
    cp.add(p2, BorderLayout.SOUTH);
    ActionListener al = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btn1) {
          // resetF is 1 here only after run has finished, so presses during a drawing are ignored;
          // repaint only queues paint, which reads n after this handler returns.
          if (resetF == 1) {
            m = 0;
            resetF = 0;
            repaint();
            n++;
          }
        } else if (e.getSource() == btn2) {
          // Clearing th stops paint from joining the old thread; the 100 ms sleep gives it time to
          // see resetF and unwind.
          th = null;
          resetF = 1;
          try {
            Thread.sleep(100);
          } catch (InterruptedException ex) {
          }
          m0 = m = n = 0;
          resetF = 0;
          repaint();
        } else {
          // Toggling the snowflake box resets to level 0 the same way.
          th = null;
          resetF = 1;
          try {
            Thread.sleep(100);
          } catch (InterruptedException ex) {
          }
          m0 = m = n = 0;
          resetF = 0;
          repaint();
        }
      }
    };
    btn1.addActionListener(al);
    btn2.addActionListener(al);
    chk2.addActionListener(al);
    repaint();
  }

  public void paint(Graphics g) {
    super.paint(g);
    w = p1.getWidth();
    h = p1.getHeight();
    leng0 = w - 2 * dx;
    // Stops a drawing still running, then draws the current level again from the start.
    resetF = 1;
    try {
      if (th != null)
        th.join();
    } catch (InterruptedException ex) {
    }
    m = 0;
    resetF = 0;
    th = new Thread(this);
    th.start();
  }

  public void run() {
    Graphics g = this.getGraphics();
    if (chk2.isSelected()) { // コッホ雪片
      // For h = 400: 250 / sqrt(3) gives dx1 = 144, so the vertices are (w/2-144, 100), (w/2+144,
      // 100) and (w/2, 350), an equilateral triangle pointing down.
      int dx1 = (int) (h * 5 / 8 / Math.sqrt(3));
      drawKoch(g, n, w / 2 - dx1, h / 4, w / 2 + dx1, h / 4);
      drawKoch(g, n, w / 2 + dx1, h / 4, w / 2, h / 4 + h * 5 / 8);
      drawKoch(g, n, w / 2, h / 4 + h * 5 / 8, w / 2 - dx1, h / 4);
    } else { // コッホ曲線
      drawKoch(g, n, dx, h * 4 / 5, w - dx, h * 4 / 5);
    }
    // An uninterrupted level 2 gives m = 16 for the curve and 48 for the snowflake.
    m0 = m;
    tf1.setText("" + n + "：" + m);
    resetF = 1;
    g.dispose();
  }

  public void drawKoch(Graphics g, int k, int x1, int y1, int x2, int y2) {
    // Level 0 draws and then recurses once more to -1, which ends here.
    if (k < 0)
      return;
    if (resetF == 1)
      return;
    try {
      Thread.sleep(0, 1);
    } catch (InterruptedException ex) {
    }
    g.setColor(c[k % c.length]);
    // With overlay on, each level's segment is drawn in its own colour; m still counts only
    // level-0 segments.
    if (chk1.isSelected()) { // 重ね書き
      g.drawLine(x1, y1, x2, y2);
      if (k == 0)
        m++;
    } else { // 重ね書き無し
      if (k == 0) {
        g.drawLine(x1, y1, x2, y2);
        m++;
      }
    }
    // Integer thirds, e.g. x1 = 10, x2 = 790 gives 270 and 530.
    int dx1 = x1 + (x2 - x1) / 3, dy1 = y1 + (y2 - y1) / 3;
    int dx2 = x1 + (x2 - x1) * 2 / 3, dy2 = y1 + (y2 - y1) * 2 / 3;
    // apex: middle third rotated by -60 degrees around its start point
    int dx3 = (int) (dx1 + (dx2 - dx1) * cos60 - (dy2 - dy1) * sin60);
    int dy3 = (int) (dy1 + (dx2 - dx1) * sin60 + (dy2 - dy1) * cos60);
    // Four sub-segments in order: left third, both sides of the bump, right third.
    drawKoch(g, k - 1, x1, y1, dx1, dy1);
    drawKoch(g, k - 1, dx1, dy1, dx3, dy3);
    drawKoch(g, k - 1, dx3, dy3, dx2, dy2);
    drawKoch(g, k - 1, dx2, dy2, x2, y2);
  }
}
