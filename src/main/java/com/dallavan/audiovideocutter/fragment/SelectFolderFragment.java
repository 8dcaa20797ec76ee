/*
 * Lets the user pick, create or reset the folder where output files are saved, showing external
 * storage as an expandable tree. setupViews lists the visible, readable and writable folders under
 * the storage root and builds up to three levels of nodes beneath a root node labelled with used
 * and total space. It then hands this tree to a TreeView. Tapping a node only updates savePath and
 * the preview text, while Select, Default or a newly created folder goes through saveFolderPath,
 * which stores the path, broadcasts it and pops the fragment. savePath is shared by all these
 * handlers, and every assignment to it here leaves it ending in "/".
 */
package com.dallavan.audiovideocutter.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.audiovideocutter.activity.MainActivity;
import com.dallavan.audiovideocutter.callback.FileActionListener;
import com.dallavan.audiovideocutter.common.Constants;
import com.dallavan.audiovideocutter.dialog.CreateFolderDialog;
import com.dallavan.audiovideocutter.treenode.IconNodeBinder;
import com.dallavan.audiovideocutter.treeview.model.TreeNode;
import com.dallavan.audiovideocutter.treeview.view.TreeView;
import com.dallavan.audiovideocutter.utils.Logger;
import com.dallavan.audiovideocutter.utils.PreferenceHelper;
import com.dallavan.audiovideocutter.utils.StorageUtils;
import com.dallavan.audiovideocutter.utils.ViewUtils;
import com.qb.ad.sdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SelectFolderFragment extends BaseFragment implements View.OnClickListener, FileActionListener, TreeNode.TreeNodeClickListener {
    private static final String LONG_FOLDER_NAME = "Very long name for folder";
    TreeNode rootNode;
    String rootPath;
    /**
     * Null until the user taps a node, creates a folder or presses Default; createFolder and
     * saveFolderPath fall back to Constants.SAVE_FOLDER_PATH plus "/" in that case.
     */
    String savePath;
    Comparator<? super File> folderComparator;
    String pathKey;
    /**
     * folderPaths and folderNames are filled in parallel by loadSubFolders, so index i in one
     * matches index i in the other; addFolderNodes relies on that pairing.
     */
    List<String> folderPaths = new ArrayList<>();
    List<String> subFolderPaths = new ArrayList<>();
    List<String> folderNames = new ArrayList<>();
    List<String> subFolderNames = new ArrayList<>();
    private TextView showPreviewText;
    private TextView previewFolderText, defaultButton, selectButton;

    private TreeView treeView;

    private DismissCallback listener;
    private CreateFolderDialog folderDialog;

    public SelectFolderFragment() {
        // Required empty public constructor
    }

    public static SelectFolderFragment newInstance() {

        Bundle args = new Bundle();

        SelectFolderFragment fragment = new SelectFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setDismissCallback(DismissCallback callback) {
        listener = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_folder;
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().setNavigationOnClickListener(v -> onBackClicked(v));
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().inflateMenu(R.menu.menu_select_folder);
        // The lambda returns createFolder's true, so the click on the add item counts as handled.
        getToolbar().getMenu().findItem(R.id.item_add).setOnMenuItemClickListener(item -> onMenuItemClick(item));
    }

    private void onBackClicked(View v) {
        getFragmentManager().popBackStack();
        getContext().sendBroadcast(new Intent("action_show_dialog_save"));
        // SelectFolderActivity hosts this screen too; it answers the broadcast above instead.
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).setFolderPickerShown(false);
    }

    private boolean onMenuItemClick(MenuItem item) {
        return createFolder();
    }

    private boolean createFolder() {
        if (savePath == null) {
            savePath = Constants.SAVE_FOLDER_PATH + "/";
        }
        // The dialog is given the current savePath and reports back through this fragment's
        // FileActionListener methods: onRenamed, onEmptyName, onInvalidName and onDialogDismiss.
        folderDialog = new CreateFolderDialog(getContext(), this, "AudioVideoCutter", getString(R.string.create_folder), savePath);
        folderDialog.createDialog();
        folderDialog.show();
        return true;
    }

    public void showFolderDialog() {
        if (folderDialog != null) {
            folderDialog.show();
        }
    }

    public void dismissFolderDialog() {
        if (folderDialog != null) {
            folderDialog.dismiss();
        }
    }

    @Override
    public void onNodeClick(TreeNode node, Object value) {
        IconNodeBinder.NodeData nodeData = (IconNodeBinder.NodeData) value;
        // A node's extra holds its folder path; tapping only records and shows it, and nothing is
        // stored until Select is pressed.
        savePath = nodeData.extra + "/";
        previewFolderText.setText(nodeData.extra + "/");
    }

    @Override
    public void onRenamed(String newName, String path) {
        Logger.log("xxx  " + path);
        File f = new File(path);
        // The new folder is created here if it does not yet exist, before its path becomes the
        // saved choice.
        if (!f.exists()) {
            f.mkdirs();
        }
        previewFolderText.setText(path);
        // The path passed in has no trailing "/", so one is added to match the form savePath takes
        // everywhere else in this class.
        savePath = path + "/";
        saveFolderPath();
    }

    public void saveFolderPath() {
        if (savePath == null) {
            savePath = Constants.SAVE_FOLDER_PATH + "/";
        }
        // The preference and the broadcast carry the same string, so both the listeners and later
        // reads of "local_save_file" see the same folder.
        PreferenceHelper.getInstance(getContext()).putString("local_save_file", savePath);
        getContext().sendBroadcast(new Intent("action_choose_folder").putExtra("path_save_file", savePath));
        // Popping follows the broadcast, closing the picker whether Select, Default or folder
        // creation triggered the save.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onDialogDismiss() {
        dismissFolderDialog();
    }

    @Override
    public void onEmptyName() {
        Toast.makeText(getContext(), getString(R.string.input_name_folder), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInvalidName() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select:
                saveFolderPath();
                break;

            case R.id.tv_default:
                // Default ignores the tree selection and resets to an AudioVideoCutter folder at
                // the external storage root, creating it first when absent.
                savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioVideoCutter/";

                File f = new File(savePath);

                if (!f.exists()) {
                    f.mkdirs();
                }


                saveFolderPath();

                break;


        }
    }


    private void loadSubFolders(String rootPath) {
        File directory = new File(rootPath);
        // listFiles returns null when the path is not a listable directory, which leaves both
        // lists unchanged; otherwise entries are appended without clearing earlier ones.
        File[] files = directory.listFiles();
        if (files != null) {
            Arrays.sort(files, folderComparator);
            for (File file : files) {
                // Only visible folders that can be both read and written are kept, so the tree
                // offers just writable locations.
                if (!file.isHidden() && file.canRead() && file.canWrite() && !file.isFile() && file.isDirectory()) {
                    folderPaths.add(file.getPath());
                    folderNames.add(file.getName());
                }
            }
        }
    }


    // Adds each top-level folder with two levels of its subfolders to the given node
    private void addFolderNodes(TreeNode root) {

        for (int i = 0; i < folderNames.size(); i++) {

            TreeNode folderNode = new TreeNode(new IconNodeBinder.NodeData(R.string.ic_folder, folderNames.get(i), folderPaths.get(i)));
            List<String> subPaths = new ArrayList<>();
            List<String> subNames = new ArrayList<>();

            File directory = new File(folderPaths.get(i));
            File[] files = directory.listFiles();
            // A top-level folder whose listing fails is left out of the tree, since its node is
            // only added inside this block.
            if (files != null) {
                Arrays.sort(files, folderComparator);

                for (File file : files) {
                    if (!file.isHidden() && file.canRead() && file.canWrite() && !file.isFile() && file.isDirectory()) {
                        subPaths.add(file.getPath());
                        subNames.add(file.getName());

                        TreeNode subFolderNode = new TreeNode(new IconNodeBinder.NodeData(R.string.ic_folder, file.getName(), file.getPath()));

                        File[] subFiles = file.listFiles();
                        if (subFiles != null) {
                            Arrays.sort(subFiles, folderComparator);
                            for (File subfile : subFiles) {
                                if (!subfile.isHidden() && subfile.canRead() && subfile.canWrite() && !subfile.isFile() && subfile.isDirectory()) {
                                    TreeNode subSubFolderNode = new TreeNode(new IconNodeBinder.NodeData(R.string.ic_folder, subfile.getName(), subfile.getPath()));
                                    subFolderNode.addChild(subSubFolderNode);
                                }
                            }
                            // A subfolder node is attached only when its own listing succeeded; a
                            // subfolder with no child folders is still added, with an empty
                            // subtree.
                            folderNode.addChild(subFolderNode);
                        }
                    }

                }

                // Top-level folders are added one at a time, in the order of folderNames.
                root.addChildren(new TreeNode[]{folderNode});
            }
        }
    }


    @Override
    public void setupViews() {
        bindViews();

        ViewGroup container = getView().findViewById(R.id.container);
        TreeNode root = TreeNode.root();
        pathKey = "File_Path";
        rootPath = Environment.getExternalStorageDirectory().toString();
        // Fills folderPaths and folderNames before addFolderNodes reads them.
        loadSubFolders(rootPath);
        ArrayList<String> list = StorageUtils.getStorageList(getContext());
        // Only the first entry of the storage list is measured, and the label below calls it
        // internal storage.
        long total = StorageUtils.getTotalSize(list.get(0));
        long free = StorageUtils.getAvailableSize(list.get(0));
        // After this line free holds used bytes, not available ones: with 64 GB total and 20 GB
        // available it becomes 44 GB, so the label shows 44 GB over 64 GB.
        free = total - free;
        String freeText = Formatter.formatFileSize(getContext(), free);
        String totalText = Formatter.formatFileSize(getContext(), total);
        String storageLabel = getString(R.string.internal_storage) + "(" + freeText + "/" + totalText + ")";

        // The storage node is the single child of TreeNode.root(), and its extra is rootPath, so
        // tapping it selects the storage root itself.
        rootNode = new TreeNode(new IconNodeBinder.NodeData(R.string.ic_phone2, storageLabel, rootPath));
        addFolderNodes(rootNode);
        root.addChildren(new TreeNode[]{rootNode});

        // TreeView draws every node with IconNodeBinder and routes taps to onNodeClick.
        treeView = new TreeView(getActivity(), root);
        treeView.setDefaultAnimation(true);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        treeView.setDefaultViewHolder(IconNodeBinder.class);
        treeView.setDefaultNodeClickListener(this);
        container.addView(treeView.getView());
    }

    private class FolderAdapter extends ArrayAdapter<String> {
        public FolderAdapter(Context context, List<String> items) {
            super(context, android.R.layout.simple_list_item_1, items);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since plain string items carry no ids of their own.
            return position;
        }
    }

    private void bindViews() {
        showPreviewText = (TextView) findViewById(R.id.tv_show);
        selectButton = (TextView) findViewById(R.id.tv_select);
        defaultButton = (TextView) findViewById(R.id.tv_default);
        previewFolderText = (TextView) findViewById(R.id.tv_preview_folder);
        // The hint is built once from Constants.SAVE_FOLDER_PATH and does not follow later changes
        // to the selection.
        showPreviewText.setText("[" + Constants.SAVE_FOLDER_PATH + ": " + getString(R.string.show_preview_folder) + "]");
        defaultButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        ViewUtils.applyStyle(showPreviewText);
    }

    public interface DismissCallback {
        void onDismiss();
    }
}
