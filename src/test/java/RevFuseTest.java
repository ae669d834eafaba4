/*
 * Drives RevFuse through a HostStub. Each test builds a host from the required parameters plus its
 * own, attaches the applet to a frame, calls init, and then checks fields, a painted image, the
 * status lines or the recorded calls. After each test, close stops the animation thread only once
 * it sleeps, and await polls a condition every millisecond for up to ten seconds. Only the first
 * test shows a real window and reads the screen with Robot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public class RevFuseTest
{
  /**
   * Parent for every applet a test makes, so addNotify can give it peers without showing the
   * window.
   */
  final Frame frame = new Frame();
  RevFuse applet = new RevFuse();

  @After
  public void close() throws Exception
  {
    stop();
    frame.dispose();
  }

  /** Thread.stop in the middle of repaint leaves AWT's event queue locked, so stop as the thread sleeps. */
  void stop() throws Exception
  {
    // Read once, since stopping may clear the field; when start never ran it is null and
    // applet.stop is called at once.
    Thread thread = applet.StringThread;
    if(thread != null) await("the thread sleeps", () -> thread.getState() == Thread.State.TIMED_WAITING);
    applet.stop();
  }

  /** The parameters a page must give, two frames, and those of the test. */
  static HostStub host(String... more) throws Exception
  {
    // The pairs in more are put after these, so a test can override any default, e.g. "trans" or
    // "style".
    return new HostStub("font", "Serif", "style", "PLAIN", "size", "20", "trans", "0",
      "frames", "2", "Text1", "Hello World", "Text2", "Hi").with(more);
  }

  /** The applet, 400 by 100, with a peer as its host gives it, after init. */
  RevFuse init(HostStub host)
  {
    // Drops the applet from an earlier init in the same test, so only the new one is in the frame.
    frame.removeAll();
    applet = new RevFuse();
    applet.setStub(host);
    frame.add(applet);
    frame.addNotify();
    applet.setSize(400, 100);
    applet.init();
    return applet;
  }

  static void await(String what, java.util.function.BooleanSupplier done) throws Exception
  {
    // The condition is tested before each sleep; once ten seconds pass without it the assertion
    // fails, naming what was awaited.
    for(long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(1))
      assertTrue(what, System.currentTimeMillis() < end);
  }

  /** What paint shows with the current frame gathered. */
  BufferedImage paint()
  {
    // Same 400 by 100 size that init gives the applet.
    BufferedImage shown = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
    applet.Index = applet.steps;
    applet.paint(shown.getGraphics());
    return shown;
  }

  /** A mouse event as AWT hands it to the applet's AWT 1.0 methods. */
  void mouse(int id)
  {
    // Fields are time 0, no modifiers, point 10,10, one click and no popup trigger.
    applet.dispatchEvent(new MouseEvent(applet, id, 0, 0, 10, 10, 1, false));
  }

  static boolean warning(String line)
  {
    return line.contains("WARNING") && line.contains("UNREGISTERED");
  }

  /** The status lines but the warning, which the host's own repaints add at any time. */
  static List<String> statusBesidesWarning(HostStub host)
  {
    List<String> lines = new ArrayList<>(host.status);
    lines.removeIf(RevFuseTest::warning);
    return lines;
  }

  static boolean holds(BufferedImage image, Color color)
  {
    // Checks every pixel and returns true on the first exact RGB match.
    for(int x = 0; x < image.getWidth(); x++)
      for(int y = 0; y < image.getHeight(); y++)
        if(image.getRGB(x, y) == color.getRGB()) return true;
    return false;
  }

  @Test
  public void startsInAShownFrameLikeItsHostAndPaintsTheFirstFrame() throws Exception
  {
    // A delay of 60000 keeps the first frame on screen long enough for the capture.
    applet.setStub(host("tRed", "255", "bBlue", "128", "speed", "1", "delay", "60000"));
    // Adding, showing, init and start all run on the event thread.
    EventQueue.invokeAndWait(() -> {
      frame.add(applet);
      frame.setBounds(0, 0, 400, 160);
      frame.setVisible(true);
      applet.init();
      applet.start();
    });
    await("the first frame gathers", () -> !applet.coalescing);
    Robot robot = new Robot();
    // Lets pending paints finish, so the capture shows the drawn text.
    robot.waitForIdle();
    BufferedImage shown = robot.createScreenCapture(new Rectangle(applet.getLocationOnScreen(), applet.getSize()));
    // With tRed 255 and no green or blue given, the text is expected in pure red.
    assertTrue(holds(shown, Color.RED));
  }

  @Test
  public void framesGatherHoldScatterAndWrapToTheFirst() throws Exception
  {
    init(host("speed", "1", "delay", "500")).start();
    await("the first frame gathers", () -> !applet.coalescing);
    assertEquals(0, applet.strIndex);
    // Still within the 500 ms hold, so Index should remain at steps.
    Thread.sleep(100);
    assertEquals(applet.steps, applet.Index);
    // With two frames strIndex goes 0, 1, then back to 0.
    await("the second frame", () -> applet.strIndex == 1);
    await("the first frame again", () -> applet.strIndex == 0);
  }

  @Test
  public void transitionsStartTheLettersAtTheCentreAtRandomOrOffBothEdges() throws Exception
  {
    init(host("trans", "0"));
    for(int k = 0; k < 11; k++)
    {
      // trans 0 puts all 11 letters of "Hello World" at x 200, half the width, and at y 50 plus a
      // third of the ascent.
      assertEquals(200, applet.xval[k]);
      assertEquals(50 + applet.ascent / 3, applet.yval[k]);
    }
    init(host("trans", "1"));
    for(int k = 0; k < 11; k++)
      assertTrue(applet.xval[k] >= 0 && applet.xval[k] < 400 && applet.yval[k] >= 0 && applet.yval[k] < 100);
    // "Hello World": H e l l o take turns right and left, the space is skipped, W goes left.
    init(host("trans", "2"));
    int[] place = applet.xlocationa[0];
    // A right start is the letter's offset plus the applet width of 400; a left start is the
    // offset minus widtha[0].
    assertEquals(place[0] + 400, applet.xval[0]);
    assertEquals(place[1] - applet.widtha[0], applet.xval[1]);
    assertEquals(place[4] + 400, applet.xval[4]);
    assertEquals(place[6] - applet.widtha[0], applet.xval[6]);
  }

  @Test
  public void styleColoursAndBackgroundImageSetTheLook() throws Exception
  {
    assertEquals(Font.BOLD, init(host("style", "bold")).font.getStyle());
    assertEquals(Font.ITALIC, init(host("style", "ITALIC")).font.getStyle());
    // An unknown style name gives plain, while a missing style gives italic.
    assertEquals(Font.PLAIN, init(host("style", "UNDERLINE")).font.getStyle());
    HostStub noStyle = host();
    noStyle.params.remove("style");
    assertEquals(Font.ITALIC, init(noStyle).font.getStyle());
    assertEquals(20, applet.font.getSize());
    HostStub host = host("tRed", "255", "tGreen", "255", "bRed", "10", "bGreen", "20", "bBlue", "30");
    init(host);
    BufferedImage shown = paint();
    // tRed and tGreen at 255 make the text yellow.
    assertTrue(holds(shown, Color.YELLOW));
    // The corner pixel lies outside the text, so it shows the background colour 10, 20, 30.
    assertEquals(new Color(10, 20, 30).getRGB(), shown.getRGB(0, 0));
    host.image = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
    host.params.put("background", "bg.png");
    init(host);
    assertEquals("image http://localhost/page/bg.png", host.calls.get(0));
    shown = paint();
    // A new BufferedImage is black, so drawing it as the background makes the corner black.
    assertEquals(Color.BLACK.getRGB(), shown.getRGB(0, 0));
  }

  @Test
  public void soundPlaysOnceOrLoopsWhenStartMakesTheThreadAndStopOrAClickEndsIt() throws Exception
  {
    HostStub host = host("sound", "a.wav", "sndtype", "0");
    init(host).start();
    // Only one clip and one play are expected, so a second start loads nothing more.
    applet.start();
    stop();
    assertEquals(List.of("clip http://localhost/page/a.wav", "play", "stop"), host.calls);
    host = host("sound", "a.wav", "sndtype", "1", "url", "next.html");
    init(host).start();
    // With sndtype 1 the clip loops, and a click opens the link in the body frame before the sound
    // stops.
    mouse(MouseEvent.MOUSE_PRESSED);
    assertEquals(List.of("clip http://localhost/page/a.wav", "loop", "show http://localhost/page/next.html body", "stop"),
      host.calls);
  }

  @Test
  public void clickOpensTheLinkFromTheCodeBaseInTheBodyFrameOrDoesNothing() throws Exception
  {
    HostStub host = host("url", "../next.html");
    init(host);
    mouse(MouseEvent.MOUSE_PRESSED);
    assertEquals(List.of("show http://localhost/next.html body"), host.calls);
    host = host();
    init(host);
    mouse(MouseEvent.MOUSE_PRESSED);
    assertEquals(List.of(), host.calls);
  }

  @Test
  public void statusLineNamesTheAppletAndItsLinkOnEnterAndClearsOnExit() throws Exception
  {
    HostStub plain = host();
    init(plain);
    mouse(MouseEvent.MOUSE_ENTERED);
    mouse(MouseEvent.MOUSE_EXITED);
    List<String> lines = statusBesidesWarning(plain);
    assertEquals(2, lines.size());
    assertTrue(lines.get(0).endsWith(" Applet"));
    // Leaving clears the status with an empty string.
    assertEquals("", lines.get(1));
    HostStub linked = host("url", "next.html");
    init(linked);
    mouse(MouseEvent.MOUSE_ENTERED);
    // With a link, the line on entering is the plain line plus " - Shortcut to next.html".
    assertEquals(List.of(lines.get(0) + " - Shortcut to next.html"), statusBesidesWarning(linked));
  }

  @Test
  public void everyPaintWarnsUnlessTheRegisteredValueIsGiven() throws Exception
  {
    for(HostStub host : List.of(host(), host("parser", "12345")))
    {
      init(host);
      // Cleared so that only lines added by this paint are checked.
      host.status.clear();
      paint();
      assertTrue(host.status.stream().anyMatch(RevFuseTest::warning));
    }
  }

  @Test
  public void stopEndsTheThreadAndStartRunsItAgain() throws Exception
  {
    init(host("speed", "1", "delay", "200")).start();
    Thread first = applet.StringThread;
    stop();
    // Waits up to five seconds for the old thread to end.
    first.join(5000);
    assertFalse(first.isAlive());
    assertNull(applet.StringThread);
    applet.start();
    // Index reaching steps shows that a new thread is animating.
    await("the animation runs again", () -> applet.Index == applet.steps);
  }

  @Test
  public void appletInfoNamesTheAppletItsApplicationAndAuthor()
  {
    String[] lines = applet.getAppletInfo().split("\r\n");
    assertEquals("Name: RevFuse", lines[0]);
    assertTrue(lines[1].matches("Application: \\S.*"));
    assertTrue(lines[2].matches("Author: \\S.*"));
  }

  @Test
  public void calcvalMovesFromStartToTargetInEqualSteps()
  {
    // The value moves step/steps of the way: 100 + (40 - 100) * 5 / 20 = 85, 40 + 60 * 5 / 20 =
    // 55, and at step 20 it reaches the target; equal ends stay at 7.
    assertEquals(85, applet.calcval(100, 40, 5, 20));
    assertEquals(55, applet.calcval(40, 100, 5, 20));
    assertEquals(40, applet.calcval(100, 40, 20, 20));
    assertEquals(7, applet.calcval(7, 7, 3, 20));
  }

  @Test
  public void initLaysOutEachFrameFromItsCharacterWidthsAndCentresIt() throws Exception
  {
    init(host("Text2", "Hi there, longer"));
    for(int i = 0; i < 2; i++)
    {
      int sum = 0;
      for(int k = 0; k < applet.txa[i].length(); k++)
      {
        // Each letter starts at the sum of the widths of the letters before it.
        assertEquals(sum, applet.xlocationa[i][k]);
        sum += applet.fontmetrics.charWidth(applet.txa[i].charAt(k));
      }
      assertEquals(sum, applet.total_widtha[i]);
    }
    // The position arrays are sized to the longest text, "Hi there, longer", which has 16
    // characters against 11 for "Hello World".
    assertEquals(16, applet.xval.length);
    assertEquals(16, applet.yval.length);
    applet.strIndex = 1;
    paint();
    // Centring gives 200 minus half the width of frame 1.
    assertEquals(200 - applet.total_widtha[1] / 2, applet.xoffset);
  }

  @Test
  public void parametersFallBackToTheirDefaultsWhereAllowed() throws Exception
  {
    HostStub host = host("speed", "7", "HorizCenter", "TRUE", "VertCenter", "yes");
    init(host);
    assertEquals(7, applet.GetParmToInt("speed", 20));
    assertEquals(3000, applet.GetParmToInt("delay", 3000));
    assertEquals("Hi", applet.GetParmToString("Text2", ""));
    assertEquals("none", applet.GetParmToString("Text3", "none"));
    assertTrue(applet.GetParmToBoolean("HorizCenter", false));
    // "yes" reads as false even when the default is true; only a missing name gives the default.
    assertFalse(applet.GetParmToBoolean("VertCenter", true));
    assertTrue(applet.GetParmToBoolean("Missing", true));
    host.params.remove("size");
    // With no size given, init throws NumberFormatException, so size has no default.
    assertThrows(NumberFormatException.class, () -> init(host));
  }
}
