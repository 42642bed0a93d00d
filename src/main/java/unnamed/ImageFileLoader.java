/*
 * Background job that reads one image file from a file URL into the browser's byte buffer, decodes
 * it into the preview slot and switches the browser to mode 2. A missing file, or one over 614400
 * bytes, is rejected with a message built from resource texts. Any failure closes whatever is open
 * and shows the message in a dialog, leaving the mode unchanged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

final class ImageFileLoader
  implements Runnable
{
  private final String path;
  private final FileBrowser owner;

  ImageFileLoader(FileBrowser fileBrowser, String path)
  {
    this.owner = fileBrowser; this.path = path;
  }

  public final void run()
  {
    FileConnection con = null;
    DataInputStream fis = null;
    try
    {
      con = (FileConnection)Connector.open(this.path);

      if (!con.exists()) throw new IOException(Main.Resources.texts[213]);

      // files above 600 KB are refused
      if (con.fileSize() > 614400L) {
        // The message gives the real size in KB next to the 600 limit; 700000 bytes, for example,
        // reads as 683.
        throw new IOException(new StringBuffer().append(Main.Resources.texts[222]).append(con.fileSize() / 1024L).append(" ").append(Main.Resources.texts[224]).append(Main.Resources.texts[223]).append(" ").append(600).append(" ").append(Main.Resources.texts[224]).toString());
      }

      fis = con.openDataInputStream();

      // The size limit keeps fileSize well inside int range. readFully either fills the whole
      // buffer or throws.
      FileBrowser.storeBuffer(this.owner, new byte[(int)con.fileSize()]);
      fis.readFully(FileBrowser.accessBuffer(this.owner), 0, FileBrowser.accessBuffer(this.owner).length);
      fis.close();
      con.close();

      ImageSlot preview = FileBrowser.accessPreview(this.owner);
      Image image = Image.createImage(FileBrowser.accessBuffer(this.owner), 0, FileBrowser.accessBuffer(this.owner).length);
      preview.image = image;
      // A fresh scroller and zero offsets reset the preview's scroll state for the new image.
      preview.animation = new SmoothScroller();
      preview.scrollX = 0;
      preview.scrollY = 0;

      this.owner.setMode(2);
    }
    catch (Exception e)
    {
      try {
        if (fis != null) fis.close();
        if (con != null) con.close();
      } catch (IOException e1) {
      }
      Main.GameCanvas.getInstance().dialogs.show(e.getMessage());
    }
  }
}
