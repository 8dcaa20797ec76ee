package com.dallavan.audiovideocutter.treenode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dallavan.audiovideocutter.treeview.model.TreeNode;
import com.qb.ad.sdk.R;

/**
 * Row of the folder tree: an icon glyph (a string resource) and the folder's name.
 */
public class IconNodeBinder extends TreeNode.BaseNodeViewHolder {
    public IconNodeBinder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, Object value) {
        // The value must be a NodeData, or the cast throws.
        NodeData data = (NodeData) value;
        // Inflated without a parent, because TreeView gives the row its own layout parameters when
        // it adds it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_icon_node, null, false);
        ((TextView) view.findViewById(R.id.icon)).setText(context.getString(data.icon));
        ((TextView) view.findViewById(R.id.node_value)).setText(data.text);
        return view;
    }

    /**
     * What a folder node holds; extra is the folder's path.
     */
    public static class NodeData {
        public int icon;
        public String text;
        public String extra;

        public NodeData(int icon, String text, String path) {
            this.icon = icon;
            this.text = text;
            // The constructor's path is what extra holds.
            this.extra = path;
        }
    }
}
