/*
 * Jiggles an image up and down. Each step while the shared enabled flag is on moves the offset
 * through -1 and 1. draw paints the target image shifted by that offset, plus a filled rectangle
 * while visible is set. setTarget must run before draw.
 */
package battle;

public final class ShakeEffect
{
  private int offsetX;
  private int offsetY;
  private int[] shakeTable = { -1, 1 };
  private int shakeIndex;
  private int shakeOffset;
  
  public ShakeEffect() {}
  
  public final void reset(int x, int y)
  {
    offsetX = (offsetY = 0);
  }
  
  KGame.Image target;
  public static boolean enabled;
  
  public final void setTarget(KGame.Image c)
  {
    target = c;
  }
  
  public final void step()
  {
    if (enabled)
    {
      shakeOffset = shakeTable[shakeIndex];
      // With two entries the index wraps every second step, giving -1, 1, -1 and so on.
      if (++shakeIndex > shakeTable.length - 1) { shakeIndex = 0;
      }
    }
    else
    {
      // When enabled is off, the image rests at offset 0 and the next shake starts again at -1.
      shakeOffset = (shakeIndex = 0);
    }
  }
  
  public static boolean visible;
  
  public final void draw(KGame.Canvas canvas)
  {
    canvas.resetClip();
    canvas.drawImage(target, offsetX, offsetY + shakeOffset, 20);
    if (visible)
    {
      canvas.setColor(-65536);
      canvas.fillRect(0, 0, 239, 248 + shakeOffset);
    }
  }
}
