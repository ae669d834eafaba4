/*
 * Stands in for the browser around an applet, acting as both its stub and its context. Parameters
 * come from a map and both bases are one fixed URL. Each request for a clip, image or document,
 * and each clip action, is logged in order into lists that tests read back. Parameters can be
 * given at construction or added with with, but only those present before the applet's init reads
 * them take effect.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Plays the host's part in tests: hands in the parameters and records what the applet asks of it. */
class HostStub implements AppletStub, AppletContext
{
  /**
   * getParameter returns null for any name not put here.
   */
  final Map<String, String> params = new HashMap<>();
  /**
   * Synchronized because lines can arrive from threads other than the test's; readers copy it
   * before filtering.
   */
  final List<String> status = Collections.synchronizedList(new ArrayList<>());
  /**
   * Entries are a verb, then a URL or target, in call order; tests compare the whole list, so any
   * extra request fails them.
   */
  final List<String> calls = Collections.synchronizedList(new ArrayList<>());
  final URL base;
  /**
   * Returned by getImage for every URL; null until a test sets it.
   */
  Image image;

  HostStub(String... namesAndValues) throws Exception
  {
    base = new URL("http://localhost/page/");
    with(namesAndValues);
  }

  /** Sets the parameters given as name, value, name, value. */
  HostStub with(String... namesAndValues)
  {
    // Reads pairs two at a time: an odd count throws ArrayIndexOutOfBoundsException on the last
    // name, and a repeated name keeps the later value.
    for(int i = 0; i < namesAndValues.length; i += 2) params.put(namesAndValues[i], namesAndValues[i + 1]);
    return this;
  }

  public boolean isActive() { return true; }
  public URL getDocumentBase() { return base; }
  public URL getCodeBase() { return base; }
  public String getParameter(String name) { return params.get(name); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) {}

  public AudioClip getAudioClip(URL url)
  {
    calls.add("clip " + url);
    // Each clip logs into the same calls list, so the order of loading and playing can be checked
    // in one list.
    return new AudioClip()
    {
      public void play() { calls.add("play"); }
      public void loop() { calls.add("loop"); }
      public void stop() { calls.add("stop"); }
    };
  }

  public Image getImage(URL url) { calls.add("image " + url); return image; }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
  public void showDocument(URL url) { calls.add("show " + url); }
  public void showDocument(URL url, String target) { calls.add("show " + url + " " + target); }
  public void showStatus(String text) { status.add(text); }
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
