/*
 * An applet that animates a series of text frames taken from applet parameters. Each character
 * flies from a start point to its place in the horizontally centred line, then flies back out, and
 * the next frame follows. init reads the parameters, splits each frame into characters with
 * cumulative pixel offsets, and sets the first start points. run steps the shared counter Index
 * from 0 to steps and back, sleeping between steps and advancing strIndex at each turn. paint
 * draws every character at a point interpolated by calcval into an off-screen image, then copies
 * that image to the screen.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

public class RevFuse extends Applet implements Runnable
{
  /**
   * Characters of the single Text parameter; the animation itself draws from separateda, which
   * holds one character array per frame.
   */
  protected char[] separated;
  protected char[][] separateda;

  protected Thread StringThread;

  /**
   * Left edge of each character relative to the start of its string; entry 0 stays 0 and entry k
   * is the sum of the widths of characters 0..k-1.
   */
  protected int[] xlocation;
  protected int[][] xlocationa;

  protected int[] xwidth;
  protected int[][] xwidtha;

  protected boolean threadSuspended;

  protected int chardelay;
  protected int rundelay;

  protected boolean endofstring;

  protected int total_width;

  /**
   * Pixel width of each whole frame, used by paint to centre that frame.
   */
  protected int[] total_widtha;

  protected boolean thread_running;
  protected Image offScreen;
  protected Graphics offGC;
  protected int applet_width;
  protected int applet_height;
  protected int app_height;
  protected int app_width;
  protected Graphics bg_g;
  protected String tx;
  protected String[] txa;
  protected int xoffset;
  protected int yoffset;
  protected Color textcolor;
  protected boolean horizcenter;
  protected boolean vertcenter;

  protected Font font;
  protected FontMetrics fontmetrics;
  protected boolean underline;
  protected int width;
  protected int[] widtha;
  protected int height;
  protected int ascent;
  protected int descent;
  protected int txcount;
  /**
   * Animation step from 0 (characters at their start points) to steps (text fully assembled).
   */
  protected int Index;
  /**
   * Frame currently shown, wrapping from txcount-1 back to 0.
   */
  protected int strIndex;

  /**
   * Start point of each character, indexed like the frame's characters and sized to the longest
   * frame so that any frame fits.
   */
  protected int[] xval;
  protected int[] yval;
  /**
   * True while Index climbs toward steps, false while it falls back to 0.
   */
  protected boolean coalescing = true;
  protected int steps = 20;
  protected int biggest;
  protected int biggest_index;
  /**
   * Set when a dispersal reaches Index 0, so that run pauses longer and then moves to the next
   * frame.
   */
  protected boolean changestring;
  AudioClip sound;
  int sndfunc;
  int fntsize;
  int regvalue;
  int txtfunc;
  Color bgColor;
  Color txColor;
  String tfont="Courier";
  String tfstyle="ITALIC";
  String tfsize="12";

  String Hyperlink;
  Image background;

  public boolean mouseEnter(Event event, int x, int y)
  {
    if(Hyperlink == null)showStatus("ReVoL Aurora Applet");
    if(Hyperlink != null)showStatus("ReVoL Aurora Applet - Shortcut to "+Hyperlink);
    return true;
  }

  public void calc_new_random()
  {
    int i;
    for(i=0;i<txa[biggest_index].length();i++)
    {
      // Math.random()*1000 lies in [0,1000), so the modulo keeps it inside the applet; for
      // example, width 300 and random 0.5 give 500 % 300 = 200.
      xval[i] = (int)(Math.random()*1000.0 % size().width);
      yval[i] = (int)(Math.random()*1000.0 % size().height);
    }
  }

  /**
   * Lengths come from txa[frame] but characters and offsets from strIndex, so callers pass frame
   * equal to strIndex.
   */
  public void calc_positions(int frame)
  {
    int k;
    boolean fromRight;
    k = 0;
    fromRight = true;
    while(k < txa[frame].length())
    {
      // Spaces get no start point because paint never draws them.
      if(!Character.isSpace(separateda[strIndex][k]))
      {
        // alternate characters start off the right and left edges
        if(fromRight)xval[k] = xlocationa[strIndex][k]+size().width;
        else xval[k] = xlocationa[strIndex][k] - widtha[frame];
        // Before the first paint this is the YOffset parameter (default -1); after that it is the
        // baseline that paint computes.
        yval[k] = yoffset;
        fromRight = !fromRight;
      }
      k++;
    }
  }

  public void stop()
  {
    if(StringThread != null) StringThread.stop();
    StringThread = null;
    if(sound != null) sound.stop();
  }


  public boolean mouseExit(Event event, int x, int y)
  {
    showStatus("");
    return true;
  }

  /**
   * Moves integer start toward target by step of count equal steps, and reaches target exactly
   * when step equals count. For example, start 100, target 40, step 5 of 20 gives 100 - 60*5/20 = 85.
   */
  public int calcval(int start, int target, int step, int count)
  {
    // Equal endpoints return at once; step 0 also returns start, so Index 0 draws each character
    // at its start point.
    if(start==target) return start;
    else if(start > target) start = start - ((start-target) * step / count);
    else start = start + ((target-start) * step / count);
    return start;
  }


  public void paint(Graphics g)
  {
    // The host may repaint while init runs; yval is the last array init makes.
    if(yval == null) return;
    int k;
    // The off-screen buffer is rebuilt whenever the applet size changes, so the copy in the last
    // step always covers the whole area.
    if((applet_width != size().width) ||
      (applet_height != size().height))
    {
      applet_width = size().width;
      applet_height = size().height;
      offScreen = createImage(applet_width, applet_height);
      offGC = offScreen.getGraphics();
      offGC.setFont(font);
    }
    xoffset = size().width / 2 -
      total_width / 2;
    // Baseline a third of the ascent below the vertical middle, which roughly centres the glyphs.
    yoffset = size().height / 2 +
      ascent / 3;
    offGC.setColor(getBackground());
    offGC.fillRect(0, 0, applet_width, applet_height);
    // Centres the current frame; width 400 and frame width 120 give 200 - 60 = 140.
    xoffset = size().width / 2 -
        total_widtha[strIndex] / 2;

    if(background != null)offGC.drawImage(background,0,0,this);
    else{
      offGC.setColor(bgColor);
      offGC.fillRect(0,0,size().width,size().height);
    }

    for(k=0;k<txa[strIndex].length();k++)
    {
      // Spaces are skipped but keep their width, because each later character's offset already
      // includes it.
      if(!Character.isSpace(separateda[strIndex][k]))
      {
        offGC.setColor(getForeground());
        // Each coordinate moves linearly from the start point to the final place; with start x
        // 500, target 140, Index 10 of 20, calcval gives 500 - 360*10/20 = 320.
        offGC.drawChars(separateda[strIndex], k, 1,
          calcval(xval[k], xoffset +
          xlocationa[strIndex][k], Index, steps),
          calcval(yval[k], yoffset , Index,steps));
      }
    }
    g.drawImage(offScreen, 0, 0, this);
    // The status bar shows this notice unless the parser parameter parsed to the one accepted
    // value.
    if (regvalue!=170105)showStatus("******** WARNING :This page contains UNREGISTERED ReVoL Aurora Software ************");
  }

  public int GetParmToInt(String name, int fallback)
  {
    String value = getParameter(name);
    // A present but non-numeric value makes parseInt throw NumberFormatException.
    if(value == null) return fallback;
    else return Integer.parseInt(value);
  }

  public boolean mouseUp(Event event, int x, int y)
  {
    return true;
  }

  public String GetParmToString(String name, String fallback)
  {
    String value = getParameter(name);
    if(value == null) return fallback;
    else return value;
  }



  public void update(Graphics g)
  {
    paint(g);
  }

  public boolean GetParmToBoolean(String name, boolean fallback)
  {
    String value = getParameter(name);
    // Only "true", in any case, gives true; any other present value gives false even when the
    // fallback is true.
    if(value == null) return fallback;
    else return value.equalsIgnoreCase("true");
  }

  public void start()
  {
    // Each start restarts the fly-in from the start points.
    Index = 0;
    // A second start while the thread lives creates no second thread and does not restart the
    // sound.
    if(StringThread == null)
    {
      StringThread = new Thread(this);
      StringThread.start();
      if(sound !=null){
      // sndtype 1 loops the clip, 0 plays it once, and other values leave it silent.
      if(sndfunc ==1)sound.loop();
      if(sndfunc ==0)sound.play();
      }
    }
  }

  public String getAppletInfo()
  {
    return "Name: RevFuse\r\n" +
    "Application: ReVoL Aurora\r\n" +
    "Author: Sam Rowe\r\n" +
    "Created with Microsoft Visual J++ Version 1.0";
  }

  public boolean mouseDown(Event event, int x, int y)
  {
    URL url;
    if(Hyperlink != null)
    {
      url=null;
      // A bad URL is swallowed, leaving url null, so nothing opens but the sound still stops.
      try{url = new URL(this.getCodeBase(),Hyperlink);}
      catch(Exception e){}
      if(url != null)getAppletContext().showDocument(url,"body");
      if(sound != null) sound.stop();
    }
    return true;
  }

  public void run()
  {
    thread_running = true;
    endofstring = false;
    strIndex = 0;
    // Only the thread made in start runs the loop, and the loop ends once stop sets StringThread
    // to null.
    if(Thread.currentThread() == StringThread)
      while(StringThread != null)
      {
        if(coalescing)
        {
          Index++;
          // Index is clamped back to steps so that paint keeps the text assembled while it stays
          // shown.
          if(Index > steps)
          {
            endofstring = true;
            Index=steps;
            // New start points are chosen before the text flies out, so trans 1 scatters it to
            // fresh random spots and trans 0 collapses it to the centre; trans 2 keeps the edge
            // points.
            if(txtfunc==1){
            calc_new_random();
            }else if(txtfunc==0)calc_new_position();
            coalescing = false;
            changestring = false;
          }
        }
        else
        {
          Index--;
          if(Index<0)
          {
          Index = 0;
          coalescing = true;
          changestring = true;
          }
        }
        repaint();
        // The assembled text stays for rundelay ms (default 3000); each ordinary step waits
        // chardelay ms (default 20), so with 20 steps one fly-in takes about 400 ms.
        if(endofstring)
        {
          thread_running = false;
          endofstring = false;
          try{Thread.sleep(rundelay);}
          catch(InterruptedException e){}
        }
        else
        {
          if(changestring)
          {
            try{Thread.sleep(chardelay*2);}
            catch(InterruptedException e){}
          }
          else
          {
            try{Thread.sleep(chardelay);}
            catch(InterruptedException e){}
          }
        }

        // With txcount 3, strIndex runs 0, 1, 2, 0; for trans 2 the edge start points are rebuilt
        // for the new frame before it flies in.
        if(changestring)
        {
          changestring = false;
          if(strIndex + 1 >= txcount) strIndex = 0;
          else strIndex++;
          if(txtfunc==2)calc_positions(strIndex);
        }
      }
  }

  public void init()
  {String value;
    value=getParameter("parser");
    // Missing parser leaves regvalue 0, which fails the check in paint.
    if(value != null)regvalue=Integer.parseInt(value);
    else regvalue=0;
    Hyperlink=getParameter("url");
    tfont=getParameter("font");
    tfstyle=GetParmToString("style", tfstyle);
    tfsize=getParameter("size");
    // size must be present and numeric, because parseInt rejects null and non-digits.
    fntsize=Integer.parseInt(tfsize);

    int cstyle=Font.PLAIN;
    // Any other style gives plain.
    if(tfstyle.equalsIgnoreCase("BOLD"))cstyle=Font.BOLD;
    if(tfstyle.equalsIgnoreCase("ITALIC"))cstyle=Font.ITALIC;
    font = new Font(tfont,cstyle,fntsize);
    setFont(font);

    // Load the background image
    String imageurl = getParameter("background");
    if (imageurl != null) {
      background = getImage(this.getCodeBase(),imageurl);
    }

    // Load the sound file name and parameter
    String soundurl = getParameter("sound");
    String sndtype = getParameter("sndtype");
    String txfunc=getParameter("trans");
    // trans must be present and numeric; 0 gathers from the centre, 1 from random points, 2 from
    // alternating edges.
    txtfunc=Integer.parseInt(txfunc);
    if(soundurl != null){
      sound = getAudioClip(this.getCodeBase(), soundurl);
      // When sound is given, sndtype must also be given as a number.
      sndfunc=Integer.parseInt(sndtype);
    }else sound=null;


    // get back bgound color
    String sRed=getParameter("bRed");
    String sGreen=getParameter("bGreen");
    String sBlue=getParameter("bBlue");
    int iRed=0;
    int iGreen=0;
    int iBlue=0;
    if(sRed!=null)iRed=Integer.parseInt(sRed);
    if(sGreen!=null)iGreen=Integer.parseInt(sGreen);
    if(sBlue!=null)iBlue=Integer.parseInt(sBlue);
    // Each component must lie in 0..255 or the Color constructor throws IllegalArgumentException.
    bgColor = new Color(iRed, iGreen, iBlue);
    setBackground(bgColor);
    // get backtext color
    String stRed=getParameter("tRed");
    String stGreen=getParameter("tGreen");
    String stBlue=getParameter("tBlue");

    int itRed=0;
    int itGreen=0;
    int itBlue=0;
    if(stRed!=null)itRed=Integer.parseInt(stRed);
    if(stGreen!=null)itGreen=Integer.parseInt(stGreen);
    if(stBlue!=null)itBlue=Integer.parseInt(stBlue);
    txColor = new Color(itRed, itGreen, itBlue);
    setForeground(txColor);
    // frames must be at least 1, because the arrays built below and xval need txa[biggest_index].
    txcount = GetParmToInt("frames", 0);
    tx = GetParmToString("Text", "");
    xoffset = GetParmToInt("XOffset", 0);
    yoffset = GetParmToInt("YOffset", -1);
    horizcenter = GetParmToBoolean("HorizCenter", false);
    vertcenter = GetParmToBoolean("VertCenter", false);
    if(txcount > 0)txa = new String[txcount];
    for(int i = 0; i < txcount; i++)
    txa[i] = GetParmToString("Text"+(i+1),"");
    chardelay = GetParmToInt("speed",20);
    rundelay = GetParmToInt("delay",3000);
    setFont(font);
    fontmetrics = getFontMetrics(font);
    width = fontmetrics.stringWidth(tx);
    height = fontmetrics.getHeight();
    ascent = fontmetrics.getMaxAscent();
    descent = fontmetrics.getDescent();
    if(txcount > 0) widtha = new int[txcount];
    for(int i = 0; i < txcount; i++)
    widtha[i] = fontmetrics.stringWidth(txa[i]);
    separated = new char[tx.length()];
    xlocation = new int[tx.length()];
    xwidth = new int[tx.length()];
    if(txcount > 0)
    {
      separateda = new char[txcount][];
      xlocationa = new int[txcount][];
      xwidtha = new int[txcount][];
    }
    for(int i = 0; i < txcount; i++)
    {
      separateda[i] = new char[txa[i].length()];
      xlocationa[i] = new int[txa[i].length()];
      xwidtha[i] = new int[txa[i].length()];
      txa[i].getChars(0, txa[i].length(), separateda[i], 0);
    }
    tx.getChars(0, tx.length(), separated, 0);
    if(txcount > 0)
    total_widtha = new int[txcount];
    for(int i = 0; i < txcount; i++)
    total_widtha[i]=0;
    // Cumulative offsets: widths 7, 7 and 9 give offsets 0, 7 and 14 and a frame width of 23.
    for(int i = 0; i < txcount; i++)
    {
      for(int k=0;k<txa[i].length();k++)
      {
        xwidtha[i][k] = fontmetrics.charWidth(separateda[i][k]);
        total_widtha[i] += xwidtha[i][k];
        if(k + 1 < txa[i].length())
          xlocationa[i][k+1] = total_widtha[i];
      }
    }
    total_width = 0;
    for(int i = 0; i < tx.length(); i++)
    {
      xwidth[i] = fontmetrics.charWidth(separated[i]);
      total_width += xwidth[i];
      if(i + 1 < tx.length())
      xlocation[i + 1] = total_width;
    }
    // paint also rebuilds this buffer when the size differs from applet_width and applet_height,
    // which are still 0 on the first paint.
    offScreen = createImage(size().width, size().height);
    offGC = offScreen.getGraphics();
    offGC.setFont(font);
    biggest = 0;
    for(int i = 0; i < txcount; i++)
    {
      // The strict comparison keeps the first frame when several share the greatest length.
      if(biggest < txa[i].length())
      {
        biggest = txa[i].length();
        biggest_index = i;
      }
    }
    xval = new int[txa[biggest_index].length()];
    yval = new int[txa[biggest_index].length()];
    // Start points must exist before the first paint, which draws from xval and yval at Index 0.
    if(txtfunc==1){
      calc_new_random();
    }else if(txtfunc ==0) calc_new_position();
    else if(txtfunc ==2) {
      calc_positions(0);
    }
  }

  public void calc_new_position()
  {
    int i, xlen, ylen;
    Dimension d = size();
    // Every character starts at the same centre point, on the same baseline that paint uses for
    // the assembled text.
    for(i=0;i<txa[biggest_index].length();i++)
    {
        xlen = d.width / 2;
        ylen = d.height / 2 + ascent / 3;
        xval[i] = xlen;
        yval[i] = ylen;
    }
  }
}
