/*
 * A folder row in a directory tree: an arrow and a name on one line, with an indented container of
 * child rows below that is hidden while collapsed. Setting the path builds the row, lists the
 * folder through FileLister to decide whether the arrow shows, and registers with FileWatcher so
 * that a change rebuilds the row. A list-on-open node fetches its entries when it expands, posts
 * the new child rows to the container, then runs an optional callback. expandToPath chains these
 * callbacks to open a path one segment at a time. Selection state is kept in the owning TreeView,
 * which every node reads and updates.
 */
package quavelio.mirror.Studio.treeview;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import quavelio.mirror.Studio.R;
import quavelio.mirror.Studio.files.FileEntry;
import quavelio.mirror.Studio.files.FileEventListener;
import quavelio.mirror.Studio.files.FileLister;
import quavelio.mirror.Studio.files.FileWatcher;

public class TreeNode extends LinearLayout implements FileEventListener
{
	private Context context;
	private ImageView arrowView;
	private LinearLayout childContainer;
	private TextView nameView;
	private boolean expanded = false;
	private String name = "";
	/**
	 * Lowercase names allowed as child rows; null admits every entry. Children are matched by
	 * lowercasing their names, so entries here must be lowercase to match.
	 */
	private ArrayList<String> whiteList = null;
	private TreeNode parentNode = null;
	private String path = "";
	/**
	 * When true, children are fetched only as the node opens. When false, populateChildren runs
	 * only when an already built row is rebuilt.
	 */
	private boolean shouldListOnlyOnOpen = false;
	private TreeView treeView = null;
	/**
	 * Holds this node so the anonymous listeners can pass it on; inside them, plain this is the
	 * listener.
	 */
	private TreeNode selfRef = null;
	
	public TreeNode (Context context)
	{
		super(context);
		
		this.context = context;
		
		setOrientation(LinearLayout.VERTICAL);
		
		selfRef = this;
	}
	
	/**
	 * Re-lists and replaces the child rows, but only once the row and child container are built.
	 * View changes are posted to the container. Results for a path other than the current one are
	 * dropped, and runnable then never runs.
	 */
	private void populateChildren (final Runnable runnable)
	{	
		if (childContainer != null)
		{
			FileLister.listDirectory(getContext(), path, 2, whiteList, new FileLister.FileListCallback ()
			{
				public void onListed (String path, final ArrayList<FileEntry> list)
				{
					if (path.equals(getPath()))
					{
						childContainer.post(new Runnable ()
						{
							public void run ()
							{
								// A list-on-open node that was collapsed again before the result
								// arrived keeps its old rows, but the arrow and the runnable below
								// are still updated.
								if (!getShouldListOnlyOnOpen() || isExpanded())
								{
									childContainer.removeAllViews();
									
									for (int x = 0; x < list.size(); x++)
									{
										// Second filter on the returned entries: an entry whose
										// lowercased name is not in the white list gets no row.
										if (whiteList == null || whiteList.contains(list.get(x).getName().toLowerCase()))
											addChild(list.get(x));
									}
									
									// The image follows the container's actual visibility rather
									// than the expanded flag.
									arrowView.setImageResource((childContainer.getVisibility() == LinearLayout.VISIBLE ? R.drawable.arrow_open : R.drawable.arrow_closed));
								}
								
								// An empty folder hides the arrow with INVISIBLE rather than GONE,
								// so the arrow's space is kept and the name keeps the same indent
								// as rows that show one.
								arrowView.setVisibility((list.size() == 0 ? LinearLayout.INVISIBLE : LinearLayout.VISIBLE));
								
								if (runnable != null)
									runnable.run();
							}
						});
					}
				}
			});
		}
	}
	
	/**
	 * Lists the folder only to show or hide the arrow and leaves child rows untouched; used when
	 * the row is first built.
	 */
	private void updateArrowVisibility ()
	{
		FileLister.listDirectory(getContext(), path, 2, whiteList, new FileLister.FileListCallback ()
		{
			public void onListed (String path, final ArrayList<FileEntry> entries)
			{
				if (path.equals(getPath()))
				{
					arrowView.post(new Runnable ()
					{
						public void run ()
						{
							arrowView.setVisibility((entries.size() == 0 ? LinearLayout.INVISIBLE : LinearLayout.VISIBLE));
						}
					});
				}
			}
		});
	}
	
