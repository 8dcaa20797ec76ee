/*
 * Builds a vertical, scrollable view of a TreeNode tree, with one row per node made by a fresh
 * instance of the configured view holder class. Each node becomes its row above an indented
 * container of its children, shown or hidden by the node's expanded flag. The setters must run
 * before getView, which reads them while it builds. After that, a click on a row flips the node's
 * flag, toggles its children and then calls the listener.
 */
package com.dallavan.audiovideocutter.treeview.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dallavan.audiovideocutter.treeview.model.TreeNode;

/**
 * Shows a TreeNode tree as rows made by the given view holder class. Children are indented under
 * their parent and hidden until a click on the parent expands it.
 */
public class TreeView {
    private final Context context;
    private final TreeNode root;
    private boolean animate = false;
    /**
     * 0 asks LinearLayout for no default style resource.
     */
    private int containerStyle = 0;
    /**
     * Must be set before getView. If it is not set, building the first row fails with a
     * NullPointerException in newViewHolder.
     */
    private Class<? extends TreeNode.BaseNodeViewHolder> viewHolderClass;
    private TreeNode.TreeNodeClickListener clickListener;

    public TreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    public void setDefaultAnimation(boolean animate) {
        this.animate = animate;
    }

    public void setDefaultContainerStyle(int styleRes) {
        containerStyle = styleRes;
    }

    public void setDefaultViewHolder(Class<? extends TreeNode.BaseNodeViewHolder> viewHolderClass) {
        this.viewHolderClass = viewHolderClass;
    }

    public void setDefaultNodeClickListener(TreeNode.TreeNodeClickListener listener) {
        clickListener = listener;
    }

    /**
     * Builds the whole tree; the root itself has no row.
     */
    public View getView() {
        // The style reaches only this outer list; the nested child containers are built without
        // it.
        LinearLayout container = new LinearLayout(context, null, 0, containerStyle);
        container.setOrientation(LinearLayout.VERTICAL);
        addRows(container, root);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    /**
     * Adds only the node's direct children. createNodeView calls back into this method, so every
     * level is built, even under collapsed nodes.
     */
    private void addRows(LinearLayout parent, TreeNode node) {
        for (TreeNode child : node.getChildren()) {
            parent.addView(createNodeView(child), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * A node is its row above a container of its children's views.
     */
    private View createNodeView(TreeNode node) {
        LinearLayout nodeView = new LinearLayout(context);
        nodeView.setOrientation(LinearLayout.VERTICAL);
        View row = newViewHolder().createNodeView(node, node.getValue());
        nodeView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout childrenView = new LinearLayout(context);
        childrenView.setOrientation(LinearLayout.VERTICAL);
        // 20 dp in pixels, e.g. 40 px at density 2.0. Each deeper level sits inside its parent's
        // padded container, so every level adds another 20 dp.
        int indent = (int) (20 * context.getResources().getDisplayMetrics().density);
        childrenView.setPadding(indent, 0, 0, 0);
        // Starts from the node's stored flag, so a tree rebuilt by getView keeps the expansions
        // made earlier.
        childrenView.setVisibility(node.isExpanded() ? View.VISIBLE : View.GONE);
        addRows(childrenView, node);
        nodeView.addView(childrenView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (animate) {
            // Animates the children container as it appears and disappears.
            nodeView.setLayoutTransition(new LayoutTransition());
        }

        // The flag flips before the listener runs, so the listener sees the new expanded state.
        row.setOnClickListener(v -> {
            node.setExpanded(!node.isExpanded());
            childrenView.setVisibility(node.isExpanded() ? View.VISIBLE : View.GONE);
            if (clickListener != null) {
                clickListener.onNodeClick(node, node.getValue());
            }
        });
        return nodeView;
    }

    private TreeNode.BaseNodeViewHolder newViewHolder() {
        try {
            // A new holder is made by reflection for every node. The class needs a public
            // (Context) constructor.
            return viewHolderClass.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, including an exception thrown inside the holder's
            // constructor, becomes an unchecked error here.
            throw new IllegalStateException("Cannot create " + viewHolderClass, e);
        }
    }
}
