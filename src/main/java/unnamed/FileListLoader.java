package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

final class FileListLoader
  implements Runnable
{
  private final FileBrowser owner;

  FileListLoader(FileBrowser fileBrowser)
  {
    this.owner = fileBrowser;
  }

  public final void run() {
    FileBrowser.menuOf(this.owner).setLeftLabel(Main.Resources.texts[26]);
    FileBrowser.menuOf(this.owner).setRightLabel(Main.Resources.texts[40]);

    new StringBuffer().append("Thread: extArr.length ").append(FileBrowser.extensionsOf(this.owner) == null ? "null" : new StringBuffer().append("").append(FileBrowser.extensionsOf(this.owner).length).toString()).toString();

    new StringBuffer().append("deep: ").append(FileBrowser.depthOf(this.owner)).toString();
    FileBrowser.getInstance().setReady(false);

    FileBrowser.fileListOf(this.owner).clear();
    if (FileBrowser.depthOf(this.owner) == 0)
    {
      // top level: list the file system roots
      int idx = 0;
      Enumeration e = FileSystemRegistry.listRoots();
      while (e.hasMoreElements()) {
        FileEntry e1 = new FileEntry(idx++, (String)e.nextElement(), true, 
          FileBrowser.pathsOf(this.owner).elementAt(FileBrowser.depthOf(this.owner)).toString());

        FileBrowser.fileListOf(this.owner).add(e1);
      }
    } else {
      try {
        int idx = 0;

        int idx1 = 1;

        String path = FileBrowser.pathsOf(this.owner).elementAt(FileBrowser.depthOf(this.owner)).toString();

        FileBrowser.setConnection(this.owner, (FileConnection)

          Connector.open(path));

        Enumeration e = FileBrowser.connectionOf(this.owner).list();

        FileEntry e1 = new FileEntry(idx, "../", true, path);

        FileBrowser.fileListOf(this.owner).add(e1);

        for (; e.hasMoreElements(); ) {
          String fileName = (String)e.nextElement();
          FileConnection con = (FileConnection)
            Connector.open(new StringBuffer().append(path).append(fileName).toString());

          FileEntry e2;
          if (con.isDirectory()) {
            e2 = new FileEntry(idx1++, fileName, true, path);

            FileBrowser.fileListOf(this.owner).add(e2); continue;
          }

          // only files whose extension is in the accepted list are shown
          String ext = fileName.substring(fileName.lastIndexOf('.') + 1);

          for (idx = 0; idx < FileBrowser.extensionsOf(this.owner).length; idx++) {
            if (FileBrowser.extensionsOf(this.owner)[idx].toLowerCase().equals(ext.toLowerCase())) {
              e2 = new FileEntry(idx1++, fileName, false, path);
              FileBrowser.fileListOf(this.owner).add(e2);
              break;
            }
          }
        }
        FileBrowser.connectionOf(this.owner).close();
      }
      catch (IOException e)
      {
        IOException ioe = e;
        e.printStackTrace();
      }
    }

    FileBrowser.getInstance().setReady(true);

    if (FileBrowser.fileListOf(this.owner).count() > 0) {
      FileBrowser.fileListOf(this.owner).setSelected(((Integer)FileBrowser.selectionsOf(this.owner).elementAt(FileBrowser.depthOf(this.owner))).intValue());
    }

    FileBrowser.fileListOf(this.owner).recalcHeight();
  }
}
