/*
 * Checks the folder TreeView against real folders made in a JUnit temporary folder, and checks the
 * vertical seek bar's touch mapping. The tree scans folders off the calling thread, so each
 * expected state is polled with BackendTest.waitFor rather than asserted straight after the call.
 * The tree test keeps one order: list, select, follow a path, then react to a folder created on
 * disk, with each step relying on the state the last one left.
 */
package quavelio.mirror.Studio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static quavelio.mirror.Studio.BackendTest.waitFor;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import quavelio.mirror.Studio.seek.VerticalSeekBar;
import quavelio.mirror.Studio.treeview.TreeNode;
import quavelio.mirror.Studio.treeview.TreeView;
import quavelio.mirror.Studio.treeview.TreeViewListener;

/** The folder tree on folders the test makes, and the vertical seek bar. */
@RunWith(RobolectricTestRunner.class)
public class TreeTest {
    @Rule
    public TemporaryFolder folders = new TemporaryFolder();

    /**
     * Reads the first child of the node's first child as its expand arrow: VISIBLE when the folder
     * has subfolders to show, INVISIBLE when it has none.
     */
    private static int arrow(TreeNode node) {
        return ((ViewGroup) node.getChildAt(0)).getChildAt(0).getVisibility();
    }

    @Test
    public void treeListsSubFoldersExpandsSelectsFollowsPathsAndRebuildsOnChanges() throws Exception {
        File root = folders.newFolder("root");
        new File(root, "Alpha/Inner/Deep").mkdirs();
        new File(root, "beta").mkdirs();
        new File(root, "notes.txt").createNewFile();
        File empty = folders.newFolder("empty");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TreeView tree = new TreeView(activity);
        activity.setContentView(tree);
        ArrayList<String> selected = new ArrayList<>();
        tree.setTreeListener(new TreeViewListener() {
            public void onNodeSelected(String path, ArrayList<String> whiteList) {
                selected.add(path);
            }

            public void onSelectionCleared() {
            }
        });
        tree.setItems(new String[]{"Root", "Empty"}, new String[]{root.getPath(), empty.getPath()}, null);
        TreeNode node = (TreeNode) tree.getChildAt(0);
        // Root has subfolders, so its arrow turns visible once scanning finishes, while Empty has
        // none and stays invisible.
        waitFor(() -> arrow(node) == View.VISIBLE);
        assertEquals(View.INVISIBLE, arrow((TreeNode) tree.getChildAt(1)));

        node.select(null);
        // Root lists two children, Alpha and beta, because notes.txt is a file and is left out;
        // the listener received root's own path.
        waitFor(() -> node.getChildNodeCount() == 2);
        assertEquals(Arrays.asList(root.getPath()), selected);
        assertEquals("Alpha", node.getChildNode(0).getName());
        assertEquals(new File(root, "beta").getPath(), node.getChildNode(1).getPath());

        String inner = new File(root, "Alpha/Inner").getPath();
        // Following the path opens each folder on the way and selects the target, which reaches
        // the listener as Inner's path.
        tree.expandToPath(inner);
        waitFor(() -> selected.contains(inner));

        // Only the folder on disk changes here; the tree is expected to notice and rebuild root's
        // children with gamma listed third.
        new File(root, "gamma").mkdir();
        waitFor(() -> node.getChildNodeCount() == 3 && node.getChildNode(2).getName().equals("gamma"));
        // rebuilt, the route to the selected folder descends to its new node and selects it again
        waitFor(() -> node.getChildNode(0).getChildNodeCount() == 1
                && tree.getSelectedNode() == node.getChildNode(0).getChildNode(0));

        TreeView filtered = new TreeView(activity);
        activity.setContentView(filtered);
        // Root holds nothing named zeta, so with that whitelist it shows no arrow. There is no
        // change to wait for, so the test sleeps and drains the looper before asserting.
        filtered.setItems(new String[]{"Root"}, new String[]{root.getPath()}, new ArrayList<>(Arrays.asList("zeta")), null);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, arrow((TreeNode) filtered.getChildAt(0)));
        // A root given with a trailing slash still matches paths built without one, and the
        // whitelist beta hides Alpha and gamma, leaving one child.
        filtered.setItems(new String[]{"Root"}, new String[]{root.getPath() + "/"}, new ArrayList<>(Arrays.asList("beta")), null);
        TreeNode only = (TreeNode) filtered.getChildAt(0);
        waitFor(() -> arrow(only) == View.VISIBLE);
        String beta = new File(root, "beta").getPath();
        filtered.expandToPath(beta);
        waitFor(() -> beta.equals(filtered.getSelectedPath()));
        assertEquals(1, only.getChildNodeCount());
        assertEquals("beta", only.getChildNode(0).getName());
    }

    @Test
    public void verticalSeekBarSetsProgressFromTheBottomUp() {
        VerticalSeekBar bar = new VerticalSeekBar(Robolectric.buildActivity(Activity.class).setup().get());
        bar.setMax(100);
        // Laying the bar out by hand gives it the 200 px height the touch mapping divides by.
        bar.layout(0, 0, 40, 200);
        // Progress counts up from the bottom: y=10 on a 200 px bar gives (200 − 10) / 200 × 100 =
        // 95, and y=190 gives (200 − 190) / 200 × 100 = 5.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 10, 0));
        assertEquals(95, bar.getProgress());
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 190, 0));
        assertEquals(5, bar.getProgress());
    }
}
