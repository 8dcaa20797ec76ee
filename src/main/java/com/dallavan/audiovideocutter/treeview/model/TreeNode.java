package com.dallavan.audiovideocutter.treeview.model;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A node of a tree: a value and its children, which are shown only while the node is expanded.
 */
public class TreeNode {
    private final Object value;
    private final List<TreeNode> children = new ArrayList<>();
    private boolean expanded = false;

    public TreeNode(Object value) {
        this.value = value;
    }

    /**
     * The invisible top of a tree; its children are the first rows shown.
     */
    public static TreeNode root() {
        // Its value is null, so it must never reach a view holder. TreeView draws only its
        // children.
        return new TreeNode(null);
    }

    public TreeNode addChild(TreeNode child) {
        // Returns the parent, not the child, so calls chain on the same node.
        children.add(child);
        return this;
    }

    public TreeNode addChildren(TreeNode... nodes) {
        children.addAll(Arrays.asList(nodes));
        return this;
    }

    public Object getValue() {
        return value;
    }

    public List<TreeNode> getChildren() {
        // This is the live list, so changes to it show up the next time TreeView builds rows.
        return children;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        // Sets only the flag. TreeView shows or hides the rows on click.
        this.expanded = expanded;
    }

    public interface TreeNodeClickListener {
        void onNodeClick(TreeNode node, Object value);
    }

    /**
     * Builds the row of one node. TreeView creates one through its (Context) constructor.
     */
    public abstract static class BaseNodeViewHolder {
        protected final Context context;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(TreeNode node, Object value);
    }
}
