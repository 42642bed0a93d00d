/*
 * Background job that rebuilds a FileBrowser's list for its current depth. Depth 0 lists the file
 * system roots. Deeper levels open the path stored for that depth and add a "../" entry first,
 * then every subdirectory, then the files whose extension matches one of the browser's extensions,
 * ignoring case. The browser is marked not ready during the rebuild and ready afterwards. The
 * selection saved for the depth is then restored and the list height recalculated.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

final class FileListLoader
  implements Runnable
{
  /**
   * The browser whose list, paths, selections, extensions and connection this job reads and writes
   * through FileBrowser's static accessors.
   */
  private final FileBrowser owner;

  FileListLoader(FileBrowser fileBrowser)
  {
    this.owner = fileBrowser;
  }

  public final void run() {
    // The soft key labels are set from resource texts 26 and 40 before listing starts.
    FileBrowser.accessMenu(this.owner).setLeftLabel(Main.Resources.texts[26]);
    FileBrowser.accessMenu(this.owner).setRightLabel(Main.Resources.texts[40]);

    new StringBuffer().append("Thread: extArr.length ").append(FileBrowser.accessExtensions(this.owner) == null ? "null" : new StringBuffer().append("").append(FileBrowser.accessExtensions(this.owner).length).toString()).toString();

    new StringBuffer().append("deep: ").append(FileBrowser.accessCurrentIndex(this.owner)).toString();
    this.owner.setReady(false); // not getInstance(): the first loader runs while the constructor has not yet set it

    // Clearing first keeps entries from the previous depth out of the new list.
    FileBrowser.accessList(this.owner).clear();
    if (FileBrowser.accessCurrentIndex(this.owner) == 0)
    {
      // top level: list the file system roots
      int idx = 0;
      Enumeration e = FileSystemRegistry.listRoots();
      while (e.hasMoreElements()) {
        // Roots are numbered from 0, are all marked as directories and carry the path stored for
        // depth 0.
        FileEntry e1 = new FileEntry(idx++, (String)e.nextElement(), true, 
          FileBrowser.accessPaths(this.owner).elementAt(FileBrowser.accessCurrentIndex(this.owner)).toString());

        FileBrowser.accessList(this.owner).add(e1);
      }
    } else {
      try {
        int idx = 0;

        // Number 0 belongs to the "../" entry, so real entries count from 1. idx is reused later
        // as the extension loop counter.
        int idx1 = 1;

        // Each child is opened at this path with its name appended directly, so the stored path is
        // expected to end with a separator.
        String path = FileBrowser.accessPaths(this.owner).elementAt(FileBrowser.accessCurrentIndex(this.owner)).toString();

        FileBrowser.storeConnection(this.owner, (FileConnection)

          Connector.open(path));

        Enumeration e = FileBrowser.accessConnection(this.owner).list();

        FileEntry e1 = new FileEntry(idx, "../", true, path);

        FileBrowser.accessList(this.owner).add(e1);

        for (; e.hasMoreElements(); ) {
          String fileName = (String)e.nextElement();
          // Each child gets its own connection only to test isDirectory; that connection is closed
          // on both branches.
          FileConnection con = (FileConnection)
            Connector.open(new StringBuffer().append(path).append(fileName).toString());

          FileEntry e2;
          if (con.isDirectory()) {
            con.close();
            e2 = new FileEntry(idx1++, fileName, true, path);

            FileBrowser.accessList(this.owner).add(e2); continue;
          }

          con.close();
          // only files whose extension is in the accepted list are shown
          String ext = fileName.substring(fileName.lastIndexOf('.') + 1);

          // A name without a dot is compared whole, so "README" is checked as "readme". The first
          // matching extension adds the file once and ends the search.
          for (idx = 0; idx < FileBrowser.accessExtensions(this.owner).length; idx++) {
            if (FileBrowser.accessExtensions(this.owner)[idx].toLowerCase().equals(ext.toLowerCase())) {
              e2 = new FileEntry(idx1++, fileName, false, path);
              FileBrowser.accessList(this.owner).add(e2);
              break;
            }
          }
        }
        FileBrowser.accessConnection(this.owner).close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        try {
          if (FileBrowser.accessConnection(this.owner) != null) FileBrowser.accessConnection(this.owner).close();
        } catch (IOException e3) {
        }
        // Entries added before the failure stay in the list; only the exception text is shown.
        Main.GameCanvas.getInstance().dialogs.show(e.toString());
      }
    }

    // Ready is set after a failure too, so the browser leaves its loading state either way.
    this.owner.setReady(true);

    if (FileBrowser.accessList(this.owner).count() > 0) {
      // Selections holds one Integer per depth. The value for the current depth is applied only
      // when the list has entries.
      FileBrowser.accessList(this.owner).setSelected(((Integer)FileBrowser.accessSelections(this.owner).elementAt(FileBrowser.accessCurrentIndex(this.owner))).intValue());
    }

    FileBrowser.accessList(this.owner).recalcHeight();
  }
}
