/*
 * Exercises a KochCurve component through its fields: open initialises it on the event thread
 * inside an 800×400 frame, then waitFor polls until tf1 shows the expected "depth：count" text
 * while resetF is 1. Button presses run on the event thread through press, which waits the same
 * way. draw calls drawKoch directly on an off-screen image, and pixels counts the pixels of one
 * colour so the tests can check what was painted.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class KochCurveTest {

  // The applet host's start: construct, init, show.
  static KochCurve open() throws Exception {
    KochCurve k = new KochCurve();
    SwingUtilities.invokeAndWait(() -> {
      k.init();
      JFrame f = new JFrame();
      f.add(k);
      f.setSize(800, 400);
      f.setVisible(true);
    });
    waitFor(k, "0：1");
    return k;
  }

  // Waits until a drawing has finished with the field showing s.
  static void waitFor(KochCurve k, String s) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    // Both conditions must hold together, so matching text alone does not end the wait. Polling
    // stops after 20 seconds either way.
    while (!(s.equals(k.tf1.getText()) && k.resetF == 1) && System.currentTimeMillis() < end)
      Thread.sleep(10);
    // On timeout this assertion reports the text that was actually shown.
    assertEquals(s, k.tf1.getText());
  }

  static void press(KochCurve k, AbstractButton b, String s) throws Exception {
    // invokeAndWait returns only after the click has been handled on the event thread.
    SwingUtilities.invokeAndWait(b::doClick);
    waitFor(k, s);
  }

  // Draws a depth-1 curve left to right along y=150; returns the picture after checking the count.
  static BufferedImage draw(boolean overlay) {
    KochCurve k = new KochCurve();
    k.chk1.setSelected(overlay);
    BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
    k.drawKoch(img.getGraphics(), 1, 10, 150, 290, 150);
    // At depth 1 m reaches 4, and the tests read m as a segment count (4^1).
    assertEquals(4, k.m);
    return img;
  }

  // Resizes the applet's window and waits until the paint that follows has started its drawing.
  static void resize(KochCurve k, int width) throws Exception {
    Thread old = k.th;
    SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(k).setSize(width, 400));
    long end = System.currentTimeMillis() + 20000;
    // The test treats a new th object as the sign that a drawing has started after the resize.
    while (k.th == old && System.currentTimeMillis() < end)
      Thread.sleep(1);
    assertNotSame(old, k.th);
  }

  static int pixels(BufferedImage img, int rgb) {
    int count = 0;
    for (int x = 0; x < img.getWidth(); x++)
      for (int y = 0; y < img.getHeight(); y++)
        count += (img.getRGB(x, y) & 0xFFFFFF) == rgb ? 1 : 0;
    return count;
  }

  @Test
  void windowStart() throws Exception {
    KochCurve.main(new String[0]);
    for (Frame f : Frame.getFrames())
      if (f.getTitle().equals("Koch Curve: コッホ曲線 [Ver 1.1]")) {
        waitFor((KochCurve) ((JFrame) f).getContentPane().getComponent(0), "0：1");
        return;
      }
    fail("no window");
  }

  @Test
  void nextGoesOneLevelDeeperAndIgnoresPressesWhileDrawing() throws Exception {
    KochCurve k = open();
    press(k, k.btn1, "1：4");
    // Both clicks run in one event-thread task, so the second lands while depth 2 is drawing.
    // Ending at "2：16" rather than "3：64" shows that it was ignored.
    SwingUtilities.invokeAndWait(() -> {
      k.btn1.doClick();
      k.btn1.doClick();
    });
    waitFor(k, "2：16");
  }

  @Test
  void resetGoesBackToDepthZeroAndStopsDrawing() throws Exception {
    KochCurve k = open();
    press(k, k.btn1, "1：4");
    press(k, k.btn1, "2：16");
    press(k, k.btn2, "0：1");
    BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
    // After reset, drawKoch at depth 2 leaves m at 1 and paints no red.
    k.drawKoch(img.getGraphics(), 2, 10, 150, 290, 150);
    assertEquals(1, k.m);
    assertEquals(0, pixels(img, 0xFF0000));
  }

  @Test
  void resizingDrawsTheSameLevelAgainOnce() throws Exception {
    KochCurve k = open();
    press(k, k.btn1, "1：4");
    resize(k, 700);
    waitFor(k, "1：4");
    // Flushes pending drawing so the Robot capture sees it.
    Toolkit.getDefaultToolkit().sync();
    Rectangle r = new Rectangle(k.p1.getLocationOnScreen(), k.p1.getSize());
    assertTrue(pixels(new Robot().createScreenCapture(r), 0xFF0000) > 0);
    for (int i = 2; i <= 4; i++)
      press(k, k.btn1, i + "：" + (1 << 2 * i));
    SwingUtilities.invokeAndWait(k.btn1::doClick);
    // m becomes nonzero once the depth-5 drawing is under way, so the resize below happens
    // mid-drawing.
    while (k.m == 0)
      Thread.sleep(1);
    resize(k, 600);
    waitFor(k, "5：1024");
  }

  @Test
  void overlayAddsEachLevelInItsOwnColour() {
    assertTrue(pixels(draw(true), 0x0000FF) > 0);
    assertEquals(0, pixels(draw(false), 0x0000FF));
  }

  @Test
  void snowflakeResetsAndCountsThreeCurves() throws Exception {
    KochCurve k = open();
    // With the snowflake on, the text is back to depth 0 and shows 3 curves.
    press(k, k.chk2, "0：3");
    press(k, k.btn1, "1：12");
  }

  @Test
  void bumpsPointOutward() {
    BufferedImage img = draw(false);
    int top = 200;
    for (int y = 199; y >= 0; y--)
      if (img.getRGB(150, y) != 0xFF000000)
        top = y;
    assertTrue(top < 150);
  }
}
