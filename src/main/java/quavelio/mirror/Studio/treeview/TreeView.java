/*
 * Holds the top-level folder rows of a tree and the selection shared by all their descendants.
 * setItems stores parallel arrays of names and paths, selects the first path and rebuilds one root
 * TreeNode per entry. Selection has two parts: selectedPath, which nodes read to decide what to
 * reopen as their rows load, and selectedNode, whose name carries the highlight. The listener is
 * told about selections and about file changes.
 */
package quavelio.mirror.Studio.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

import quavelio.mirror.Studio.R;

public class TreeView extends LinearLayout
{
	private Context context;
	private String[] paths;
	private String[] names;
	private ArrayList<String> whiteList = null;
	private TreeViewListener treeListener;
	private TreeNode selectedNode = null;
	private String selectedPath = "";
	/**
	 * Roots list their children only when opened; nothing in this class changes this.
	 */
	private boolean shouldListOnlyOnOpen = true;
	private TreeNode[] nodes;
	
	public TreeView (Context context)
	{
		super(context);
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
	}
	
	public TreeView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
	}
	
	public void clearSelection ()
	{
		if (selectedNode != null)
			selectedNode.getNameView().setBackgroundDrawable(null);
		
		selectedNode = null;
	}
	
	/**
	 * Discards all rows and makes new roots from paths and names, which setItems must have set and
	 * which must be the same length. The runnable runs synchronously at the end, not after the
	 * listings return.
	 */
	public void rebuildNodes (final Runnable runnable)
	{
		removeAllViews();
		
		nodes = new TreeNode[paths.length];
		
		for (int x = 0; x < paths.length; x++)
		{
			nodes[x] = new TreeNode(context);
			nodes[x].setShouldListOnlyOnOpen(getShouldListOnlyOnOpen());
			nodes[x].setTreeView(this);
			// The name and white list are set before setPath, because setPath builds the row and
			// lists the folder.
			nodes[x].setName(names[x]);
			nodes[x].setWhiteList(whiteList);
			nodes[x].setPath(paths[x]);
			nodes[x].setParentNode(null);
			addView(nodes[x]);
		}
		
		if (runnable != null)
			runnable.run();
	}
	
	/**
	 * Adds a trailing "/" to the path, then checks each root. A path under a root selects that
	 * root and, once its rows load, opens the rest: root "/sd" with "/sd/a/b" gives rootPath
	 * "/sd/" and remainder "a/b/". Before any items are set, this does nothing.
	 */
	public void expandToPath (String path)
	{
		if (nodes == null)
			return;
		
		if (!path.endsWith("/"))
			path += "/";
		
		for (int x = 0; x < nodes.length; x++)
		{
			String rootPath = nodes[x].getPath().endsWith("/") ? nodes[x].getPath() : nodes[x].getPath() + "/";
			
			if (path.equals(nodes[x].getPath()))
			{
				nodes[x].select(null);
				nodes[x].setExpanded(true);
			}
			
			else if (path.startsWith(rootPath))
			{
				final TreeNode node = nodes[x];
				final String remainder = path.substring(rootPath.length());
				
				nodes[x].select(new Runnable ()
				{
					public void run ()
					{
						node.expandToPath(remainder);
					}
				});
				
				nodes[x].applyExpanded(true, null);
			}
		}
	}
	
	/**
	 * Moves the highlight: the old row loses its background and the new one gets the selected
	 * background; null only clears.
	 */
	public void setSelectedNode (TreeNode selectedNode)
	{
		if (this.selectedNode != null)
			this.selectedNode.getNameView().setBackgroundDrawable(null);
		
		this.selectedNode = selectedNode;
		
		if (this.selectedNode != null)
			this.selectedNode.getNameView().setBackgroundResource(R.drawable.tree_selected_node_bg);
	}
	
	public void notifyNodeSelected (TreeNode node, ArrayList<String> whiteList)
	{
		setSelectedNode(node);
		
		if (getTreeListener() != null)
			getTreeListener().onNodeSelected(node.getPath(), whiteList);
	}
	
	public void setItems (String[] names, String[] paths, Runnable runnable)
	{
		setItems(names, paths, null, runnable);
	}
	
	public void setItems (String[] names, String[] paths, ArrayList<String> whiteList, Runnable runnable)
	{
		this.whiteList = whiteList;
		
		this.paths = paths;
		this.names = names;
		
		// Each new item set starts with the first path selected, so paths must not be empty.
		selectedPath = paths[0];
		
		rebuildNodes(runnable);
	}
	
	/**
	 * Only forwards to the listener; selectedNode and selectedPath are not changed.
	 */
	public void notifySelectionCleared ()
	{
		if (getTreeListener() != null)
			getTreeListener().onSelectionCleared();
	}
	
	public TreeNode getSelectedNode ()
	{
		return selectedNode;
	}
	
	public String getSelectedPath ()
	{
		return selectedPath;
	}
	
	public boolean getShouldListOnlyOnOpen ()
	{
		return shouldListOnlyOnOpen;
	}
	
	public TreeViewListener getTreeListener ()
	{
		return treeListener;
	}
	
	/**
	 * null also removes the highlight. Any other value leaves selectedNode as it is.
	 */
	public void setSelectedPath (String selectedPath)
	{
		this.selectedPath = selectedPath;
		
		if (selectedPath == null)
			clearSelection();
	}
	
	public void setTreeListener (TreeViewListener treeListener)
	{
		this.treeListener = treeListener;
	}
}
