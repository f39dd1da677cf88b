/*
 * Receives a TreeView's node selections, with their white list, and selection-cleared notices.
 */
package quavelio.mirror.Studio.treeview;

import java.util.ArrayList;

public interface TreeViewListener
{
	public void onNodeSelected (String path, ArrayList<String> whiteList);
	public void onSelectionCleared ();
}