	private void buildView ()
	{
		// The first call builds the row. Later calls, from setPath or a FileWatcher event, only
		// re-list the children.
		if (nameView == null || childContainer == null)
		{
			removeAllViews();
			
			LinearLayout topLayout = new LinearLayout(context);
			topLayout.setOrientation(LinearLayout.HORIZONTAL);
			arrowView = new ImageView(context);
			// Stays hidden until updateArrowVisibility finds the folder has entries.
			arrowView.setVisibility(INVISIBLE);
			arrowView.setOnClickListener(new OnClickListener ()
			{
				public void onClick (View view)
				{
					setExpanded(!isExpanded());
				}
			});
			topLayout.addView(arrowView);
			nameView = new TextView(context);
			nameView.setSingleLine();
			nameView.setTextColor(Color.BLACK);
			nameView.setTextSize(getResources().getDimension(R.dimen.tree_text_size));
			nameView.setPadding(5, 0, 0, 0);
			nameView.setGravity(Gravity.CENTER_VERTICAL);
			nameView.setTag(this);
			nameView.setOnClickListener(new OnClickListener ()
			{
				public void onClick (View view)
				{
					// A click on the row whose path is already selected highlights it, toggles
					// expansion and notifies the listener again. A click on any other row goes
					// through select, which opens the row if collapsed and makes its path the
					// selected one.
					if (getTreeView().getSelectedPath() != null && getTreeView().getSelectedPath().equals(getPath()))
					{
						getTreeView().setSelectedNode(selfRef);
						setExpanded(!isExpanded());
						
						if (getTreeView() != null && getTreeView().getTreeListener() != null)
							getTreeView().notifyNodeSelected(selfRef, whiteList);
					}
					
					else
						select(null);
				}
			});
			topLayout.addView(nameView);
			addView(topLayout);
			
			childContainer = new LinearLayout(context);
			childContainer.setOrientation(LinearLayout.VERTICAL);
			childContainer.setPadding(30, 0, 0, 0);
			childContainer.setVisibility(GONE);
			setExpanded(expanded);
			updateArrowVisibility();
			addView(childContainer);
		}
		
		else
			populateChildren(null);
		
		// Name and path must both be set before this point, because every build shows the current
		// name.
		nameView.setText(name);
		nameView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.folder), null, null, null);
		arrowView.setImageResource((expanded ? R.drawable.arrow_open : R.drawable.arrow_closed));
		
		// Runs on each build, first or repeated; a change event for this path comes back through
		// onChanged.
		FileWatcher.addListener(getPath(), selfRef);
		
		// The net effect leaves the name without a background; TreeView.setSelectedNode applies
		// the highlight on selection.
		getNameView().setBackgroundResource(R.drawable.tree_selected_node_bg);
		getNameView().setBackgroundDrawable(null);
	}
	
	/**
	 * Children are the rows in childContainer, in listing order. This needs the row to be built.
	 */
	public TreeNode getChildNode (int index)
	{
		return (TreeNode) childContainer.getChildAt(index);
	}
	
	@Override
	public void onChanged (int event, String path)
	{
		// The event type and path are ignored. The rebuild is posted, and because the row already
		// exists it only re-lists children; the listener is then told the selection was cleared.
		if (getTreeView() != null)
		{
			post(new Runnable ()
			{
				public void run ()
				{
					buildView();
				}
			});

			getTreeView().notifySelectionCleared();
		}
		
		else
			Log.v("FileManager:TreeNode", "getTreeView() is null.");
	}
	
	/**
	 * The runnable runs at once if the node was already open. Otherwise it waits on
	 * populateChildren, which runs it after the new rows are posted, and for a node that does not
	 * list on open it never runs.
	 */
	public void select (Runnable runnable)
	{
		boolean wasExpanded = true;
		
		if (!isExpanded())
		{
			wasExpanded = false;
			setExpanded(true);
			
			if (getShouldListOnlyOnOpen())
				populateChildren(runnable);
		}
		
		getTreeView().setSelectedPath(getPath());
		
		if (getTreeView() != null && getTreeView().getTreeListener() != null)
			getTreeView().notifyNodeSelected(this, whiteList);
		
		if (wasExpanded && runnable != null)
			runnable.run();
	}
	
	/**
	 * Takes a slash-separated path relative to this node, as in "src/main": the first child named
	 * "src" is selected, the remainder becomes "/main" and then "main", and that remainder is
	 * opened inside the child once its rows load. For "src" alone the remainder is "" and the walk
	 * stops. If no child name matches, nothing happens.
	 */
	public void expandToPath (String path)
	{
		for (int x = 0; x < getChildNodeCount(); x++)
		{
			if (getChildNode(x).getName().equals(path.split("/")[0]))
			{
				final String remainder = path.substring(getChildNode(x).getName().length()).replaceFirst("^/", "");
				final TreeNode child = getChildNode(x);
				
				child.select(new Runnable ()
				{
					public void run ()
					{
						if (!remainder.equals(""))
							child.expandToPath(remainder);
					}
				});
				
				break;
			}
		}
	}
	
	public void addChild (FileEntry file)
	{
		addChild(file, getShouldListOnlyOnOpen());
	}
	
	/**
	 * setName must come before setPath, because setPath builds the row and shows the name.
	 */
	public void addChild (FileEntry file, boolean listOnlyOnOpen)
	{	
		TreeNode node = new TreeNode(context);
		node.setShouldListOnlyOnOpen(listOnlyOnOpen);
		node.setTreeView(getTreeView());
		node.setName(file.getName());
		node.setPath(file.getPath());
		node.setParentNode(selfRef);
		childContainer.addView(node);
		
		final TreeNode child = node;
		
		String selectedPath = getTreeView().getSelectedPath();
		
		// The added slashes make the prefix test match whole segments: a selected path "a/bc" is
		// not inside entry "a/b", while "a/b" and "a/b/c" are.
		if (selectedPath != null && (selectedPath + "/").startsWith(file.getPath() + "/"))
		{
			node.applyExpanded(true, new Runnable ()
			{
				public void run ()
				{
					// This continues toward the selection relative to the child: with "a/b/c"
					// selected under child "a/b", the walk goes on with "c".
					child.expandToPath(getTreeView().getSelectedPath().replace(child.getPath() + "/", ""));
				}
			});
		}
	}
	
	/**
	 * Nothing happens and the runnable is dropped when the state does not change or the node does
	 * not list on open. Before the row is built, only the flag is changed. Collapsing keeps the
	 * existing rows.
	 */
	public void applyExpanded (boolean expanded, Runnable runnable)
	{
		if (this.expanded != expanded)
		{
			this.expanded = expanded;
			
			if (childContainer != null)
			{
				childContainer.setVisibility((expanded ? LinearLayout.VISIBLE : LinearLayout.GONE));
				
				if (arrowView != null)
					arrowView.setImageResource((expanded ? R.drawable.arrow_open : R.drawable.arrow_closed));
			}
			
			if (expanded && getShouldListOnlyOnOpen())
				populateChildren(runnable);
		}
	}
	
	public boolean isExpanded ()
	{
		return expanded;
	}
	
	/**
	 * For a list-on-open node this is zero until the node has first opened and its listing has
	 * come back.
	 */
	public int getChildNodeCount ()
	{
		return childContainer.getChildCount();
	}
	
	public String getName ()
	{
		return name;
	}
	
	public TextView getNameView ()
	{
		return nameView;
	}
	
	public String getPath ()
	{
		return path;
	}
	
	public boolean getShouldListOnlyOnOpen ()
	{
		return shouldListOnlyOnOpen;
	}
	
	public TreeView getTreeView ()
	{
		return treeView;
	}
	
	public void setExpanded (boolean expanded)
	{
		applyExpanded(expanded, null);
	}
	
	public void setName (String name)
	{
		this.name = name;
	}
	
	public void setParentNode (TreeNode parentNode)
	{
		this.parentNode = parentNode;
	}
	
	/**
	 * Set the name, tree view and white list before this, because the build uses them.
	 */
	public void setPath (String path)
	{
		this.path = path;
		buildView();
	}
	
	public void setShouldListOnlyOnOpen (boolean shouldListOnlyOnOpen)
	{
		this.shouldListOnlyOnOpen = shouldListOnlyOnOpen;
	}
	
	public void setTreeView (TreeView treeView)
	{
		this.treeView = treeView;
	}
	
	public void setWhiteList (ArrayList<String> whiteList)
	{
		this.whiteList = whiteList;
	}
}
